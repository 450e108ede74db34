/*
 * Finds plugin classes in the jar files of a directory and can also instantiate them.
 * scanDirectory lists the jars and hands each one to scanJar. scanJar gathers library jars: nested
 * jars extracted to temp files, and jars from a sibling "<name>_libs" directory. It puts them
 * behind a parent class loader, loads every entry whose name ends in "PlugIn.class" and keeps
 * those assignable to the requested type. The flags set by the setters are read at scan time, and
 * the temp-file prefix is shared so extracted files from earlier runs can be found and deleted.
 */
package com.garmerel.agent.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads plugins from a directory.
 */
public class PluginLoader
{
    /**
     * Captures the class name without the ".class" suffix, e.g. "com.x.FooPlugIn.class" gives
     * "com.x.FooPlugIn".
     */
    private static final Pattern classFilePattern;

    /**
     * Matched case-insensitively against nested entry names; group 1 is the last path segment
     * before "jar", e.g. "lib/foo.jar" gives "foo", which makes the temp file name readable.
     */
    private static final Pattern jarFilePattern = Pattern.compile(".*?([^/]+).jar", Pattern.CASE_INSENSITIVE);

    /**
     * When true, jars inside each plugin jar are extracted and used as libraries; off by default.
     */
    private boolean extractNested = false;

    private boolean loadLibs = true;

    /**
     * Put in front of "extracted_" in temp file names; null is treated as empty.
     */
    private String tempPrefix = "";

    static
    {
        classFilePattern = Pattern.compile("(.*)\\.class");
    }

    private List<Class> scanDirectory(final File dir, final Class type)
    {
        // An unreadable path or one that is not a directory yields an empty, immutable list rather
        // than an error.
        if (!dir.isDirectory() || !dir.canRead())
        {
            return Collections.emptyList();
        }

        if (extractNested)
        {
            // Removes extracted jars left in the temp directory by earlier runs before new ones
            // are written.
            deleteLeftoverJars();
        }

        final ArrayList plugins = new ArrayList();

        for (File jar : dir.listFiles(JarFileFilter.INSTANCE))
        {
            plugins.addAll(scanJar(type, jar));
        }

        return plugins;
    }

    /**
     * A failure to extract nested jars is rethrown as RuntimeException and leaves this method; an
     * IOException while listing entries is only printed, giving an empty result.
     */
    private List scanJar(final Class type, final File jar)
    {
        final ArrayList plugins = new ArrayList();

        try
        {
            JarClassLoader libClassloader = null;
            List<File> libs = new ArrayList<File>();

            // load nested jars as libraries
            if (extractNested)
            {
                try
                {
                    libs.addAll(extractNestedJars(jar));
                }
                catch (IOException e)
                {
                    throw new RuntimeException(e);
                }
            }

            if (loadLibs)
            {
                String name = jar.getName();
                if (name.endsWith(".jar"))
                {
                    name = name.substring(0, name.length() - 4);
                }
                // Libraries for "plugins/foo.jar" are looked up in "plugins/foo_libs".
                String libDirName = name + "_libs";
                File libDir = new File(jar.getParentFile(), libDirName);

                if (libDir.canRead() && libDir.isDirectory())
                {
                    System.err.println("load libs from " + libDir.getAbsolutePath());
                    File[] files = libDir.listFiles(JarFileFilter.INSTANCE);
                    if (files != null)
                    {
                        libs.addAll(Arrays.asList(files));
                        System.err.println("add " + Arrays.asList(files) + " to classpath");
                    }
                }
            }

            // The library loader is built only when at least one library jar was found; its parent
            // is the loader of this class.
            if (!libs.isEmpty())
            {
                ClassLoader loader = PluginLoader.class.getClassLoader();
                libClassloader = new JarClassLoader(libs, loader);
            }

            for (String name : findPlugInClassNames(jar))
            {
                final String classname = name.replaceAll("/", ".");
                final Matcher matcher = classFilePattern.matcher(classname);
                if (matcher.find())
                {
                    final String className = matcher.group(1);

                    try
                    {
                        // Loads and initializes the class through a fresh JarClassLoader over the
                        // plugin jar, delegating to the library loader when there is one; every
                        // class name gets its own loader.
                        final Class plugin = Class.forName(className, true, libClassloader != null ? new JarClassLoader(jar, libClassloader) : new JarClassLoader(jar));
                        if (type.isAssignableFrom(plugin))
                        {
                            plugins.add(plugin);
                        }
                    }
                    catch (Throwable e)
                    {
                        // Any failure, linkage errors included, is logged and the scan moves on to
                        // the next class.
                        System.err.println("Could not load " + jar);
                        e.printStackTrace();
                    }
                }
            }

        }
        catch (final IOException e)
        {
            e.printStackTrace();
        }

        return plugins;
    }

    private void deleteLeftoverJars()
    {
        try
        {
            // Only files whose names start with the prefix that extractNestedJars uses are
            // deleted; a failed delete is ignored.
            File[] files = FileCopier.getTempDir().listFiles(JarFileFilter.INSTANCE);
            if (files.length > 0)
            {
                String tempFilePrefix = tempFilePrefix();
                for (File file : files)
                {
                    if (file.getName().startsWith(tempFilePrefix))
                    {
                        boolean deleted = file.delete();
                        if (deleted)
                        {
                            System.err.println("Deleted leftover jar " + file);
                        }
                    }
                }
            }
        }
        catch (IOException e)
        {
            System.err.println(e);
        }
    }

    /**
     * Copies each nested .jar entry to its own temp file and returns those files; input streams
     * and the jar are closed in finally blocks even when a copy fails.
     */
    private Collection extractNestedJars(File jar) throws IOException
    {
        JarFile jarFile = new JarFile(jar);
        try
        {
            Collection jarEntries = nestedJarEntries(jarFile);

            ArrayList nestedJars = new ArrayList(jarEntries.size());

            Iterator entryIterator = jarEntries.iterator();
            while (entryIterator.hasNext())
            {
                JarEntry nestedEntry = (JarEntry) entryIterator.next();

                InputStream is = jarFile.getInputStream(nestedEntry);
                try
                {
                    String entryPrefix = "";
                    Matcher matcher = jarFilePattern.matcher(nestedEntry.getName());
                    if (matcher.matches() && matcher.groupCount() == 1)
                    {
                        entryPrefix = matcher.group(1) + "_";

                    }

                    // Name is prefix + entry base name + "_" + a random part + ".jar", e.g.
                    // "extracted_foo_123.jar"; the fixed prefix also meets createTempFile's
                    // minimum of three characters.
                    File tempFile = File.createTempFile(tempFilePrefix() + entryPrefix, ".jar");
                    // Deletion at JVM exit is a fallback; files that survive it are removed by
                    // deleteLeftoverJars on the next scan.
                    tempFile.deleteOnExit();

                    FileCopier.copyToFile(is, tempFile);
                    System.err.println("copied jar to " + tempFile.getAbsolutePath());
                    nestedJars.add(tempFile);
                }
                finally
                {
                    is.close();
                }
            }

            return nestedJars;
        }
        finally
        {
            jarFile.close();
        }
    }

    private String tempFilePrefix()
    {
        StringBuilder prefix = new StringBuilder();
        if (tempPrefix != null)
        {
            prefix.append(tempPrefix);
        }
        prefix.append("extracted_");
        return prefix.toString();
    }

    private Collection nestedJarEntries(JarFile jarFile)
    {
        ArrayList jarEntries = new ArrayList();

        Enumeration entries = jarFile.entries();
        while (entries.hasMoreElements())
        {
            JarEntry jarEntry = (JarEntry) entries.nextElement();
            if (isNestedJar(jarEntry))
            {
                jarEntries.add(jarEntry);
            }
        }

        return jarEntries;
    }

    private static boolean isNestedJar(JarEntry jarEntry)
    {
        return !jarEntry.isDirectory() && jarEntry.getName().endsWith(".jar");
    }

    /**
     * Creates one object per found class through its no-argument constructor; classes that cannot
     * be instantiated are logged and skipped.
     */
    private List instantiatePlugins(final File dir, final Class type)
    {
        final ArrayList plugins = new ArrayList();

        for (final Class plugin: scanDirectory(dir, type))
        {
            try
            {
                final Object o = plugin.newInstance();

                if (type.isInstance(o))
                {
                    plugins.add(o);
                }
            }
            catch (InstantiationException e)
            {
                e.printStackTrace();
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
        }

        return plugins;
    }

    /**
     * Returns raw entry paths such as "com/x/FooPlugIn.class"; scanJar turns them into class
     * names.
     */
    private List<String> findPlugInClassNames(File jar) throws IOException
    {
        List<String> names = new ArrayList<String>();
        JarFile jarFile = new JarFile(jar);
        try
        {
            Enumeration jarEntries = jarFile.entries();
            while (jarEntries.hasMoreElements())
            {
                JarEntry jarEntry = (JarEntry) jarEntries.nextElement();
                String entryName = jarEntry.getName();
                if (isPlugInClass(entryName))
                {
                    names.add(entryName);
                }
            }
        }
        finally
        {
            jarFile.close();
        }
        return names;
    }

    private static boolean isPlugInClass(String name)
    {
        // Case-sensitive suffix check, so "FooPlugin.class" is not picked up.
        return name.endsWith("PlugIn.class");
    }

    private void setExtractNested(boolean extractNested)
    {
        this.extractNested = extractNested;
    }

    private void setTempPrefix(String tempPrefix)
    {
        this.tempPrefix = tempPrefix;
    }

    private void setLoadLibs(boolean loadLibs)
    {
        this.loadLibs = loadLibs;
    }
}

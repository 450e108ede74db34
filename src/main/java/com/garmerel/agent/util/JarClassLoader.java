package com.garmerel.agent.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * Class loader for JAR files on the file system that can be run in "child
 * first" mode.
 * <p>
 * In "child first" mode a class is first looked up in the JAR files and only
 * then obtained from the parent class loader by delegation. Otherwise, the
 * usual parent first order applies.
 */

public class JarClassLoader extends URLClassLoader {
	private String prefix = "";
	private boolean childFirst = false;
	private String name;

	/**
	 * Creates a class loader that uses the system class loader as parent.
	 * 
	 * @param file a JAR file to load class files from
	 * @throws MalformedURLException
	 */
	public JarClassLoader(final File file) throws MalformedURLException {
		super(new URL[] { file.toURI().toURL() });
	}

	/**
	 * Creates a class loader for the given JAR file.
	 * 
	 * @param file   a JAR file to load class files from
	 * @param parent parent class loader for delegation
	 * @throws MalformedURLException
	 */
	public JarClassLoader(final File file, final ClassLoader parent) throws MalformedURLException {
		super(new URL[] { file.toURI().toURL() }, parent);
	}

	/**
	 * Creates a class loader for the given jar files that uses the system class
	 * loader as parent.
	 * 
	 * @param files a collection of jar files
	 */
	private JarClassLoader(final Collection files) {
		super(toUrls(files));
	}

	/**
	 * Creates a class loader for the given jar files.
	 * 
	 * @param files  a collection of jar files
	 * @param parent parent class loader for delegation
	 */
	public JarClassLoader(final Collection files, final ClassLoader parent) {
		super(toUrls(files), parent);
	}

	/**
	 * Creates a class loader for the given jar files that uses the system class
	 * loader as parent.
	 * 
	 * @param files array of jar files
	 */
	private JarClassLoader(final File[] files) {
		super(toUrls(files));
	}

	/**
	 * Creates a class loader for the given jar files.
	 * 
	 * @param files  array of jar files
	 * @param parent parent class loader
	 */
	private JarClassLoader(final File[] files, final ClassLoader parent) {
		super(toUrls(files), parent);
	}

	/**
	 * Internal helper method to convert a collected of Files to an array of URL.
	 *
	 * @param jars List&lt;File&gt;
	 * @return array of URL
	 */
	private static URL[] toUrls(final Collection jars) {
		final ArrayList all = new ArrayList();
		for (final Iterator i = jars.iterator(); i.hasNext();) {
			final File jar = (File) i.next();
			try {
				all.add(jar.toURI().toURL());
			} catch (MalformedURLException e) {
				throw new RuntimeException("Could not get URL from jar file " + jar);
			}
		}
		return (URL[]) all.toArray(new URL[0]);
	}

	/**
	 * Internal helper method to convert an array of Files to an array of URL.
	 *
	 * @param jars array of File
	 * @return array of URL
	 */
	private static URL[] toUrls(final File[] jars) {
		return toUrls(Arrays.asList(jars));
	}

	/**
	 * Loads the class from the suppplied jar-file component. The order in which
	 * classes are loaded depends on the setting of the childFirst flag.
	 * 
	 * @param name    class to load.
	 * @param resolve flag to indicate whether or not to resolve the class.
	 * @return loaded class, if available within the JAR file.
	 * @throws ClassNotFoundException
	 */
	@Override
	protected Class<?> loadClass(final String name, final boolean resolve) throws ClassNotFoundException {
		if (!childFirst) {
			// parent first
			return super.loadClass(name, resolve);
		}

		// child first
		return findClassInternal(name, resolve);
	}

	/**
	 * Loads the class, associated with the underlying jar-file component. This
	 * is called by the loadClass method if childFirst is true.
	 * 
	 * @param name    class to load.
	 * @param resolve flag to indicate whether or not to resolve the class.
	 * @return loaded class, if available within the JAR file.
	 * @throws ClassNotFoundException
	 */
	private Class<?> findClassInternal(final String name, final boolean resolve) throws ClassNotFoundException {
		Class<?> theClass = findLoadedClass(name);
		if (null == theClass) {
			try {
				theClass = findClass(name);
			} catch (ClassNotFoundException e) {
				;
			}
		}
		if (theClass == null) {
			if (getParent() != null) {
				theClass = getParent().loadClass(name);
			} else {
				theClass = getSystemClassLoader().loadClass(name);
			}
		}
		if (resolve) {
			resolveClass(theClass);
		}
		return theClass;
	}

	/**
	 * Indicate whether the underlying jar-file component should be loaded as
	 * "child first" or not.
	 * 
	 * @return true when the underlying jar-file component is running in "child
	 *         first" mode.
	 */
	private boolean isChildFirst() {
		return childFirst;
	}

	/**
	 * (En|Dis)able "child first" behavior of the underlying jar-file component.
	 * 
	 * @param childFirst true if the underlying jar-file component should load
	 *                   "child first"
	 */
	private void setChildFirst(final boolean childFirst) {
		this.childFirst = childFirst;
	}

	/**
	 * Returns the identification and status.
	 * 
	 * @return String with a descriptive text on JAR file, childFirst state.
	 */
	@Override
	public String toString() {
		final StringBuilder b = new StringBuilder();
		b.append("JarClassLoader ");
		if (name != null) {
			b.append(name);
			b.append(' ');
		}
		if (childFirst) {
			b.append("<childFirst> ");
		}
		final URL[] urls = getURLs();
		for (int i = 0; i < urls.length; i++) {
			if (i != 0) {
				b.append(", ");
			}
			b.append(urls[i]);
		}
		return b.toString();
	}

	/**
	 * Sets the identification
	 * 
	 * @param name
	 */
	private void setName(final String name) {
		this.name = name;
		prefix = name + " ";
	}
}

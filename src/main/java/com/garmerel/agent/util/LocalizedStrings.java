package com.garmerel.agent.util;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Wraps the LocalStrings bundle of one package and locale. Instances come from a shared
 * per-package cache.
 */
public class LocalizedStrings {

    private ResourceBundle bundle;
    private Locale locale;
    private static final Map<String, Map<Locale, LocalizedStrings>> bundleCache = new Hashtable<String, Map<Locale, LocalizedStrings>>();
    /**
     * Each package keeps at most cacheSize-1 = 9 locales; the least recently accessed one is
     * dropped first.
     */
    private static int cacheSize = 10;

    private LocalizedStrings(final String packageName, final Locale locale) {
        // For example, package "a.b" loads bundle "a.b.LocalStrings". A null locale throws
        // NullPointerException at getLanguage.
        final String name = packageName + ".LocalStrings";
        ResourceBundle newBundle = null;
        Locale localeToFetch = locale;
        try {
            // English is served by the base bundle
            if (locale.getLanguage().equals(Locale.ENGLISH.getLanguage())) {
                localeToFetch = Locale.ROOT;
            }
            newBundle = ResourceBundle.getBundle(name, localeToFetch);
        } catch (MissingResourceException mre1) {
            // retry with the context class loader
            ClassLoader ctxCL = Thread.currentThread().getContextClassLoader();
            if (ctxCL != null) {
                try {
                    newBundle = ResourceBundle.getBundle(name, localeToFetch, ctxCL);
                } //No bundle available on context CL either
                catch (MissingResourceException mre2) {
                    newBundle = null;
                }
            }
        }

        bundle = newBundle;
        if (bundle != null) {
            // This records the locale actually found, which may be a fallback; findForLocales
            // compares against it.
            final Locale loadedLocale = bundle.getLocale();
            // the base bundle is treated as English
            if (!loadedLocale.equals(Locale.ROOT)) {
                this.locale = loadedLocale;
            } else {
                this.locale = Locale.ENGLISH;
            }
        } else {
            // With no bundle, getString returns null for every key.
            this.locale = null;
        }
    }

    /**
     * Leaves bundle and locale null, so getString always returns null.
     */
    public LocalizedStrings() {
    }

    /**
     * Returns the string for the specified key.
     *
     * @param key the key
     * @return the string, or null if no such resource exists
     * @exception IllegalArgumentException if key is null
     */
    public final String getString(final String key) {
        if (key == null) {
            throw new IllegalArgumentException("key may not have a null value");
        }

        String str;
        try {
            if (bundle != null) {
                // A missing key gives null rather than MissingResourceException.
                str = bundle.getString(key);
            } else {
                str = null;
            }
        } catch (MissingResourceException mre) {
            str = null;
        }
        return str;
    }

    /**
     * Returns the formated string for the specified key with the argument list.
     *
     * @param key the key
     * @param args the array of arguments used while formatting the string
     * @return the formatted string, or the key as a message format string if no such resource exists for the key
     */
    private String formatMessage(final String key, final Object... args) {
        String pattern = getString(key);
        if (pattern == null) {
            // The key itself becomes the pattern, so quotes and braces in it are interpreted by
            // MessageFormat. An invalid pattern throws IllegalArgumentException.
            pattern = key;
        }
        final MessageFormat fmt = new MessageFormat(pattern);
        fmt.setLocale(locale);
        return fmt.format(args, new StringBuffer(), null).toString();
    }

    /**
     * Accessor method for the {@link Locale} this {@link LocalizedStrings} object is associated with.
     *
     * @return the associated Locale
     */
    private Locale getLocale() {
        return locale;
    }

    /**
     * Obtain a {@link LocalizedStrings} object targeted for the Java package specified by the Class's package name. The Locale is determined via a call
     * to {@link Locale#getDefault()}
     *
     * @param clz the class to retrieve the {@link LocalizedStrings} object for
     * @return the LocalizedStrings object
     */
    public static final LocalizedStrings forClass(final Class<?> clz) {
        final String packageName = clz.getPackage().getName();
        return getInstance(packageName, Locale.getDefault());
    }

    /**
     * Obtain a {@link LocalizedStrings} object targeted for the Java package specified by packageName. The Locale is determined via a call to
     * {@link Locale#getDefault()}
     *
     * @param packageName the Java package to retrieve the {@link LocalizedStrings} object for
     * @return the LocalizedStrings object
     */
    public static final LocalizedStrings forPackage(final String packageName) {
        return getInstance(packageName, Locale.getDefault());
    }

    /**
     * Obtain a {@link LocalizedStrings} object targeted for the Java package specified by packageName and for the supplied Locale.
     *
     * @param packageName the Java package to retrieve the {@link LocalizedStrings} object for
     * @param locale the Locale to retrieve the {@link LocalizedStrings} object for
     * @return the LocalizedStrings object
     */
    public static final synchronized LocalizedStrings getInstance(final String packageName, final Locale locale) {
        Map<Locale, LocalizedStrings> localeCache;
        LocalizedStrings bundle;

        // Attempt to lookup the bundles for the supplied packageName and locale within our cache
        localeCache = bundleCache.get(packageName);
        if (localeCache == null) {
            localeCache = new LinkedHashMap<Locale, LocalizedStrings>(cacheSize, 1.0F, true) {

                private static final long serialVersionUID = 1L;

                @Override
                protected final boolean removeEldestEntry(Map.Entry<Locale, LocalizedStrings> eldest) {
                    return size() > cacheSize - 1;
                }
            };
            bundleCache.put(packageName, localeCache);
        }
        bundle = localeCache.get(locale);
        if (bundle == null) {
            // No cache hit, need to construct a bundle for the given Locale
            bundle = new LocalizedStrings(packageName, locale);
            localeCache.put(locale, bundle);
        }
        return bundle;
    }

    /**
     * Returns the first locale whose loaded bundle matches it exactly, otherwise the JVM default.
     * Every locale tried ends up cached.
     */
    private static LocalizedStrings findForLocales(final String packageName, final Enumeration<Locale> fallbackLocales) {
        LocalizedStrings bestMatch;
        while (fallbackLocales.hasMoreElements()) {
            final Locale locale = fallbackLocales.nextElement();
            bestMatch = getInstance(packageName, locale);
            // Compares the loaded locale, not the requested one. For example, en_US served by the
            // base bundle reports ENGLISH and does not match.
            if (bestMatch.locale.equals(locale)) {
                return bestMatch;
            }
        }

        //No exact locale found, use the JVM default
        return getInstance(packageName, Locale.getDefault());
    }

    private static boolean contains(byte[] input, byte[] toFind) {
        return indexOf(input, toFind) >= 0;
    }

    private static boolean startsWith(byte[] input, byte[] toFind) {
        // indexOf returns the first occurrence, so 0 means toFind is a prefix.
        return indexOf(input, toFind) == 0;
    }

    /**
     * Empty input gives -1. toFind must hold at least one byte.
     */
    private static int indexOf(byte[] input, byte[] toFind) {
        int[] table = buildFailureTable(toFind);
        int matched = 0;
        if (input.length == 0) {
            return -1;
        }
        for (int pos = 0; pos < input.length; pos++) {
            while (matched > 0 && toFind[matched] != input[pos]) {
                matched = table[matched - 1];
            }
            if (toFind[matched] == input[pos]) {
                matched++;
            }
            if (matched == toFind.length) {
                return pos - toFind.length + 1;
            }
        }
        return -1;
    }

    private static int[] buildFailureTable(byte[] pattern) {
        int[] table = new int[pattern.length];
        int len = 0;
        for (int pos = 1; pos < pattern.length; pos++) {
            while (len > 0 && pattern[len] != pattern[pos]) {
                len = table[len - 1];
            }
            if (pattern[len] == pattern[pos]) {
                len++;
            }
            table[pos] = len;
        }
        return table;
    }
}

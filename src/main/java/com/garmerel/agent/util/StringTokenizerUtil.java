/*
 * Splits strings on a single delimiter character and joins values back with one. The instance form
 * is a cursor over one string, where hasMore and next are called in turn. The static split methods
 * fill a caller's collection, and the list and array variants wrap them. Empty fields between
 * delimiters or after a trailing delimiter are kept as empty strings.
 */
package com.garmerel.agent.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * String tokenizer utility class
 */
public class StringTokenizerUtil
{

    final String s;
    final char delim;
    /**
     * e is the string length; p is the index of the last delimiter consumed, starting at -1 before
     * the first token.
     */
    int e; // end position
    int p; // position

    private StringTokenizerUtil(String s, char delimiter)
    {
        this.s = s;
        this.p = -1;
        this.e = s.length();
        this.delim = delimiter;
    }

    public final boolean hasMore()
    {
        return this.p < this.e;
    }

    /**
     * Steps past the last delimiter and returns the text up to the next one: "a,b" gives "a" (p
     * becomes 1), then "b" (p becomes 3, which ends hasMore). An empty string still yields one
     * empty token, and "a," yields "a" then "".
     */
    public final String next()
    {
        this.p++;

        // Calling again after the last token moves p past e and ends in NoSuchElementException.
        if (this.p > this.e)
            throw new NoSuchElementException();

        int o = this.p;

        this.p = s.indexOf(delim, o);

        if (this.p == -1)
        {
            this.p = this.e;
            return s.substring(o);
        }

        return s.substring(o, this.p);
    }

    /**
     * An empty input adds nothing; otherwise there is always one more token than there are
     * delimiters, e.g. "a,,b" gives "a", "", "b".
     */
    public static void split(Collection c, String s, char delim)
    {
        if (s.length() == 0)
            return;

        int k = 0;
        int j = 0;
        j = s.indexOf(delim);

        while (j != -1)
        {
            String token = s.substring(k, j);
            c.add(token);
            k = j + 1;
            j = s.indexOf(delim, k);
        }

        String lastToken = s.substring(k);
        c.add(lastToken);
    }

    /**
     * Same as split, but interns each token so equal tokens share one String instance.
     */
    private static void splitInterned(Collection c, String s, char delim)
    {
        if (s.length() == 0)
            return;

        int k = 0;
        int j = 0;
        j = s.indexOf(delim);

        while (j != -1)
        {
            String token = s.substring(k, j).intern();
            c.add(token);
            k = j + 1;
            j = s.indexOf(delim, k);
        }

        String lastToken = s.substring(k).intern();
        c.add(lastToken);
    }

    public static void split(Collection c, String s, char delim, boolean trim)
    {
        int k = 0;
        int j = 0;
        j = s.indexOf(delim);

        if (trim)
        {
            // With trim, input made only of whitespace adds nothing; without it, only the empty
            // string does.
            if (s.trim().length() <= 0)
                return;
        }
        else
        {
            if (s.length() <= 0)
                return;
        }

        while (j != -1)
        {
            String token = s.substring(k, j);
            if (trim)
                token = token.trim();

            c.add(token);
            k = j + 1;
            j = s.indexOf(delim, k);
        }

        String lastToken = s.substring(k);
        if (trim)
            lastToken = lastToken.trim();

        c.add(lastToken);
    }

    public static ArrayList split(String s, char delim, boolean trim)
    {
        ArrayList v = new ArrayList();
        split(v, s, delim, trim);
        return v;
    }

    public static ArrayList split(String s, char delim)
    {
        ArrayList v = new ArrayList();
        split(v, s, delim);
        return v;
    }

    public static String[] splitToArray(String s, char delim)
    {
        ArrayList list = split(s, delim);
        String[] v = new String[list.size()];
        list.toArray(v);
        return v;
    }

    private static String[] splitToArray(String s, char delim, boolean trim)
    {
        ArrayList list = split(s, delim, trim);
        String[] v = new String[list.size()];
        list.toArray(v);
        return v;
    }

    /**
     * Elements are cast to String, so other types throw ClassCastException; an empty collection
     * gives "". The capacity guesses five characters per element.
     */
    private static String join(Collection collection, char delim)
    {
        int approxCapacity = collection.size() * 5;
        StringBuffer buf = new StringBuffer(approxCapacity);
        Iterator iter = collection.iterator();
        while (iter.hasNext())
        {
            buf.append((String) iter.next());
            if (iter.hasNext())
            {
                buf.append(delim);
            }
        }
        return buf.toString();
    }

    /**
     * Appends each element with StringBuffer.append(Object), so null becomes "null"; no delimiter
     * precedes the first element.
     */
    public static void join(StringBuffer buf, Object[] array, char delim)
    {
        for (int i = 0; i < array.length; i++)
        {
            if (i != 0)
            {
                buf.append(delim);
            }
            buf.append(array[i]);
        }
    }

    private static String join(Object[] array, char delim)
    {
        StringBuffer buf = new StringBuffer(array.length * 5);
        join(buf, array, delim);
        return buf.toString();
    }
}

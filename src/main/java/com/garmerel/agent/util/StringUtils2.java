/*
 * Static string helpers for literal replacement, quote stripping, splitting into trimmed tokens,
 * joining with a char or string separator, simple substitution tables, rot13 and readable array
 * dumps. The join methods share appendCharJoined, appendIteratorChars and appendIterator, which
 * place the separator only between elements, so empty input yields an empty string.
 */
package com.garmerel.agent.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class StringUtils2 {

    private static void replaceAllInBuffer(StringBuffer sb, String pattern, String replacement) {
        int patternLength;
        // An empty pattern is refused because it would match at every position, and with an empty
        // replacement the loop would never advance.
        if ((patternLength = pattern.length()) == 0) {
            throw new IllegalArgumentException("empty pattern not allowed");
        }

        int index=0;

        while((index=sb.indexOf(pattern,index)) != -1){
            sb.replace(index, index + patternLength, replacement);
            // The search resumes after the inserted text, so replacements are not scanned again:
            // "aa" with pattern "a" and replacement "ba" becomes "baa", then "baba", and then the
            // search stops.
            index += replacement.length();
        }
    }

    /**
     * Replace the given substring with the given replacement.
     * @param string the input String
     * @param old the substring to search for
     * @param subst the String to substitute the substring with
     */
    private static String replaceAllLiteral(String string, String old, String subst) {
        if (old.length() == 0) {
            throw new IllegalArgumentException("empty pattern not allowed");
        }
        String str = string;
        int index=0;
        // Same literal semantics as replaceAllInBuffer, but the whole string is rebuilt for each
        // match.
        while ( (index=str.indexOf(old, index)) != -1) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(str.substring(0,index));
            stringBuffer.append(subst);
            stringBuffer.append(str.substring(index+old.length()));
            str = stringBuffer.toString();
            index += subst.length();
        } 
        return str;
    }

    private static String unquote(String string) {
        String s = string;
        // Strips one pair of enclosing double quotes only when both ends have one, so "ab" in
        // quotes becomes ab; a lone quote character stays because the length must exceed 1.
        if ( s.length() > 1 && s.charAt(0) == '"' && s.charAt(s.length()-1) == '"') {
            s = s.substring(1, s.length()-1);
        }
        return s;
    }

    private static String unquoteBetween(String string) {
        int start = string.indexOf('"');
        int end;
        // Takes the text between the first and the last double quote, so x="a" "b" gives a" "b;
        // with fewer than two quotes the input comes back unchanged.
        if (start != -1 && (end = string.lastIndexOf('"')) > start) {
            return string.substring(start+1, end);
        }
        return string;
    }

    private static String[] splitAtFirst(String string, char delim) {
        String[] separated;
        int index;
        // Gives one element when delim is absent, otherwise two parts without the delimiter:
        // "k=v=w" split at '=' gives k and v=w.
        if ((index = string.indexOf(delim)) == -1) {
            separated = new String[]{string};
        } else {
            String beg = string.substring(0, index);
            String end = string.substring(index+1);
            separated = new String[]{beg, end};
        }
        return separated;
    }

    private static String[] splitTrimmed(String string, String delim) {
        // Null input gives null rather than an empty array.
        if (string == null) {
            return null;
        }
        
        String str = string.trim();

        // delim is a regular expression; pieces that are empty after trimming are dropped, so " a,
        // ,b " split at "," gives a and b.
        String[] splitted = str.split(delim);

        ArrayList list = new ArrayList<String>(splitted.length);

        for (String s : splitted) {
            if ((s = s.trim()).length() > 0)
            list.add(s);
        }

        return (String[]) list.toArray(new String[0]);

    }

    private static String[] splitWords(String string) {
        String all_but_words = "[^\\w-:]";

        if (string == null) {
            return null;
        }

        String str = string.trim();

        // The pattern is a negated character class, so each character outside it separates words,
        // and adjacent separators leave empty pieces that the loop below drops.
        String[] entire_string = str.split(all_but_words);

        ArrayList list = new ArrayList<String>(entire_string.length);

        for (String s : entire_string) {
            if ((s = s.trim()).length() > 0)
                list.add(s);
        }
        
        return (String[]) list.toArray(new String[0]);
    }


    private static void appendCharJoined(String[] strings, char c, StringBuffer buffer) {
        // The separator goes before every element except the first, so an empty array appends
        // nothing.
        for ( int i=0; i<strings.length; i++) {
            if (i != 0) {
                buffer.append(c);
            }
            buffer.append(strings[i]);
        }
    }

    private static void appendIteratorChars(Iterator iterator, char c, StringBuffer buffer) {
        while(iterator.hasNext()) {
            buffer.append(iterator.next());
            // hasNext is checked again after each element so that no trailing separator is
            // written; the iterator is used up.
            if (iterator.hasNext()) {
                buffer.append(c);
            }
        }
    }

    private static String joinChars(String[] strings, char c) {
        StringBuffer joined = new StringBuffer();
        appendCharJoined(strings, c, joined);
        return joined.toString();
    }

    private static String joinStrings(String[] strings, String join) {
        StringBuffer joined = new StringBuffer();
        for ( int i=0; i<strings.length; i++) {
            if (i != 0) {
                joined.append(join);
            }
            joined.append(strings[i]);
        }
        return joined.toString();
    }

    /**
     * {{a,b},{c}} with ',' and ';' gives a,b;c.
     */
    private static String joinMatrix(String[][] strings, char col_sep, char row_sep) {
        StringBuffer joined = new StringBuffer();
        for ( int i=0; i<strings.length; i++) {
            if (i != 0) {
                joined.append(row_sep);
            }
            appendCharJoined(strings[i], col_sep, joined);
        }
        return joined.toString();
    }

    private static String joinIterator(Iterator iterator, char c) {
        StringBuffer joined = new StringBuffer();
        appendIteratorChars(iterator, c, joined);
        return joined.toString();
    }

    /**
     * Elements are rendered through StringBuffer.append(Object), so a null element appears as
     * null.
     */
    public static String joinCollection(Collection collection, char c) {
        StringBuffer joined = new StringBuffer();
        appendIteratorChars(collection.iterator(), c, joined);
        return joined.toString();
    }

    private static String joinCollectionStr(Collection collection, String separator) {
        StringBuilder joined = new StringBuilder();
        appendIterator(collection.iterator(), separator, joined);
        return joined.toString();
    }

    private static String joinIteratorStr(Iterator iterator, String separator) {
        StringBuilder joined = new StringBuilder();
        appendIterator(iterator, separator, joined);
        return joined.toString();
    }

    /**
     * Appends to the caller's builder without clearing it first.
     */
    public static void appendCollection (Collection collection, String separator, StringBuilder joined) {
        Iterator i = collection.iterator();
        while (i.hasNext()) {
            joined.append(i.next());
            if (i.hasNext()) {
                joined.append(separator);
            }
        }
    }
    private static void appendIterator(Iterator iterator, String separator, StringBuilder joined) {
        while (iterator.hasNext()) {
            joined.append(iterator.next());
            if (iterator.hasNext()) {
                joined.append(separator);
            }
        }
    }

    private static String joinObjects(Object[] objects, char c) {
        // Arrays.asList wraps the array, so the elements are joined in array order.
        List<Object> list = Arrays.asList(objects);
        return joinCollection(list, c);
    }

    /**
     * Mapping table for simple substitution. 
     * Format:<br>
     * (String,String)(;(String,String))*<br>
     * for example: "A,ZGO;B,ZZU;C,ZHHJI;D,OIU;1,TTG;4,IIO;6,JJO;9,QPPS"
     */
    public static class Substitution {

        private static final String MAPPINGS = "A,ZGO;B,ZZU;C,ZHHJI;D,OIU;1,TTG;4,IIO;6,JJO;9,QPPS";
        /**
         * The table is parsed again on every encode and decode call.
         */
        private final String mappingTable;

        public Substitution() {
            this(MAPPINGS);
        }

        private Substitution(String mapping) {
            mappingTable = mapping;
        }

        /**
         * Replace chars of given String with substitutes
         * 
         * @param input
         *            the chars of this String will be replaced char by char.
         * @return
         *            the resulting String.
         */
        private String encode(String input) {
            String result = input;
            String[] mappings = mappingTable.split(";");
            for (String mapping : mappings) {
                // A pair without a comma makes subst[1] throw ArrayIndexOutOfBoundsException.
                String[] subst = mapping.split(",");
                String target = subst[0];
                String replacement = subst[1];
                // replaceAll treats target as a regular expression and replacement as a
                // replacement template; pairs are applied in table order, so text produced by an
                // earlier pair can be rewritten by a later one.
                result = result.replaceAll(target, replacement);
            }
            return result;
        }

        /**
         * Replace substitutes in given String with their original values
         * 
         * @param encoded
         *            the substitutes in this String will be replaced.
         * @return
         *            the resulting String.
         */
        private String decode(String encoded) {
            String result = encoded;
            String[] mappings = mappingTable.split(";");
            for (String mapping : mappings) {
                String[] subst = mapping.split(",");
                // Swaps the roles within each pair but walks the pairs in the same order as
                // encode, not in reverse.
                String target = subst[1];
                String replacement = subst[0];
                result = result.replaceAll(target, replacement);
            }
            return result;
        }
    }

    private static String rot13(String rot13String) {
        String rot13Input = rot13String;
        StringBuilder rot13 = new StringBuilder(rot13Input.length());
        for (int i = 0; i < rot13Input.length(); i++) {
            char c;
            // Letters move 13 places within their case, so 'a' becomes 'n', 'z' becomes 'm' and
            // 'N' becomes 'A'; the last branch only sees N to Z because A to M are caught first,
            // and other characters pass through.
            if ((c = rot13Input.charAt(i)) >= 'a' && c <= 'm') {
                c += 13;
            } else if (c >= 'n' && c <= 'z') {
                c -= 13;
            } else if (c >= 'A' && c <= 'M') {
                c += 13;
            } else if (c >= 'A' && c <= 'Z') {
                c -= 13;
            }
            rot13.append(c);
        }
        return rot13.toString();
    }

    public static String describeArray(Object[] recArray) {
        if (recArray == null) {
            return "null";
        }

        StringBuilder log = new StringBuilder();

        for(Object object : recArray) {
            // The separator test uses the builder's length, so an element that renders as empty
            // text gets no separator before the element after it.
            if (log.length() > 0) {
                log.append(", ");
            }
            // Byte arrays are passed to HexUtil.spacedHex; everything else, including null
            // elements, goes through string conversion.
            if ( object instanceof byte[] ) {
                log.append(HexUtil.spacedHex((byte[]) object));
            } else {
                log.append(object);
            }
        }

        return log.toString();
    }
}

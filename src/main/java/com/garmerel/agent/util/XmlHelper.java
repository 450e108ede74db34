/*
 * Builds XML tag strings by hand and DOM elements from a name and an optional attribute map, and
 * reads an element's direct text. Every tag or element builder first passes the name through
 * checkNotEmpty, which throws IllegalArgumentException via commons-lang Validate for a null or
 * blank name. The private constructor leaves only the static methods.
 */
package com.garmerel.agent.util;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class XmlHelper {

    private XmlHelper(){
    }

    /**
     * Joins only direct Text children, CDATA included since it is a Text subtype; text inside
     * nested elements is skipped, so <a>x<b>y</b>z</a> gives xz.
     */
    private static String getTextValue(Element e) {
        NodeList nl = e.getChildNodes();
        StringBuilder sb = new StringBuilder();
        for(int i=0,s=nl.getLength();i<s;++i) {
            Node n;
            if (( n=nl.item(i)) instanceof Text) {
                sb.append(n.getNodeValue());
            }
        }
        return sb.toString();
    }

    private static String openTag(String name) throws IllegalArgumentException {
        checkNotEmpty(name);
        // The result ends with a newline: openTag("item") gives <item> followed by a line break.
        return new StringBuilder().append('<').append(name).append('>').append('\n').toString();
    }
    private static String closeTag(String name) throws IllegalArgumentException {
        checkNotEmpty(name);
        return new StringBuilder().append('<').append('/').append(name).append('>').append('\n').toString();
    }
    private static void checkNotEmpty(String name) {
        Validate.notNull(name, "pToBeTransformed");
        Validate.isTrue(!StringUtils.isBlank(name), "pToBeTransformed");
    }

    private static String openTagWithAttributes(String name, Map<String,String> pAttributes) throws IllegalArgumentException {
        checkNotEmpty(name);
        StringBuffer bf = new StringBuffer(new StringBuilder().append('<').append(name).append(' ').toString());
        final String closeSlash_n = " />";
        // With no attributes, the result is a self-closing tag without a trailing newline.
        if (pAttributes == null || pAttributes.isEmpty()) {
            return bf.append(closeSlash_n).toString();
        }
        for (Map.Entry<String, String> stringStringEntry : pAttributes.entrySet()) {
            // Each pair is written as given and followed by a space, so name x with {id=1} gives
            // <x id="1" > plus a newline.
            bf.append(stringStringEntry.getKey() + "=\"" + stringStringEntry.getValue() + "\" ");
        }
        return bf+">\n";
    }

    private static Element createElement(String pElementName,Map<String,String> pAttributes,Document pDocument) throws IllegalArgumentException {
        checkNotEmpty(pElementName);
        Validate.notNull(pDocument, "pDocument");
        Element elem;
        (elem = pDocument.createElement(pElementName)).setNodeValue(pElementName);
        if (pAttributes != null) { // attributes optional
            for (Map.Entry<String, String> stringStringEntry : pAttributes.entrySet()) {
                // The element is created by pDocument but not attached; the caller must insert it
                // into the tree.
                elem.setAttribute(stringStringEntry.getKey(), stringStringEntry.getValue());
            }
        }
        return elem;
    }

}

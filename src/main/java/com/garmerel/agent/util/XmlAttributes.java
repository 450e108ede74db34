/*
 * Builds a SAX attribute list from plain names and values. Attributes added through these methods
 * get an empty namespace URI and local name, the given name as qualified name, and type CDATA.
 */
package com.garmerel.agent.util;

import java.util.Iterator;
import java.util.Map;

import org.xml.sax.helpers.AttributesImpl;

/**
 * SAX attributes with simpler methods for adding named values
 */
public class XmlAttributes extends AttributesImpl
{
	private static final String ATTR_TYPE = "CDATA";

	public XmlAttributes()
	{
		super();
	}

	private XmlAttributes(String name, Object value)
	{
		super();
		this.addAttribute(name, String.valueOf(value));
	}

	private XmlAttributes(Map attributes)
	{
		super();
		Iterator it = attributes.entrySet().iterator();
		while(it.hasNext())
		{
			Map.Entry entry = (Map.Entry) it.next();
			// Keys and values must be Strings; other types fail the cast with ClassCastException.
			this.addAttribute((String)entry.getKey(), (String)entry.getValue());
		}
	}

	public final void addAttribute(String key, String value)
	{
		super.addAttribute("", "", key, ATTR_TYPE, value);
	}

	private void addAttribute(String key, Object value)
	{
		addAttribute(key, String.valueOf(value));
	}

	private void addIfNotEmpty(String key, String value)
	{
		// Null and empty values add no attribute.
		if (value != null && value.length() > 0)
			addAttribute(key, value);
	}

	/**
	 * Lists attributes as "qname:value" separated by commas, e.g. "a:1,b:2".
	 */
	public String toString() {
		StringBuilder builder = new StringBuilder();
		for (int idx = 0; idx < getLength(); idx++) {
			if (idx != 0) { builder.append(','); }
			String key = getQName(idx);
			String value= getValue(idx);
			builder.append(key+":"+value);
		}

		return builder.toString();
	}
}

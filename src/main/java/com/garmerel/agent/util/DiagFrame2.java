/*
 * Models a diagnostic record of a type, a header, a condition flag, a 16-bit sequence and a byte
 * payload, and renders it as space-separated hex strings for read and write requests and
 * responses, each led by its own service prefix. Private static helpers read DOM attributes and
 * serialize a DOM tree back to XML text. The serializer is a node visitor whose overridden
 * visitChildren decides, node by node, whether to write an element with tags or escaped text.
 */
package com.garmerel.agent.util;

import java.io.PrintWriter;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DiagFrame2 {

	private int type;
	private IdentityType header;
	private boolean condition;
	private int sequence;
	private byte[] payload;

	/**
	 * Returns null both when the attribute is absent and when its value is empty, so callers
	 * cannot tell these two cases apart.
	 */
	private static String getAttributeValue(NamedNodeMap attrs, String attName) {
		Attr attr = (Attr) attrs.getNamedItem(attName);
		if (null == attr) {
			return null;
		}
		String value = attr.getValue();
		if (null == value || 0 == value.length()) {
			return null;
		}
		return value;
	}
	/**
	 * Has three results: null when absent, TRUE only for the text "true" in any letter case, and
	 * FALSE for anything else, including an empty value.
	 */
	private static Boolean getBooleanAttribute(NamedNodeMap attrs, String attName) {
		Node attrNode = attrs.getNamedItem(attName);
		if (null == attrNode) {
			return null;
		}
		return Boolean.valueOf(attrNode.getTextContent());
	}
	/**
	 * Falls back to defVal only when the attribute is missing. A present value such as "yes" gives
	 * false, not defVal.
	 */
	private static boolean getBooleanAttributeOr(NamedNodeMap attrs, String attName, boolean defVal) {
		Node attrNode = attrs.getNamedItem(attName);
		if (null == attrNode) {
			return defVal;
		}
		return Boolean.parseBoolean(attrNode.getTextContent());
	}
	/**
	 * Writes each attribute as a leading space then name="value", in the map's index order, with
	 * the value escaped. A null map writes nothing.
	 */
	private static void writeAttributes(NamedNodeMap attrs, PrintWriter out) {
		if (null != attrs) {
			for (int i = 0; i < attrs.getLength(); i++) {
				out.print(' ');
				Node attrNode = attrs.item(i);
				String attName = attrNode.getNodeName();
				String attValue = attrNode.getNodeValue();
				out.print(attName);
				out.print('=');
				out.print('"');
				out.print(escapeXml(attValue));
				out.print('"');
			}
		}
	}
	/**
	 * Prints the node name and its attributes but not the angle brackets, which writeElement adds
	 * around this output.
	 */
	private static void writeOpenTag(Node n, PrintWriter out) {
		out.print(n.getNodeName());
		NamedNodeMap atts = n.getAttributes();
		if (null != atts) {
			for (int i = 0; i < atts.getLength(); i++) {
				out.print(' ');
				Node attrNode = atts.item(i);
				String attName = attrNode.getNodeName();
				String attValue = attrNode.getNodeValue();
				out.print(attName);
				out.print('=');
				out.print('"');
				out.print(escapeXml(attValue));
				out.print('"');
			}
		}
	}
	/**
	 * "&" must be replaced first. If it came later, the "&" of entities already inserted would be
	 * escaped again, so "<" would become "&amp;lt;".
	 */
	private static String escapeXml(String text) {
		text = text.replace("&", "&amp;");
		text = text.replace("<", "&lt;");
		text = text.replace(">", "&gt;");
		text = text.replace("\"", "&quot;");
		text = text.replace("'", "&apos;");
		return text;
	}
	private static void writeXml(Node node, PrintWriter writer) {
		new XmlSerializer(writer).visit(node);
	}
	private static String toXmlString(Node node) {
		StringBuilderWriter sw = new StringBuilderWriter();
		new XmlSerializer(sw).visit(node);
		return sw.toString();
	}
	/**
	 * Starts from the document element, so nodes beside the root at document level, such as a
	 * leading comment, are not written.
	 */
	private static String documentToXmlString(Document doc) {
		Element root = doc.getDocumentElement();
		StringBuilderWriter sw = new StringBuilderWriter();
		new XmlSerializer(sw).visit(root);
		return sw.toString();
	}
	/**
	 * The base walk produces no output: visit passes the node to visitChildren, which only
	 * recurses. A subclass does its work by overriding visitChildren.
	 */
	public static class NodeVisitor {
		public final void visit(Node node) {
			visitChildren(node);
		}
		protected void visitChildren(Node node) {
			NodeList children = node.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node child = children.item(i);
				this.visitChildren(child);
			}
		}
	}
	/**
	 * The override of visitChildren handles one node. writeElement calls super.visitChildren to
	 * loop over the children, and dynamic dispatch sends each child back to this override, which
	 * is how the recursion proceeds.
	 */
	static final class XmlSerializer extends NodeVisitor {
		private final PrintWriter out;
		private XmlSerializer(PrintWriter out) {
			this.out = out;
		}
		private void writeElement(Element e) {
			out.print('<');
			writeOpenTag(e, out);
			out.print('>');
			// A line break follows the opening and closing tags only when the element has two or
			// more child nodes, so <a>text</a> with one text child stays on one line.
			if (e.getChildNodes().getLength() > 1) {
				out.println();
			}
			super.visitChildren(e);
			out.print("</");
			out.print(e.getNodeName());
			out.print('>');
			if (e.getChildNodes().getLength() > 1) {
				out.println();
			}
		}
		@Override
		protected final void visitChildren(Node n) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				this.writeElement((Element) n);
			} else {
				// Any non-element node, such as text or a comment, is written as its escaped node
				// value with no markup, so comment delimiters are not written.
				out.print(escapeXml(n.getNodeValue()));
			}
		}
	}
	/**
	 * Leaves type and sequence at 0, condition false, and header and payload null.
	 */
	public DiagFrame2() {
		super();
	}
	private DiagFrame2(int type, IdentityType header, boolean condition, int sequence, byte[] bytes) {
		super();
		this.type = type;
		this.header = header;
		this.condition = condition;
		this.sequence = sequence;
		payload = bytes;
	}
	private static DiagFrame2 withPayload(DiagFrame2 original, byte[] newBytes) {
		return new DiagFrame2(original.type, original.header, original.condition, original.sequence, newBytes);
	}
	/**
	 * Unboxes each element in list order. A null element throws NullPointerException.
	 */
	private static DiagFrame2 fromByteList(int type, IdentityType header, boolean condition, int sequence,
			List<Byte> bytes) {
		byte[] payload = new byte[bytes.size()];
		for (int i = 0; i < payload.length; i++) {
			payload[i] = bytes.get(i).byteValue();
		}
		return new DiagFrame2(type, header, condition, sequence, payload);
	}
	private static DiagFrame2 withPayloadList(DiagFrame2 original, List<Byte> newBytes) {
		int sequence = original.sequence;
		IdentityType header = original.header;
		boolean condition = original.condition;
		int type = original.type;
		byte[] payload = new byte[newBytes.size()];
		for (int i = 0; i < payload.length; i++) {
			payload[i] = newBytes.get(i).byteValue();
		}
		return new DiagFrame2(type, header, condition, sequence, payload);
	}
	public int getType() {
		return type;
	}
	public IdentityType getHeader() {
		return header;
	}
	public boolean isCondition() {
		return condition;
	}
	public int getSequence() {
		return sequence;
	}
	public int getPayloadLength() {
		return payload.length;
	}
	/**
	 * Returns the stored array itself, not a copy, so writes by a caller change later hex output.
	 */
	public byte[] getPayload() {
		return payload;
	}
	private void appendSequence(StringBuilder out) {
		byte[] bytes = new byte[2];
		// The cast keeps only the low 16 bits, so sequences 0x1F190 and 0xF190 produce the same
		// two bytes.
		HexUtil.writeShort(bytes, 0, (short) sequence);
		HexUtil.appendHex(bytes, " ", out);
	}
	private void appendPayload(StringBuilder out) {
		HexUtil.appendHex(payload, " ", out);
	}
	/**
	 * Each form starts with a fixed two-digit hex service prefix followed by the sequence. The
	 * read-response and write-request forms also add a space and the payload.
	 */
	public String toReadRequest() {
		StringBuilder out = new StringBuilder("22 ");
		appendSequence(out);
		return out.toString();
	}
	public String toReadResponse() {
		StringBuilder out = new StringBuilder("62 ");
		appendSequence(out);
		out.append(" ");
		appendPayload(out);
		return out.toString();
	}
	public String toReadResponseHeader() {
		StringBuilder out = new StringBuilder("62 ");
		appendSequence(out);
		return out.toString();
	}
	public String toWriteRequest() {
		StringBuilder out = new StringBuilder("2E ");
		appendSequence(out);
		out.append(" ");
		appendPayload(out);
		return out.toString();
	}
	/**
	 * Replaces the last character of the write request: a trailing "0" becomes "1", and
	 * anything else becomes "0". For example, a request ending "3F" ends "30".
	 */
	public String withFlippedChecksum() {
		// toWriteRequest always starts with "2E ", so the string is never empty and the substring
		// end is at least 2.
		String wdr = this.toWriteRequest();
		String replacementDigit = "0";
		if (wdr.endsWith("0")) {
			replacementDigit = "1";
		}
		return wdr.substring(0, wdr.length() - 1) + replacementDigit;
	}
	public String toWriteResponse() {
		StringBuilder out = new StringBuilder("6E ");
		appendSequence(out);
		return out.toString();
	}
	@Override
	public String toString() {
		StringBuilder out = new StringBuilder("CAF " + type + ": ");
		// Needs a non-null header, since its toString is called directly.
		out.append(header.toString()).append(" cond: ").append(condition);
		out.append(" ");
		appendSequence(out);
		out.append(": ");
		appendPayload(out);
		return out.toString();
	}
	static class NestedMarker {
	}
}

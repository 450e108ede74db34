/*
 * Wraps response bytes as a TelegramResponse that shows them as spaced hex, marked negative when
 * the first byte is 0x7F. It also carries static helpers for hex conversion, a length encoding and
 * XML parsing, and these helpers do not touch the instance data.
 */
package com.garmerel.agent.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.bind.DatatypeConverter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class RawResponse implements TelegramResponse {

    private byte[] data;

    public RawResponse(final DiagFrame response) {
        // Stores the bytes returned by BytesFrame.tailOf from offset 2.
        this.data = BytesFrame.tailOf(response, 2);
    }

    @Override
    public final Map toMap() {
        // The single map entry uses a null key and the hex text as its value.
        return Collections.singletonMap(null, HexUtil.spacedHex(this.data));
    }

    private java.lang.String toHex() {
        return HexUtil.spacedHex(this.data);
    }

    @Override
    public final List getLines() {
        return Collections.singletonList(toHex());
    }

    @Override
    public java.lang.String toString() {
        return toHex();
    }

    @Override
    public final boolean isNegative() {
        boolean isError = false;
        // Reads only the first stored byte: data must be non-empty, and the no-argument
        // constructor leaves it null, so this then throws.
        if (this.data[0] == (byte) 0x7f) {
            isError = true;
        }
        return isError;
    }

    @Override
    public final NamedResponse asNamedResponse() {
        return null;
    }

    public RawResponse() {
    }

    /**
     * Pads an odd-length string with a leading zero, so "ABC" becomes "0ABC" and yields 0x0A 0xBC.
     * Null or empty input throws, and DatatypeConverter rejects characters that are not hex.
     */
    public static byte[] hexToBytes(final java.lang.String hexVal) {
        if (hexVal == null || hexVal.length() == 0) {
            throw new RuntimeException("null args");
        }
        final java.lang.String val = hexVal.length() % 2 != 0 ? "0" + hexVal : hexVal;
        return DatatypeConverter.parseHexBinary(val);
    }

    /**
     * Produces uppercase hex without separators, so 0x0A 0xBC gives "0ABC"; null or empty input
     * throws.
     */
    public static java.lang.String bytesToHex(final byte[] data) {
        if (data == null || data.length == 0) {
            throw new RuntimeException("null args");
        }
        return DatatypeConverter.printHexBinary(data);
    }

    /**
     * Encodes a quarter of the data length as big-endian bytes through hex: 40 bytes gives 10, hex
     * "a", padded to "0a", returned as 0x0A. Empty data gives a single 0x00.
     */
    public static byte[] encodeLength(final byte[] data, final int param1, final boolean param2) {
        final java.lang.String res = Integer.toHexString(data.length / 4);
        final byte[] result = hexToBytes(res);
        if (result.length > 4) {
            throw new RuntimeException("result is too long " + result.length);
        }
        return result;
    }

    public static Document parseDocument(final InputStream is, final java.lang.String schema) {
        // Passes a null system ID, so parsing runs without validation.
        return parseDocumentWithSystemId(new DataInputStream(is), null);
    }

    public static Document parseDocument(final byte[] xmlContent, final java.lang.String schema) {
        return parseDocumentWithSystemId(new ByteArrayInputStream(xmlContent), null);
    }

    /**
     * Turns on DTD validation only when a system ID is given, since the flag follows hasSystemId.
     * Parse errors are sent to XmlErrorHandler. Configuration failures keep their cause, while SAX
     * and I/O failures are folded into the message text of an unchecked exception.
     */
    public static Document parseDocumentWithSystemId(final InputStream inStream, final java.lang.String systemID) {
        final InputSource inSrc = new InputSource(inStream);
        final DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        final boolean hasSystemId = null != systemID;
        if (hasSystemId) {
            inSrc.setSystemId(systemID);
        }
        try {
            // external entities are not resolved
            builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builderFactory.setValidating(hasSystemId);
            final DocumentBuilder builder = builderFactory.newDocumentBuilder();
            builder.setErrorHandler(new XmlErrorHandler());
            return builder.parse(inSrc);
        } catch (ParserConfigurationException e2) {
            throw new RuntimeException("parser exception", e2);
        } catch (SAXException e3) {
            throw new RuntimeException("parse sax exception  " + e3);
        } catch (IOException e) {
            throw new RuntimeException("parse io exception " + e);
        }
    }
}

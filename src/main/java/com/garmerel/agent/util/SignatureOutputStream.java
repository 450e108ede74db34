/*
 * Lets data be fed into a java.security.Signature by writing it to an OutputStream, so any stream
 * copy can update a signature for signing or verification. The Signature has to be initialized
 * first; update failures surface as RuntimeException.
 */
package com.garmerel.agent.util;

import java.io.IOException;
import java.io.OutputStream;
import java.security.Signature;
import java.security.SignatureException;

/**
 * Signature output stream
 */
public class SignatureOutputStream extends OutputStream
{
	private Signature signature;

	private SignatureOutputStream(Signature signature)
	{
		this.signature = signature;
	}

	public void write(int value) throws IOException
	{
		try {
			// Only the low eight bits of value are used, as the OutputStream contract requires.
			this.signature.update((byte)value);
		} catch (SignatureException exc) {
			throw new RuntimeException(exc);
		}
	}

	public void write(byte[] b, int off, int len) throws IOException {
		try {
			this.signature.update(b, off, len);
		} catch (SignatureException exc) {
			throw new RuntimeException(exc);
		}
	}

	public void write(byte[] b) throws IOException {
		try {
			this.signature.update(b);
		} catch (SignatureException exc) {
			throw new RuntimeException(exc);
		}
	}
}

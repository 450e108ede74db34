/*
 * Writer that copies every write and flush to each added writer in insertion order. close does
 * nothing, so the target writers stay open and the caller must close them.
 */
package com.garmerel.agent.util;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;

public class TeeWriter2 extends Writer {

    private Collection writers = new ArrayList<Writer>();

    public TeeWriter2() {
        super();
    }

    private TeeWriter2(Collection collection) {
        super();
        // Every element must be a Writer, or the casts in the loops below throw
        // ClassCastException.
        writers.addAll(collection);
    }

    @Override
    public void close() throws IOException {
    }

    @Override
    public void flush() throws IOException {
        Collection list = writers;

        for (Object object : list) {
            Writer writer = (Writer) object;
            writer.flush();
        }
    }

    @Override
    public void write(char[] cbuf, int off, int len) throws IOException {
        Collection list = writers;

        for (Object object : list) {
            Writer writer = (Writer) object;
            // An IOException from one writer stops the loop, so the writers after it miss that
            // chunk.
            writer.write(cbuf, off, len);
        }

    }

    @Override
    public void write(String msg) throws IOException {
        Collection list = writers;

        for (Object object : list) {
            Writer writer = (Writer) object;
            writer.write(msg);
        }

    }

    public final void addWriter(Writer writer) {
        // Writers added while a write loop is running are not supported by the ArrayList
        // iteration.
        writers.add(writer);
    }
}

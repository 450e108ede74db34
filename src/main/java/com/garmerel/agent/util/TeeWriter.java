/*
 * PrintWriter whose writes go to a TeeWriter2 instance, with each given writer registered on it
 * through addWriter. Autoflush is on, so println, printf and format flush the whole chain.
 */
package com.garmerel.agent.util;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.Iterator;

/**
 * Tee writer
 */
public class TeeWriter extends PrintWriter
{
    private TeeWriter2 buffer;

    private TeeWriter(Writer... writers)
    {
        this(new TeeWriter2());
        for (Writer writer : writers)
        {
            addWriter(writer);
        }
    }

    private TeeWriter(Collection writers)
    {
        this(new TeeWriter2());
        // Elements must be Writer instances; otherwise the cast throws ClassCastException.
        Iterator it = writers.iterator();
        while (it.hasNext())
        {
            Writer writer = (Writer) it.next();
            addWriter(writer);
        }
    }

    public TeeWriter()
    {
        this(new TeeWriter2());
    }

    private TeeWriter(TeeWriter2 buffer)
    {
        super(buffer, true);
        this.buffer = buffer;
    }

    private void addWriter(Writer writer)
    {
        // Null writers are skipped.
        if (writer != null)
        {
            buffer.addWriter(writer);
        }
    }


}

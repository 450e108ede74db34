package com.garmerel.agent.util;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * PrintWriter that writes to a print stream.
 */
public class StreamPrintWriter extends PrintWriter
{

    /**
     * All PrintWriter output is passed through a PrintStreamWriter to the given stream.
     */
    StreamPrintWriter(PrintStream out)
    {
        super(new PrintStreamWriter(out));
    }

}

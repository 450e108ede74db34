/*
 * Runs as a thread that copies a process's standard output, line by line, to a PrintWriter until
 * the stream ends or the thread is interrupted. A run of identical consecutive lines is printed
 * once. An optional limit caps how many distinct lines get through, after which a single "limited
 * output ..." marker is written. The process stream is closed when the loop ends.
 */
package com.garmerel.agent.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Redirects the output from a running process to a writer, skipping
 * repeated lines and optionally limiting the number of printed lines.
 */
public class ProcessOutputRedirector extends Thread
{

    private final Process process;
    private final PrintWriter output;
    /**
     * Negative, the default, means no limit.
     */
    private int limit = -1;
    /**
     * Counts distinct lines handled under a limit, the marker line included.
     */
    private int printedLines = 0;

    private ProcessOutputRedirector(final Process process)
    {
        this(process, System.err);
    }

    private ProcessOutputRedirector(final Process process, PrintStream writer)
    {
        this.process = process;
        this.output = new StreamPrintWriter(writer);
    }

    private ProcessOutputRedirector(final Process process, final PrintWriter writer)
    {
        this.process = process;
        this.output = writer;
    }

    public void run()
    {
        InputStream procInput = null;

        try
        {
            procInput = process.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(procInput);
            BufferedReader br = new BufferedReader(new InputStreamReader(bis));
            String curr = null;
            String prev = null;
            while (true)
            {
                // The interrupt flag is checked only between lines; interrupted() also clears it,
                // and the InterruptedException thrown here is caught below and printed.
                if (interrupted())
                {
                    output.println("Interrupted ProcessOutput-Redirector");
                    throw new InterruptedException();
                }
                if ((curr = br.readLine()) != null)
                {
                    // Only a line equal to the one just before it is dropped: "a,a,b,a" prints a,
                    // b, a.
                    if (!curr.equals(prev))
                    {
                        if (limit >= 0)
                        {
                            // With limit 2 the first two distinct lines print, the third is
                            // replaced by the marker, and later lines are dropped while prev still
                            // tracks them.
                            if (printedLines > limit)
                            {
                                prev = curr;
                                continue;
                            }
                            else if (printedLines == limit)
                            {
                                output.println("limited output ...");
                            }
                            else
                            {
                                output.println(curr);
                            }
                            printedLines++;
                        }
                        else
                        {
                            output.println(curr);
                        }

                        prev = curr;
                    }
                }
                else
                {
                    // readLine returns null at end of stream, once the process has closed its
                    // output.
                    break;
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            if (procInput != null)
            {
                try
                {
                    procInput.close();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }

    private void setLimit(int limit)
    {
        this.limit = limit;
    }
}

/*
 * Replaces System.err, System.out or both with an autoflushing PrintStream on a log file named by
 * the tag. The file is placed in the directory given by the logdir system property when it can be
 * opened there, and otherwise relative to the working directory. A null tag leaves both streams
 * unchanged.
 */
package com.garmerel.agent.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DateFormat;
import java.util.Date;

public class LogRedirector {
    private static void redirectStderr(String logtag) {
        openLog(logtag, true, false);
    }

    private static void redirectStdout(String logtag) {
        openLog(logtag, false, true);
    }

    private static void redirectBoth(String logtag) {
        openLog(logtag, true, true);
    }

    private static void openLog(String tag, boolean err, boolean out) {
        if (tag != null) {
            PrintStream ps;
            try {
                FileOutputStream fos = null;
                String dir;
                if ((dir = System.getProperty("logdir")) != null) {
                    File fNew = new File(dir, tag);
                    try {
                        // Opening truncates any existing file of that name; a failure here only
                        // leads to the working-directory attempt below.
                        fos = new FileOutputStream(fNew);
                    } catch (IOException ignored) {
                        // fall back to the current directory below
                    }
                }

                if (fos == null) {
                    File fNew = new File(tag);
                    fos = new FileOutputStream(fNew);
                }

                // Autoflush sends each println to the file at once.
                ps = new PrintStream(fos, true);
                // The first line of every new log is a start marker with the local date and time.
                ps.println("log started " + DateFormat.getDateTimeInstance().format(new Date()));

                if (err) {
                    System.setErr(ps);
                }
                if (out) {
                    System.setOut(ps);
                }
            } catch (IOException exn) {
                exn.printStackTrace();
                // If the fallback file also fails, the error is printed on the current stderr and
                // rethrown unchecked, and neither stream is redirected.
                throw new RuntimeException(exn);
            }
        }
    }

}

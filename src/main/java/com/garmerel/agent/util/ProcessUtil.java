/*
 * Polls a process for its exit code with a timeout and carries the result in ExitStatus, which can
 * also render an exit value and a timeout as a compact hex code.
 */
package com.garmerel.agent.util;

/**
 * Utility class for processes.
 */
public final class ProcessUtil
{

    /**
     * Checks exitValue every 100 ms and returns null once the waited time exceeds timeoutMillis;
     * e.g. timeout 250 checks at 0, 100 and 200 ms and gives up at 300.
     */
    private static ExitStatus waitForExit(Process proc, int timeoutMillis) throws InterruptedException
    {
        int elapsedWaitTime = 0;

        while (true)
        {
            try
            {
                // exitValue throws IllegalThreadStateException while the process is still running,
                // which the loop treats as not yet finished.
                int rc = proc.exitValue();
                return new ExitStatus(rc, elapsedWaitTime);
            }
            catch (IllegalThreadStateException ex)
            {
            }

            // wait
            Thread.sleep(100);
            elapsedWaitTime += 100;

            if (elapsedWaitTime > timeoutMillis)
            {
                break;
            }
        }

        return null;
    }

    /**
     * Class for exit statuses
     */
    public static class ExitStatus
    {

        private int exitValue;
        private int waitedMillis;

        public ExitStatus(final int exitValue, final int waitedMillis)
        {
            super();
            this.exitValue = exitValue;
            this.waitedMillis = waitedMillis;
        }

        private int getExitValue()
        {
            return exitValue;
        }

        private int getWaitedMillis()
        {
            return waitedMillis;
        }

        public ExitStatus()
        {
            super();
        }

        /**
         * Keeps the last four hex digits of the exit value and the last two of the timeout, or
         * "XX" for a negative timeout: exit 1 with timeout 5 gives "000105", and exit -1 gives
         * "ffff" as its first four.
         */
        private static String formatStatus(final int exitValue, final int timeout)
        {
            StringBuilder sb = new StringBuilder("0000");
            sb.append(Integer.toHexString(exitValue));
            String exitValueString = sb.substring(sb.length() - 4);

            String timeoutString = "XX";

            if (timeout >= 0)
            {
                sb = new StringBuilder("00");
                sb.append(Integer.toHexString(timeout));
                timeoutString = sb.substring(sb.length() - 2);
            }

            return exitValueString + timeoutString;
        }
    }
}

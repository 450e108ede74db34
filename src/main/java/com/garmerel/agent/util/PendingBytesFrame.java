/*
 * Adds a count of swallowed pending responses to a BytesFrame and shows that count in dumps.
 */
package com.garmerel.agent.util;

/**
 * A BytesFrame with a Pending counter.
 */
public class PendingBytesFrame extends BytesFrame implements PendingFrame {

    private final int pendingCount;

    public PendingBytesFrame(final byte[] bytes, final int newPendingCount) {
        super(bytes);
        pendingCount = newPendingCount;
    }

    @Override
    public final int getPendingCount() {
        return pendingCount;
    }

    @Override
    public final String dump(final int nMaxBytes) {
        // Appends the count only when it is positive, e.g. " (Pend:2)"; a final response dumps
        // like a plain BytesFrame.
        if (pendingCount > 0) {
            return super.dump(nMaxBytes) + " (Pend:" + pendingCount + ")";
        }
        return super.dump(nMaxBytes);
    }

    @SuppressWarnings({"HardCodedStringLiteral"})
    @Override
    public String toString() {
        // 0 selects the default dump length of 20 bytes.
        return dump(0);
    }
}

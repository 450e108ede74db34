package com.garmerel.agent.util;

/**
 * Response handler that accepts every frame, reports nothing, and wraps any response in a
 * RawResponse. INSTANCE can be shared, since the object holds no state.
 */
public class NoOpResponseHandler implements TelegramValidator {

    public static final NoOpResponseHandler INSTANCE = new NoOpResponseHandler();

    public NoOpResponseHandler() {
        super();
    }

    @Override
    public final void validate(final DiagFrame response,
            final Packet request,
            final ReportSink reportSink,
            final BusKind busKind) {
    }

    @Override
    public final TelegramResponse dissect(final DiagFrame response) {
        return new RawResponse(response);
    }

    @Override
    public final boolean matches(final DiagFrame response) {
        return true;
    }
}

/*
 * Checks a diagnostic response against the request that caused it, and turns a response into a
 * TelegramResponse. validate sorts a non-null frame into positive, negative or neither. A positive
 * frame goes to dissect, which first compares echoed request bytes with checkSubParams and then
 * runs the subclass's checkResponse. A negative frame goes to NegativeResponseService, and
 * anything else is an error. Every finding is written as text to the ReportSink rather than
 * thrown, while dissect(DiagFrame) splits frames the same way to build a result object through the
 * createResponse and getSubParamNames hooks.
 */
package com.garmerel.agent.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractDissector implements Dissector {

    private static final Log LOG = LogFactory.getLog(AbstractDissector.class);

    /**
     * Bus kind used by the private helpers that take no bus kind argument; it is static, so all
     * subclasses share it.
     */
    private static BusKind defaultBusKind = BusKind.L7;

    /**
     * Subclass hook run after the sub-parameter comparison on positive responses; it should report
     * length or content problems to the sink rather than throw.
     */
    protected abstract void checkResponse(DiagFrame response, ReportSink reportSink, BusKind busKind);

    /**
     * Passes the full request length as the count, so every request byte is compared unless a
     * mismatch stops the loop early; subclasses override this to compare fewer bytes.
     */
    protected void dissect(final DiagFrame response, final Packet request,
            final ReportSink reportSink, final BusKind busKind) {
        checkSubParams(response, request, reportSink, request.getLength());
        checkResponse(response, reportSink, busKind);
    }

    private static void dissectPlain(final DiagFrame response, final Packet request,
            final ReportSink reportSink, final BusKind busKind) {
        NegativeResponseService.instance.validate(response, request, reportSink, busKind);
    }

    @Override
    public final void validate(final DiagFrame response, final Packet request, final ReportSink reportSink, final BusKind busKind) {
        if (response != null) {
            try {
                if (response.isPositiveResponse()) {
                    dissect(response, request, reportSink, busKind);
                } else if (response.isNegativeResponse()) {
                    NegativeResponseService.instance.validate(response, request, reportSink, busKind);
                } else {
                    reportSink.error("telegram " + response.toString() + " is no response");
                }
            } catch (Throwable th) {
                // Any exception or error from the checks, including subclass code, is logged with
                // its stack trace and turned into one generic report entry, so it does not
                // propagate out of validate.
                LOG.error("EXCEPTION during dissection of \"" + response + "\"", th);
                reportSink.error("Illegal response received");
            }
        } else {
            reportSink.error("No response received");
        }
    }

    /**
     * Requires an exact length: a frame that is shorter or longer produces the same error, naming
     * both values.
     */
    protected static void checkLength(final DiagFrame response,
                                      final ReportSink reportSink,
            final int length) {
        final int l = response.getLength();
        if (l != length) {
            reportSink.error("wrong length of response telegram expected : "
                    + length + " but is : " + l);
        }
    }

    @Override
    public final TelegramResponse dissect(final DiagFrame response) {
        final TelegramResponse result;
        if (response.isPositiveResponse()) {
            result = createResponse(response);
        } else if (response.isNegativeResponse()) {
            // A non-null name list marks a service with several sub-parameters; the string is
            // split on commas, so "a,b" yields two names.
            final String names = getSubParamNames();
            if (names != null) {
                result = new NegativeResponseService.MultiNegativeResponse(response, names.split(","));
            } else {
                result = new NegativeResponseService.NegativeResponse(response);
            }
        } else {
            result = new RawResponse(response);
        }
        return result;
    }

    /**
     * Default for positive responses when a subclass has no richer type: the raw bytes, shown as
     * hex.
     */
    protected TelegramResponse createResponse(final DiagFrame response) {
        return new RawResponse(response);
    }

    protected String getSubParamNames() {
        return null;
    }

    /**
     * Compares request byte i with response byte i + 2, for i below the smaller of count and the
     * request length, so a count larger than the request is capped. Only the first mismatch is
     * reported. Example: request 10 01 against a response carrying 50 01 from offset 2 passes,
     * since 0x10 + 0x40 is 0x50.
     */
    protected static void checkSubParams(final DiagFrame response,
            final Packet request, final ReportSink reportSink, final int count) {
        boolean requestResponseMatch = true;
        int i = 0;
        final byte[] reqBytes = request.getBytes();
        final int len = Math.min(count, request.getLength());
        while (i < len) {
            final byte resp = response.getByte(i + 2);
            final byte req = reqBytes[i];
            switch (i) {
                case 0:
                    // compared as int, the sum is not wrapped to a byte
                    final int serv = req + 0x40;
                    if (resp != serv) {
                        // only the service-ID error is reported in this case
                        reportSink.error("serviceid in response does not match request (expected: +0x40)");
                        return;
                    }
                    break;
                case 1:
                    // The response sub-parameter may equal the request's, or the request's with
                    // bit 7 cleared; a request byte 0x81 accepts 0x81 or 0x01.
                    final byte subParam1 = (byte) (req & 0x7f);
                    if (resp != req && resp != subParam1) {
                        requestResponseMatch = false;
                    }
                    break;
                default:
                    if (resp != req) {
                        requestResponseMatch = false;
                    }
                    break;
            }
            // Leaves the loop on the first mismatch, so later bytes are not read.
            if (!requestResponseMatch) {
                break;
            }
            i++;
        }
        if (!requestResponseMatch) {
            reportSink.error("sub parameters in response do not match request");
        }
    }

    @Deprecated
    private void checkLengthDefault(final DiagFrame response, final ReportSink reportSink) {
        checkResponse(response, reportSink, defaultBusKind);
    }

    private void dissectDefault(final DiagFrame response, final Packet request,
            final ReportSink reportSink) {
        validate(response, request, reportSink, defaultBusKind);
    }
}

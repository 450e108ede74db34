package com.garmerel.agent.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

/**
 * Answers as an ECU (diagnostic address 0x12) sends them to the tester (0xF4) inside HSFZ:
 * source, target, then the UDS bytes.
 */
public class UdsResponseTest {

    private static DiagFrame fromEcu(String hex) {
        return new BytesFrame(hex);
    }

    /** 22 F1 01: SVK version 1, ProgDeps OK, 2 entries, programmed 2015-06-30, TEK 9, no fingerprint. */
    private static final String SVK = "12 F4 62 F1 01 01 01 00 02 15 06 30 09"
            + " 06 00 00 1A 2B 01 02 03"
            + " 08 00 00 1A 2C 05 0A 14";

    @Test
    public void svkAnswerGivesProcessClassesAndVersions() {
        CurrentSvkService service = new CurrentSvkService();
        DiagFrame answer = fromEcu(SVK);
        assertTrue(service.matches(answer));

        MessageCollector sink = new MessageCollector();
        service.validate(answer, service.defaultTelegram(), sink, BusKind.L7);
        assertEquals("[]", sink.toString());

        SvkService.SvkTelegram svk = (SvkService.SvkTelegram) service.dissect(answer);
        assertTrue(svk.isProgDepsOk());
        assertEquals("15/06/30", svk.toMap().get("pdate"));
        VersionList entries = svk.getXweList();
        assertEquals(2, entries.size());
        assertSame(ProcessClass.bootloader, entries.get(0).getType());
        assertEquals("BTLD-00001A2B-001.002.003", entries.get(0).toString());
        VersionList software = entries.filterByFamilies(ProcessCategory.SWFL);
        assertEquals(1, software.size());
        assertEquals("SWFL-00001A2C-005.010.020", software.get(0).toString());
        assertEquals("SWFL-00001A2C-005.010.020", svk.toMap().get("SWFL"));
    }

    @Test
    public void svkAnswerWithMissingEntryIsReported() {
        CurrentSvkService service = new CurrentSvkService();
        // announces 2 entries but carries 1
        DiagFrame answer = fromEcu("12 F4 62 F1 01 01 01 00 02 15 06 30 09 06 00 00 1A 2B 01 02 03");
        MessageCollector sink = new MessageCollector();
        service.validate(answer, service.defaultTelegram(), sink, BusKind.L7);
        assertTrue(sink.hasErrors());
        assertEquals("[wrong length of telegram]", sink.toString());
    }

    @Test
    public void dtcListAnswerGivesCodesWithStatus() {
        DtcStatusService service = new DtcStatusService();
        // 59 02, availability mask FF, then DTC 480A1F status 2F and DTC 801234 status 08
        DiagFrame answer = fromEcu("12 F4 59 02 FF 48 0A 1F 2F 80 12 34 08");
        assertTrue(service.matches(answer));
        assertFalse(service.matches(fromEcu(SVK)));
        assertEquals(Collections.singletonMap("DTCList FF", "480A1F:2F,801234:08"),
                service.dissect(answer).toMap());
    }

    @Test
    public void negativeAnswerIsCheckedAgainstTheRequest() {
        CurrentSvkService service = new CurrentSvkService();
        // 7F 22 31: ReadDataByIdentifier refused with requestOutOfRange
        DiagFrame refused = fromEcu("12 F4 7F 22 31");
        assertFalse(service.matches(refused));
        assertTrue(refused.isNegativeResponse());
        assertEquals(0x31, refused.getNegativeCode());

        MessageCollector sink = new MessageCollector();
        service.validate(refused, service.defaultTelegram(), sink, BusKind.L7);
        assertEquals("[]", sink.toString());

        sink = new MessageCollector();
        service.validate(fromEcu("12 F4 7F 19 31"), service.defaultTelegram(), sink, BusKind.L7);
        assertEquals("[service id of NRC does not match request]", sink.toString());
    }

    @Test
    public void sessionControlAnswerCarriesP2AndP2Star() {
        ExtendedSessionService service = new ExtendedSessionService();
        // 50 03, P2 = 0x0032 = 50 ms, P2* = 0x01F4 = 500 x 10 ms
        DiagFrame answer = fromEcu("12 F4 50 03 00 32 01 F4");
        assertTrue(service.matches(answer));
        DiagnosticSessionService.SessionResponse session =
                (DiagnosticSessionService.SessionResponse) service.dissect(answer);
        assertEquals("ExtendedDiagnosticSession", session.getSessionName());
        assertEquals(50, session.getStandardAckTime());
        assertEquals(5000, session.getExtendedAckTime());
        MessageCollector sink = new MessageCollector();
        service.validate(answer, service.defaultTelegram(), sink, BusKind._35UP);
        assertEquals("[]", sink.toString());

        // P2 0x01F4 = 500 ms is above the 300 ms an extended session may report on _35UP
        sink = new MessageCollector();
        service.validate(fromEcu("12 F4 50 03 01 F4 01 F4"), service.defaultTelegram(), sink, BusKind._35UP);
        assertFalse(sink.hasErrors());
        assertEquals(1, sink.getMessages().size());
    }
}

package com.garmerel.agent.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.garmerel.data.ReadCodesResponse;
import com.garmerel.data.ReadCodesStatus;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;

public class ParseCodesTest {

	private static ReadCodesResponse parse(String dump) throws Exception {
		Method m = DiagService.class.getDeclaredMethod("parseCodes", String.class, boolean.class);
		m.setAccessible(true);
		return (ReadCodesResponse) m.invoke(new DiagService(), dump, false);
	}

	@Test
	public void codesAreTakenPerEcuWithoutTheirStatusByte() throws Exception {
		ReadCodesResponse r = parse("12->F4 59 02 FF 1A 2B 3C 2F CD 04 87 08\n60->F4 59 02 FF\n18->F4 59 02 FF E1 05 2C 28\n");
		assertEquals(ReadCodesStatus.SUCCESS, r.getStatus());
		assertEquals(2, r.getCodes().size());
		List<ReadCodesResponse.Dtc> dme = r.getCodes().get("Engine (DME)");
		assertEquals("1A2B3C", dme.get(0).getCode());
		assertEquals("CD0487", dme.get(1).getCode());
		assertFalse(dme.get(1).isHistory());
		assertEquals("E1052C", r.getCodes().get("Transmission Control (EGS)").get(0).getCode());
	}
}

package com.garmerel.agent.util;

import static org.junit.Assert.assertEquals;

import com.garmerel.data.ChannelDefinition;
import com.garmerel.data.PressurePreference;
import com.garmerel.data.Units;

import org.junit.Test;

public class SensorValueConverterTest {

	@Test
	public void aValueIsScaledByFactorAndDivThenOffset() {
		ChannelDefinition c = new ChannelDefinition();
		c.setPid("4807");
		c.setType("unsigned");
		c.setUnits("-");
		c.setFactor("3");
		c.setDiv("4");
		c.setAdd("-40");
		// 3 * 200 / 4 - 40
		assertEquals(110.0, SensorValueConverter.convertValue(200, c, PressurePreference.RELATIVE, -1, Units.METRIC)
				.doubleValue(), 0.0);
	}
}

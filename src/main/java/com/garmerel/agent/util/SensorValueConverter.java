/*
 * Turns a raw channel reading into a display value. convertRaw reads a two-byte response as a word
 * and any other length as its first byte, with signedness taken from the channel, then passes the
 * number to convertValue. convertValue applies the channel's linear formula unless the type is
 * "0xFF", clamps to the channel's bounds, converts metric units to imperial when imperial or
 * default units apply, and rounds to the channel's precision.
 */
package com.garmerel.agent.util;

import com.garmerel.data.ChannelDefinition;
import com.garmerel.data.PressurePreference;
import com.garmerel.data.Units;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SensorValueConverter {
	
	private static String noConversionType = "0xFF"; 
	private static Log log;

	static {
		LogFactory.getLog(SensorValueConverter.class);
	}

	public static Number convertValue(double val, ChannelDefinition conType, PressurePreference pressurePreference, Number atmosphericPressure, Units units) {
		
		switch (conType.getType()) {
		// The type string is matched exactly and case-sensitively; a null type makes the switch
		// throw NullPointerException.
		case "0xFF": {// 0xff is used as default and does not need to be converted
			break;
		}
		// Factor, div and add are parsed from strings on every call, so a malformed one throws
		// NumberFormatException; for example, factor 0.1, div 1 and add -40 turn a raw 650 into
		// 25.
		default: {
			//applies the formula (factor*x/div)+add
			val = (((((Double.parseDouble(conType.getFactor())*(val))/Double.parseDouble(conType.getDiv()))))+Double.parseDouble(conType.getAdd()));
			break;
		}
		}

		// clamp to the channel's limits
		if (conType.getMinVal()!=null && conType.getMinVal() > val) {
			
			val = conType.getMinVal(); 
		}
		else if (conType.getMaxVal()!=null && conType.getMaxVal() < val) {

			val = conType.getMaxVal();
		}

		//do unit conversion
		
		return roundToPrecision(applyUnitConversion(val,conType,units,pressurePreference,atmosphericPressure), conType);

	}
	
	private static double roundToPrecision(double value, ChannelDefinition conType) {
		// Going through Double.toString rounds the printed decimal rather than the exact binary
		// value, so 2.675 at precision 2 becomes 2.68, not 2.67.
		BigDecimal bd = new BigDecimal(Double.toString(value));
        bd = bd.setScale(conType.getPrecision(), RoundingMode.HALF_UP);
        return bd.doubleValue();
	}
	
	private static double applyUnitConversion(double val, ChannelDefinition conType, Units units, PressurePreference pressurePreference, Number atmosphericPressure) {
		
		// atmosphericPressure must not be null. Values of 2 and above are used as hPa as they stand.
		double ambientPressure = atmosphericPressure.doubleValue();
		
		// -1 means no ambient pressure is known: use 14.7 psi expressed in hPa
		if (ambientPressure == -1) {
			ambientPressure = 1013.7931034482758;
		} else if (ambientPressure < 2) {
			// Values below 2 are turned into hPa by this formula; for example, 0.5 gives 14.2 /
			// 0.0145, about 979.3.
			ambientPressure = (14.7-ambientPressure)/0.0145;
		}
		
		// the channel may override the requested units and pressure preference
		if (conType.getUnitsOverride() != null)
			units = conType.getUnitsOverride();
		if (conType.getPressurePreferenceOverride() != null)
			pressurePreference = conType.getPressurePreferenceOverride();
		
		// Catch DEFAULT and IMPERIAL
		boolean imperial = Units.IMPERIAL.equals(units) || Units.DEFAULT.equals(units);
		// Whether the pressure is absolute or relative to surrounding atmospheric pressure
		boolean absolute = (pressurePreference == PressurePreference.ABSOLUTE );
		
		// Any PID containing "4536", in any letter case, is converted as absolute whatever the
		// preference says.
		if (StringUtils.containsIgnoreCase(conType.getPid(), "4536")) {
			absolute = true;
		}
		
		if (imperial) {
			switch (conType.getUnits()) {
			case "C":
			case "°C":
				val = val * 9.0 / 5.0 + 32.0;
				break;
			case "kPa":
				// Relative readings subtract ambient pressure in kPa (hPa / 10) before scaling;
				// for example, 200 kPa with the 1013.79 hPa fallback gives (200 - 101.38) * 0.145,
				// about 14.30.
				val = (val - (absolute ? 0.0 : ambientPressure / 10.0)) * 0.145;
				break;
			case "MPa":
				val = (val - (absolute ? 0.0 : ambientPressure / 10000.0)) * 145;
				break;
			case "hPa":
				val = (val - (absolute ? 0.0 : ambientPressure)) * 0.0145;
				break;
			case "km/h":
				val = val * 0.621371;
				break;
			case "kg/h":
				val = val * 0.03674;
				break;
			case "Nm":
				val = val * 0.737562149;
				break;
			case "AFR":
				val = val * 14.7;
				break;
			// Unit names match exactly, so a spelling such as "kpa" passes through unconverted.
			default:
				// no conversions
			}
		}
		
		return val;
	}
		
        
       

	
	public static Number convertRaw(byte[] rspData, ChannelDefinition conType, PressurePreference pressurePreference, Number atmosphericPressure, Units units) {
		
		double val;
		
		// Only a length of exactly two is read as a word; longer arrays use just the first byte,
		// and an empty array throws ArrayIndexOutOfBoundsException.
		if (rspData.length==2) {
			val = readWord(rspData, conType);
		}
		else {
			val = readByte(rspData, conType);
		
		}
		
		return convertValue(val, conType, pressurePreference, atmosphericPressure, units);
		
		
	}

	
	/**
	 * With isLSB, data[0] is the low byte and the result is signed; otherwise data[1] is the high
	 * byte and the result is unsigned, so {0x34, 0x12} gives 0x1234 both ways but {0xFF, 0xFF}
	 * gives -1 or 65535.
	 */
	private static double readShort(final byte[] data, boolean isLSB) {
		if (isLSB) {
			ByteBuffer bb = ByteBuffer.allocate(2);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			bb.put(data[0]);
			bb.put(data[1]);
			return bb.getShort(0); 
		}
		else
		return (data[1] & 0xff) <<8 | (data[0] & 0xff);
	}


	// reverses the byte order unless skipSwap is set, then reads the first four bytes
	private static long readInt32(final byte[] data, boolean isLSB, boolean skipSwap) {
		if (!skipSwap) {
        
	        // The swap rewrites the caller's array in place; lengths other than 2, 4 and 8 keep
	        // their order.
	        switch (data.length) {
				case 2: {
	                byte temp = data[0]; //AABB -> BBAA
	                data[0] = data[1];
	                data[1] = temp;
	            }
	                break;
	            case 4: {
	                byte temp = data[0]; //AABBCCDD -> DDCCBBAA
	                data[0] = data[3];
	                data[3] = temp;
	                temp = data[1];
	                data[1] = data[2];
	                data[2] = temp;
	            }
	                break;
	            case 8: {
	                byte temp = data[0]; //AABBCCDDEEFFGGHH -> HHGGFFEEDDCCBBAA
	                data[0] = data[7];
	                data[7] = temp;
	                temp = data[1];
	                data[1] = data[6];
	                data[6] = temp;
	                temp = data[2];
	                data[2] = data[5];
	                data[5] = temp;
	                temp = data[3];
	                data[3] = data[4];
	                data[4] = temp;
	            }
	                break;
	        }
		}
        
        
        long val = 0;
        
        if (isLSB) {
        	val |= (data[0] & 0xFF) << 24;
        	val |= (data[1] & 0xFF) << 16;
        	val |= (data[2] & 0xFF) << 8;
        	val |= data[3] & 0xFF;
        }
        else {
        	if (data[0] < 0)
        		val |= (long) (data[0]+256) << 24;
        	else
        		val |= (data[0]) << 24;
            if (data[1] < 0)
                val |= (data[1]+256) << 16;
            else
                val |= (data[1]) << 16;
            if (data[2] < 0)
                val |= (data[2]+256) << 8;
            else
                val |= (data[2]) << 8;
            if (data[3] < 0)
                val |= (data[3]+256);
            else
                val |= (data[3]);
        	
        }
		if (!isLSB) {
		if (val<0) {
			throw new RuntimeException("Failed in conversion "+HexFormatter.toHex(data)+" val "+val);
		}
        }
		

		return val;
        	
	}

	
    private static int readByte(final byte[] bytes, ChannelDefinition conType) {
		 // Unsigned reads give 0 to 255 and signed reads -128 to 127, so 0xC8 yields 200 or -56.
		 if (!conType.isSigned()) {
			 return Byte.toUnsignedInt(bytes[0]);
		 }
		 return bytes[0];
    }

    private static int readWord(final byte[] bytes, ChannelDefinition conType) {
        if (conType.isSigned()) {
            // ByteBuffer is big-endian by default, so bytes[0] is the high byte in both branches;
            // {0xFF, 0x38} gives -200 when signed and 65336 when not.
            ByteBuffer buf = ByteBuffer.allocate(2);
            buf.put(bytes[0]);
            buf.put(bytes[1]);
            return buf.getShort(0);
        }
        return (bytes[0] & 0xFF) << 8 | bytes[1] & 0xFF;
    }

   

	private static double readByteValue(final byte[] data, boolean isMSB) {
		
		// The second buffer byte stays zero, so this branch yields the unsigned byte, 0 to 255,
		// while the other returns it signed; 0xFF gives 255 or -1.
		if (!isMSB) {
			ByteBuffer bb = ByteBuffer.allocate(2);
			bb.order(ByteOrder.LITTLE_ENDIAN);
			bb.put(data[0]);
			return bb.getShort(0); 
		}
		else {
			return data[0]; 
		}
	}

	
	

	
}

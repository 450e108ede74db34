package com.garmerel.agent.util;

import com.garmerel.data.DMEType;
import com.garmerel.data.VehicleIdentification;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VehicleIdentifier {

    private static final Log log = LogFactory.getLog(VehicleIdentifier.class);

    // We parse relevant areas of the Map data, to extract vehicle identification for the given DME type
    private static VehicleIdentification buildIdentity(byte[] h, DMEType type) {

        VehicleIdentification vi = new VehicleIdentification();
        // We get our basic vehicle identification data
        byte tempBootId[];
        byte tempSoftId[];
        byte tempCalibId[];
        String bootId;
        String softId;
        String calibId;
        if (type.isMG1()) {
            boolean sig = hasMg1Signature(h);
            tempBootId = (sig ? Arrays.copyOfRange(h,
                    Integer.parseInt("28145", 16), Integer.parseInt("28145", 16) + 7)
                    : Arrays.copyOfRange(h, Integer.parseInt("145", 16),
                            Integer.parseInt("145", 16) + 7));
            bootId = Hex.encodeHex(tempBootId);

            bootId = new StringBuilder()
                    .append(bootId.substring(0, 8))
                    .append("-")
                    .append(StringUtils.leftPad(String.valueOf(
                            Integer.parseInt(bootId.substring(8, 10), 16)), 3, "0"))
                    .append(".")
                    .append(StringUtils.leftPad(String.valueOf(
                            Integer.parseInt(bootId.substring(10, 12), 16)), 3, "0"))
                    .append(".")
                    .append(StringUtils.leftPad(String.valueOf(
                            Integer.parseInt(bootId.substring(12, 14), 16)), 3, "0")).toString()
                    .toLowerCase();

            vi.setBootloaderId(bootId);

            tempSoftId = (sig ? Arrays.copyOfRange(h,
                    Integer.parseInt("80145", 16), Integer.parseInt("80145", 16) + 7)
                    : Arrays.copyOfRange(h, Integer.parseInt("40145", 16),
                            Integer.parseInt("40145", 16) + 7));
            softId = Hex.encodeHex(tempSoftId);

            softId = new StringBuilder()
                    .append(softId.substring(0, 8))
                    .append("-")
                    .append(StringUtils.leftPad(String.valueOf(
                            Integer.parseInt(softId.substring(8, 10), 16)), 3, "0"))
                    .append(".")
                    .append(StringUtils.leftPad(String.valueOf(
                            Integer.parseInt(softId.substring(10, 12), 16)), 3, "0"))
                    .append(".")
                    .append(StringUtils.leftPad(String.valueOf(
                            Integer.parseInt(softId.substring(12, 14), 16)), 3, "0")).toString()
                    .toLowerCase();

            vi.setSoftwareId(softId);

            tempCalibId = (sig ? Arrays.copyOfRange(h,
                            Integer.parseInt("7ffd01", 16), Integer.parseInt("7ffd01", 16) + 7)
                            : Arrays.copyOfRange(h, Integer.parseInt("77fd01", 16),
                            Integer.parseInt("77fd01", 16) + 7));
            calibId = Hex.encodeHex(tempCalibId);

            calibId = new StringBuilder()
                    .append(calibId.substring(0, 8))
                    .append("-")
                    .append(StringUtils.leftPad(String.valueOf(
                            Integer.parseInt(calibId.substring(8, 10), 16)), 3, "0"))
                    .append(".")
                    .append(StringUtils.leftPad(String.valueOf(
                            Integer.parseInt(calibId.substring(10, 12), 16)), 3, "0"))
                    .append(".")
                    .append(StringUtils.leftPad(String.valueOf(
                            Integer.parseInt(calibId.substring(12, 14), 16)), 3, "0")).toString()
                    .toLowerCase();

            vi.setCalibrationId(calibId);

        } else {

            //bootloader id
            tempBootId = Arrays.copyOfRange(h,
                    Integer.parseInt("fd01", 16), Integer.parseInt("fd01", 16) + 7);
            bootId = Hex.encodeHex(tempBootId);

            bootId = new StringBuilder()
                    .append(bootId.substring(0, 8))
                    .append("-")
                    .append(StringUtils.leftPad(String.valueOf(
                            Integer.parseInt(bootId.substring(8, 10), 16)), 3, "0"))
                    .append(".")
                    .append(StringUtils.leftPad(String.valueOf(
                            Integer.parseInt(bootId.substring(10, 12), 16)), 3, "0"))
                    .append(".")
                    .append(StringUtils.leftPad(String.valueOf(
                            Integer.parseInt(bootId.substring(12, 14), 16)), 3, "0")).toString()
                    .toLowerCase();

            vi.setBootloaderId(bootId);

            //software id
            tempSoftId = Arrays.copyOfRange(h,
                    Integer.parseInt("20025", 16), Integer.parseInt("20025", 16) + 7);
            softId = Hex.encodeHex(tempSoftId);

            softId = new StringBuilder()
                    .append(softId.substring(0, 8))
                    .append("-")
                    .append(StringUtils.leftPad(String.valueOf(
                            Integer.parseInt(softId.substring(8, 10), 16)), 3, "0"))
                    .append(".")
                    .append(StringUtils.leftPad(String.valueOf(
                            Integer.parseInt(softId.substring(10, 12), 16)), 3, "0"))
                    .append(".")
                    .append(StringUtils.leftPad(String.valueOf(
                            Integer.parseInt(softId.substring(12, 14), 16)), 3, "0")).toString()
                    .toLowerCase();

            vi.setSoftwareId(softId);

            //calibration id
            tempCalibId = Arrays.copyOfRange(h,
                    Integer.parseInt("1ffd01", 16), Integer.parseInt("1ffd01", 16) + 7);
            calibId = Hex.encodeHex(tempCalibId);

            calibId = new StringBuilder()
                    .append(calibId.substring(0, 8))
                    .append("-")
                    .append(StringUtils.leftPad(String.valueOf(
                            Integer.parseInt(calibId.substring(8, 10), 16)), 3, "0"))
                    .append(".")
                    .append(StringUtils.leftPad(String.valueOf(
                            Integer.parseInt(calibId.substring(10, 12), 16)), 3, "0"))
                    .append(".")
                    .append(StringUtils.leftPad(String.valueOf(
                            Integer.parseInt(calibId.substring(12, 14), 16)), 3, "0")).toString()
                    .toLowerCase();

            vi.setCalibrationId(calibId);

        }

        return vi;

    }

    // Resolves the DME type from the map data, then extracts vehicle identification
    private static VehicleIdentification parseIdentity(byte[] h) {
        DMEType type = DMEType.toDMEType(getDmeTypeName(h));
        return buildIdentity(h, type);
    }

    private static String buildBtldFileNameFromBootloader(byte[] h) {
        // bootloader id
        String bootId = readBootloaderId(h);
        String result = new StringBuilder()
                .append("btld_")
                .append(bootId.substring(0, 8))
                .append(".bin.")
                .append(StringUtils.leftPad(String.valueOf(
                        Integer.parseInt(bootId.substring(8, 10), 16)), 3, "0"))
                .append("_")
                .append(StringUtils.leftPad(String.valueOf(
                        Integer.parseInt(bootId.substring(10, 12), 16)), 3, "0"))
                .append("_")
                .append(StringUtils.leftPad(String.valueOf(
                        Integer.parseInt(bootId.substring(12, 14), 16)), 3, "0")).toString()
                .toLowerCase();
        return result;
    }

    // Helper to extract the DST token from the map data (may be empty)
    private static String extractDstToken(byte[] h) {
    String dst = StringUtils.substringBetween(new String(h), "#DST#",  new String(new byte[]{0x00}));
    boolean dstFound = !StringUtils.isEmpty(dst) && StringUtils.containsIgnoreCase(dst, "MEVD");

    // Without an MEVD DST token, look for a raw MEVD17 token instead
    if (!dstFound) {
        int idx = StringUtils.indexOf(new String(h), "MEVD17");
        if (idx >= 0) {
            dst = new String(h).substring(idx, idx + 30); // take a short token from the data
            dstFound = true;
        }
    }

    // Otherwise fall back to a DME__ token
    if (!dstFound) {
        if (!StringUtils.containsIgnoreCase(dst, "DME")) {
            int idx = StringUtils.indexOf(new String(h), "DME__");
            if (idx >= 0) {
                dst = new String(h).substring(idx, idx + 30);
            }
        }
    }
    return dst;
}
    
    /**
     * Reads the series code from the DST token.
     * Returns "not_recognized" when no usable code is found.
     */
    private static String getSeriesCode(byte[] h)
    { 
        String result = null;
        try
        {
            String dst = extractDstToken(h);
            String dmeType = getDmeTypeName(h);
            DMEType type = DMEType.toDMEType(dmeType);
            // fallback to token-based check
            if(DMEType.UNKNOWN.equals(type)) {
                type = DMEType.toDMEType(dst);
            }
            String dstTokens[] = StringUtils.split(dst, "#");          
            if(dstTokens != null && dstTokens.length >= 2)
            {
                result = dstTokens[dstTokens.length - 2];
            }
            else if (StringUtils.containsIgnoreCase(dst, "/")) {
                result = StringUtils.substringBetween(dst, "_", "//");
            }
            if (type.isMG1()) {
                if (StringUtils.containsIgnoreCase(result, "EPST:")) {
                    result = StringUtils.substringBefore(StringUtils.substringAfter(result, "EPST:"), "__");
                } else {

                    result = StringUtils.substringBefore(StringUtils.substringAfter(dst, "#"), "__");
                }
                if (result != null && result.length() > 9) {
                    result = StringUtils.substring(result, 0, 9);
                }
            }
            if(StringUtils.isEmpty(result) || result.length() < 5) {
                result = "not_recognized";
            }

        }
        catch(Throwable t)
        {
            log.error("Invalid vehicle tokens for MPC data" ,t);
            result = "not_recognized";
        }
        return result;
    }

    // We verify if the tune is Competition or not
    private static boolean isCompBuild(byte[] h) {
        String result = extractDstToken(h);
        return StringUtils.containsIgnoreCase(result, "Comp");

    }

    // We verify if the DST token marks an SWT build
    private static boolean isSwtBuild(byte[] h) {
        String result = extractDstToken(h);
        return StringUtils.containsIgnoreCase(result, "-SWT");
    }

    // We verify if the tune is Racing or not
    private static boolean isRacingBuild(byte[] h) {
        String result = extractDstToken(h);
        return StringUtils.containsIgnoreCase(result, "Racing");
    }

    // We verify if the engine spec contains M0
    private static boolean hasM0Variant(byte[] h) {
        String result = getEngineSpec(h);
        return StringUtils.containsIgnoreCase(result, "M0");
    }

    // We verify if the engine spec contains O0
    private static boolean hasO0Variant(byte[] h) {
        String result = getEngineSpec(h);
        return StringUtils.containsIgnoreCase(result, "O0");
    }

    // We verify if the engine spec contains T0
    private static boolean hasT0Variant(byte[] h) {
        String result = getEngineSpec(h);
        return StringUtils.containsIgnoreCase(result, "T0");
    }

    // We verify if the engine spec contains U0
    private static boolean hasU0Variant(byte[] h) {
        String result = getEngineSpec(h);
        return StringUtils.containsIgnoreCase(result, "U0");
    }

    // Verify whether the tune is AWD or not
    private static boolean isAllWheelDrive(byte[] h) {
        String result = extractDstToken(h);
        return StringUtils.containsIgnoreCase(result, "Allrad");
    }

    // Get calibration ID from any map
    private static String readCalibrationBlock(byte[] h) {

        byte tempCalibId[] = Arrays.copyOfRange(h,
                Integer.parseInt("1ffd01", 16), Integer.parseInt("1ffd01", 16) + 7);

        return Hex.encodeHex(tempCalibId);

    }

    private static boolean hasMg1Signature(byte[] h) {
        // Looks for any of the DME_84T0, DME_86T0 or DME_88T0 markers
        boolean result = ByteSearch2.indexOfOffset(h, 0, "DME_84T0".getBytes(StandardCharsets.UTF_8)) >= 0;
        if (!result) {
            result = ByteSearch2.indexOfOffset(h, 0, "DME_86T0".getBytes(StandardCharsets.UTF_8)) >= 0;
            if (!result) {
                result = ByteSearch2.indexOfOffset(h, 0, "DME_88T0".getBytes(StandardCharsets.UTF_8)) >= 0;
            }
        }
        return result;
    }

    private static String readCalibrationIdMg1(byte[] h) {
        boolean sig = hasMg1Signature(h);

        return (!sig ? Hex.encodeHex(Arrays.copyOfRange(h,
                Integer.parseInt("77fd01", 16), Integer.parseInt("77fd01", 16) + 7))
                : Hex.encodeHex(Arrays.copyOfRange(h,
                Integer.parseInt("7ffd01", 16), Integer.parseInt("7ffd01", 16) + 7)));
    }

    private static String buildBtldFileName(byte[] h, String carLine) {
        String bootId = readBootloaderId(h);
        String result = new StringBuilder()
                .append("btld_")
                .append(StringUtils.substring(bootId, 0, 8))
                .append(".")
                .append(carLine)
                .append(".")
                .append(StringUtils.leftPad(String.valueOf(
                        Integer.parseInt(bootId.substring(8, 10), 16)), 3, "0"))
                .append("_")
                .append(StringUtils.leftPad(String.valueOf(
                        Integer.parseInt(bootId.substring(10, 12), 16)), 3, "0"))
                .append("_")
                .append(StringUtils.leftPad(String.valueOf(
                        Integer.parseInt(bootId.substring(12, 14), 16)), 3, "0")).toString()
                .toLowerCase();
        return result;
    }

    private static String buildSwflCalibrationName(byte[] h, String carLine) {
        String calibId = readCalibrationBlock(h);
        String result = new StringBuilder()
                .append("swfl_")
                .append(StringUtils.substring(calibId, 0, 8))
                .append(".")
                .append(carLine)
                .append(".")
                .append(StringUtils.leftPad(String.valueOf(
                        Integer.parseInt(calibId.substring(8, 10), 16)), 3, "0"))
                .append("_")
                .append(StringUtils.leftPad(String.valueOf(
                        Integer.parseInt(calibId.substring(10, 12), 16)), 3, "0"))
                .append("_")
                .append(StringUtils.leftPad(String.valueOf(
                        Integer.parseInt(calibId.substring(12, 14), 16)), 3, "0")).toString()
                .toLowerCase();
        return result;
    }

    private static String buildSwflSoftwareName(byte[] h, String carLine) {
        String softId = readSoftwareId(h);
        String result = new StringBuilder()
                .append("swfl_")
                .append(StringUtils.substring(softId, 0, 8))
                .append(".")
                .append(carLine)
                .append(".")
                .append(StringUtils.leftPad(String.valueOf(
                        Integer.parseInt(softId.substring(8, 10), 16)), 3, "0"))
                .append("_")
                .append(StringUtils.leftPad(String.valueOf(
                        Integer.parseInt(softId.substring(10, 12), 16)), 3, "0"))
                .append("_")
                .append(StringUtils.leftPad(String.valueOf(
                        Integer.parseInt(softId.substring(12, 14), 16)), 3, "0")).toString()
                .toLowerCase();
        return result;
    }

    // Get software CVN
    private static String readCvnSoftware(byte[] h) {
        try {
            return Hex.encodeHex(Arrays.copyOfRange(h,
                    Integer.parseInt("3ffefc", 16), Integer.parseInt("3ffeff", 16) + 1));
        } catch (Throwable t) {
            log.info("Couldn't get CVN software", t);
        }
        return "";
    }

    // Get calibration CVN
    private static String readCvnCalibration(byte[] h) {
        try {
            return Hex.encodeHex(Arrays.copyOfRange(h,
                    Integer.parseInt("1ffefc", 16), Integer.parseInt("1ffeff", 16) + 1));
        } catch (Throwable t) {
            log.info("Couldn't get CVN calibration", t);
        }
        return "";
    }

    // Get ROM number from the start of the map
    private static String readRomNumber(byte[] h) {
        return Hex.decodeHex(Arrays.copyOfRange(h,
                Integer.parseInt("1E", 16), Integer.parseInt("24", 16)));
    }

    // Get ROM number from calibration block
    private static String getRomModelCode(byte[] h) {
        String romName;
        try {

            String dmeType = getDmeTypeName(h);
            DMEType type = DMEType.toDMEType(dmeType);
            if(DMEType.UNKNOWN.equals(type)) {
                type = DMEType.toDMEType(extractDstToken(h));
            }

            if (type.isMEVD172()) {
                romName = Hex.decodeHex(Arrays.copyOfRange(h,
                        Integer.parseInt("18001E", 16), Integer.parseInt("180024", 16)));
                if (StringUtils.equalsIgnoreCase(romName, "000000")) {
                    romName = Hex.decodeHex(Arrays.copyOfRange(h,
                            Integer.parseInt("1401E", 16), Integer.parseInt("14024", 16)));
                    if (StringUtils.equalsIgnoreCase(romName, "\u0000\u0000\u0000\u0000\u0000\u0000")) {
                        romName = Hex.decodeHex(Arrays.copyOfRange(h,
                                Integer.parseInt("1401A", 16), Integer.parseInt("1401F", 16)));
                        if (StringUtils.equalsIgnoreCase(romName, "\u0000\u0000\u0000\u0000\u0000")) {
                            romName = getSeriesCode(h);
                            if (StringUtils.equalsIgnoreCase(romName, "75S9EI0B")) {
                                romName = "525811";
                            }
                        }
                    }
                }
            } else if (type.isMG1()) {
                romName = getSeriesCode(h);
            } else {
                romName = "not_recognized";
            }

        } catch (Throwable t) {
            log.error("Failed reading ROM from map", t);
            romName = "not_recognized";
        }
        return romName;
    }

    private static boolean isErasedRomCheck(byte[] h, String romCode) {
        boolean erasedRom = false;

        // Only known placeholder ROM codes are checked against the ROM number block
        boolean knownCode = StringUtils.equalsIgnoreCase("540089", romCode) ||
                StringUtils.equalsIgnoreCase("533222", romCode) ||
                StringUtils.equalsIgnoreCase("533978", romCode) ||
                StringUtils.equalsIgnoreCase("000000", romCode);

        if (knownCode) {
            String romName = Hex.decodeHex(Arrays.copyOfRange(h,
                    Integer.parseInt("18001E", 16), Integer.parseInt("180024", 16)));

            erasedRom = StringUtils.equalsIgnoreCase(romName, "000000");
        }

        return erasedRom;
    }

    private static boolean isKnownPlaceholderCode(String romCode) {
        return StringUtils.equalsIgnoreCase("540089", romCode) ||
                StringUtils.equalsIgnoreCase("533222", romCode) ||
                StringUtils.equalsIgnoreCase("533978", romCode) ||
                StringUtils.equalsIgnoreCase("000000", romCode);
    }

    private static String readSoftwareId(byte[] h) {
        byte tempSoftId[] = Arrays.copyOfRange(h,
                Integer.parseInt("20025", 16), Integer.parseInt("20025", 16) + 7);
        return Hex.encodeHex(tempSoftId);
    }

    private static String readSoftwareIdMg1(byte[] h) {
        boolean sig = hasMg1Signature(h);
        return (!sig ? Hex.encodeHex(Arrays.copyOfRange(h,
                Integer.parseInt("40145", 16), Integer.parseInt("40145", 16) + 7))
                : Hex.encodeHex(Arrays.copyOfRange(h,
                Integer.parseInt("80145", 16), Integer.parseInt("80145", 16) + 7)));
    }

    private static String readBootloaderId(byte[] h) {
        byte tempBootId[] = Arrays.copyOfRange(h,
                Integer.parseInt("fd01", 16), Integer.parseInt("fd01", 16) + 7);
        return Hex.encodeHex(tempBootId);
    }

    private static String readBootloaderIdMg1(byte[] h) {
        boolean sig = hasMg1Signature(h);
        return (!sig ? Hex.encodeHex(Arrays.copyOfRange(h,
                Integer.parseInt("145", 16), Integer.parseInt("145", 16) + 7))
                : Hex.encodeHex(Arrays.copyOfRange(h,
                Integer.parseInt("28145", 16), Integer.parseInt("28145", 16) + 7)));
    }

    private static String readBtldRawId(byte[] h) {
        byte tempBootId[] = Arrays.copyOfRange(h,
                Integer.parseInt("fc01", 16), Integer.parseInt("fc01", 16) + 7);
        return Hex.encodeHex(tempBootId);
    }

    private static String buildBtldFileNameRaw(byte[] h) {
        byte tempBootId[];
        String bootId;
        tempBootId = Arrays.copyOfRange(h,
                Integer.parseInt("fc01", 16), Integer.parseInt("fc01", 16) + 7);
        bootId = Hex.encodeHex(tempBootId);

        String result = new StringBuilder()
                .append("btld_")
                .append(bootId.substring(0, 8))
                .append(".bin.")
                .append(StringUtils.leftPad(String.valueOf(
                        Integer.parseInt(bootId.substring(8, 10), 16)), 3, "0"))
                .append("_")
                .append(StringUtils.leftPad(String.valueOf(
                        Integer.parseInt(bootId.substring(10, 12), 16)), 3, "0"))
                .append("_")
                .append(StringUtils.leftPad(String.valueOf(
                        Integer.parseInt(bootId.substring(12, 14), 16)), 3, "0")).toString();
        return result;
    }

    private static String formatBootloaderId(byte[] h) {
        String bootId = readBootloaderId(h);
        String result = new StringBuilder()
                .append(bootId.substring(0, 8))
                .append("-")
                .append(StringUtils.leftPad(String.valueOf(
                        Integer.parseInt(bootId.substring(8, 10), 16)), 3, "0"))
                .append(".")
                .append(StringUtils.leftPad(String.valueOf(
                        Integer.parseInt(bootId.substring(10, 12), 16)), 3, "0"))
                .append(".")
                .append(StringUtils.leftPad(String.valueOf(
                        Integer.parseInt(bootId.substring(12, 14), 16)), 3, "0")).toString()
                .toLowerCase();
        return result;
    }

    private static String formatSoftwareId(byte[] h) {
        String softId = readSoftwareId(h);
        String result = new StringBuilder()
                .append(softId.substring(0, 8))
                .append("-")
                .append(StringUtils.leftPad(String.valueOf(
                        Integer.parseInt(softId.substring(8, 10), 16)), 3, "0"))
                .append(".")
                .append(StringUtils.leftPad(String.valueOf(
                        Integer.parseInt(softId.substring(10, 12), 16)), 3, "0"))
                .append(".")
                .append(StringUtils.leftPad(String.valueOf(
                        Integer.parseInt(softId.substring(12, 14), 16)), 3, "0")).toString()
                .toLowerCase();
        return result;
    }

    private static String formatBootloaderIdMg1(byte[] h) {
        String bootId = readBootloaderIdMg1(h);
        String result = new StringBuilder()
                .append(bootId.substring(0, 8))
                .append("-")
                .append(StringUtils.leftPad(String.valueOf(
                        Integer.parseInt(bootId.substring(8, 10), 16)), 3, "0"))
                .append(".")
                .append(StringUtils.leftPad(String.valueOf(
                        Integer.parseInt(bootId.substring(10, 12), 16)), 3, "0"))
                .append(".")
                .append(StringUtils.leftPad(String.valueOf(
                        Integer.parseInt(bootId.substring(12, 14), 16)), 3, "0")).toString()
                .toLowerCase();
        return result;
    }

    private static String formatSoftwareIdMg1(byte[] h) {
        String softId = readSoftwareIdMg1(h);
        String result = new StringBuilder()
                .append(softId.substring(0, 8))
                .append("-")
                .append(StringUtils.leftPad(String.valueOf(
                        Integer.parseInt(softId.substring(8, 10), 16)), 3, "0"))
                .append(".")
                .append(StringUtils.leftPad(String.valueOf(
                        Integer.parseInt(softId.substring(10, 12), 16)), 3, "0"))
                .append(".")
                .append(StringUtils.leftPad(String.valueOf(
                        Integer.parseInt(softId.substring(12, 14), 16)), 3, "0")).toString()
                .toLowerCase();
        return result;
    }

    private static String formatCalibrationId(byte[] h) {
        String calibId = readCalibrationBlock(h);
        String result = new StringBuilder()
                .append(calibId.substring(0, 8))
                .append("-")
                .append(StringUtils.leftPad(String.valueOf(
                        Integer.parseInt(calibId.substring(8, 10), 16)), 3, "0"))
                .append(".")
                .append(StringUtils.leftPad(String.valueOf(
                        Integer.parseInt(calibId.substring(10, 12), 16)), 3, "0"))
                .append(".")
                .append(StringUtils.leftPad(String.valueOf(
                        Integer.parseInt(calibId.substring(12, 14), 16)), 3, "0")).toString()
                .toLowerCase();
        return result;
    }

    private static String formatCalibrationIdMg1(byte[] h) {
        String calibId = readCalibrationIdMg1(h);
        String result = new StringBuilder()
                .append(calibId.substring(0, 8))
                .append("-")
                .append(StringUtils.leftPad(String.valueOf(
                        Integer.parseInt(calibId.substring(8, 10), 16)), 3, "0"))
                .append(".")
                .append(StringUtils.leftPad(String.valueOf(
                        Integer.parseInt(calibId.substring(10, 12), 16)), 3, "0"))
                .append(".")
                .append(StringUtils.leftPad(String.valueOf(
                        Integer.parseInt(calibId.substring(12, 14), 16)), 3, "0")).toString()
                .toLowerCase();
        return result;
    }

    private static String getTransmissionType(byte[] h) {
        String result = extractDstToken(h);
        if (StringUtils.contains(result, "DKG")) {
            return "DCT";
        } else if (StringUtils.contains(result, "8HP") || StringUtils.contains(result, "AG")
                || StringUtils.contains(result, "-A_G-")) {
            return "8-speed Auto";
        } else {
            return "Manual";
        }
    }

    // We determine which region the vehicle is from, using the DST token
    // Europe, China, Japan, USA
    private static String getMarketRegion(byte[] h) {
        String result = extractDstToken(h);
        if (StringUtils.contains(result, "EU") || StringUtils.contains(result, "EUR"))
        {
            return "Europe";
        } else if (StringUtils.contains(result, "CHN") || StringUtils.contains(result, "CHINA")) {
            return "China";
        } else if (StringUtils.contains(result, "JAPAN") || StringUtils.contains(result, "JPN"))
        {
            return "Japan";
        } else if (StringUtils.contains(result, "US")) {
            return "USA";
        } else {
            // USA by default
            return "USA";
        }
    }

    // We determine which car model chassis from the DST token
    private static String getModelSeries(byte[] h, boolean useKey) {
        String result = extractDstToken(h);
        String carLine = StringUtils.substringBetween(result, "F0", "-");
        if (StringUtils.isEmpty(carLine) && StringUtils.containsIgnoreCase(result, "N63TUE")) {
            carLine = "6";
        }
        if (StringUtils.isEmpty(carLine) && StringUtils.isNotEmpty(carLine = StringUtils.substringBetween(result, "-F1", "-"))) {
            carLine = "F1".concat(carLine);
        }
        if (StringUtils.isEmpty(carLine) && StringUtils.isNotEmpty(carLine = StringUtils.substringBetween(result, "-F2", "-"))) {
            carLine = "F2".concat(carLine);
        }
        if (StringUtils.isEmpty(carLine) && StringUtils.isNotEmpty(carLine = StringUtils.substringBetween(result, "-F3", "-"))) {
            carLine = "F3".concat(carLine);
        }
        if (StringUtils.isEmpty(carLine) && StringUtils.isNotEmpty(carLine = StringUtils.substringBetween(result, "-F4", "-"))) {
            carLine = "F4".concat(carLine);
        }
        if (StringUtils.isEmpty(carLine) && StringUtils.isNotEmpty(carLine = StringUtils.substringBetween(result, "-G1", "-"))) {
            carLine = "G1".concat(carLine);
        }
        if (StringUtils.isEmpty(carLine) && StringUtils.isNotEmpty(carLine = StringUtils.substringBetween(result, "-G2", "-"))) {
            carLine = "G2".concat(carLine);
        }
        if (StringUtils.isEmpty(carLine) && StringUtils.isNotEmpty(carLine = StringUtils.substringBetween(result, "-G3", "-"))) {
            carLine = "G3".concat(carLine);
        }
        if (StringUtils.isEmpty(carLine) && StringUtils.isNotEmpty(carLine = StringUtils.substringBetween(result, "-G4", "-"))) {
            carLine = "G4".concat(carLine);
        }

        // Without a chassis code, derive the car line from the engine code
        if (StringUtils.isEmpty(carLine) && StringUtils.containsIgnoreCase(result, "//")) {
            String dstToken = extractDstToken(h);
            String engineSpec = StringUtils.substring(getEngineSpec(h), 0, 3);
            DMEType type = DMEType.toDMEType(dstToken);

            if (StringUtils.equalsIgnoreCase(engineSpec, "B46")) {
                engineSpec = "B48";
            }
            if (StringUtils.equalsIgnoreCase(engineSpec, "B48") && StringUtils.startsWithIgnoreCase(dstToken, "DME8") && StringUtils.containsIgnoreCase(dstToken, "-B48H-")) {
                engineSpec = "B48H";
            } else if (StringUtils.equalsIgnoreCase(engineSpec, "B58") && StringUtils.startsWithIgnoreCase(dstToken, "DME8") && StringUtils.containsIgnoreCase(dstToken, "-B58H-")) {
                engineSpec = "B58H";
            }
            if (StringUtils.startsWith(engineSpec, "MEV")) {
                String buffer = new String(h);
                if (StringUtils.containsIgnoreCase(buffer, "S55")) {
                    engineSpec = "S55";
                } else if (StringUtils.containsIgnoreCase(buffer, "N55")) {
                    engineSpec = "N55";
                } else if (StringUtils.containsIgnoreCase(buffer, "S63")) {
                    engineSpec = "S63";
                } else if (StringUtils.containsIgnoreCase(buffer, "N20")) {
                    engineSpec = "N20";
                } else if (StringUtils.containsIgnoreCase(buffer, "N26")) {
                    engineSpec = "N26";
                }
            } else if (StringUtils.startsWithIgnoreCase(engineSpec, "B58") || StringUtils.startsWithIgnoreCase(engineSpec, "B48")) {
                if (type.name().endsWith("T0")) {
                    engineSpec += "-T0";
                } else if (StringUtils.containsIgnoreCase(dstToken, "-F2") || StringUtils.containsIgnoreCase(dstToken, "-F02")) {
                    engineSpec += "-F";
                } else if (StringUtils.containsIgnoreCase(dstToken, "-F3") || StringUtils.containsIgnoreCase(dstToken, "-F03")) {
                    engineSpec += "-F";
                } else if (StringUtils.containsIgnoreCase(dstToken, "-F4") || StringUtils.containsIgnoreCase(dstToken, "-F04")) {
                    engineSpec += "-F";
                } else if (StringUtils.containsIgnoreCase(dstToken, "-G0")
                        || StringUtils.containsIgnoreCase(dstToken, "-G1")
                        || StringUtils.containsIgnoreCase(dstToken, "-G2")
                        || StringUtils.containsIgnoreCase(dstToken, "-G3")
                        || StringUtils.containsIgnoreCase(dstToken, "-G4")) {
                    engineSpec += "-G";
                }
                if (StringUtils.startsWithIgnoreCase(engineSpec, "B48")) {
                    if (StringUtils.containsIgnoreCase(dstToken, "-M0-")) {
                        engineSpec = engineSpec + "-H";
                    } else if (StringUtils.containsIgnoreCase(dstToken, "-O0-")) {
                        engineSpec = engineSpec + "-L";
                    }
                }
                if (StringUtils.startsWithIgnoreCase(engineSpec, "B58-T0")) {
                    if (StringUtils.containsIgnoreCase(dstToken, "-J29-")) {
                        engineSpec += "-J29";
                    }
                }
            }
            if (type.isMG1Aurix()) {
                if (StringUtils.containsIgnoreCase(engineSpec, "S63")
                        || StringUtils.containsIgnoreCase(engineSpec, "N63")) {
                    engineSpec = StringUtils.substring(getEngineSpec(h), 0, 5);
                }
            }
            if (StringUtils.containsIgnoreCase(engineSpec, "N20") || StringUtils.containsIgnoreCase(engineSpec, "N26")) {

                if (!StringUtils.endsWithIgnoreCase(engineSpec, "-L") && !StringUtils.endsWithIgnoreCase(engineSpec, "-H")) {
                    if (StringUtils.containsIgnoreCase(engineSpec, "-U0-")) {
                        if (StringUtils.containsIgnoreCase(dstToken, "MEVD17.2.4-N20-Mo-B20-U0-F025")) {
                            engineSpec += "-L";
                        } else {
                            engineSpec += "-H";
                        }
                    } else {
                        engineSpec += "-L";
                    }
                }
            }
            if (StringUtils.equalsIgnoreCase(engineSpec, "S55")
                    || StringUtils.equalsIgnoreCase(engineSpec, "N55")
                    || StringUtils.equalsIgnoreCase(engineSpec, "N20")
                    || StringUtils.equalsIgnoreCase(engineSpec, "N26")) {
                carLine = "20";
            } else if (StringUtils.equalsIgnoreCase(engineSpec, "N63")
                    || StringUtils.equalsIgnoreCase(engineSpec, "S63")) {
                carLine = "10";
            }
        }

        if (StringUtils.isNotEmpty(carLine) && (!StringUtils.startsWithIgnoreCase(carLine, "F") && !StringUtils.startsWithIgnoreCase(carLine, "G"))) {
            carLine = "F0".concat(carLine);
        } else if (StringUtils.contains(result, "F30") || StringUtils.contains(result, "F31")
                || StringUtils.contains(result, "F32")
                || StringUtils.contains(result, "F20") || StringUtils.contains(result, "F22")
                || StringUtils.contains(result, "G80")
                || StringUtils.contains(result, "G82")
                || StringUtils.contains(result, "G83")
                || StringUtils.contains(result, "G20")
                || StringUtils.contains(result, "G01")) {
            carLine = "F020";
        } else {
            carLine = "F020";
            log.warn("Couldn't resolve vehicle model, defaulting to F020");
        }
        return carLine;
    }

    private static boolean lacksCb011Marker(byte[] h) {
        ByteBuffer buf = ByteBuffer.wrap(h);
        buf.position(0x29000);
        byte b[] = new byte[0x11];
        buf.get(b, 0, b.length);
        String marker = new String(b);
        return !StringUtils.containsIgnoreCase(marker, "CB_011_253.19.0.0");
    }

    private static String getModelCodeWithAlpina(byte[] h) {
        String answer;

        String dstToken = extractDstToken(h);

        // Determine car line (model) code
        String carLine;
        carLine = getModelSeries(h, false);

        answer = carLine;

        // Is it Alpina?
        if (StringUtils.containsIgnoreCase(dstToken, "ALPINA")) {
            answer += " ALPINA";
        }
        return answer;
    }

    private static boolean isOpfBuild(byte[] h) {
        String buffer = extractDstToken(h);
        return StringUtils.containsIgnoreCase(buffer, "-OPF-");
    }

    private static boolean hasOpfMarker(String buffer) {
        return StringUtils.containsIgnoreCase(buffer, "-OPF-");
    }

    private static String getEngineCode(byte[] h) {
        String result = extractDstToken(h);
        String engineSpec = StringUtils.substring(getEngineSpec(h), 0, 3);
        DMEType type = DMEType.toDMEType(result);

        if (StringUtils.equalsIgnoreCase(engineSpec, "B46")) {
            engineSpec = "B48";
        }
        if (StringUtils.equalsIgnoreCase(engineSpec, "B48") && StringUtils.startsWithIgnoreCase(result, "DME8") && StringUtils.containsIgnoreCase(result, "-B48H-")) {
            engineSpec = "B48H";
        } else if (StringUtils.equalsIgnoreCase(engineSpec, "B58") && StringUtils.startsWithIgnoreCase(result, "DME8") && StringUtils.containsIgnoreCase(result, "-B58H-")) {
            engineSpec = "B58H";
        }
        if (StringUtils.startsWith(engineSpec, "MEV")) {
            String buffer = new String(h);
            if (StringUtils.containsIgnoreCase(buffer, "S55")) {
                return "S55";
            } else if (StringUtils.containsIgnoreCase(buffer, "N55")) {
                return "N55";
            } else if (StringUtils.containsIgnoreCase(buffer, "S63")) {
                return "S63";
            } else if (StringUtils.containsIgnoreCase(buffer, "N20")) {
                return "N20";
            } else if (StringUtils.containsIgnoreCase(buffer, "N26")) {
                return "N26";
            }
        } else if (StringUtils.startsWithIgnoreCase(engineSpec, "B58") || StringUtils.startsWithIgnoreCase(engineSpec, "B48")) {
            if (type.name().endsWith("T0")) {
                engineSpec += "-T0";
            } else if (StringUtils.containsIgnoreCase(result, "-F2") || StringUtils.containsIgnoreCase(result, "-F02")) {
                engineSpec += "-F";
            } else if (StringUtils.containsIgnoreCase(result, "-F3") || StringUtils.containsIgnoreCase(result, "-F03")) {
                engineSpec += "-F";
            } else if (StringUtils.containsIgnoreCase(result, "-F4") || StringUtils.containsIgnoreCase(result, "-F04")) {
                engineSpec += "-F";
            } else if (StringUtils.containsIgnoreCase(result, "-G0")
                    || StringUtils.containsIgnoreCase(result, "-G1")
                    || StringUtils.containsIgnoreCase(result, "-G2")
                    || StringUtils.containsIgnoreCase(result, "-G3")
                    || StringUtils.containsIgnoreCase(result, "-G4")) {
                engineSpec += "-G";
            }
            if (StringUtils.startsWithIgnoreCase(engineSpec, "B48")) {
                if (StringUtils.containsIgnoreCase(result, "-M0-")) {
                    engineSpec = engineSpec + "-H";
                } else if (StringUtils.containsIgnoreCase(result, "-O0-")) {
                    engineSpec = engineSpec + "-L";
                }
            }
            if (StringUtils.startsWithIgnoreCase(engineSpec, "B58-T0")) {
                if (StringUtils.containsIgnoreCase(result, "-J29-")) {
                    engineSpec += "-J29";
                }
            }
        }
        if (type.isMG1Aurix()) {
            if (StringUtils.containsIgnoreCase(engineSpec, "S63")
                    || StringUtils.containsIgnoreCase(engineSpec, "N63")) {
                engineSpec = StringUtils.substring(getEngineSpec(h), 0, 5);
            }
        }
        if (StringUtils.containsIgnoreCase(engineSpec, "N20") || StringUtils.containsIgnoreCase(engineSpec, "N26")) {
            if (!StringUtils.endsWithIgnoreCase(engineSpec, "-L") && !StringUtils.endsWithIgnoreCase(engineSpec, "-H")) {
                if (StringUtils.containsIgnoreCase(engineSpec, "-U0-")) {
                    if (StringUtils.containsIgnoreCase(result, "MEVD17.2.4-N20-Mo-B20-U0-F025")) {
                        engineSpec += "-L";
                    } else {
                        engineSpec += "-H";
                    }
                } else {
                    engineSpec += "-L";
                }
            }
        }
        return engineSpec;
    }

    // We determine what the engine code is from the DST token
    private static String getEngineSpec(byte[] h) {
        String result = extractDstToken(h);
        String engineSpec = null;
        String[] tokenParts = StringUtils.split(result, "-");

        // For DME8.6T/8.4T tokens
        if (StringUtils.startsWithIgnoreCase(result, "DME8.6T") || StringUtils.startsWithIgnoreCase(result, "DME8.4T")) {
            engineSpec = tokenParts[5];
        } else {
            //For all other vehicles
            if (tokenParts != null && tokenParts.length > 0) {
                if (tokenParts.length >= 4) {

                    String enginePart1 = tokenParts[1];
                    String enginePart2 = tokenParts[2];
                    String enginePart3 = tokenParts[3];
                    if (StringUtils.startsWithIgnoreCase(enginePart1, "S63Tu")) {
                        enginePart1 = "S63TU";
                    }
                    if (StringUtils.startsWithIgnoreCase(enginePart1, "N63Tu")) {
                        enginePart1 = "N63TU";
                    }
                    if (StringUtils.startsWith(enginePart1, "N55") || StringUtils.startsWith(enginePart1, "S55")) {
                        enginePart3 = "" + tokenParts[3] + tokenParts[2];
                        engineSpec = (enginePart1 + enginePart3).toUpperCase();
                    } else {
                        engineSpec = (enginePart1 + enginePart2 + enginePart3).toUpperCase();
                    }

                } else {
                    engineSpec = result;
                }
            }
        }
        if (StringUtils.containsIgnoreCase(engineSpec, "//")
                && StringUtils.containsIgnoreCase(result, "//")
                && StringUtils.startsWith(result, "MEV")) {
            String buffer = new String(h);
            if (StringUtils.containsIgnoreCase(buffer, "S55")) {
                engineSpec = "S55";
            } else if (StringUtils.containsIgnoreCase(buffer, "N55")) {
                engineSpec = "N55";
            } else if (StringUtils.containsIgnoreCase(buffer, "S63")) {
                engineSpec = "S63";
            } else if (StringUtils.containsIgnoreCase(buffer, "N20")) {
                engineSpec = "N20";
            } else if (StringUtils.containsIgnoreCase(buffer, "N26")) {
                engineSpec = "N26";
            }
        }
        if (StringUtils.containsIgnoreCase(engineSpec, "N20") || StringUtils.containsIgnoreCase(engineSpec, "N26")) {
            if (!StringUtils.endsWithIgnoreCase(engineSpec, "-L") && !StringUtils.endsWithIgnoreCase(engineSpec, "-H")) {
                if (StringUtils.containsIgnoreCase(engineSpec, "-U0-")) {
                    if (StringUtils.containsIgnoreCase(result, "MEVD17.2.4-N20-Mo-B20-U0-F025")) {
                        engineSpec += "-L";
                    } else {
                        engineSpec += "-H";
                    }
                } else {
                    engineSpec += "-L";
                }
            }
        }
        return engineSpec;
    }

    
    private static String getDmeTypeName(byte[] h) {
        // Helper to normalize various DME naming formats to canonical DMEType names
        String disc = extractDstToken(h);
        return normalizeDmeName(disc);
    }

    private static String normalizeDmeName(String disc) {
        String segment = StringUtils.substringBefore(disc, "-");
        if (StringUtils.containsIgnoreCase(segment, "//")) {
            segment = StringUtils.substringBefore(segment, "_");
        } else {
            segment = StringUtils.replace(segment, ".", "");
        }
        if (StringUtils.containsIgnoreCase(segment, "#")) {
            segment = StringUtils.substringBefore(segment, "#");
        }
        if (StringUtils.equalsIgnoreCase(segment, "DME86T")) {
            segment = DMEType.DME86T0.name();
        } else if (StringUtils.equalsIgnoreCase(segment, "DME84T")) {
            segment = DMEType.DME84T0.name();
        } else if (StringUtils.equalsIgnoreCase(segment, "DME88T")) {
            segment = DMEType.DME88T0.name();
        }
        return segment;
    }

    // Checks whether the version string at 0x1A starts with erased (0xFF) filler bytes
    private static boolean isErasedRom(byte[] b) {
        String erasedFiller = "\u00FF\u00FF\u00FF\u00FF\u00FF";
        String binVersionId = Hex.readUntilDelimiter(b, Integer.parseInt("1a", 16), (byte) 0x5F);
        binVersionId = StringUtils.substring(binVersionId, 0, 10);
        return StringUtils.startsWith(binVersionId, erasedFiller);
    }

    // For stitching hex ranges together
    private static byte[] assembleHighImage(byte[] h) {
        byte[] part1 = Arrays.copyOfRange(h, Integer.parseInt("20000", 16), Integer.parseInt("17fbff", 16) + 1);
        byte[] part2 = Arrays.copyOfRange(h, Integer.parseInt("17FD00", 16), Integer.parseInt("17FFFF", 16) + 1);
        byte[] part3 = Arrays.copyOfRange(h, Integer.parseInt("220000", 16), Integer.parseInt("3FFBFF", 16) + 1);
        byte[] part4 = Arrays.copyOfRange(h, Integer.parseInt("3FFD00", 16), Integer.parseInt("3FFFFF", 16) + 1);
        return concatByteArrays(part1, part2, part3, part4);
    }

    private static byte[] assembleMidImage(byte[] h) {
        byte[] part1 = Arrays.copyOfRange(h, Integer.parseInt("180000", 16), Integer.parseInt("1FFBFF", 16) + 1);
        byte[] part2 = Arrays.copyOfRange(h, Integer.parseInt("1FFD00", 16), Integer.parseInt("1FFFFF", 16) + 1);
        return concatByteArrays(part1, part2);
    }

    // For stitching two hex ranges together
    private static byte[] assembleLowImage(byte[] h) {
        byte[] part1 = Arrays.copyOfRange(h, Integer.parseInt("0", 16), Integer.parseInt("FBFF", 16) + 1);
        byte[] part2 = Arrays.copyOfRange(h, Integer.parseInt("FD00", 16), Integer.parseInt("FFFF", 16) + 1);
        return concatByteArrays(part1, part2);
    }

    private static byte[] concatByteArrays(byte[]... arrays) {
        ByteArrayOutputStream output = null;
        try {
            output = new ByteArrayOutputStream();
            for (byte[] array : arrays) {
                output.write(array);
            }
            return output.toByteArray();
        } catch (IOException ioe) {
            log.error("Failed concatenating arrays", ioe);
        }
        return null;
    }
}

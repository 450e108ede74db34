package com.garmerel.agent.util;

/**
 * An Ecu Identifier. It consists of: <li>ECU name <li>Diagnostic
 * address <p/> It is immutable so that it can be used as a key in maps.
 *
 */
public class EcuId {

    /**
     * Both fields are final. Neither may be null, since equals, hashCode and toString dereference
     * them.
     */
    private final DiagAddress diagAddress;
    private final String ecuName;

    private EcuId(DiagAddress diagnosticAddress, String ecuName) {
        this.diagAddress = diagnosticAddress;
        this.ecuName = ecuName;
    }

    /**
     * Returns the Diagnostic Address for this ecu.
     *
     * @return the Diagnostic Address of this ecu
     */
    private DiagAddress getDiagAddress() {
        return diagAddress;
    }

    /**
     * Returns the ecu name.
     *
     * @return the ecu name
     */
    private String getEcuName() {
        return ecuName;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (this == obj) {
            result = true;
        } else if (obj instanceof EcuId) {
            EcuId otherId = EcuId.class.cast(obj);
            result = ecuName.equals(otherId.ecuName) && diagAddress.equals(otherId.diagAddress);
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Matches equals: both fields take part.
        return diagAddress.hashCode() * 29 + ecuName.hashCode();
    }

    /**
     * Returns the String representation of an Ecu Identifier. The format is:
     * <li>ECUId:{ECU_NAME}_0x{HEX_DIAG_ADDRESS}
     * @return the String representation of an Ecu Identifier.
     */
    @Override
    public String toString() {
        // For example, name "DME" with address 18 gives "ECUId:DME_0x12".
        StringBuilder sb = new StringBuilder("ECUId:");
        sb.append(ecuName);
        String hexDiagAddr = diagAddress.toHexString();
        if( hexDiagAddr != null ) {
            sb.append("_0x");
            sb.append(hexDiagAddr);
        }
        else {
            sb.append("_unkn");
        }
        return sb.toString();
    }

    /**
     * Expects "NAME_HEX" with bare hex digits. Splitting at the last '_' lets names contain
     * underscores: "A_B_12" gives name "A_B" and address 18. A "0x" prefix makes parseInt throw
     * NumberFormatException, and values above FF make DiagAddress throw RuntimeException.
     */
    private static EcuId parse(String ecuIdStr) {
        EcuId result = null;
        int sepIdx = ecuIdStr.lastIndexOf('_');
        // The separator may be neither the first nor the last character.
        if( sepIdx > 0 && sepIdx < ecuIdStr.length()-1 ) {
            String hexStr = ecuIdStr.substring(sepIdx+1);
            DiagAddress da = new DiagAddress( Integer.parseInt(hexStr,16) );
            String nameStr = ecuIdStr.substring(0, sepIdx);
            result = new EcuId(da, nameStr);
        }
        else {
            throw new IllegalArgumentException(ecuIdStr + " is not a valid ecu identifier");
        }
        return result;
    }
}

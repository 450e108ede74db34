/*
 * Describes a download to perform: the map record to send, its Type, and force and recode flags.
 * Type also turns strings into constants and groups them through its predicates.
 */
package com.garmerel.data;

import org.apache.commons.lang.StringUtils;

public class DownloadRequest {
    private MapRecord artifactMap;
    private Type type;
    private boolean force;
    private boolean recode;

    public enum Type {
        U,
        L,
        F,
        P,
        C,
        D,
        FF,
        PF,
        UF,
        LF,
        EGS_S,
        EGS_M,
        EGS_M_CS,
        UNKNOWN;

        /**
         * True for the three EGS_ constants only.
         */
        public final boolean isEGS() {
            return EGS_S.equals(this) || EGS_M.equals(this) || EGS_M_CS.equals(this);
        }

        /**
         * Groups U with UF; isRelock below likewise groups L with LF, and isCoding matches C
         * alone.
         */
        public final boolean isUnlock(){
        	return U.equals(this) || UF.equals(this);
        }
        
        public final boolean isCoding(){
        	return C.equals(this);
        }
        
        public final boolean isRelock(){
        	return L.equals(this) || LF.equals(this);
        }
        
        /**
         * Never throws: null or empty input, and any name with no matching constant, give UNKNOWN.
         */
        public static Type toType( String type ) {
            try {
                if ( StringUtils.isEmpty( type ) ) {
                    return Type.UNKNOWN;
                } else {
                    // Uppercases and then trims, so input such as uf with surrounding spaces
                    // parses as UF; after that the match against constant names must be exact.
                    return Type.valueOf( type.toUpperCase().trim() );
                }
            } catch ( Throwable t ) {
                return Type.UNKNOWN;
            }
        }
    }

    public boolean isRecode() {
        return recode;
    }

    public void setRecode( boolean recode ) {
        this.recode = recode;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce( boolean force ) {
        this.force = force;
    }

    /**
     * getOf and setOf read and write the artifactMap field, a MapRecord.
     */
    public MapRecord getOf() {
        return artifactMap;
    }

    public void setOf( MapRecord artifactMap ) {
        this.artifactMap = artifactMap;
    }

    public Type getType() {
        return type;
    }

    public void setType( Type type ) {
        this.type = type;
    }

}

/*
 * Names the engine controller families the program tells apart and maps free-form controller
 * strings onto them. The instance predicates group constants by name prefix and isBigEndian
 * combines two of them, so a new constant joins groups by its name alone. toDMEType strips dots
 * and then tests substrings case-insensitively in a fixed order, so an earlier match wins over a
 * later one.
 */
package com.garmerel.data;

import org.apache.commons.lang.StringUtils;

public enum DMEType {
	MEVD172,
	MEVD1724,
	MEVD1725,
	MEVD1726,
	MEVD1728,
	MEVD1729,
	MEVD172G,
	MEVD172H,
	MEVD172P,
	MEVD172S,
	MEVD172Z,
	MEVD172U,
	MEVD172X,
	DME86,
	DME84,
	DME84T0,
	DME86T0,
	DME88T0,
	DME8X,
	UNKNOWN;

	/**
	 * True for the thirteen MEVD constants; false for the DME constants and UNKNOWN.
	 */
	public final boolean isMEVD172() {
		return name().startsWith("MEVD");
	}

	/**
	 * Every prefix tested begins with DME8, so this is true for DME86, DME84, DME84T0, DME86T0,
	 * DME88T0 and DME8X.
	 */
	public final boolean isMG1() {
		return name().startsWith("DME86") || name().startsWith("DME84") || name().startsWith("DME8") || name().startsWith("DME88");
	}

	/**
	 * True only for DME86T0, DME84T0 and DME88T0.
	 */
	public final boolean isMG1Aurix() {
		return name().equalsIgnoreCase("DME86T0") || name().startsWith("DME84T0") || name().startsWith("DME88T0");
	}

	/**
	 * Works out true for DME86, DME84 and DME8X only.
	 */
	public final boolean isBigEndian() {
		return isMG1() && !isMG1Aurix();
	}

	/**
	 * Null or empty input returns UNKNOWN before any other test.
	 */
	public static DMEType toDMEType(String dme) {
		if (StringUtils.isEmpty(dme)) {
			return UNKNOWN;
		} else {
			// Dots are removed first, so MEVD17.2.4 becomes MEVD1724 before the tests below.
			dme = StringUtils.replace(dme, ".", "");
			// Tested ahead of the DME checks, so a string holding both MEVD1725 and a DME marker
			// resolves to MEVD1725.
			if (StringUtils.containsIgnoreCase(dme, "MEVD1725")) {
				return MEVD1725;
			}else if(StringUtils.equalsIgnoreCase(dme, "MEVD172_")){
				return MEVD172;
			}else if(StringUtils.containsIgnoreCase(dme, "MEVD172U")){
				return MEVD172U;
        } else if ((!StringUtils.containsIgnoreCase(dme, "DME86")) &&
                   (!StringUtils.containsIgnoreCase(dme, "DME__860")) &&
                   (!StringUtils.containsIgnoreCase(dme, "DME__861")) &&
                   (!StringUtils.containsIgnoreCase(dme, "DME8.6")) &&
                   (!StringUtils.containsIgnoreCase(dme, "DME_86")) &&
                   (!StringUtils.containsIgnoreCase(dme, "DME86T"))) {
           // Reached only when no DME86 marker is present, so a DME86 marker wins over DME84 and
           // DME88 markers in the same string.
           if ((!StringUtils.containsIgnoreCase(dme, "DME84")) &&
               (!StringUtils.containsIgnoreCase(dme, "DME__840")) &&
               (!StringUtils.containsIgnoreCase(dme, "DME__841")) &&
               (!StringUtils.containsIgnoreCase(dme, "DME8.4")) &&
               (!StringUtils.containsIgnoreCase(dme, "DME_84")) &&
               (!StringUtils.containsIgnoreCase(dme, "DME84T"))) {
              // Reached only when neither DME86 nor DME84 markers matched; any DME88 marker
              // returns DME88T0, as there is no plain DME88 constant.
              if ((!StringUtils.containsIgnoreCase(dme, "DME88")) &&
                  (!StringUtils.containsIgnoreCase(dme, "DME__880")) &&
                  (!StringUtils.containsIgnoreCase(dme, "DME__880")) &&
                  (!StringUtils.containsIgnoreCase(dme, "DME8.8")) &&
                  (!StringUtils.containsIgnoreCase(dme, "DME_88")) &&
                  (!StringUtils.containsIgnoreCase(dme, "DME88T")) &&
                  (!StringUtils.containsIgnoreCase(dme, "DME88T0")) &&
                  (!StringUtils.containsIgnoreCase(dme, "DME88_T0")) &&
                  (!StringUtils.containsIgnoreCase(dme, "DME88T")) && 
                  (!StringUtils.containsIgnoreCase(dme, "DME8.8T-0-B48"))){
                 if (StringUtils.containsIgnoreCase(dme, "MEVD1724")) {
                    return MEVD1724;
                 } else if (StringUtils.containsIgnoreCase(dme, "MEVD1728")) {
                    return MEVD1728;
                 } else if (StringUtils.containsIgnoreCase(dme, "MEVD172S")) {
                    return MEVD172S;
                 } else if (StringUtils.containsIgnoreCase(dme, "MEVD172H")) {
                    return MEVD172H;
                 } else if (StringUtils.containsIgnoreCase(dme, "MEVD172Z")) {
                    return MEVD172Z;
                 } else if (StringUtils.containsIgnoreCase(dme, "MEVD172P")) {
                    return MEVD172P;
                 } else if (StringUtils.containsIgnoreCase(dme, "MEVD1729")) {
                    return MEVD1729;
                 } else if (StringUtils.containsIgnoreCase(dme, "MEVD1726")) {
                    return MEVD1726;
                 } else if (StringUtils.containsIgnoreCase(dme, "MEVD172G")) {
                    return MEVD172G;
                 } else {
                    // Fallback after the specific MEVD checks: MEVD1723 matches none of them and
                    // still contains MEVD, so it gives MEVD172X, while a string without MEVD gives
                    // UNKNOWN.
                    return !StringUtils.containsIgnoreCase(dme, "MEVD") ? UNKNOWN : MEVD172X;
                 }
              } else {
                 return DME88T0;
              }
           } else {
              // Inside the DME84 branch, any T0-style marker picks DME84T0, otherwise DME84;
              // DME84T alone is enough, so DME84T1 also gives DME84T0.
              return (!StringUtils.containsIgnoreCase(dme, "DME84T0") && !StringUtils.containsIgnoreCase(dme, "DME84_T0") && !StringUtils.containsIgnoreCase(dme, "DME84T") && !StringUtils.containsIgnoreCase(dme, "DME8.4T-0-B48")) ? DME84 : DME84T0;
           }
        } else {
           // Same choice for DME86: DME_86T0 contains DME_86, so it enters this branch, then
           // matches the DME_86T0 test and gives DME86T0, while plain DME86 gives DME86.
           return (!StringUtils.containsIgnoreCase(dme, "DME86T0") && !StringUtils.containsIgnoreCase(dme, "DME86_T0") && !StringUtils.containsIgnoreCase(dme, "DME86T") && !StringUtils.containsIgnoreCase(dme, "DME_86T0") && !StringUtils.containsIgnoreCase(dme, "DME8.6T-0-B58")) ? DME86 : DME86T0;
        }
		}
	}
}

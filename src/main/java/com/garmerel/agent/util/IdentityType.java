package com.garmerel.agent.util;

public enum IdentityType{

	USER,
	TL_ID,
	CAF_ID,
	SIGNATURE,
	CPS;

	private static IdentityType[] copyValues() {
        return values().clone();
	}

	private static IdentityType fromName(String name) {
		// Throws IllegalArgumentException for a name that is not a constant.
		return Enum.valueOf(IdentityType.class, name);
	}

	private boolean isIdentifier(){
        // USER and CPS are the only constants that are not identifiers.
        if (this == IdentityType.TL_ID || this == IdentityType.CAF_ID || this == IdentityType.SIGNATURE) {
            return true;
        } else {
            return false;
        }
	}

}

/*
 * Names nine license kinds; combined names such as FLASHDME_LOG are single values, not flag sets.
 */
package com.garmerel.data;

public enum LicenseType {
    LOG,
    FLASHDME,
    FLASHTCU,
    FLASHDME_LOG,
    FLASHDME_FLASHTCU_LOG,
    FLASHTCU_LOG,
    BETA,
    ALL,
    TUNER;
}

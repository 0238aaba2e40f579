/*
 * Two constants and no behaviour; each is the plain step code plus 0xF0, so 0xF3 minus 0xF0 gives
 * back COOLDOWN 3.
 */
package com.garmin.fit;

/**
 * The maker's workout step intensities that the served Intensity lacks: a warm-up or cool-down
 * step that is kept but disabled. Codes are the step's own code (WARMUP 2, COOLDOWN 3) with the
 * high nibble set, clear of the served codes.
 */
public class MioIntensity {
    public static final short WARMUP_TEMP = 0xF2;
    public static final short COOLDOWN_TEMP = 0xF3;
}

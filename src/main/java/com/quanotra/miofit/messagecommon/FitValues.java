/*
 * Constants for FIT base-type limits and invalid markers, used to replace out-of-range values
 * before encoding and as defaults for values absent when decoding.
 */
package com.quanotra.miofit.messagecommon;

public class FitValues {
    public final static byte SEMI_BYTE_INVALID = 0x0F;
    public final static byte ENUM_INVALID = (byte) 0xFF;
    public final static byte SINT8_INVALID = 0x7F;
    public final static byte UINT8_INVALID = (byte) 0xFF;
    public final static short UINT8_MAX = 0x00FF;
    public final static short UINT16_INVALID = (short) 0xFFFF;
    public final static short SINT16_INVALID = 0x7FFF;
    public final static int UINT16_MAX = 0x0000FFFF;
    public final static int UINT32_INVALID = 0xFFFFFFFF;
    public final static int SINT32_INVALID = 0x7FFFFFFF;
    /**
     * The L suffix makes this the long 4294967295; without it the literal would be an int equal to
     * -1.
     */
    public final static long UINT32_MAX = 0xFFFFFFFFL;
    public final static float FLOAT32_INVALID = -1.0F;

    /**
     * Used in place of null for missing strings, so callers can write a string without a null
     * check.
     */
    public static String EMPTY_STRING = "";
}

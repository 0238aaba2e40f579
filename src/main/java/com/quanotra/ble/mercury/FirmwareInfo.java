package com.quanotra.ble.mercury;

import com.quanotra.ble.mercury.packet.Decoder;

import java.nio.charset.Charset;

/**
 * A firmware version answer: the firmware type byte, then the version as ASCII text.
 */
public class FirmwareInfo {
    private final String mVersion;

    public FirmwareInfo(Decoder decoder) {
        decoder.uint8(); // the firmware type that was asked for
        byte[] text = decoder.getRemaining();
        mVersion = text == null ? "" : new String(text, Charset.forName("US-ASCII")).trim();
    }

    public String getVersion() {
        return mVersion;
    }
}

/*
 * Wraps an instantaneous-data event by keeping the decoder itself, so callers can parse the bytes
 * left after the type and event codes.
 */
package com.quanotra.ble.mercury.packet;

public class InstantaneousDataPacket
    extends
    EventPacket
{
    protected Decoder mDecoder;

    protected InstantaneousDataPacket(Decoder decoder)
    {
        super(Type.INSTANTANEOUS_DATA);
        this.mDecoder = decoder;
    }

    public Decoder getDecoder()
    {
        return mDecoder;
    }
}

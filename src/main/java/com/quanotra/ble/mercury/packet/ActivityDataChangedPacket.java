/*
 * Wraps an activity-data-changed event by keeping the decoder itself, so callers can parse the
 * bytes left after the type and event codes.
 */
package com.quanotra.ble.mercury.packet;

public class ActivityDataChangedPacket
    extends
    EventPacket
{
    protected Decoder mDecoder;

    protected ActivityDataChangedPacket(Decoder decoder)
    {
        super(Type.ACTIVITY_DATA_CHANGED);
        this.mDecoder = decoder;
    }

    public Decoder getDecoder()
    {
        return mDecoder;
    }
}

/*
 * Decodes an instantaneous-data packet using the struct version from an earlier response packet,
 * and keeps the result for getData. A failed response leaves the version at -1, so processPacket
 * then returns an error and getData stays null.
 */
package com.quanotra.ble.mercury.Instantaneous;

import com.quanotra.ble.QuanotraError;
import com.quanotra.ble.mercury.packet.InstantaneousDataPacket;
import com.quanotra.ble.mercury.packet.ResponseInstanteousePacket;

public class InstantaneousAssistant extends InstantaneousBase {

    private InstantaneousData data;

    private int mVersion;

    public InstantaneousAssistant(ResponseInstanteousePacket responsePkt) {
        super(responsePkt);

        // -1 marks an unusable response and selects the error branch in processPacket.
        mVersion = responsePkt.isSuccess() ? responsePkt.getStructVersion() : -1;
    }

    public Error processPacket(final InstantaneousDataPacket pkt) {
        Error error = null;

        // skip the leading version byte
        pkt.getDecoder().uint8();

        switch (mVersion) {
            case 0:
                data = InstantaneousDataVersion0.decode(pkt.getDecoder());
                break;
            default:
                error = new Error(QuanotraError.ERROR_UNKNOW_ERROR.toString());
                break;
        }

        return error;
    }

    public InstantaneousData getData() {
        return data;
    }
}

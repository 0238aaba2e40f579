package com.quanotra.ble.mercury.file;

import com.quanotra.ble.QuanotraError;
import com.quanotra.ble.mercury.packet.DownloadPartPacket;
import com.quanotra.ble.mercury.packet.NewFileGeneratedPacket;
import com.quanotra.ble.mercury.packet.ResponsePacket;

/**
 * A class for parsing the binary stream sent from the device.
 */
public abstract class StreamBase {

    protected ResponsePacket responsePacket;
    protected int headLength;
    private final long expectedBytes;

    protected int nextSequenceNumber;
    protected long downloadedBytes;
    protected int progress;
    private boolean finishedDownload;

    /**
     * this sub class needs to save the processed bytes in timely manner.
     * @param bytes the definition bytes
     * @param streamPosition the indicating starting position of this bytes in the stream
     * @return if this packet can be considered valid
     */
    protected abstract boolean onNewData(byte[] bytes, long streamPosition);

    /**
     * This is run when some response packet info retrieved like the expected file length.
     * @return the expected file length
     */
    protected abstract long getExpectedLength();

    /**
     * this sub-class needs to do some validation beyond the receiving byte length check.
     * @return if this file is considered successfully obtained
     */
    protected abstract boolean onFinished();

    public StreamBase(ResponsePacket rsp){

        if(rsp.isSuccess()){

            this.responsePacket = rsp;
            // getExpectedLength is called here while the subclass fields are not yet set.
            expectedBytes = getExpectedLength();
            nextSequenceNumber = 0;
            downloadedBytes = 0;
            progress = 0;
            finishedDownload = false;
        } else {

            expectedBytes = 0;
            progress = -1;
        }
    }


    public StreamBase(NewFileGeneratedPacket packet){
        expectedBytes = getExpectedLength();
        // Sequence numbers run modulo 256; the next packet expected is the one after this packet.
        nextSequenceNumber = (packet.getSequenceNumber() + 1 ) % 256;
        downloadedBytes = 0;
        progress = 0;
        finishedDownload = false;
        responsePacket = null;
    }

    /**
     * Every incoming packet is checked by this function to see if the succeeding and preceding tally out.
     * @param dpp an incoming {@link DownloadPartPacket}.
     * @return null if this packet is accepted.
     *         Error if this packet should cause a re-transmission
     *         request.
     */
    public Error processPacket(final DownloadPartPacket dpp){

        Error ret = null;

        if(dpp.getSequenceNumber() == nextSequenceNumber){

            // expected packet.

            nextSequenceNumber = (nextSequenceNumber + 1) % 256;
            byte[] data = dpp.getData();

            if(data != null){

                headLength = 0;

                if(onNewData(data, downloadedBytes)){

                    downloadedBytes += data.length;
                    // Subclasses may set headLength inside onNewData so that bytes not belonging
                    // to the file are left out of the count.
                    downloadedBytes -= headLength;

                    // The +1 keeps progress below 100 until the end-of-data packet is accepted and
                    // sets it to 100.
                    progress = (expectedBytes == 0 ? 0: (int)((double)downloadedBytes/ (expectedBytes+1) * 100));
                    finishedDownload = false;
                } else {

                    // indicates a severe error happened and the data should be discarded.
                    ret = new Error(QuanotraError.ERROR_READ_FILE_FAILED.toString());
                }
            } else {

                // finished downloading.
                if(downloadedBytes == expectedBytes){

                    // An empty data packet marks the end; the byte count must match exactly before
                    // the subclass check runs.
                    if(onFinished()){

                        progress = 100;
                        finishedDownload = true;
                    } else {

                        ret = new Error(QuanotraError.ERROR_READ_FILE_CRC_FAILED.toString());
                    }
                } else {

                    ret = new Error(QuanotraError.ERROR_READ_FILE_FAILED.toString());
                }
            }
        }
        else {

            // Lower sequence numbers count as repeats and are ignored, so the device's resends do
            // not raise an error.
            if (dpp.getSequenceNumber() < nextSequenceNumber)
            {

                // an earlier packet received again, ignored
            }
            else if (nextSequenceNumber == 0 && (dpp.getSequenceNumber() == 254 || dpp.getSequenceNumber() == 255))
            {

                // an earlier packet from before the sequence number wrapped around, ignored
            }
            else
            {

                ret = new Error(QuanotraError.ERROR_READ_FILE_FAILED.toString());
            }
        }
        return ret;
    }

    /**
     * Every incoming packet is checked by this function to see if the succeeding and preceding tally out.
     * @param nfp an incoming {@link NewFileGeneratedPacket}.
     * @return Error if the sequence number does not match, null if this packet has been accepted.
     */
    public Error processPacket(final NewFileGeneratedPacket nfp) {

        Error ret = null;

        if (nfp.getSequenceNumber() == nextSequenceNumber) {

            nextSequenceNumber = (nextSequenceNumber + 1) % 256;

            byte[] data = (nfp).getDecoder().getRemaining();
            if (data != null) {

                onNewData((nfp).getDecoder().getRemaining(), 0);
            } else {

                ret = new Error(QuanotraError.ERROR_READ_FILE_FAILED.toString());
            }
        } else {

            ret = new Error(QuanotraError.ERROR_READ_FILE_FAILED.toString());
        }

        return ret;
    }

    public int getProgress(){
        return progress;
    }

    public boolean isFinsihedDownload(){
        return finishedDownload;
    }
}

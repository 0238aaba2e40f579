/*
 * Decodes one device response. create reads an op code byte and then a result code byte from the
 * Decoder, and passes the decoder, now at the payload, to the response subclass for that op code.
 * The base class holds the result code and two payload values that subclasses may fill in. The
 * predicates below turn the result code into outcomes that callers can test.
 */
package com.quanotra.ble.mercury.packet;

import com.quanotra.ble.QuanotraError;

public class ResponsePacket extends Packet {
    private final ResponseCode responseCode;
    /**
     * Subclasses below set this to -1 on a non-success reply. Otherwise they read it from the
     * payload when their format carries it, and it stays 0 when it does not.
     */
    protected int mFileStructureVersion;
    /**
     * Only the short form of the resume-push reply fills this in; it stays 0 everywhere else.
     */
    protected long mConnectionInterval;

    /**
     * Subclasses pass their own Type; the result code is fixed for the life of the packet.
     */
    protected ResponsePacket(Type type, ResponseCode responseCode) {
        super(type);
        this.responseCode = responseCode;
    }

    public ResponseCode getResponseCode() {
        return responseCode;
    }

    public boolean isSuccess() {
        return responseCode == ResponseCode.SUCCESS;
    }

    public boolean isNotFound() {
        return (responseCode == ResponseCode.NOT_FOUND);
    }
    // An already completed file is reported as INVALID_STATE.
    public boolean isFileCompleted() {
        return (responseCode == ResponseCode.INVALID_STATE);
    }

    public boolean isForbidden() {
        return (responseCode == ResponseCode.FORBIDDEN);
    }

    public int getStructVersion() {
        return mFileStructureVersion;
    }
    public long getConnectionInterval() {
        return mConnectionInterval;
    }

    /**
     * The decoder must sit at the start of a response. The two header bytes are consumed here, so
     * each subclass constructor reads only its payload.
     */
    static public ResponsePacket create(Decoder decoder) {
        ResponsePacket packet = null;
        // The order matters: the op code byte comes first and the result byte second. If the reads
        // were swapped, every payload would be parsed by the wrong subclass.
        OpCode opCode = OpCode.fromByte((byte) decoder.uint8());
        ResponseCode responseCode = ResponseCode.fromByte((byte) decoder.uint8());
        // There is no default case, so any op code not listed here returns null. Callers must
        // check for that.
        switch (opCode) {
            case BEGIN_FILE_lIST_DOWNLOAD:
                packet = new ResponseBeginFileListDownloadPacket(responseCode, decoder);
                break;
            case BEGIN_FILE_DOWNLOAD:
                packet = new ResponseBeginFileDownloadPacket(responseCode, decoder);
                break;
            case BEGIN_FILE_PUSH:
                packet = new ResponseBeginFilePushPacket(responseCode, decoder);
                break;
            case RESUME_FILE_DOWNLOAD:
                packet = new ResponseResumeFileDownloadPacket(responseCode, decoder);
                break;
            case RESUME_FILE_PUSH:
                packet = new ResponseResumeFilePushPacket(responseCode, decoder);
                break;
            case QUERY_INCOMPLETE_FILE_PUSH:
                packet = new ResponseQueryIncompleteFilePushPacket(responseCode, decoder);
                break;
            case DELETE_FILE:
                packet = new ResponseDeleteFilePacket(responseCode, decoder);
                break;
            case SEND_BINARY_DATA:
                packet = new ResponseSendBinaryDataPacket(responseCode, decoder);
                break;
            case INSTANTANEOUS_DATA:
                packet = new ResponseInstanteousePacket(responseCode, decoder);
                break;
            case GET_GPS_EPHEMERIS_TIME:
                packet = new ResponseGpsEphemerisTimePacket(responseCode, decoder);
                break;
            case GET_FIRMWARE_VESION:
                packet = new ResponseFirmwareVersion(responseCode, decoder);
                break;
            case SET_ANDROID_NOTIFITCATION:
                packet = new ResponseSetNotificationPacket(responseCode, decoder);
                break;
            case ABORT_OPERATION:
                packet = new ResponseAbortOperation(responseCode, decoder);
                break;
        }
        return packet;
    }

    /**
     * Each constant pairs the byte the device sends with the text of the matching QuanotraError.
     */
    static public enum ResponseCode {
        NONE(0, QuanotraError.NONE.toString()),
        SUCCESS(1, QuanotraError.SUCCESS.toString()),
        OPCODE_NOT_SUPPORT(2, QuanotraError.ERROR_OPCODE_NOT_SUPPORT.toString()),
        INVALID_PARAMETER(3, QuanotraError.ERROR_INVALID_PARAMETER.toString()),
        OPERATION_FAILED(4, QuanotraError.ERROR_OPERATION_FAILED.toString()),
        BUSY(5, QuanotraError.ERROR_BUSY.toString()),
        DISK_FULL(6, QuanotraError.ERROR_DISK_FULL.toString()),
        NOT_FOUND(7, QuanotraError.ERROR_NOT_FOUND.toString()),
        FORBIDDEN(8, QuanotraError.ERROR_FORBIDDEN.toString()),
        INVALID_STATE(9, QuanotraError.ERROR_INVALID_STATE.toString());

        private final byte code;
        private final String string;

        private ResponseCode(int code, String string) {
            // All the codes are 0 to 9, so the narrowing cast keeps their values.
            this.code = (byte)code;
            this.string = string;
        }

        public byte getCode() {
            return code;
        }

        /**
         * Printing a code, such as in a log, shows the QuanotraError text and not the constant
         * name.
         */
        @Override
        public String toString() {
            return string;
        }

        /**
         * The constants are scanned in declaration order and the first one whose byte matches is
         * returned. For example, byte 9 gives INVALID_STATE.
         */
        static public ResponseCode fromByte(byte code) {
            ResponseCode[] codes = ResponseCode.values();
            for (ResponseCode value : codes) {
                if (value.getCode() == code) {
                    return value;
                }
            }

            // An unknown byte such as 42 maps to NONE, so isSuccess and the other predicates all
            // return false.
            return NONE;
        }
    }
}

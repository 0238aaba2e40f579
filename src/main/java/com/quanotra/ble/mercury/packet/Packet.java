/*
 * Base of all decoded packets and entry point for parsing a characteristic value. create reads the
 * leading type byte and hands the same decoder to EventPacket.create or ResponsePacket.create,
 * which read a further code and build a subclass. The only state the base keeps is the Type each
 * subclass passes to the constructor. TypeCode and OpCode hold wire bytes, while Type labels
 * decoded packets and has no wire value.
 */
package com.quanotra.ble.mercury.packet;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Represents a Mercury packet. 
 */
public class Packet
{
    /**
     * Values above 127 are held as signed bytes: 253 is stored as -3 and 254 as -2. fromCode
     * compares a raw byte in that same signed form.
     */
    public enum TypeCode
    {
        /** The member is not initialed yet */
        NONE((byte)0),

        /** The Event Code. */
        EVENT_CODE((byte)253),

        /** The Response Code. */
        RESPONSE_CODE((byte)254);

        private final byte code;

        TypeCode(int code) {
            this.code = (byte)code;
        }

        public byte getCode() {
            return this.code;
        }

        /**
         * Any byte without a match, including zero, returns NONE.
         */
        public static TypeCode fromCode(byte code)
        {
            TypeCode rc = TypeCode.NONE;

            for (TypeCode c : TypeCode.values()) {
                if (c.getCode() == code) {
                    rc = c;
                    break;
                }
            }

            return rc;
        }
    }

    /**
     * Request opcodes, read through getCode; for example the encodeRequest methods in the response
     * classes return 42 for BEGIN_FILE_DOWNLOAD. ABORT_OPERATION's 0xFC is stored as -4.
     */
    public enum OpCode
    {
        /** The member is not initialed yet */
        NONE((byte)0),

        GET_MOBILE_ALERTS_PREFERENCE((byte)21),

        SET_MOBILE_ALERTS_PREFERENCE((byte)22),

        BEGIN_FILE_lIST_DOWNLOAD((byte)41),

        BEGIN_FILE_DOWNLOAD((byte)42),

        BEGIN_FILE_PUSH((byte)43),

        RESUME_FILE_DOWNLOAD((byte)44),

        RESUME_FILE_PUSH((byte)45),

        /** The rQueryIncompleteFilePush opcode. */
        QUERY_INCOMPLETE_FILE_PUSH((byte)47),

        DELETE_FILE((byte)51),

        /** The rSendBinaryData opcode. */
        SEND_BINARY_DATA((byte)58),

        START_IMAGE_UPDATE((byte)59),

        INSTANTANEOUS_DATA((byte)64),

        GET_GPS_EPHEMERIS_TIME((byte)65),

        GET_FIRMWARE_VESION((byte)80),
        
        SET_ANDROID_NOTIFITCATION((byte)200),

        NOTIFICATION_ATTRIBUTES((byte)201),

        ABORT_OPERATION((byte)0xFC);

        private final byte code;

        OpCode(int code) {
            this.code = (byte)code;
        }

        public byte getCode() {
            return this.code;
        }

        public static OpCode fromByte(byte code)
        {
            OpCode rc = OpCode.NONE;

            for (OpCode c : OpCode.values()) {
                if (c.getCode() == code) {
                    rc = c;
                    break;
                }
            }

            return rc;
        }
    }

    /**
     * Unlike the enums above, it carries no wire value; each subclass picks one in its
     * constructor.
     */
    public enum Type
    {
        BEGIN_FILE_LIST_DOWNLOAD_PACKET,

        BEGIN_FILE_DOWNLOAD_PACKET,

        BEGIN_FILE_PUSH_PACKET,

        RESUME_FILE_DOWNLOAD,

        RESUME_FILE_PUSH,

        QUERY_INCOMPLETE_FILE_PUSH,

        FILE_LIST_DOWNLOAD_PART_PACKET,

        FILE_DOWNLOAD_PART_PACKET,

        SEND_BINARY_DATA_PACKET,

        FILE_DOWNLOAD_ERROR_PACKET,
        
        FILE_PUSH_ERROR_PACKET, 

        DELETE_FILE,

        NEW_FILE_GENERATED,

        INSTANTANEOUS_DATA,

        ACTIVITY_DATA_CHANGED,

        CONNECTION_INTERVAL_CHANGED,
        
        GPS_EPHEMERIS_TIME,
        
        FIRMWARE_VERSION,
        
        SET_NOTIFICATION,
        
        NOTIFICATION_ATTRIBUTES, 
        
        TRANSMISSION_HALTED,
        
        ABORT_OPERATION
    }

    /** The logging tag */
    static final String TAG = "Packet";

    final Type mType;

    protected Packet(Type type) {
        this.mType = type;
    }

    public Type getType() {
        return this.mType;
    }

    /**
     * Returns null when the first byte is neither 253 nor 254, because the switch has no default.
     * It can also return null from EventPacket.create, so callers must check the result.
     */
    public static Packet create(BluetoothGattCharacteristic characteristic)
    {
        Packet packet = null;
        Decoder decoder = new Decoder(characteristic);

        // Get the type code.
        byte rawTypeCode = (byte)decoder.uint8();
        // A raw 0xFD is cast to -3 and maps to EVENT_CODE.
        TypeCode typeCode = TypeCode.fromCode(rawTypeCode);

        switch (typeCode) {
        case EVENT_CODE:
            packet = EventPacket.create(decoder);
            break;

        case RESPONSE_CODE:
            packet = ResponsePacket.create(decoder);
            break;
        }

        return packet;
    }


}

/*
 * Second stage of packet parsing. Packet.create reads the type byte and hands the decoder on, and
 * create here reads the event code byte. It then builds the matching EventPacket subclass, and
 * each subclass reads its own fields from the same decoder. Only the event code is mapped here;
 * the subclass decides how much of the rest to read.
 */
package com.quanotra.ble.mercury.packet;

public class EventPacket
    extends
    Packet {

/**
 * Event codes as they appear on the wire. Values above 127 are held as signed bytes, so
 * NOTIFICATION_ATTRIBUTE's 201 is stored as -55.
 */
public enum EventCode
{

	/** The member is not initialed yet */
	NONE((byte)0),

	FILE_LIST_DOWNLOAD_DATA_PART_EVENT((byte)100),

	FILE_DOWN_LOAD_DATA_PART_EVENT((byte)101),
	
	FILE_DOWNLOAD_ERROR_EVENT((byte)102),
	
	FILE_PUSH_ERROR_EVENT((byte)103),
	
	NEW_FILE_GENERATED((byte)112),
	
	INSTANTANEOUS_DATA((byte)113),
	
	ACTIVITY_DATA_CHAGNE((byte)114),		
	
	CONNECTION_INTERVAL_CHANGED((byte)115),
	
	SYNC_HALT((byte)116),			
	
	NOTIFICATION_ATTRIBUTE((byte)201);


    private final byte code;

    /**
     * Takes an int, so the (byte) literals above widen to int and narrow back to the same byte.
     */
    EventCode(int code) {
        this.code = (byte)code;
    }

    public byte getCode() {
        return this.code;
    }

    /**
     * Linear search over all constants. A byte that matches none returns NONE, which is the same
     * result as a raw zero.
     */
    public static EventCode fromCode(byte code)
    {
        EventCode rc = EventCode.NONE;

        for (EventCode c : EventCode.values()) {
            if (c.getCode() == code) {
                rc = c;
                break;
            }
        }

        return rc;
    }
}

    protected EventPacket(Type type) {
        super(type);
    }

    /**
     * Returns null only when the event code maps to NONE, because every other constant has a case
     * below.
     */
    public static EventPacket create(Decoder decoder)
    {
        EventPacket packet = null;

        // Get the event code.
        byte rawEventCode = (byte)decoder.uint8();
        // Both sides are compared as signed bytes, so a raw 0xC9 (201) matches
        // NOTIFICATION_ATTRIBUTE's -55.
        EventCode eventCode = EventCode.fromCode(rawEventCode);

        // Create the packet object.
        if (eventCode != EventCode.NONE) {
            switch (eventCode) {
            case FILE_LIST_DOWNLOAD_DATA_PART_EVENT:
                packet = new FileListDownloadPartPacket(decoder);
                break;
            case FILE_DOWN_LOAD_DATA_PART_EVENT:
                packet = new FileDownloadPartPacket(decoder);
                break;
            case FILE_DOWNLOAD_ERROR_EVENT:
                packet = new FileDownloadErrorPacket(decoder);
                break;
                
            case FILE_PUSH_ERROR_EVENT:
                packet = new com.quanotra.ble.mercury.file.FilePushErrorPacket(decoder);
                break;
            case NEW_FILE_GENERATED:
                packet = new NewFileGeneratedPacket(decoder);
                break;
            case INSTANTANEOUS_DATA:
                packet = new InstantaneousDataPacket(decoder);
                break;
            case ACTIVITY_DATA_CHAGNE:
                packet = new ActivityDataChangedPacket(decoder);
                break;	                
                
            case CONNECTION_INTERVAL_CHANGED:
                packet = new ConnectionIntervalChangedPacket(decoder);
                break;			   
                
            case SYNC_HALT:
                packet = new SyncHaltPacket(decoder);
                break;			               
            case NOTIFICATION_ATTRIBUTE:
                packet = new NotificationAttributesPacket(decoder);
                break;	                
                
    	    default:
    		break;		
            }
        }

        return packet;
    }
}

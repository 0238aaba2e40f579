/*
 * Parses the attribute list at the tail of a notification-attributes packet. Each entry is one ID
 * byte, followed by a two-byte little-endian size only for TITLE, SUB_TITLE and MESSAGE. Parsing
 * runs until the decoder has nothing left, and each entry is added to the result in wire order.
 */
package com.quanotra.ble.mercury.packet;

import java.util.ArrayList;
import java.util.List;

public class NotificationAttribute {


    public static class Attribute {
        public ID id;
        /**
         * Stays 0 for every ID that carries no size on the wire.
         */
        public int size;
        
    }


    public enum ID {
        
    	APP_IDENTIFIER((byte) 0),

    	TITLE((byte) 1),

    	SUB_TITLE((byte) 2),

    	MESSAGE((byte) 3),
    	 
		MESSAGE_SIZE((byte) 4),
		
        DATE((byte) 5),
    	
        POSITIVE_ACTION_LABEL((byte) 6),
        
        NEGATIVE_ACTION_lABEL((byte) 7),
        
        
        /**
         * Stored as -1. getFromValue also returns it for any unmatched byte, so a real 0xFF and an
         * unknown ID give the same result.
         */
        INVALID((byte)0xFF);
    

        private final byte code;

        ID(int code) {
            this.code = (byte) code;
        }

        public byte getCode() {
            return this.code;
        }

        public static ID getFromValue(byte code) {
            ID rc = ID.INVALID;

            for (ID c : ID.values()) {
                if (c.getCode() == code) {
                    rc = c;
                    break;
                }
            }

            return rc;
        }
    }

    /**
     * Returns an empty list when no bytes remain. Each loop pass reads at least the ID byte.
     */
    public static List<Attribute> getAttributes(Decoder decoder)
    {           

    	List<Attribute> attributeList = new ArrayList<>();
    	
    	while(decoder.remaining()>0){
    		
    		Attribute attribute = new Attribute();

	        // Attribute ID.
    		attribute.id = ID.getFromValue((byte) decoder.uint8());
	
	        // Bytes 01 20 00 give TITLE with size 32. A following 04 gives MESSAGE_SIZE with size
	        // 0, and no size bytes are read for it.
	        if(attribute.id ==ID.TITLE || attribute.id ==ID.SUB_TITLE || attribute.id ==ID.MESSAGE ){
	        	attribute.size = decoder.uint16LittleEndian();
	        }
	
            attributeList.add(attribute);
    	}
    	
    	return attributeList;
    }
    
}

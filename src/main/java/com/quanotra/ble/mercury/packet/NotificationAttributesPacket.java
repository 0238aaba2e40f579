/*
 * Decodes a notification-attributes event. It reads a one-byte sequence, a one-byte command and a
 * four-byte id, then builds an attribute list from whatever bytes remain.
 */
package com.quanotra.ble.mercury.packet;

import java.util.List;

public class NotificationAttributesPacket
    extends
    EventPacket
{
    protected Decoder mDecoder;
    
    
    int sequence;
    int command;
    long id;
   
    
   List<NotificationAttribute.Attribute> attributeList;

    protected NotificationAttributesPacket(Decoder decoder)
    {
        super(Type.NOTIFICATION_ATTRIBUTES);
        this.mDecoder = decoder;
        
    	sequence = decoder.uint8();
    	command = decoder.uint8();
    	id = decoder.uint32();
    	
    	// Must come last, because getAttributes reads until the decoder is empty and leaves
    	// nothing for later reads.
    	attributeList = NotificationAttribute.getAttributes(decoder);
    }


    public List<NotificationAttribute.Attribute> getAttributesList() {
		return attributeList;
	}
    
    
}

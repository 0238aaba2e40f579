/*
 * Holds one notification and encodes it in two forms. toNotificationCommand gives a fixed 10-byte
 * command. makeCommands builds a variable attribute command that getNextStream then returns in
 * chunks. Each string attribute is written as a length-prefixed tuple and cut short with "..."
 * when it is over its limit. makeCommands must run before getNextStream, because it builds
 * commands and resets the read position.
 */
package com.quanotra.ble.mercury.notification;

import android.util.Log;

import com.quanotra.ble.mercury.packet.Decoder;
import com.quanotra.ble.mercury.packet.NotificationAttribute;
import com.quanotra.ble.mercury.packet.Packet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Simple class to present notification related information. It also implements independent notification protocol.
 */
public class NotificationContent {

    /**
     * Chunk size used when getNextStream is given no GATT size.
     */
    private static int STREAM_MAX_LENGTH = 18;
    private byte[] commands;
    /**
     * Offset into commands of the next chunk.
     */
    private int streamPosition;

    public String appId, title, message;
    public Date date;
    public EventId event;
    public EventFlag flag;
    public CategoryId category;
    public byte count;
    public int uid;

    public NotificationContent() {
        event = EventId.ADD;
        flag = EventFlag.SILENT;
        category = CategoryId.OTHER;
        count = 0;
        uid = 0;
        title = "";
        message = "";
    }


    /**
     * A null title or message becomes an empty string; every other argument is stored as given.
     */
    public NotificationContent(String appId, String title, String message, Date timestamp, EventId event, EventFlag flag, CategoryId category, byte count, int uid){

        if(title == null){

            title = "";
        }

        if(message == null){
            message = "";
        }

        this.event = event;
        this.flag = flag;
        this.category = category;
        this.count = count;
        this.uid = uid;
        this.appId = appId;
        this.title = title;
        this.message = message;
        this.date = timestamp;
    }

    /**
     * Layout: opcode, source NOTIFICATION, event, flag, category, count, then the four bytes of
     * uid from Decoder.toBytes.
     */
    public byte[] toNotificationCommand(){
        byte[] ret = new byte[10];
        byte[] uidArray = Decoder.toBytes(this.uid);
        ret[0] = Packet.OpCode.SET_ANDROID_NOTIFITCATION.getCode();
        ret[1] = SourceType.NOTIFICATION.getCode();
        ret[2] = this.event.getCode();
        ret[3] = this.flag.getCode();
        ret[4] = this.category.getCode();
        ret[5] = this.count;
        ret[6] = uidArray[0];
        ret[7] = uidArray[1];
        ret[8] = uidArray[2];
        ret[9] = uidArray[3];

        return ret;
    }


    /**
     * Removes one character at a time, recursing until the default-charset bytes fit in maxLength
     * - 3. Because it cuts whole characters, a multi-byte character is never split.
     */
    private byte[] cutTail(String string, int maxLength){

        String copy = string;
        int internalMaxLength = maxLength - 3; // leaves room for the trailing "..."

        byte[] result = copy.getBytes();
        if (result.length > internalMaxLength)
        {
            copy = copy.substring(0, copy.length()-1);
            result = cutTail(copy, maxLength);
        }
        return result;
    }


    /**
     * Writes a length prefix, then the string bytes, capped at maxSize - 1 bytes. For example,
     * title gets maxSize 13, so the limit is 12. "Hello wonderful world" is 21 bytes, so cutTail
     * keeps 9 bytes ("Hello won"), the copy is padded to 12, and "..." fills offsets 9 to 11.
     */
    private List<Byte> makeTuples(String string, int maxSize) {

        int localMaxSize = maxSize - 1;
        if(string == null){
            string = "";
        }
        byte[] responseString = string.getBytes();
        if (responseString.length > localMaxSize){

            responseString = cutTail(string, localMaxSize);
            int cutIndex = responseString.length;
            byte[] padded = Arrays.copyOf(responseString, localMaxSize);
            padded[cutIndex] = '.';
            padded[cutIndex+1] = '.';
            padded[cutIndex+2] = '.';
            responseString = padded;
        }

        short stringSize = 0;
        if (responseString == null || responseString.length == 0){

            stringSize = 0;
        } else {

            // The cast to short is why the large limits elsewhere are 32767.
            stringSize = (short)(responseString.length <= localMaxSize ? responseString.length : localMaxSize);
        }

        List<Byte> packet = new ArrayList<Byte>();
        byte[] stringSizeByte = Decoder.toBytesLittleEndian(stringSize);

        for(int i=0; i< stringSizeByte.length; i++){
            packet.add(stringSizeByte[i]);
        }


        if(stringSize > 0){

            for(int i=0; i<responseString.length; i++){
                packet.add(responseString[i]);
            }
            return packet;

        } else {

            return packet;

        }
    }


    /**
     * Emits the attribute id byte followed by its tuple; ids without a case get only the id byte.
     * MESSAGE_SIZE sends the message's character count as decimal text, and DATE sends a
     * 15-character local-time stamp.
     */
    private List<Byte> makeCommands(NotificationAttribute.Attribute attribute){
        List<Byte> value = new ArrayList<Byte>();
        value.add(attribute.id.getCode());
        List<Byte> cmds = null;

        switch(attribute.id){
            case APP_IDENTIFIER:
                cmds = makeTuples(this.appId, 32767);
                break;
            case TITLE:
                cmds = makeTuples(this.title, 13);
                break;
            case MESSAGE:
                cmds = makeTuples(this.message, attribute.size);
                break;
            case MESSAGE_SIZE:
                if(this.message == null){
                    this.message = "";
                }
                cmds = makeTuples(String.valueOf(this.message.length()), 32767);
                break;
            case DATE:
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.getDefault());
                String dateTime = format.format(this.date);
                cmds = makeTuples(dateTime, 32767);
                break;
        }
        if(cmds != null){
            value.addAll(cmds);
        }

        return value;
    }


    /**
     * Joins the tuples of all attributes, then inserts a 7-byte header in front: opcode, source
     * DATA, a zero byte, and the four uid bytes at indices 3 to 6.
     */
    public void makeCommands(List<NotificationAttribute.Attribute> attributes) {

        List<Byte> collects = new ArrayList<Byte>();

        for(NotificationAttribute.Attribute attribute : attributes){

            List<Byte> nonBinary = this.makeCommands(attribute);
            collects.addAll(nonBinary);
        }
        collects.add(0, Packet.OpCode.SET_ANDROID_NOTIFITCATION.getCode());
        collects.add(1, SourceType.DATA.getCode());
        collects.add(2, (byte) 0);

        byte[] uidByte = Decoder.toBytes(this.uid);
        for(int i=3; i<7; i++){
            collects.add(i, uidByte[i-3]);
        }

        byte[] copy = new byte[collects.size()];
        for(int i=0; i<copy.length; i++){
            copy[i] = collects.get(i);
        }
        this.commands = copy;
        Log.i(NotificationContent.class.getSimpleName(), Arrays.toString(copy));
        // Reset so that getNextStream starts from the beginning of the newly built command.
        streamPosition = 0;

    }

    /**
     * Returns successive slices of commands and null once they run out. For example, 40 bytes at
     * the default size give 18, 18, 4, then null.
     */
    public byte[] getNextStream(Integer maxGattSize){

        byte[] byteBuff = null;

        if(maxGattSize == null){

            maxGattSize = STREAM_MAX_LENGTH;
        }

        if(streamPosition + maxGattSize <= commands.length){

            byteBuff = new byte[maxGattSize];
            System.arraycopy(commands, streamPosition, byteBuff, 0, maxGattSize);

            streamPosition += maxGattSize;
        } else {

            if(streamPosition <= commands.length -1){

                int size = commands.length - streamPosition;
                byteBuff = new byte[size];

                System.arraycopy(commands, streamPosition, byteBuff, 0, size);
                streamPosition += byteBuff.length;
            }
        }

        return byteBuff;
    }

}

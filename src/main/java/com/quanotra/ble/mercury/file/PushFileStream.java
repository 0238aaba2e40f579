/*
 * Builds an in-memory image of one file and sends it to a device in 18-byte chunks: a header, the
 * raw file bytes, then a two-byte CRC. Both constructors fill mData and keep an unchanged copy in
 * mBackupData. getNextStream walks mData and updates the inherited progress. setStreamPos rebuilds
 * mData so sending resumes after bytes already delivered, and the CRC helpers checksum a prefix of
 * the payload taken from the backup copy. The receive hooks inherited from StreamBase accept
 * everything.
 */
package com.quanotra.ble.mercury.file;

import com.quanotra.ble.mercury.Attributes;
import com.quanotra.ble.mercury.packet.Decoder;
import com.quanotra.ble.mercury.packet.ResponseBeginFilePushPacket;
import com.quanotra.ble.mercury.packet.ResponseResumeFilePushPacket;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class PushFileStream extends StreamBase{

    /*
         0        1 to 16      17          18 to 21     22 to X    last 2
      -------------------------------------------------------------------
      | FI Vers | FILENAME | FILE TYPE | FILE_LENGTH |  DATA  |  CRC16  |
      -------------------------------------------------------------------
     */

    private static int STREAM_MAX_LENGTH = 18;
    /**
     * Only the low two bytes of the Crc16 result are stored in the trailer.
     */
    private static int CRC16_LENGTH = 2;
    /**
     * Image currently being sent; setStreamPos replaces it with a shorter array when resuming.
     */
    private byte mData[];

    private FileInputStream mInputStream;

    private int mFileLength;
    private int mCRC;
    private final Crc16 mCalculatedCRC = new Crc16();

    /**
     * Offset in mData of the next chunk; it keeps growing by 18 after the end so progress can
     * reach 100.
     */
    private int mStreamPos = 0;

    /**
     * Complete image, never changed after construction; setStreamPos and both CRC helpers read
     * from it.
     */
    private byte mBackupData[];

    /**
     * Payload bytes skipped by the last setStreamPos, added back in getNextStream so progress
     * still counts from the start of the file.
     */
    private int mAlreadySaveStreamPos = 0;
    private int denominator;

    /**
     * Builds the image for a new push. getHeaderLength reads responsePacket, which StreamBase
     * stores only when the response reports success.
     */
    public PushFileStream(ResponseBeginFilePushPacket packet, File file, FileType type){

        super(packet);
        // FI Vers
        // FILENAME
        // FILE TYPE
        // FILE_LENGTH


        mData = new byte[(int)(getHeaderLength() + getFooterLength() + file.length())];
        // Same size as mData so the whole image can be copied into it once the CRC is in place.
        mBackupData = new byte[(int)(getHeaderLength() + getFooterLength() + file.length())];
        mData[0] = (byte) packet.getStructVersion();


        try {

            String name = file.getName();
            // Settings files are always sent under a fixed name, whatever the local file is
            // called.
            if(type == FileType.FIT_SETTING){
                name = "settings.fit";
            }
            byte[] Name = name.getBytes("US-ASCII");

            // Drops the last four characters and caps the result at MAX_FILE_NAME_LENGTH. For
            // example, "settings.fit" has 12 characters, so 8 bytes ("settings") go to offsets 1
            // to 8 and the rest of the field stays zero.
            System.arraycopy(Name, 0, mData, 1, Math.min(Attributes.MAX_FILE_NAME_LENGTH, name.length()-4));

            mData[17] = type.getCode();


            // Written from offset 18, the FILE_LENGTH field in the layout above.
            byte[] fileLength = Decoder.toBytes((int)file.length());
            System.arraycopy(fileLength, 0, mData, 18, fileLength.length);

            mInputStream = new FileInputStream(file);

            BufferedInputStream bis = new BufferedInputStream(mInputStream);
            // One read call fills a buffer sized by available().
            byte content[] = new byte[bis.available()];
            bis.read(content);

            //calculate CRC and set to CRC Filed
            System.arraycopy(content, 0, mData, 22, content.length);

            // getFileLength and getFileLengthByte report this buffer length, not file.length().
            mFileLength = content.length;

            mCalculatedCRC.addBytes(content);
            mCRC = mCalculatedCRC.finish();

            // putInt writes big-endian, so crc[2] and crc[3] are the high and low bytes of the
            // 16-bit value; 0x1234 gives the trailer 0x12, 0x34.
            byte[] crc = ByteBuffer.allocate(4).putInt(mCRC).array();

            mData[mData.length-2] = crc[2];
            mData[mData.length-1] = crc[3];
            // The copy is taken after the trailer is written, so the backup holds the full image,
            // CRC included.
            System.arraycopy(mData,0, mBackupData, 0, mData.length);

            // For a 100-byte image this is 100 + 54 = 154.
            denominator = mData.length + STREAM_MAX_LENGTH * 3;


            // Closing the buffered stream also closes mInputStream.
            bis.close();

        } catch (UnsupportedEncodingException encodingException) {
            encodingException.printStackTrace();
            throw new IllegalStateException(encodingException);

        } catch (FileNotFoundException e){
            e.printStackTrace();
            throw new IllegalStateException(e);

        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException(e);

        }

    }

    /**
     * Builds the image exactly as the other constructor does, but for a resume response.
     */
    public PushFileStream(ResponseResumeFilePushPacket packet, File file, FileType type){
        super(packet);
        // FI Vers
        // FILENAME
        // FILE TYPE
        // FILE_LENGTH


        mData = new byte[(int)(getHeaderLength() + getFooterLength() + file.length())];
        mBackupData = new byte[(int)(getHeaderLength() + getFooterLength() + file.length())];
        mData[0] = (byte) packet.getStructVersion();


        try {

            String name = file.getName();
            if(type == FileType.FIT_SETTING){
                name = "settings.fit";
            }
            byte[] Name = name.getBytes("US-ASCII");

            System.arraycopy(Name, 0, mData, 1, Math.min(Attributes.MAX_FILE_NAME_LENGTH, name.length()-4));

            mData[17] = type.getCode();


            byte[] fileLength = Decoder.toBytes((int)file.length());
            System.arraycopy(fileLength, 0, mData, 18, fileLength.length);

            mInputStream = new FileInputStream(file);

            BufferedInputStream bis = new BufferedInputStream(mInputStream);
            byte content[] = new byte[bis.available()];
            bis.read(content);

            //calculate CRC and set to CRC Filed
            System.arraycopy(content, 0, mData, 22, content.length);

            mFileLength = content.length;

            mCalculatedCRC.addBytes(content);
            mCRC = mCalculatedCRC.finish();

            byte[] crc = ByteBuffer.allocate(4).putInt(mCRC).array();

            mData[mData.length-2] = crc[2];
            mData[mData.length-1] = crc[3];
            System.arraycopy(mData,0, mBackupData, 0, mData.length);

            denominator = mData.length + STREAM_MAX_LENGTH * 3;

            bis.close();

        } catch (UnsupportedEncodingException encodingException) {
            encodingException.printStackTrace();
            throw new IllegalStateException(encodingException);

        } catch (FileNotFoundException e){
            e.printStackTrace();
            throw new IllegalStateException(e);

        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException(e);

        }
    }


    @Override
    protected boolean onNewData(byte[] data, long streamPosition) {
        return true;
    }

    /**
     * Returning 0 keeps StreamBase's expectedBytes at 0, so the progress from processPacket stays
     * 0; getNextStream sets progress for a push.
     */
    @Override
    protected long getExpectedLength() {
        return 0;
    }

    @Override
    protected boolean onFinished() {
        return true;
    }

    /**
     * Returns the next chunk of up to 18 bytes, or null once mData is used up, and recomputes
     * progress each time. For a 100-byte image (denominator 154), five full chunks bring the
     * position to 90 and a 10-byte chunk brings it to 100. Three further calls return null and
     * move it to 118, 136 and 154, which is 100 percent.
     */
    public byte[] getNextStream(){
        byte byteBuff[] = null;

        if(mStreamPos + STREAM_MAX_LENGTH <= mData.length){
            byteBuff = new byte[STREAM_MAX_LENGTH];
            System.arraycopy(mData, mStreamPos, byteBuff, 0, STREAM_MAX_LENGTH);

            mStreamPos += STREAM_MAX_LENGTH;
        }else
        if(mStreamPos <= mData.length - 1){

            int size = mData.length - mStreamPos;
            byteBuff = new byte[size];

            System.arraycopy(mData, mStreamPos, byteBuff, 0, size);
            mStreamPos += size;

        }else
        if(mStreamPos == mData.length){
            mStreamPos += STREAM_MAX_LENGTH;
        }else{
            mStreamPos += STREAM_MAX_LENGTH;
        }

        progress = (int)(((float)(mStreamPos+mAlreadySaveStreamPos) / denominator ) * 100);
        return byteBuff;
    }


    /**
     * Returns 0 for any struct version other than 0.
     */
    private int getHeaderLength(){

        int length = 0;
        switch (responsePacket.getStructVersion()){
            case 0:
                length = 1 + FileInfoVersion0.getLength();
                break;
        }

        return length;
    }


    private int getFooterLength(){
        return CRC16_LENGTH;
    }

    /**
     * Computes the same CRC as getCurrStreamCRC but returns all four big-endian bytes of the int.
     * Here length must fit in the backup after the header, or arraycopy throws.
     */
    public byte[] getCurrStreamCRCByte(int length) {
        byte[] data = new byte[length];
        System.arraycopy(mBackupData, getHeaderLength(), data, 0, length);

        final Crc16 calculatedCRC  = new Crc16();
        calculatedCRC.addBytes(data);
        int crc = calculatedCRC.finish();

        byte[] crcByte = ByteBuffer.allocate(4).putInt(crc).array();

        return crcByte;
    }

    /**
     * Returns -1 when length runs past the end of the backup image; otherwise the CRC of the first
     * length payload bytes.
     */
    public int getCurrStreamCRC(int length) {

        if(length + getHeaderLength() > mBackupData.length){
            return -1;
        }

        byte[] data = new byte[length];
        System.arraycopy(mBackupData, getHeaderLength(), data, 0, length);

        final Crc16 calculatedCRC  = new Crc16();
        calculatedCRC.addBytes(data);
        int crc = calculatedCRC.finish();

        return crc;
    }


    public int getFileLength(){
        return mFileLength;
    }

    public byte[] getFileLengthByte() {
        byte[] fileLength = Decoder.toBytes(mFileLength);
        return fileLength;
    }

    /**
     * Rebuilds mData as the header followed by everything from payload offset pos onward, CRC
     * trailer included, and restarts reading at 0. For example, pos 36 makes the new mData 36
     * bytes shorter, and its body starts at backup index header + 36. mAlreadySaveStreamPos adds
     * pos back, so progress still ends at the same denominator.
     */
    public void setStreamPos(int pos) {
        mStreamPos = 0;
        mAlreadySaveStreamPos = pos;


        byte data[] = new byte[mBackupData.length - pos];
        System.arraycopy(mBackupData, 0, data, 0, getHeaderLength());

        System.arraycopy(mBackupData, getHeaderLength() + pos, data, getHeaderLength(), mBackupData.length - pos - getHeaderLength());

        mData = null;
        mData = data;
    }
}

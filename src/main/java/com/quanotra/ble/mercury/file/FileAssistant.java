/*
 * Process-wide singleton that holds the phone-side state of file transfers with a device: pushing
 * a local file out in sequenced data packets, resuming an interrupted push, writing a downloaded
 * file into app-private storage, and collecting the device's file list. A push runs in order:
 * setPushFile, then setupPushStream with the device's begin or resume reply, then repeated
 * getNexPushPacket calls until it returns null. resetStatus moves the live push stream into
 * backupPushStream, which the resume methods later reposition and reinstate. A download needs
 * setupFetchStream before setupDownloadFileStream, and after that each part packet goes through
 * processDownloadFilePacket. The state-changing methods are synchronized on the instance.
 */
package com.quanotra.ble.mercury.file;

import android.content.Context;

import com.quanotra.ble.QuanotraError;
import com.quanotra.ble.mercury.packet.Decoder;
import com.quanotra.ble.mercury.packet.FileDownloadPartPacket;
import com.quanotra.ble.mercury.packet.FileListDownloadPartPacket;
import com.quanotra.ble.mercury.packet.Packet;
import com.quanotra.ble.mercury.packet.ResponseBeginFileDownloadPacket;
import com.quanotra.ble.mercury.packet.ResponseBeginFileListDownloadPacket;
import com.quanotra.ble.mercury.packet.ResponseBeginFilePushPacket;
import com.quanotra.ble.mercury.packet.ResponseResumeFileDownloadPacket;
import com.quanotra.ble.mercury.packet.ResponseResumeFilePushPacket;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class FileAssistant {
    /**
     * Created eagerly at class load, so every caller of getInstance shares this one set of
     * transfer state.
     */
    private static FileAssistant instance = new FileAssistant();
    private File pushFile;
    /**
     * isEndPushing turns true once the push stream has no more data; the other three are flags set
     * by callers and cleared by resetStatus.
     */
    private boolean isPushing, isEndPushing, isDeleting, isResuming;
    /**
     * backupPushStream keeps the stream that resetStatus last dropped, so the resume methods can
     * reposition and reinstate it.
     */
    private PushFileStream pushStream, backupPushStream;
    private FileType pushFileType;

    private OutputStream fetchFileStream;
    private Context appContext;
    private DownloadFileStream downloadFileStream;

    private FileType fetchFileType;
    private String fetchFileName;
    private FileListStream fetchFileListStream;

    public static FileAssistant getInstance() {
        return instance;
    }

    private FileAssistant() {
        resetStatus();
    }

    public boolean isPushing() {
        return isPushing;
    }

    public boolean isEndPushing() {
        return isEndPushing;
    }

    public boolean isDeleting() {
        return isDeleting;
    }

    public boolean isResuming() {
        return isResuming;
    }

    public synchronized void setFilePushing(boolean isPushing) {
        this.isPushing = isPushing;
    }

    public synchronized void setFileDeleting(boolean isDeleting) {
        this.isDeleting = isDeleting;
    }

    public synchronized void setFileResuming(boolean isResuming) {
        this.isResuming = isResuming;
    }

    /**
     * Works like resetStatus(), but with isRemainFile true the pushFile survives the reset, so a
     * later setupPushStream can reopen the same file.
     */
    public synchronized void resetStatus(boolean isRemainFile) {
        File backup = pushFile;
        resetStatus();
        if (isRemainFile)
            pushFile = backup;
    }

    public synchronized void resetStatus() {
        // Only the file reference, push stream, flags and fetch output are cleared; pushFileType,
        // downloadFileStream and fetchFileListStream keep their values.
        pushFile = null;
        if (pushStream != null) {
            // The stream is kept rather than discarded so a resume can continue from it.
            backupPushStream = pushStream;
            pushStream = null;
        }
        isPushing = false;
        isEndPushing = false;
        isDeleting = false;
        isResuming = false;

        fetchFileName = null;
        if (fetchFileStream != null) {
            try {
                // A close failure is only logged, and the field is dropped either way.
                fetchFileStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            fetchFileStream = null;
        }
    }

    public synchronized void resetPushStream() {
        if (pushStream != null) {
            pushStream = null;
        }
    }

    /**
     * Accepts only an existing regular file; for a null, missing or directory argument the
     * previous file stays set and false is returned. Both push flags are cleared so the new
     * transfer starts fresh.
     */
    public synchronized boolean setPushFile(File file, FileType fileType) {
        boolean result = false;
        if (file != null && file.exists() && file.isFile()) {
            pushFile = file;
            pushFileType = fileType;
            isPushing = false;
            isEndPushing = false;
            result = true;
        }
        return result;
    }

    public synchronized boolean setupPushStream(ResponseBeginFilePushPacket packet) {
        boolean result = false;
        // Refuses while a stream is already active, so resetStatus or resetPushStream must run
        // first; it also fails when no pushFile is set.
        if (pushStream == null) {
            if (pushFile != null) {
                pushStream = new PushFileStream(packet, pushFile, pushFileType);
                result = true;
            }
        }
        return result;
    }

    /**
     * Builds a stream from the device's resume reply and returns true only if the CRC the stream
     * reports at the device's fileOffset equals the device's CRC. The stream stays installed even
     * when the CRCs differ, so a retry needs a reset first.
     */
    public synchronized boolean setupPushStream(ResponseResumeFilePushPacket response) {
        boolean result = false;
        if (pushStream == null) {
            pushStream = new PushFileStream(response, pushFile, pushFileType);
            int fragmentEnd = (int) response.getFileOffset();
            int crc = pushStream.getCurrStreamCRC(fragmentEnd);
            result = crc == response.getFileCRC();
        }
        return result;
    }

    /**
     * Moves the backup stream to the device's offset and builds the 12-byte resume command:
     * opcode, 4 bytes of total length, 4 bytes of offset, 2 CRC bytes and the file type. It needs
     * backupPushStream and pushFileType to be set, and it echoes the device's own CRC back.
     */
    public synchronized byte[] continuResumePushStream(ResponseResumeFilePushPacket response) {
        int fragmentEnd = (int) response.getFileOffset();
        int fileCRC = response.getFileCRC();
        backupPushStream.setStreamPos(fragmentEnd);
        setFilePushing(false);

        byte[] totalLength = backupPushStream.getFileLengthByte();
        byte[] offset = Decoder.toBytes(fragmentEnd);
        // ByteBuffer writes big-endian, so crc[2] and crc[3] are the high and low bytes of the low
        // 16 bits; for example, 0x0000ABCD is sent as 0xAB, 0xCD.
        byte[] crc = ByteBuffer.allocate(4).putInt(fileCRC).array();

        return new byte[]{Packet.OpCode.RESUME_FILE_PUSH.getCode(),
                totalLength[0], totalLength[1], totalLength[2], totalLength[3],
                offset[0], offset[1], offset[2], offset[3],
                crc[2], crc[3],
                pushFileType.getCode()};
    }

    /**
     * Makes the backed-up stream the active one again; call it after a resume method has
     * positioned that stream.
     */
    public synchronized boolean setupResumePushStream() {
        boolean result = false;
        if (backupPushStream != null) {
            pushStream = backupPushStream;
            result = true;
        }
        return result;
    }

    public boolean hasBackupPushStream() {
        return backupPushStream != null;
    }

    /**
     * Handles a push error reported by the device. It computes the local CRC at the reported
     * offset and returns a resume command, laid out as in continuResumePushStream, only when both
     * the file type and the CRC match the device's. It returns null when the local CRC is -1 or
     * when either check fails; after a mismatch the backup stream has still been moved to the
     * offset.
     */
    public synchronized byte[] resetResumePushStream(FilePushErrorPacket packet) {
        int fragmentEnd = (int) packet.getFileOffset();
        int fileCRC = backupPushStream.getCurrStreamCRC(fragmentEnd);
        if (fileCRC != -1) {
            byte[] resumeCmd = null;
            backupPushStream.setStreamPos(fragmentEnd);
            setFilePushing(false);

            int fragmentCrc = packet.getFileCRC();
            if ((packet.getFileType() == pushFileType.getCode()) && (fragmentCrc == fileCRC)) {
                byte[] totalLength = backupPushStream.getFileLengthByte();
                byte[] offset = Decoder.toBytes(fragmentEnd);
                byte[] crc = ByteBuffer.allocate(4).putInt(fileCRC).array();

                resumeCmd = new byte[]{Packet.OpCode.RESUME_FILE_PUSH.getCode(),
                        totalLength[0], totalLength[1], totalLength[2], totalLength[3],
                        offset[0], offset[1], offset[2], offset[3],
                        crc[2], crc[3],
                        pushFileType.getCode()};
            }
            return resumeCmd;
        } else {
            return null;
        }
    }

    // Packet layout: opcode, sequence number, then the next chunk of file data
    public synchronized byte[] getNexPushPacket(Integer sequence) {
        // The result is null when no stream is active or when the end was already reached.
        byte[] nextPacket = null;
        if (pushStream != null) {
            // When the stream runs dry, this 20-byte buffer is returned once with only the opcode
            // and sequence set, and isEndPushing makes every later call return null.
            nextPacket = new byte[20];
            if (isEndPushing) {
                nextPacket = null;
            } else {
                byte[] streamPacket = pushStream.getNextStream();
                if (streamPacket == null) {
                    isEndPushing = true;
                } else {
                    // Two header bytes come before the chunk; for example, an 18-byte chunk gives
                    // a 20-byte packet.
                    nextPacket = new byte[2 + streamPacket.length];
                    System.arraycopy(streamPacket, 0, nextPacket, 2, streamPacket.length);
                }
                nextPacket[0] = Packet.OpCode.SEND_BINARY_DATA.getCode();
                // Only the low 8 bits of the sequence are sent, so 256 wraps to 0.
                nextPacket[1] = (byte) sequence.intValue();
            }
        }
        return nextPacket;
    }

    public synchronized int getPushProgress() {
        // -1 means no push stream is active.
        return pushStream != null ? pushStream.getProgress() : -1;
    }

    /**
     * Opens an app-private file for writing; MODE_PRIVATE replaces any existing file with that
     * name. The name, type and context are recorded even when opening fails, in which case no
     * stream is set and false is returned.
     */
    public synchronized boolean setupFetchStream(String fileName, FileType fileType, Context context) {
        boolean result = false;
        fetchFileName = fileName;
        fetchFileType = fileType;
        appContext = context;
        try {
            fetchFileStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            result = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getFetchFileName() {
        return fetchFileName;
    }

    public FileType getFetchFileType() {
        return fetchFileType;
    }

    public synchronized void setupResumeFetch(String fileName, Context context) {
        fetchFileName = fileName;
        appContext = context;
    }

    public synchronized void setupResumFetchStream() {

    }

    public synchronized void setupDownloadFileStream(ResponseBeginFileDownloadPacket packet) {
        // Does nothing unless setupFetchStream has opened the output file, so the two must be
        // called in that order.
        if (fetchFileStream != null) {
            downloadFileStream = new DownloadFileStream(packet, fetchFileStream);
        }
    }

    /**
     * Only rewinds the existing download stream through resetForResumeDownload; the packet
     * argument is not read.
     */
    public synchronized boolean setupResumeDownloadFile(ResponseResumeFileDownloadPacket packet) {
        boolean result = false;
        if (downloadFileStream != null) {
            downloadFileStream.resetForResumeDownload();
            result = true;
        }
        return result;
    }

    public int getDownloadStreamCrc() {
        // -1 here, and in getDownloadStreamSize, means no download is in progress;
        // getDownloadFileCrc uses 0 for that case instead.
        return downloadFileStream != null ? downloadFileStream.getCurCRC() : -1;
    }

    public long getDownloadStreamSize() {
        return downloadFileStream != null ? downloadFileStream.getDownloadedBytes() : -1;
    }

    public synchronized Error processDownloadFilePacket(FileDownloadPartPacket packet) {
        // Returns null when no download stream exists, whereas processFileListPacket reports an
        // error in that case.
        return downloadFileStream != null ? downloadFileStream.processPacket(packet) : null;
    }

    public boolean isFinishDownloadFile() {
        return downloadFileStream != null ? downloadFileStream.isFinsihedDownload() : false;
    }

    public int getDownloadFileProgress() {
        return downloadFileStream != null ? downloadFileStream.getProgress() : -1;
    }

    public long getDownloadFileCrc() {
        return downloadFileStream != null ? downloadFileStream.getFileCrc() : 0;
    }

    public synchronized InputStream getDownloadFileStream() {
        InputStream in = null;
        try {
            // An input stream is produced only after the download has finished; otherwise the
            // result is null.
            if (appContext != null && fetchFileName != null && downloadFileStream != null && downloadFileStream.isFinsihedDownload()) {
                fetchFileStream.close(); // close output before generate input
                in = appContext.openFileInput(fetchFileName);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return in;
    }

    public synchronized void setupFileListStream(ResponseBeginFileListDownloadPacket packet) {
        // Replaces any previous list stream together with the entries it had decoded.
        fetchFileListStream = new FileListStream(packet);
    }

    public ArrayList<FileInfo> getFileList() {
        return fetchFileListStream != null ? fetchFileListStream.getFileList() : null;
    }

    public synchronized Error processFileListPacket(FileListDownloadPartPacket packet) {
        return fetchFileListStream != null ? fetchFileListStream.processPacket(packet) : new Error(QuanotraError.ERROR_READ_FILE_LIST.toString());
    }

    public boolean isFinishDownloadFileList() {
        return fetchFileListStream != null ? fetchFileListStream.isFinsihedDownload() : false;
    }

    public byte[] beginEPOFilePush() {
        // Builds the 5-byte begin-push command: the opcode, then the 4 bytes of the file length
        // from Decoder.toBytes. It needs pushFile to be set through setPushFile, and it casts the
        // length to int.
        byte[] filePush = new byte[5];
        filePush[0] = Packet.OpCode.BEGIN_FILE_PUSH.getCode();
        byte[] len = Decoder.toBytes((int) pushFile.length());
        for (int i = 0; i < 4; i++)
            filePush[i + 1] = len[i];

        return filePush;
    }
}

/*
 * Base for FIT file readers and writers. A subclass sets up the Decode and MioMesgBroadcaster,
 * registers listeners that write into its FileIdData, then calls decode to stream the file through
 * them. encode writes the file-level messages in a fixed order: file_id, file_creator,
 * timestamp_correlation, then software. A subclass then adds its own records. Subclasses provide
 * the storage through getFileIdData and setFileIdData.
 */
package com.quanotra.miofit.messagecommon;

import com.garmin.fit.Decode;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.FitRuntimeException;
import com.garmin.fit.MioMesgBroadcaster;
import com.garmin.fit.SoftwareMesg;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class FitFile {
    protected Decode decode;
    protected MioMesgBroadcaster mesgBroadcaster;
    protected File file;
    protected FileIdListener fileIdListener;
    protected FileCreatorListener fileCreatorListener;
    protected TimestampCorrelationListener timestampCorrelationListener;
    protected SoftwareListener softwareListener;

    protected FitFile() {
    }

    public FitFile(File file) {
        this.file = file;
    }

    /**
     * Creates each object only when it is missing, so a later call reuses the same decoder and
     * broadcaster.
     */
    protected void initDecode() {
        if (this.decode == null) {
            this.decode = new Decode();
        }

        if (this.mesgBroadcaster == null) {
            this.mesgBroadcaster = new MioMesgBroadcaster(decode);
        }
    }

    /**
     * Must run before decode, because decode reads through the broadcaster created here, and the
     * four listeners only receive messages once they are added.
     */
    protected void setupListener() {
        initDecode();

        fileIdListener = new FileIdListener(this);
        mesgBroadcaster.addListener(fileIdListener);

        fileCreatorListener = new FileCreatorListener(this);
        mesgBroadcaster.addListener(fileCreatorListener);

        timestampCorrelationListener = new TimestampCorrelationListener(this);
        mesgBroadcaster.addListener(timestampCorrelationListener);

        softwareListener = new SoftwareListener(this);
        mesgBroadcaster.addListener(softwareListener);
    }

    /**
     * FIT and IO errors are printed and not rethrown, so the caller gets no signal and keeps
     * whatever the listeners stored before the failure.
     */
    protected void decode() {
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            // Pass the FIT Messages to the MesgBroadcaster.
            decode.read(fileInputStream, mesgBroadcaster, mesgBroadcaster);
            fileInputStream.close();
        } catch (FitRuntimeException fitException) {
            fitException.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The fileIdData passed in is usually the subclass's own data object; every software message
     * is written after the three single messages.
     */
    protected void encode(FileEncoder fileEncoder, FileIdData fileIdData) {
        fileEncoder.write(fileIdData.toFileIdMesg());
        fileEncoder.write(fileIdData.toFileCreatorMesg());
        fileEncoder.write(fileIdData.toTimestampCorrelationMesg());
        for (SoftwareMesg softwareMesg : fileIdData.toSoftwareMesgs()) {
            fileEncoder.write(softwareMesg);
        }
    }

    /* check file integrity */
    public static boolean checkFileIntegrity(InputStream in) {
        // A null stream gives false without creating a Decode; otherwise the result comes from
        // Decode.checkFileIntegrity.
        boolean result = false;

        if (in != null) {
            Decode decode;
            decode = new Decode();
            result = decode.checkFileIntegrity(in);
        }

        return result;
    }

    public abstract void encode(File file);

    public abstract FileIdData getFileIdData();

    public abstract void setFileIdData(FileIdData fileIdData);
}

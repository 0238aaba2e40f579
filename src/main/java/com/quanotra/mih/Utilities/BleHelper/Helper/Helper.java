/*
 * Base of a chain of steps for a BLE sync session. Each step is built with the next one, does its
 * work in handle and, often from an asynchronous callback, calls doNext to pass control along. One
 * static result is shared by every step and every chain, so each step sees what earlier ones wrote
 * and FinalHelper reads the last value. Static methods also write downloaded streams to .tmp files
 * and record them in the database.
 */
package com.quanotra.mih.Utilities.BleHelper.Helper;

import android.util.Log;

import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.Models.Data.FitFileInfo;
import com.quanotra.mih.Models.DataCenter;
import com.quanotra.miofit.FileType;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public abstract class Helper {
    private static String TEMP_FILENAME_EXTENSION = ".tmp";

    protected Helper next;
    /**
     * Starts at NONE and is never reset in this class, so a later chain begins with whatever value
     * the previous one left.
     */
    public static HandleResult result = HandleResult.NONE;

    public Helper(Helper next) {
        this.next = next;
    }

    public abstract void handle();

    /**
     * Example: in the chain Connect, Fetch, Final, a failed connect makes Connect call
     * Fetch.doNext instead of Fetch.handle, which then reaches Final and runs its handle.
     */
    void doNext() {
        if (next != null) {
            if (result == HandleResult.CONNECT_DEVICE_FAIL) {
                // quit HelperChain only because ConnectDevice fail. skip the rest of Helper except FinalHelper
                if (next instanceof FinalHelper)
                    next.handle();
                else
                    next.doNext();
            } else
                next.handle();
        }
    }

    /**
     * Example: a/device.fit becomes a/device.fit.tmp, while a path already ending in .tmp is kept
     * as it is.
     */
    public static boolean saveAsTemp(InputStream inputStream, String originFullPath) {
        originFullPath = originFullPath.endsWith(TEMP_FILENAME_EXTENSION)
                ? originFullPath
                : originFullPath + TEMP_FILENAME_EXTENSION;
        return saveFile(inputStream, originFullPath);
    }

    /**
     * Copies one byte per read call and closes both streams on success; any IOException is logged
     * and returned as false.
     */
    public static boolean saveFile(InputStream inputStream,String destinationPath){

        try{
            boolean isDone;
            FileOutputStream fos = new FileOutputStream(destinationPath);
            int nextOctetFromFile;
            while((nextOctetFromFile = inputStream.read()) != -1)
                fos.write(nextOctetFromFile);
            fos.close();
            inputStream.close();
            isDone =true;
            return isDone;
        }catch (IOException io){
            Log.w(Helper.class.getSimpleName(),"file " + destinationPath + " save failed!");
            return false;
        }
    }

    /**
     * Applies the same .tmp naming rule as saveAsTemp, so the database name matches the file that
     * was written.
     */
    public static void updateDataBaseWithTempFile(FileType fileType, String originFileName, long crc, DataCenter dataCenter) {
        originFileName = originFileName.endsWith(TEMP_FILENAME_EXTENSION)
                ? originFileName
                : originFileName + TEMP_FILENAME_EXTENSION;
        updateDataBase(fileType, originFileName, crc, dataCenter);
    }

    public static void updateDataBase(FileType fileType, String originFileName, long crc, DataCenter dataCenter) {
        // update database
        FitFileInfo fitFileInfo = new FitFileInfo();
        fitFileInfo.type = fileType.getValue();
        fitFileInfo.path = originFileName;
        fitFileInfo.isExists = 1;
        fitFileInfo.CRC = crc;
        fitFileInfo.lastModifiedTime = CommonDefine.getDateTimeStamp(new Date(), "yyyy-MM-dd HH:mm:ss");
        dataCenter.addFitFileInfo(fitFileInfo);
    }

    public interface Callback {
        void onFinish(boolean isSuccess);
    }
}

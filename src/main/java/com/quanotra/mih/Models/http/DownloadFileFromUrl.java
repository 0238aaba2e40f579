/*
 * Runs one download per task on a background thread and passes the saved path and CRC to an
 * optional callback. onPreExecute takes a partial wake lock, doInBackground picks a FileManager
 * routine and target path from the download type, and onPostExecute releases the lock and removes
 * the last four characters from any path containing ".tmp". It then reports the result.
 * doInBackground may rewrite saveFileName, so each instance serves one run.
 */
package com.quanotra.mih.Models.http;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;

import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.Models.Data.DownloadFileType;
import com.quanotra.mih.Models.Data.FileCRC;
import com.quanotra.mih.Models.Data.QueryResultsCallback;
import com.quanotra.miofit.FileType;

import java.io.File;

public class DownloadFileFromUrl extends AsyncTask<String, Integer, FileCRC> {
    private String saveFileName = "";
    public boolean mIsFileExist = false;
    private DownloadFileType fileType;
    private QueryResultsCallback mDownloadCallback;
    private Context mContext;
    /**
     * Set only by the constructor that takes a FileType; the other constructors leave it 0, which
     * then picks the DAT_FILE branch and the FIT_FILE target folder.
     */
    private short fitType;

    private PowerManager.WakeLock mWakeLock;


    public DownloadFileFromUrl(Context context, DownloadFileType type) {
        mContext = context;
        // No callback here, so the outcome is only logged.
        mDownloadCallback = null;
        this.fileType = type;
        this.saveFileName = "";
    }

    public DownloadFileFromUrl(final Context context, DownloadFileType type, String saveFileName)
    {
        mContext = context;
        mDownloadCallback = null;
        this.fileType = type;
        this.saveFileName = saveFileName;
    }

    public DownloadFileFromUrl(final Context context, DownloadFileType type, FileType fileType, String fileName, QueryResultsCallback callback){
        mContext = context;
        this.mDownloadCallback = callback;
        this.fitType = fileType.getValue();
        this.fileType = type;
        this.saveFileName = fileName;
    }


    /**
     * Downloading file in background thread
     * */
    @Override
    protected FileCRC doInBackground(String... f_url) {
        FileManager fileManager = FileManager.getInstance();
        FileCRC fileInfo = null;
        // With no URL, onPostExecute logs a failure and the callback receives null.
        if(f_url == null || f_url.length <= 0) {
            return null;
        }
        String sRootPath = CommonDefine.getDataFileRootPath();
        String saveDirTmp = "";
        String sUrl = f_url[0];
        switch(fileType)
        {
            case PROFILE_PHOTO_FILE:
                // Written as profile.png.tmp, so profile.png itself is untouched until
                // onPostExecute strips the suffix from the finished file.
                saveFileName = fileManager.getUserPicPath() + ".tmp";
                fileInfo = fileManager.createUserPic(sUrl, saveFileName);
                break;
            case FIT_FILE:
                try {
                    String correctPath = CommonDefine.getFitFileFullPathByType(fitType);
                    fileInfo = fileManager.downloadFile(sUrl, correctPath);
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case DAT_FILE:
                // Workout files go straight to the fit folder under the given name; other DAT
                // files are saved as name.tmp in the data root and renamed once complete.
                if (fitType == FileType.WORKOUT.getValue()) {
                    String correctPath = CommonDefine.getFitFileFullPathByType(fitType);
                    fileInfo = fileManager.downloadUserFile(sUrl, correctPath, saveFileName);
                } else {
                    saveFileName += ".tmp";
                    fileInfo = fileManager.downloadUserFile(sUrl, sRootPath, saveFileName);
                }
                break;
            case PHOTO_FILE:
                // The uppercase TMP never matches the case-sensitive ".tmp" test in onPostExecute,
                // so photos keep their name. Example: with no save name, a URL ending /x/a.jpg
                // gives <root>TMP/a.jpg.
                saveDirTmp = sRootPath + "TMP/";
                File f_tmp = new File(saveDirTmp);
                if(!f_tmp.exists()){  f_tmp.mkdir(); }
                if(saveFileName.equals("")){
                    int pos = sUrl.lastIndexOf("/");
                    saveFileName = sUrl.substring(pos + 1);
                }
                saveFileName = saveDirTmp + saveFileName;
                fileInfo = fileManager.createUserPic(sUrl, saveFileName);
            default:
                break;
        }

        return fileInfo;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        mWakeLock.acquire();
    }

    public boolean isFileExist(String fileFullName) {
        // isFile already requires the path to exist; the result is also kept in mIsFileExist.
        mIsFileExist = new File(fileFullName).isFile() && new File(fileFullName).exists();

        return mIsFileExist;
    }
    @Override
    protected void onPostExecute(FileCRC result) {
        // 檔案下載完成:
        mWakeLock.release();
        if (result != null) {
            Log.d("DownloadFileFromUrl", "Download completed: " + result.fullFileName);
        } else {
            Log.d("DownloadFileFromUrl", "Download failed");
        }

        //if file download complete, strip the .tmp suffix from the file name
        if (result != null && result.fullFileName.contains(".tmp")) {

            File oldName = new File(result.fullFileName);

            //remove ".tmp" from file name
            String mainFileName = result.fullFileName.substring(0, result.fullFileName.length() - 4);

            // Example: <root>profile.png.tmp loses four characters and becomes <root>profile.png.
            File newName = new File(mainFileName);

            // If the rename fails, the callback still receives the .tmp path.
            if (oldName.renameTo(newName))
            {
                //return newName path to upper class
                result.fullFileName = mainFileName;
                Log.i("Download----", "download rename to " + mainFileName);
            }

        }

        // Runs on the UI thread; the callback gets null for any failed download.
        if(mDownloadCallback != null){
            mDownloadCallback.onCompleted(result);
        }

    }
}

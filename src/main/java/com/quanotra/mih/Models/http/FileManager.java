/*
 * Fetches files and pictures over HTTP into local storage and returns their path with a CRC-16 of
 * the written bytes. One shared instance holds the application context. downloadUserFile returns
 * null without it, and downloadFile reads the ClientKey header from it, so setApplicationContext
 * must run first. downloadFile sends an authenticated GET and streams the body through saveFile,
 * which writes, checksums and optionally mirrors each chunk to a backup. downloadUserFile copies a
 * URL's content, and createUserPic decodes, scales and stores an image as PNG with CRC 0. Failures
 * return null; downloadFile may also throw IOException.
 */
package com.quanotra.mih.Models.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.quanotra.ble.mercury.file.Crc16;
import com.quanotra.mih.Models.CommonDefine;
import com.quanotra.mih.Models.Data.FileCRC;
import com.quanotra.mih.R;
import com.quanotra.mih.Utilities.MyParameters;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class FileManager {
    private static final String TAG = FileManager.class.getSimpleName();
    private static final String USER_PIC_NAME = "profile";
    private static final int USER_PIC_SIZE = 264;
    /**
     * While false, makeBackup, saveBackup and closeBackup do nothing and backupOutputStream stays
     * unset.
     */
    private static boolean isOpenBackup = false;

    /**
     * Created when the class loads; getInstance only rebuilds it if the field is null.
     */
    private static FileManager instance = new FileManager();
    public static FileManager getInstance() {
        if (instance == null) {
            instance = new FileManager();
        }
        return instance;
    }

    private Context context;
    public synchronized void setApplicationContext(Context applicationContext) {
        // Only the first call takes effect, and it keeps the application-level context rather than
        // the one passed in, so an Activity given here is not held.
        if (this.context == null) {
            this.context = applicationContext.getApplicationContext();
        }
    }

    private FileManager() {}




      FileCRC createUserPic(String url, String picPath) {
        FileCRC retFileInfo = null;

        if (url == null || url.isEmpty())
            return retFileInfo;

        InputStream in = null;
        Bitmap bmp = null; // 轉成Bitmap
        try {
            in = (InputStream) new URL(url).getContent();
            bmp = BitmapFactory.decodeStream(in);
            // Any side over 264 scales the image to exactly 264 by 264 without keeping its aspect
            // ratio, e.g. 528x300 becomes 264x264; smaller images keep their size.
            if (bmp.getWidth() > USER_PIC_SIZE || bmp.getHeight() > USER_PIC_SIZE) {
                Bitmap newImage = Bitmap.createScaledBitmap(bmp, USER_PIC_SIZE, USER_PIC_SIZE, false);
                bmp.recycle();
                bmp = newImage;
            }

            FileOutputStream out = null;
            boolean saved = false;
            try {
                out = new FileOutputStream(picPath);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                // Set only once compress returns; a failed close clears it so the picture is not
                // reported.
                saved = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    saved = false;
                }
            }

            // only report a result when the picture was written and closed successfully
            if (saved) {
                retFileInfo = new FileCRC();
                retFileInfo.fullFileName = picPath;
                retFileInfo.CRC = 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (bmp != null) {
                // bmp now points at the scaled copy when one was made; the original was recycled
                // at the swap.
                bmp.recycle();
            }

            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    // A failure closing the input also discards a picture that was saved.
                    retFileInfo = null;
                    ex.printStackTrace();
                }
            }
        }

        return retFileInfo;
    }

    String getUserPicPath() {
        String rootPath = CommonDefine.getDataFileRootPath();
        // DownloadFileFromUrl appends .tmp to this path while downloading.
        String picPath = rootPath + USER_PIC_NAME +".png";
        return picPath;
    }

    public FileCRC downloadFile(String fileURL, String saveDir) throws IOException {
        FileCRC retFileInfo = null;
        String saveFileFullName = "";
        URL url = new URL(fileURL);
        HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
        httpConn.setUseCaches(false);
        httpConn.setRequestMethod("GET");
        // ClientKey comes from app resources, so context must be set; the bearer token is the
        // user's stored token and TimeSecDiff sends the local-to-UTC offset in seconds.
        httpConn.setRequestProperty("ClientKey", context.getString(R.string.ClientKey));
        httpConn.setRequestProperty("connection", "close");
        httpConn.setRequestProperty("Authorization", "Bearer " + MyParameters.getInstance().getLocalDbMgr().getUserMioToken());
        httpConn.setRequestProperty("TimeSecDiff", String.valueOf( CommonDefine.getLocalToUtcTimeSecDiff() ) );
        httpConn.setRequestProperty("Accept-Charset", "UTF-8");
        // Connect and read each wait up to 120 seconds; a timeout is thrown as an exception to the
        // caller.
        httpConn.setConnectTimeout(120 * 1000);
        httpConn.setReadTimeout(120 * 1000);
        int responseCode = httpConn.getResponseCode();

        // always check HTTP response code first
        if (responseCode == HttpURLConnection.HTTP_OK) {
            retFileInfo = new FileCRC();
            String disposition = httpConn.getHeaderField("Content-Disposition");

            if (disposition != null) {
                // extracts file name from header field
                int index = disposition.indexOf("filename=");
                // Reading starts ten characters past the key, skipping "filename=" and an opening
                // quote, and the last character, taken as the closing quote, is dropped. Example:
                // for attachment; filename="a.fit" the key sits at 12, so the name runs from 22 to
                // before the final quote: a.fit. With the key missing or at position 0 the name
                // stays empty.
                if (index > 0) {
                    saveFileFullName = disposition.substring(index + 10, disposition.length() - 1);
                }
            } else {
                // extracts file name from URL
                saveFileFullName = fileURL.substring(fileURL.lastIndexOf("/") + 1, fileURL.length());
            }

            // Checked before any file is opened so a server-given name cannot point outside
            // saveDir.
            if (!isPlainFileName(saveFileFullName)) {
                httpConn.disconnect();
                throw new IOException("Invalid file name: " + saveFileFullName);
            }

            Log.i(TAG, "start to download file : " + saveFileFullName);
            // opens input stream from the HTTP connection
            InputStream inputStream = httpConn.getInputStream();

            // opens an output stream to save into file
            // the folder may not be there yet: a new install, or one the logout emptied
            new File(saveDir).mkdirs();
            // saveDir is joined with no separator, so it must end with one.
            retFileInfo.fullFileName = saveDir + saveFileFullName;
            FileOutputStream outputStream = new FileOutputStream(retFileInfo.fullFileName);
            // When enabled, the backup uses the same name in a Downloads folder named after the
            // profile's first name.
            makeBackup(saveFileFullName);
            Crc16 fileCRC16 = new Crc16();
            saveFile(inputStream, outputStream, fileCRC16);
            // The CRC covers exactly the bytes written to the file.
            retFileInfo.CRC = fileCRC16.finish();
        } else {
            // A non-200 reply returns null without throwing.
            System.out.println("No file to download. Server replied HTTP code: " + responseCode);
        }
        httpConn.disconnect();
        return retFileInfo;
    }

    private static boolean isPlainFileName(String name) {
        // Example: "run.fit" passes, while "..", "a/b" and a name holding a backslash or NUL fail.
        return !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
    }

    /**
     * Opened by makeBackup for the current downloadFile call and closed by closeBackup at the end
     * of saveFile.
     */
    private FileOutputStream backupOutputStream;

    private void makeBackup(String saveFileFullName) throws IOException {

        if (isOpenBackup) {
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    MyParameters.getInstance().getProfileSettingMgr().getSettingData().firstname);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File backupfile = new File(dir, saveFileFullName);
            backupOutputStream = new FileOutputStream(backupfile);
        }
    }

    private void saveBackup(byte[] buffer, int bytesRead) throws IOException {

        if (isOpenBackup) {
            backupOutputStream.write(buffer, 0, bytesRead);
        }
    }

    private void closeBackup() throws IOException {
        if (isOpenBackup) {
            backupOutputStream.close();
        }
    }

    private void saveFile(InputStream inputStream, FileOutputStream outputStream, Crc16 fileCRC16) throws IOException {
        int bytesRead;
        // copyOf hands the CRC only this read's bytes, so leftover bytes from a longer earlier
        // read in the 256 KiB buffer are not counted.
        byte[] buffer = new byte[1024 * 256];
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, bytesRead);
            fileCRC16.addBytes(Arrays.copyOf(buffer, bytesRead));
            saveBackup(buffer, bytesRead);
        }
        // Output, backup and input are closed in that order once the whole body has been read.
        outputStream.close();
        closeBackup();
        inputStream.close();
    }

     FileCRC downloadUserFile(String strUrl, String fileDir, String fileName) {
        if (strUrl == null || strUrl.isEmpty())
            return null;

        // Without setApplicationContext having run, no download is attempted.
        if (context == null) {
            return null;
        }

        // Built first so the path is known; every failure below replaces it with null, so a
        // non-null result means the file was written and closed.
        FileCRC retFileInfo = new FileCRC();
        retFileInfo.fullFileName = fileDir + fileName;
        retFileInfo.CRC = 0;

        InputStream in = null;
        try {
            URL url = new URL(strUrl);
            in = (InputStream) url.getContent();

            FileOutputStream out = null;
            Crc16 fileCRC16 = new Crc16();
            try {
                out = new FileOutputStream(retFileInfo.fullFileName);
                // A 1 KiB buffer, far smaller than saveFile's 256 KiB.
                byte buffer[] = new byte[1024];
                int dataSize;
                // Stops at a read of 0 as well as -1. Like saveFile, it adds only the bytes read
                // to the CRC on every read.
                while ((dataSize = in.read(buffer)) > 0) {
                    out.write(buffer, 0, dataSize);
                    fileCRC16.addBytes(Arrays.copyOf(buffer, dataSize));
                }

                retFileInfo.CRC = fileCRC16.finish();
                out.flush();
            } catch (Exception e) {
                retFileInfo = null;
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    retFileInfo = null;
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            retFileInfo = null;
            ex.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                retFileInfo = null;
                ex.printStackTrace();
            }
        }

        return retFileInfo;
    }

}

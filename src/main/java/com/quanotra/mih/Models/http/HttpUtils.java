/*
 * Sends HTTP POST and GET requests through HttpURLConnection and keeps the outcome in instance
 * fields rather than returning it. A caller sets the client key, calls executePost or executeGet,
 * then reads getResponseCode and getResult, because each call overwrites both fields. executePost
 * picks its body by PostType: a multipart body, built from files that exist on disk plus leftover
 * text fields, or a form-encoded body built by makeupPostEncodedText. executeGet builds its query
 * string with that same encoder. UploadFile reads each file's bytes only when the multipart body
 * is written.
 */
package com.quanotra.mih.Models.http;

import android.util.Log;

import com.quanotra.mih.Models.CommonDefine;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public class HttpUtils {
    /**
     * Holds the body of the last response, with every line ended by CRLF. It is set to "" on 404,
     * on 401 for POST, and on any IOException.
     */
    private String mResult = "";
    /**
     * Holds the status of the last request. It is set to 0 when an IOException ends the call, so 0
     * marks a request that never got a status.
     */
    private int mResponseCode = 0;
    /**
     * Sent as the ClientKey header on every request; it is an empty string until setClientKey is
     * called.
     */
    private String mClientKey = "";
    private PostType mPostType = PostType.DATA;

    public String getResult() { return mResult; }
    public int getResponseCode() { return mResponseCode; }
    public HttpUtils() {
    }
    public void setClientKey(String ClientKey) { mClientKey = ClientKey; }
    /**
     * Sets the common headers, writes the body for the chosen type, then reads the status and the
     * response text into the fields. For FILE, param must be non-null, because countFileListParams
     * reads it without a null check. Exceptions thrown by close or disconnect in the finally block
     * leave the method as IOException.
     */
    public void executePost(String server_url, Map<Object, Object> param, String AuthToken, PostType type) throws IOException{
        URL url = null;
        HttpURLConnection conn = null;
        DataOutputStream dos = null;
        BufferedReader reader = null;
        try {
            url = new URL(server_url); //連接伺服器
            conn = (HttpURLConnection) url.openConnection(); //開啟網路連接
            conn.setDoInput(true); //允許輸入流
            conn.setDoOutput(true); //允許輸出流
            conn.setUseCaches(false); //不允許使用快取

            conn.setRequestMethod("POST"); //使用POST
            conn.setRequestProperty("Connection", "keep-alive"); //維持連接
            conn.setRequestProperty("ClientKey", mClientKey);

            // Only a token exactly equal to "" skips these headers; a null token differs from ""
            // and so still goes on.
            if (!Objects.equals(AuthToken, ""))  {
                conn.setRequestProperty("Authorization", AuthToken);
                conn.setRequestProperty("TimeSecDiff", String.valueOf(CommonDefine.getLocalToUtcTimeSecDiff()));
            }
            String requestStr = "";
            // The FILE branch sets no connect or read timeout, unlike the other two branches.
            if ( type == PostType.FILE )
            {
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                conn.setRequestProperty("Accept", "application/octet-stream");
                conn.connect(); //開啟連線
                dos = new DataOutputStream(conn.getOutputStream());
                // The array size counts the list entries of every "[]" key plus one slot per other
                // key, or is the number of map entries when that is 0. It is filled only with files
                // that exist, so fileCount may stay below its length.
                int arrayCount = countFileListParams(param);
                UploadFile[] files = null;
                // The fallback size covers maps where every "[]" value holds no comma: for
                // example, {"img[]": "/data/x/"} counts 0, so the array gets param.size() slots.
                if (arrayCount > 0) {
                    files = new UploadFile[arrayCount];
                } else {
                    files = new UploadFile[param.size()]; //所有要上傳的檔案
                }
                int fileCount = 0;
                //將傳入之key-value對解析出來
                Map<Object, Object> newParam = new HashMap<Object, Object>();
                Iterator<Object> iteratorKey = param.keySet().iterator();
                Iterator<Object> iteratorValue = param.values().iterator();

                // Keys are paired with values by walking the keySet and values views in step, so
                // the map must give both views the same order.
                while (iteratorKey.hasNext() && iteratorValue.hasNext()) {
                    Object keyObj = iteratorKey.next();
                    Object valObj = iteratorValue.next();

                    if (keyObj == null || valObj == null) {
                        continue;
                    }
                    String str = valObj.toString();
                    String keyFormName = keyObj.toString();
                    // The value is a prefix followed by comma-separated names, and each name is
                    // joined to the prefix with no separator added. For example,
                    // "/data/x/,a.jpg,b.jpg" gives "/data/x/a.jpg" and "/data/x/b.jpg". Names
                    // whose file does not exist are dropped without notice.
                    if (keyFormName.contains("[]")) {//是否為檔案key
                        String[] fileNameList = str.split(",");
                        for (int j=1; j<fileNameList.length; j++) {
                            File file = new File(fileNameList[0] + fileNameList[j]);
                            if ( file.exists() ) {
                                files[fileCount] = new UploadFile(fileNameList[0] + fileNameList[j], keyFormName);
                                fileCount++;
                            }
                        }
                    }
                    else {
                        // A value naming an existing file becomes a file part. Otherwise it is
                        // sent as text unless it starts with "/": "abc" is sent, but a missing
                        // "/data/x/gone.png" is dropped.
                        File file = new File(str); //由路徑字串，建構出File物件
                        if ( file.exists() ) { //看檔案是否存在
                            files[fileCount] = new UploadFile(str, keyFormName);
                            fileCount++;
                        }
                        else {
                            if ( str.indexOf("/") != 0 ) { //不是路徑的話，不跳過
                                newParam.put(keyObj, valObj);
                            }
                        }
                    }
                }

                // All file parts go out before any text field.
                writeFileContent(files, dos, fileCount);
                // Each text field follows the file parts as its own form-data part, and the
                // closing boundary ends the body.
                for (Map.Entry<Object, Object> entry : newParam.entrySet()) {
                    dos.writeBytes(TWO_HYPHENS + BOUNDARY + LINE_END);
                    dos.writeBytes("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END + LINE_END);
                    // Values are written as UTF-8 bytes, while the header lines go through
                    // writeBytes, which writes only the low byte of each char.
                    dos.write(entry.getValue().toString().getBytes("UTF-8")); //寫入資料流
                    dos.writeBytes(LINE_END);
                }
                dos.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + LINE_END);
                dos.flush(); //將資料流推送
            }
            else if( type == PostType.DATA ) {
                conn.setConnectTimeout(8000);
                conn.setReadTimeout(8000);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("Accept", "*/*");
                conn.connect(); //開啟連線
                dos = new DataOutputStream(conn.getOutputStream());
                Map<Object, Object> newParam = new HashMap<Object, Object>();
                if (param != null) {
                    Iterator<Object> iteratorKey = param.keySet().iterator();
                    Iterator<Object> iteratorValue = param.values().iterator();

                    while (iteratorKey.hasNext() && iteratorValue.hasNext()) {
                        Object keyObj = iteratorKey.next();
                        Object valObj = iteratorValue.next();

                        if (keyObj == null || valObj == null) {
                            continue;
                        }
                        // Every non-null pair is sent, form-encoded.
                        newParam.put(keyObj, valObj);
                    }
                }
                // newParam is a HashMap, so the pairs follow its hash order, not the caller's
                // order.
                requestStr = makeupPostEncodedText(newParam);
                Log.i("syncData", "device sync log to server--" + requestStr);
                // A failed write is only printed; the flush and the status read still run, and any
                // further IOException reaches the outer catch.
                try {
                    dos.writeBytes(requestStr);
                    Log.d("miH", requestStr);
                }
                catch(IOException e) {
                    e.printStackTrace();
                }
                dos.flush(); //將資料流推送
            }
            else {
                conn.setConnectTimeout(8000);
                conn.setReadTimeout(8000);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("Accept", "*/*");
                conn.connect(); //開啟連線
                dos = new DataOutputStream(conn.getOutputStream());
                Map<Object, Object> newParam = new HashMap<Object, Object>();
                if (param != null) {
                    //將傳入之key-value對解析出來
                    Iterator<Object> iteratorKey = param.keySet().iterator();
                    Iterator<Object> iteratorValue = param.values().iterator();

                    while (iteratorKey.hasNext() && iteratorValue.hasNext()) {
                        Object keyObj = iteratorKey.next();
                        Object valObj = iteratorValue.next();

                        if (keyObj == null || valObj == null) {
                            continue;
                        }
                        newParam.put(keyObj, valObj);
                    }
                }
                requestStr = makeupPostEncodedText(newParam);
                try {
                    dos.writeBytes(requestStr);
                    Log.d("miH", requestStr);
                }
                catch(IOException e) {
                    e.printStackTrace();
                }
                dos.flush(); //將資料流推送
            }

            //取得Server端傳回應訊息
            mResponseCode = conn.getResponseCode();
            // Only 200 reads the normal stream. Any other code, other 2xx ones included, reads
            // getErrorStream, which is null when there is no error body; the empty stream then
            // yields an empty result.
            if (mResponseCode == 200) {
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream())); // 連接狀態成功的話，取回傳回應訊息(ok)
            }
            else {
                InputStream errorStream = conn.getErrorStream();
                reader = new BufferedReader(new InputStreamReader(errorStream != null ? errorStream : new ByteArrayInputStream(new byte[0]))); // 連接狀態失敗的話，取回傳回應訊息(error)
                Log.d("miH", "mResponseCode--" + mResponseCode);
            }

            // A return here still runs the finally block, and mResponseCode keeps 404 or 401, so
            // callers can tell these from a failed connection, which gives 0.
            if (mResponseCode == 404 || mResponseCode == 401) {
                Log.d("miH","404 error--" + server_url);
                mResult = "";
                return;
            }

            //將Server傳回的訊息轉換為字串
            String oneLine;
            StringBuilder response = new StringBuilder(); //用於儲存Server傳回的訊息
            // readLine drops each line's own terminator, so the result ends every line with CRLF,
            // the last one included.
            while (( oneLine = reader.readLine()) != null) {
                response.append(oneLine).append(LINE_END);
            }

            mResult = response.toString(); //回傳此訊息
        }
        catch (IOException e) { //例如ConnectException
            mResult = "";
            mResponseCode = 0;
            e.printStackTrace();
        }
        finally{ //關閉未使用的resource
            if (dos != null) {
                dos.close();
            }
            if (reader != null) {
                reader.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Computes the slot count for executePost's file array. It skips null keys and values exactly
     * as that loop does, so the count can never fall below the number of files found. A "[]" value
     * with no comma splits into one element and adds 0.
     */
    public int countFileListParams(Map<Object, Object> param ) {
        int arrSize = 0;

        Iterator<Object> iteratorKey = param.keySet().iterator();
        Iterator<Object> iteratorValue = param.values().iterator();
        while (iteratorKey.hasNext() && iteratorValue.hasNext()) {
            Object keyObj = iteratorKey.next();
            Object valObj = iteratorValue.next();
            if (keyObj == null || valObj == null) {
                continue;
            }
            String str = valObj.toString();
            String keyFormName = keyObj.toString();
            if (keyFormName.contains("[]")) {//是否為檔案key
                String[] fileNameList = str.split(",");
                // Every key containing "[]" adds its file names: "dir/,x,y" adds 2.
                arrSize += fileNameList.length-1;
            } else {
                // Every other key takes one slot, even one that will end up as a text field.
                arrSize++;
            }
        }
        return arrSize;
    }

    /**
     * Builds a query from the non-null pairs, issues a GET with 8-second timeouts and the same
     * ClientKey and token headers as executePost, and stores the status and body the same way.
     */
    public void executeGet(String url, Map<Object, Object> requestPara, String authToken) throws IOException{

        HttpURLConnection conn = null;
        BufferedReader reader = null;
        try {
            //將傳入之key-value對解析出來
            Map<Object, Object> newParam = new HashMap<Object, Object>();
            if ( requestPara != null )
            {
                Iterator<Object> iteratorKey = requestPara.keySet().iterator();
                Iterator<Object> iteratorValue = requestPara.values().iterator();

                while (iteratorKey.hasNext() && iteratorValue.hasNext()) {
                    Object keyObj = iteratorKey.next();
                    Object valObj = iteratorValue.next();

                    if (keyObj == null || valObj == null) {
                        continue;
                    }
                    newParam.put(keyObj, valObj);
                }
            }

            String requestStr = makeupPostEncodedText(newParam);
            // An empty map adds no "?", so the URL is used as given.
            if (!requestStr.isEmpty())
                url += "?" + requestStr;

            URL serverUrl = new URL(url);
            conn = (HttpURLConnection) serverUrl.openConnection();
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            conn.setUseCaches(false);
            conn.setRequestMethod("GET");

            conn.setRequestProperty("ClientKey", mClientKey);
            if (!Objects.equals(authToken, "")) {
                conn.setRequestProperty("Authorization", authToken);
                conn.setRequestProperty("TimeSecDiff", String.valueOf(CommonDefine.getLocalToUtcTimeSecDiff()));
            }
            conn.setRequestProperty("Accept-Charset", "UTF-8");

            conn.setDoInput(true);
            mResponseCode = conn.getResponseCode();
            if (mResponseCode == 200) {
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream())); // 連接狀態成功的話，取回傳回應訊息(ok)
            } else {
                InputStream errorStream = conn.getErrorStream();
                reader = new BufferedReader(new InputStreamReader(errorStream != null ? errorStream : new ByteArrayInputStream(new byte[0]))); // 連接狀態失敗的話，取回傳回應訊息(error)
            }

            // Only 404 stops here; a 401 body is read into mResult, unlike in executePost.
            if (mResponseCode == 404) {
                mResult = "";
                Log.d("miH","404 error--" + url);
                return;
            }

            //取回傳回應訊息
            String oneLine;
            StringBuilder response = new StringBuilder(); //用於儲存Server傳回的訊息
            while ((oneLine = reader.readLine()) != null) { //將Server傳回的訊息轉換為字串
                response.append(oneLine).append(LINE_END);
            }
            mResult = response.toString(); //回傳此訊息
        }
        catch (IOException e) { //例如ConnectException
            mResult = "";
            mResponseCode = 0;
            Log.i("HttpUtils", "get time out: " + url);
            e.printStackTrace();
        }
        finally {
            if (reader != null) {
                reader.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Writes one part for each of the first fileCount entries: a boundary line, a
     * Content-Disposition line naming the form field and file name, a blank line, the raw bytes
     * and CRLF. getData reads the file anew on each call. IOExceptions are rethrown as
     * RuntimeException, so they pass through executePost's IOException catch to the caller.
     */
    private void writeFileContent(UploadFile[] files, DataOutputStream dos, int fileCount) {
        for (int i = 0; i < fileCount; i++) {
            StringBuilder sb = new StringBuilder();
            sb.append(TWO_HYPHENS + BOUNDARY + LINE_END);
            sb.append("Content-Disposition: form-data; name=\"").append(files[i].getFormName())
                    .append("\"; filename=\"").append(files[i].getFileName()).append("\"").append(LINE_END);
            sb.append(LINE_END);
            try {
                dos.writeBytes(sb.toString());
                dos.write(files[i].getData(), 0, files[i].getData().length);
                dos.writeBytes(LINE_END);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static final String TWO_HYPHENS = "--";
    /**
     * Each part opens with "--" plus this value, and the body ends with "--", this value and "--"
     * again; it must match the boundary named in the Content-Type header.
     */
    private static final String BOUNDARY = "----WebKitFormBoundary7MA4YWxkTrZu0gW----";
    private static final String LINE_END = "\r\n";

    /**
     * FILE selects the multipart body and DATA the form-encoded one; JSON takes executePost's
     * final branch.
     */
    public enum PostType {
        DATA,
        FILE,
        JSON
    }

    /**
     * Joins URL-encoded key=value pairs with "&", adding the separator whenever the builder is
     * already non-empty. For example, {"a b": "c&d"} gives "a+b=c%26d", since URLEncoder turns a
     * space into "+". Keys and values must be non-null, which the callers ensure by filtering them
     * first.
     */
    private String makeupPostEncodedText(Map<Object, Object> params) {
        final String PARAM_LINK = "&";
        StringBuilder sb = new StringBuilder();
        Iterator<Object> iteratorKey = params.keySet().iterator();
        Iterator<Object> iteratorValue = params.values().iterator();

        try {
            while (iteratorKey.hasNext() && iteratorValue.hasNext()) {
                Object keyObj = iteratorKey.next();
                Object valObj = iteratorValue.next();

                if ( !sb.toString().equals("")) {
                    sb.append(PARAM_LINK);
                }

                String key = URLEncoder.encode(keyObj.toString(), "utf-8");
                String val = URLEncoder.encode(valObj.toString(), "utf-8");
                sb.append(key).append("=").append(val);
            }
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Pairs a file path with the form field it is sent under; the file's bytes are read only when
     * getData is called.
     */
    public static class UploadFile {
        private String fullPath;
        private String key;
        private String filename;
        public UploadFile(String fullPath, String key) {
            this.fullPath = fullPath;
            this.key = key;
            this.filename = getFileNameByFullPath(this.fullPath); //由路徑透取檔名
        }

        public String getFormName() {
            return key;
        }

        /**
         * Turns backslashes into slashes and keeps the last segment: "C:\dir\b.txt" gives "b.txt".
         * A path with no separator, such as "b.txt", gives an empty name.
         */
        private String getFileNameByFullPath(String fullName) {
            String name = "";
            String[] temp = fullName.replaceAll("\\\\", "/").split("/");
            if (temp.length > 1) {
                name = temp[temp.length - 1];
            }
            return name;
        }

        public String getFileName() {
            return filename;
        }

        /**
         * Reads the whole file into memory in 4096-byte chunks. On a read error it returns an
         * empty array, so the part is still sent, just with no content.
         */
        public byte[] getData() {
            try (FileInputStream fis = new FileInputStream(fullPath)) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int readLength = -1;
                while ((readLength=fis.read(buffer)) != -1) { //從檔案中讀出來資料
                    bos.write(buffer, 0, readLength);
                }
                return bos.toByteArray(); //轉成byte
            }
            catch (FileNotFoundException e) {
                e.printStackTrace();
                return new byte[0]; //沒解析到則回傳空值
            }
            catch (IOException e) {
                e.printStackTrace();
                return new byte[0]; //沒解析到則回傳空值
            }
        }
    }

}

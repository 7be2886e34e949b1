/*
 * Performs blocking HTTP calls over HttpURLConnection and saves downloads to local files. request
 * and requestWithRetry choose a path from the request's method string. The POST path runs doPost
 * up to retryTimes times and stops at the first non-empty body. readResponse turns a 200 reply
 * into a UTF-8 string and gives an empty string for any other status or for an I/O failure.
 * downloadFile streams a GET response into a file and reports the outcome both through its boolean
 * result and through an optional callback.
 */
package com.belvilio.sdk.util;

import android.text.TextUtils;

import com.belvilio.sdk.Unlock;
import com.belvilio.sdk.data.ErrorCodes;
import com.belvilio.sdk.data.request.Request;
import com.belvilio.sdk.ui2.Logger;
import com.belvilio.sdk.ui2.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {


    /**
     * Makes a single attempt, so a failed POST gives an empty string rather than an exception.
     */
    public static String request(Request request) {
        return requestWithRetry(request, 1);
    }

    /**
     * Method names are compared case-sensitively, so "post" or any other value matches neither
     * branch and the result stays an empty string.
     */
    public static String requestWithRetry(Request request, int retryTimes) {
        String response = "";
        String method = request.getMethod();
        if ("POST".equals(method)) {
            response = postWithRetry(request, retryTimes);
        } else if ("GET".equals(method)) {
            response = doGet(request, retryTimes);
        }

        return response;
    }

    /**
     * Only the streams are closed here; the caller owns the connection and disconnects it
     * afterwards.
     */
    private static String readResponse(HttpURLConnection connection) {
        InputStream in = null;
        ByteArrayOutputStream outputStream = null;
        String response = "";

        try {
            // getResponseCode blocks until the status line arrives, so the read timeout set by the
            // caller applies here.
            int responseCode = connection.getResponseCode();
            Logger.debug("HttpURLConnection responseCode : " + responseCode);

            // Any other status, such as 201 or 500, leaves the response empty, and postWithRetry
            // counts that as a failed attempt.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                in = connection.getInputStream();
                outputStream = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    outputStream.write(buf, 0, len);
                }
                response = new String(outputStream.toByteArray(), "utf-8");

                Logger.debug("response : [" + response + "]");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(in);
            StreamUtils.closeQuietly(outputStream);
        }
        return response;
    }


    /**
     * Every false return first calls callback.onError when a callback is given, and every true
     * return first calls onSuccess with the file and a size.
     */
    public static boolean downloadFile(String url, File saveFile, Unlock.SdkDownloadFileCallback callback) {

        if (TextUtils.isEmpty(url) || saveFile == null) {
            if (callback != null) {
                callback.onError(ErrorCodes.TRANSFER_PARAM_ERROR);
            }
            return false;
        }

        HttpURLConnection connection = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL reqURL = new URL(url);
            //打开连接
            connection = (HttpURLConnection) reqURL.openConnection();
            //设置请求方式为"GET"
            connection.setRequestMethod("GET");
            //超时响应时间为30秒
            connection.setRequestProperty("Connection", "Keep-Alive");
            // Values are in milliseconds: 30 s to connect and 60 s between reads.
            connection.setConnectTimeout(1000 * 30);
            connection.setReadTimeout(1000 * 60);

            connection.setAllowUserInteraction(true);


            // A non-200 status skips this whole block and ends at the generic error after the
            // finally block.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // getContentLength gives -1 when the header is absent, and widening to long keeps
                // that -1.
                long fileSize = connection.getContentLength();
                Logger.info("fileSize = " + Long.toString(fileSize));
                if (!saveFile.exists()) {

                    if (!saveFile.getParentFile().exists()) {
                        saveFile.getParentFile().mkdirs();
                    }
                    saveFile.createNewFile();
                } else {
                    // Cache check: an existing file whose length equals the advertised size is
                    // accepted without reading the body. For example, 5000 bytes on disk against a
                    // Content-Length of 5000 returns true at once. Without a Content-Length the
                    // size is -1, which no file length matches, so the file is fetched again.
                    if (saveFile.length() == fileSize) {
                        if (callback != null) {
                            callback.onSuccess(saveFile, fileSize);
                        }
                        return true;
                    }
                }
                is = connection.getInputStream();
                // Opening without append truncates an existing file, so a copy of the wrong size
                // is rewritten from its first byte.
                fos = new FileOutputStream(saveFile);
                byte[] buf = new byte[1024];
                int readLen;
                //判断文件是否下载完成
                while ((readLen = is.read(buf)) != -1) {
                    fos.write(buf, 0, readLen);
                }
                fos.flush();
                // Closing before the length check makes all written bytes visible on disk; the
                // finally block closes the streams again quietly.
                fos.close();
                is.close();
                if (saveFile.exists()) {
                    //没有Content-Length（分块传输）时长度为-1，读到流末尾即下载完成
                    if (fileSize == -1 || saveFile.length() == fileSize) {
                        if (callback != null) {
                            callback.onSuccess(saveFile, saveFile.length());
                        }
                        return true;
                    } else {
                        // A file of the wrong length is removed, so no partial copy stays behind.
                        saveFile.delete();
                        if (callback != null) {
                            callback.onError(new ErrorCodes.SdkError(ErrorCodes.CODE_DOWNLOAD_FAILED,
                                    "\u4e0b\u8f7d\u6587\u4ef6\u5b58\u5728\uff0c\u4f46\u5927\u5c0f\u4e0d\u4e00\u81f4"));
                        }
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(new ErrorCodes.SdkError(ErrorCodes.CODE_DOWNLOAD_FAILED,
                        "\u6570\u636e\u6d41\u5904\u7406\u65f6\u53d1\u751f\u5f02\u5e38"));
            }
            e.printStackTrace();
            return false;
        } finally {
            StreamUtils.closeQuietly(is);
            StreamUtils.closeQuietly(fos);
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Reached when the status is not 200 or when the file is missing after writing.
        if (callback != null) {
            callback.onError(new ErrorCodes.SdkError(ErrorCodes.CODE_DOWNLOAD_FAILED, "\u672a\u77e5\u5f02\u5e38"));
        }
        return false;

    }

    private static String doGet(Request request, int retryTimes) {
        return null;
    }

    /**
     * The params string is only logged; the request body is bodyStr alone, sent as form-encoded
     * bytes in the platform default charset. A null body throws inside the try, and the method
     * returns an empty string.
     */
    private static String doPost(Request request) {
        String requestUrl = request.getUrl();
        String bodyStr = request.getBody();
        String paramsStr = request.getParams();
        Logger.debug("requestUrl : " + requestUrl);
        Logger.debug("requestParams : " + paramsStr);

        HttpURLConnection connection = null;
        OutputStream out = null;
        DataOutputStream dos = null;
        String response = "";
        try {
            URL realUrl = new URL(requestUrl);
            connection = (HttpURLConnection) realUrl.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setConnectTimeout(1000 * 30);
            connection.setReadTimeout(1000 * 30);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // getOutputStream opens the connection; readResponse afterwards fetches the status and
            // the body, and the finally block disconnects.
            out = connection.getOutputStream();
            dos = new DataOutputStream(out);
            dos.write(bodyStr.getBytes());
            dos.flush();

            response = readResponse(connection);
            Logger.info("requestUrl = " + requestUrl + "\nresponse = " + response);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(out);
            StreamUtils.closeQuietly(dos);
            if (connection != null) {
                connection.disconnect();
            }

        }
        return response;
    }

    /**
     * Attempts run back to back with no delay. A retryTimes of 0 or less makes no attempt and
     * returns an empty string. With 3, a success on the second try returns at once and the third
     * attempt never runs.
     */
    private static String postWithRetry(Request request, int retryTimes) {
        String response = "";
        for (int i = 0; i < retryTimes; i++) {
            response = doPost(request);
            if (!TextUtils.isEmpty(response)) {
                break;
            }
        }
        return response;
    }
}

/*
 * Sends a local file with an HTTP PUT on a background thread and reports success on the UI thread
 * through an optional listener.
 */
package com.tortenix.common.utils;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * 上传文件：execute(服务器ip, 远程目录, 本地路径, 远程文件名)，
 * PUT到 http://ip/ftproot/远程目录/远程文件名，返回200为成功
 */
public class UploadTask extends AsyncTask<String, Void, Boolean> {

    private final OnFinishedListener listener;

    public UploadTask(OnFinishedListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // params must hold four strings in the order given above. The remote folder needs a
            // leading slash: "/img" with "a.jpg" gives the path /ftproot/img/a.jpg on that host.
            HttpURLConnection conn = (HttpURLConnection) new URL("http://" + params[0] + "/ftproot" + params[1] + "/" + params[3]).openConnection();
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                Files.copy(Paths.get(params[2]), out);
            }
            // Only 200 counts as success; any other code or an IOException yields false.
            return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (listener != null) {
            listener.onFinish(result);
        }
    }

    public interface OnFinishedListener {
        void onFinish(boolean result);
    }
}

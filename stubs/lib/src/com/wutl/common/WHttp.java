// Stand-in for the wutl common library's WHttp: HttpURLConnection on a worker thread, callbacks on the main thread.
package com.wutl.common;

import android.os.Handler;
import android.os.Looper;

import com.wutl.common.http.HttpCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class WHttp {

    // Form-urlencoded UTF-8 POST; onSuccess(body) on HTTP 200, else onFailure(code or -1, message); then onFinish.
    public void post(final String url, final Map<String, String> params, final HttpCallBack cb) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder sb = new StringBuilder();
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        if (sb.length() > 0) sb.append('&');
                        sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                    }
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    c.setRequestMethod("POST");
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    try (OutputStream out = c.getOutputStream()) {
                        out.write(sb.toString().getBytes("UTF-8"));
                    }
                    if (c.getResponseCode() != 200) {
                        fail(cb, c.getResponseCode(), c.getResponseMessage());
                        return;
                    }
                    final String body;
                    try (InputStream in = c.getInputStream()) {
                        body = new String(in.readAllBytes(), "UTF-8");
                    }
                    main(new Runnable() {
                        @Override
                        public void run() {
                            cb.onSuccess(body);
                            cb.onFinish();
                        }
                    });
                } catch (Exception e) {
                    fail(cb, -1, String.valueOf(e));
                }
            }
        }).start();
    }

    // GET url into savePath (parent dirs made), onLoading(total, done) per chunk, then onSuccess(savePath).
    public void download(final String savePath, final String url, final HttpCallBack cb) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    if (c.getResponseCode() != 200) {
                        fail(cb, c.getResponseCode(), c.getResponseMessage());
                        return;
                    }
                    final long total = c.getContentLengthLong();
                    long done = 0;
                    File f = new File(savePath);
                    f.getParentFile().mkdirs();
                    try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(f)) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                            final long d = done += n;
                            main(new Runnable() {
                                @Override
                                public void run() {
                                    cb.onLoading(total, d);
                                }
                            });
                        }
                    }
                    main(new Runnable() {
                        @Override
                        public void run() {
                            cb.onSuccess(savePath);
                            cb.onFinish();
                        }
                    });
                } catch (Exception e) {
                    fail(cb, -1, String.valueOf(e));
                }
            }
        }).start();
    }

    private static void fail(final HttpCallBack cb, final int code, final String msg) {
        main(new Runnable() {
            @Override
            public void run() {
                cb.onFailure(code, msg);
                cb.onFinish();
            }
        });
    }

    private static void main(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}

// Stand-in for the wutl common library's WBitmap: shows a local file or an http(s) image in an ImageView.
package com.wutl.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class WBitmap {
    // Latest path asked for each view (main thread only), so a slow earlier load cannot overwrite a recycled view.
    private static final Map<ImageView, String> wanted = new WeakHashMap<>();

    public void displayLoadAndErrorBitmap(final ImageView view, final String path, int loadingRes, final int errorRes) {
        if (loadingRes != 0) view.setImageResource(loadingRes);
        wanted.put(view, path);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap b = null;
                try {
                    if (path.matches("(?i)https?://.*")) {
                        try (InputStream in = new URL(path).openStream()) {
                            b = BitmapFactory.decodeStream(in);
                        }
                    } else if (new File(path).isFile()) {
                        b = BitmapFactory.decodeFile(path);
                    }
                } catch (Exception ignored) {
                }
                final Bitmap bm = b;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (wanted.get(view) != path) return;
                        wanted.remove(view);
                        if (bm != null) view.setImageBitmap(bm);
                        else if (errorRes != 0) view.setImageResource(errorRes);
                    }
                });
            }
        }).start();
    }
}

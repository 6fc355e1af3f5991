/*
 * Shows one image full screen in a zoomable PhotoView. The image source comes from the launching
 * Intent, and WBitmap loads it with a placeholder shown while loading and on error.
 */
package com.tortenix.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tortenix.common.R;
import com.tortenix.easemob.widget.photoview.PhotoView;
import com.wutl.common.WBitmap;

/**
 * 大图：extra "uri"(本地文件Uri)、"localPath"、"urlPath" 或 "urlpath"
 */
public class ShowBigImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PhotoView image = new PhotoView(this);
        setContentView(image);
        Intent intent = getIntent();
        Uri uri = intent.getParcelableExtra("uri");
        String path = uri == null ? null : uri.getPath();
        // Keys are tried in this order, and only while no path has been found. So a Uri wins over
        // localPath, and localPath wins over both URL spellings.
        for (String key : new String[]{"localPath", "urlPath", "urlpath"}) {
            if (path == null) {
                path = intent.getStringExtra(key);
            }
        }
        new WBitmap().displayLoadAndErrorBitmap(image, path, R.mipmap.default_image, R.mipmap.default_image);
    }
}

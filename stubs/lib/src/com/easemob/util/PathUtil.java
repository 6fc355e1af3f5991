// Stand-in for the chat SDK's PathUtil (com.easemob): the folder chat images are kept in.
package com.easemob.util;

import android.os.Environment;

import java.io.File;

public class PathUtil {
    private static final PathUtil instance = new PathUtil();

    public static PathUtil getInstance() {
        return instance;
    }

    public File getImagePath() {
        File f = new File(Environment.getExternalStorageDirectory(), "easemob/image");
        f.mkdirs();
        return f;
    }
}

// Stand-in for the wutl common library's FileUtils: folders under the external storage root.
package com.wutl.common.utils;

import android.os.Environment;

import java.io.File;

public class FileUtils {

    public static File getSaveFolder(String folder) {
        File f = new File(Environment.getExternalStorageDirectory(), folder);
        f.mkdirs();
        return f;
    }

    // The file is not created.
    public static File getSaveFile(String folder, String name) {
        return new File(getSaveFolder(folder), name);
    }

    public static String getSavePath(String folder) {
        return getSaveFolder(folder).getAbsolutePath();
    }
}

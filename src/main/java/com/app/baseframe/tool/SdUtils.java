package com.app.baseframe.tool;

import android.content.Context;

import com.syderen.drugshop.MainApplication;

import java.io.File;

public class SdUtils {

    /** The app's download folder (external files dir, else cache dir) + "download/", created. */
    public static String getDownloadPath() {
        Context context = MainApplication.getInstance();
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(base, "download");
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }
}

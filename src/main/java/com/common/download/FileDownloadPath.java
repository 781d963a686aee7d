package com.common.download;

import com.common.AppContext;

import java.io.File;

/**
 * Download directories under the app's cache; getPath() ends with a separator.
 */
public enum FileDownloadPath {
    mImage("image"),
    mThumb("thumb");

    private String mDirName;

    FileDownloadPath(String dirName) {
        mDirName = dirName;
    }

    public String getPath() {
        File dir = new File(AppContext.get().getCacheDir(), mDirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}

/*
 * Tracks an image directory's total size and trims it by age. Each image can have a sibling marker
 * file with an .lru suffix, and the marker's modification time records when the image was last
 * used. loadFile indexes the images by name, sums their sizes and sorts the markers oldest first.
 * cleanFile then deletes the images of the oldest markers once the total passes the limit.
 * updateLruFile recreates a marker, so its time becomes now.
 */
package com.common.image;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * 图片文件Lru缓存
 *
 */
public class ImageFileLruCache {
    private static final String LruFileSuffix = ".lru";
    // 最大大小
    private static final long MAX_TOTAL_SIZE = 50 * 1024 * 1024;
    // 清理时占的比例
    private static final float reducePercent = 0.2f;

    long totalSize = 0;

    private FilenameFilter mLruFilenameFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            return filename.endsWith(LruFileSuffix);
        }
    };
    private FilenameFilter mNormalFilenameFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            return !filename.endsWith(LruFileSuffix);
        }
    };
    private Comparator<File> mFileTimeComparator = new Comparator<File>() {
        @Override
        public int compare(File lhs, File rhs) {
            long l = lhs.lastModified();
            long r = rhs.lastModified();
            // Sorts in ascending order by modification time, so index 0 of the sorted list is the
            // least recently touched marker.
            return l < r ? -1 : (l > r) ? 1 : 0;
        }
    };

    // 以lastmodify为顺序
    private ArrayList<File> lruFileList = new ArrayList<File>();
    private HashMap<String, File> mFilename2FileMap = new HashMap<String, File>();

    public ImageFileLruCache() {
    }

    public void loadFile(String ImageDirPath) {
        File dir = new File(ImageDirPath);
        // A reload resets all state first, so calling it again does not double-count sizes.
        lruFileList.clear();
        mFilename2FileMap.clear();
        totalSize = 0;
        if (dir.isDirectory()) {
            File[] list = dir.listFiles(mNormalFilenameFilter);
            for (File file : list) {
                mFilename2FileMap.put(file.getName(), file);
                totalSize += file.length();
            }
            list = dir.listFiles(mLruFilenameFilter);
            for (File file : list) {
                lruFileList.add(file);
            }
            Collections.sort(lruFileList, mFileTimeComparator);
            cleanFile();
        }
    }

    /**
     * 清空文件
     */
    private void cleanFile() {
        if (!checkClean()) return;
        // The target is 80% of the limit: 52,428,800 - 10,485,760 = 41,943,040 bytes (40 MiB), so
        // once a trim starts it goes well below the trigger point.
        long remainSize = MAX_TOTAL_SIZE - (long) (reducePercent * MAX_TOTAL_SIZE);
        while (totalSize > remainSize && !lruFileList.isEmpty()) {
            int lrulen = LruFileSuffix.length();
            // Removes the oldest marker's image, one per pass, until totalSize is under the target.
            File item = lruFileList.remove(0);
            String name = item.getName();
            // Strips the suffix, so marker "123.lru" maps back to image "123"; a marker with no
            // indexed image frees nothing and is only dropped from the list.
            name = name.substring(0, name.length() - lrulen);
            File deleteFile = mFilename2FileMap.remove(name);
            if (deleteFile != null) {
                totalSize -= deleteFile.length();
                deleteFile.delete();
            }

        }
    }

    private boolean checkClean() {
        // Trimming starts only above the full 50 MiB limit, not above the 40 MiB target.
        if (totalSize > MAX_TOTAL_SIZE) {
            return true;
        }
        return false;
    }

    public void addImageFile(String filepath) {
    }

    public void updateLruFile(String filePath) {
        File f = new File(filePath);
        // Adds the file's current length to the running total. The old marker is deleted first so
        // that createNewFile makes a fresh one stamped with the current time.
        totalSize += f.length();
        File lruf = new File(filePath + LruFileSuffix);
        if (lruf.exists()) {
            lruf.delete();
        }
        try {
            lruf.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

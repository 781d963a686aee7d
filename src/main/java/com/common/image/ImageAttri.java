/*
 * Holds an image file's path, pixel size, MIME type and EXIF rotation in degrees.
 */
package com.common.image;

/**
 * 图片属性
 *
 */
public class ImageAttri {
    public String filePath = "";
    public int srcWidth = 0;
    public int srcHeight = 0;
    public String mimeType = "";
    public int rotation = 0;
}

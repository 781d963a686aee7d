/*
 * An album entry holding its image items, their count, name and check state.
 */
package com.common.album;

import java.util.List;

public class ImageBucket {

    public int count = 0;
    public String bucketName;
    public boolean isChecked;
    public List<ImageItem> imageList;
    
}

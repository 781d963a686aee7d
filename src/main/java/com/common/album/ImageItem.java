/*
 * One image with its id, thumbnail and full paths, and a selection flag.
 */
package com.common.album;

public class ImageItem  
{  
	public String imageId;  
	public String thumbnailPath;  
	public String imagePath;  
	public boolean isSelected = false;  
}

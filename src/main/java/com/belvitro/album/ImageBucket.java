/*
 * Plain data holder for a named group of image items plus a count field.
 */
package com.belvitro.album;

import java.util.List;

public class ImageBucket
{

	public int		count			= 0;
	public String	bucketName;
	public List<ImageItem>	imageList;
}

/*
 * Single-method callback that receives a Bitmap from an image download.
 */
package com.zensatro.interfaces;

import android.graphics.Bitmap;

public interface ImageDownload {
	
	public void response(Bitmap bmp);

}

/*
 * Computes a power-of-two BitmapFactory sample size from a bitmap's measured size.
 */
package dradano.app.util;

import android.graphics.BitmapFactory;

/**
 * 图片工具类
 */
public class ImageUtils {
	/**
	 * 取2的幂作为采样率，使解码后的图片尽量接近所要的宽高，但不小于它们
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// Example: a 1200x1200 image with 300x300 requested gives 4, because halving to 600 and
		// then 300 still fits but 150 does not.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}

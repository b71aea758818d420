/*
 * Base for the picture editing fragments: the argument keys, getters that return null when no
 * arguments are set, and a scaled preview with rotation. loadImage scales the source so that its
 * longer side equals the smaller of 600 and the screen width, then calls rotatePicture.
 * rotatePicture sets tempBitmap to a rotated copy of scaledDownBitmap, or to scaledDownBitmap
 * itself when there is no rotation.
 */
package com.dravomex.camera.pro.main.fragments.manual;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;

import com.dravomex.camera.pro.main.FilterHelper;
import com.dravomex.camera.pro.main.absBaseManagingFragment;

import java.util.Date;

public class absPictureFragment extends absBaseManagingFragment {
	
	protected final static String KEY_PICTURE_URL = "KEY_PICTURE_URL";
	protected final static String KEY_PICTURE_FINAL_URL = "KEY_PICTURE_FINAL_URL";
	protected final static String KEY_PICTURE_ID = "KEY_PICTURE_ID";
	protected final static String KEY_PICTURE_THUMBNAIL_URL = "KEY_PICTURE_THUMBNAIL_URL";
	protected final static String KEY_ORIGINAL_CREATION_DATE = "KEY_ORIGINAL_CREATION_DATE";
	protected final static String KEY_PICTURE_DATE = "KEY_PICTURE_DATE";
	protected final static String KEY_PICTURE_URI = "KEY_PICTURE_URI";
	
	/**
	 * Rotation in degrees, changed by subclasses before rotatePicture uses it.
	 */
	protected int rotationDegrees = 0;
	
	/**
	 * May be the same object as scaledDownBitmap; it is recycled only when it is a separate copy,
	 * so the scaled bitmap is never freed here.
	 */
	protected Bitmap tempBitmap;
	protected Bitmap scaledDownBitmap;
	protected int width;
	protected int height;
	
	public Long getPictureId() {
		return getArguments() != null ? getArguments().getLong(KEY_PICTURE_ID) : null;
	}
	
	public String getPictureUrl() {
		return getArguments() != null ? getArguments().getString(KEY_PICTURE_URL) : null;
	}
	public Uri getPictureURI() {
		return getArguments() != null ? (Uri) getArguments().getParcelable(KEY_PICTURE_URI) : null;
	}
	
	public String getPictureFinalUrl() {
		return getArguments() != null ? getArguments().getString(KEY_PICTURE_FINAL_URL) : null;
	}
	public String getPictureThumbnailUrl() {
		return getArguments() != null ? getArguments().getString(KEY_PICTURE_THUMBNAIL_URL) : null;
	}
	public Date getCreationDate() {
		return getArguments() != null ? (Date) getArguments().getSerializable(KEY_PICTURE_DATE) : null;
	}
	public Date getOriginalCreationDate() {
		return getArguments() != null ? (Date) getArguments().getSerializable(KEY_ORIGINAL_CREATION_DATE) : null;
	}
	
	protected void rotatePicture(int width, int height) {
		if(rotationDegrees != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(rotationDegrees);
			// The previous rotated copy is freed before it is replaced.
			if (tempBitmap != null && tempBitmap != scaledDownBitmap)
				tempBitmap.recycle();
			// width and height must fit inside scaledDownBitmap, as they do when loadImage passes
			// them in.
			tempBitmap = Bitmap.createBitmap(scaledDownBitmap, 0, 0, width, height, matrix, true);
		}
		else {
			if (tempBitmap != null && tempBitmap != scaledDownBitmap)
				tempBitmap.recycle();
			tempBitmap = scaledDownBitmap;
		}
	}
	protected void loadImage(Bitmap bitmap) {
		// For a 3000x2000 source on a 1080-wide screen, the size is 600, so the preview is 600x400
		// (2000*600/3000); a 2000x3000 source gives 400x600. Square images take the landscape
		// branch, and integer division truncates.
		boolean portrait = bitmap.getHeight() > bitmap.getWidth();
		int maxImageSize = Math.min(600, FilterHelper.getScreenWidth());
		width = maxImageSize;
		height = (bitmap.getHeight() * width / bitmap.getWidth());
		if (portrait) {
			height = maxImageSize;
			width = (bitmap.getWidth() * height / bitmap.getHeight());
		}
		
		scaledDownBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
		rotatePicture(width, height);
	}
}

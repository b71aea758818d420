/*
 * Crop and rotate screen for one picture, loaded from a file path or a content URI given in the
 * arguments. setup decodes the bitmap, reads its EXIF and shows both in the crop view, then
 * restores any crop settings saved for the picture id. Slot 0 of FilterHelper.aspect_ratios is
 * overwritten with the loaded image's own ratio, so index 0 means "original" for the dialog and
 * for reset. Next stores the crop rectangles in the realm, writes the cropped bitmap with the
 * original EXIF to the final URL, and goes back. setup assigns mReset before initSelection, which
 * uses it through setAspectRatio.
 */
package com.dravomex.camera.pro.main.fragments.manual;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.media.ExifInterface;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dravomex.camera.pro.R;
import com.dravomex.camera.pro.main.Dialogs;
import com.dravomex.camera.pro.main.FilterHelper;
import com.dravomex.camera.pro.main.absBaseManagingFragment;
import com.dravomex.camera.pro.main.views.manual.CropImageView;
import com.dravomex.camera.pro.models.manual.AspectRatio;
import com.dravomex.camera.pro.models.manual.PictureSettings;
import com.dravomex.camera.pro.utils.OnBaseAction;
import com.dravomex.camera.pro.utils.OnReturnAction;
import com.dravomex.camera.pro.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class PreparePictureFragment extends absPictureFragment implements View.OnClickListener {
	private View mainView;
	private CropImageView mImage;
	private ImageView mAspectRatio;
	/**
	 * The view's initial selection, reused to select the whole image again.
	 */
	private Rect originalRect;
	private ExifInterface exifInterface;
	
	private Bitmap bitmap;
	/**
	 * Index of the ratio preselected in the dialog; 0 is the image's own ratio.
	 */
	private int aspectRatioIndex = 0;
	private View mReset;
	private PictureSettings pictureSettings;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_prepare, container, false);
		setup();
		return mainView;
	}
	
	private void setup() {
		mImage = (CropImageView) mainView.findViewById(R.id.cropImageView);
		mAspectRatio = (ImageView) mainView.findViewById(R.id.ratio);
		mAspectRatio.setOnClickListener(this);
		mainView.findViewById(R.id.next).setOnClickListener(this);
		mainView.findViewById(R.id.rotate_left).setOnClickListener(this);
		mReset = mainView.findViewById(R.id.reset);
		mReset.setOnClickListener(this);
		mainView.findViewById(R.id.cancel).setOnClickListener(this);
		
		try {
			// A stored path is turned into a file URI; without one, the URI argument is read.
			bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), getPictureUrl() != null ? Uri.parse("file://"+getPictureUrl()) : getPictureURI());
			
			if(getPictureUrl() != null) {
				exifInterface = new ExifInterface(getPictureUrl());
			}
			else {
				// For a URI the EXIF is read through a stream that is closed as soon as it has
				// been parsed.
				InputStream stream = getContext().getContentResolver().openInputStream(getPictureURI());
				exifInterface = new ExifInterface(stream);
				stream.close();
			}
			
			mImage.setImageBitmap(bitmap, exifInterface);
			
			AspectRatio aspectRatio = mImage.getAspectRatio();
			// From here on, index 0 of the shared ratio list stands for this image's ratio.
			FilterHelper.aspect_ratios[0] = aspectRatio;
			
		}
		catch (Exception ex) {
			// If loading fails, bitmap stays null and the crop view still gets whatever ratio slot
			// 0 holds.
			ex.printStackTrace();
			hideProgress();
		}
		
		mImage.setAspectRatio(FilterHelper.aspect_ratios[0].getX(), FilterHelper.aspect_ratios[0].getY());
		
		initSelection();
		
		// Settings are keyed by picture id. With the URI factory no id is stored, so none are
		// restored: every such picture would share id 0.
		if(getPictureURI() == null)
			pictureSettings = activity.realm.getPictureSettings(getPictureId());
		
		// Saved borders replace the initial selection that initSelection asked for.
		if(pictureSettings != null) {
			mImage.setCroppingBorders(pictureSettings);
			mImage.setActiveInitialSelection(false);
		}
	}
	
	/**
	 * Fixes the ratio to slot 0 and asks the view for its initial rectangle. When that arrives,
	 * the ratio is unfixed, reset is hidden, the ratio icon turns gray and the whole image is
	 * selected.
	 */
	private void initSelection() {
		mImage.setFixedAspectRatio(true);
		setAspectRatio(FilterHelper.aspect_ratios[0]);
		
		mImage.setActiveInitialSelection(true);
		
		mImage.requestInitialRect(new OnReturnAction<Rect>() {
			@Override
			public void onAction(Rect value) {
				originalRect = value;
				mReset.setVisibility(View.GONE);
				mAspectRatio.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray), PorterDuff.Mode.SRC_IN);
				mImage.setFixedAspectRatio(false);
				restoreFullImageSelection();
			}
		});
	}
	
	private void restoreFullImageSelection() {
		mImage.initCroppingSelection(originalRect);
	}
	
	/**
	 * Factory for a stored picture: url is the source that is read, finalURL is where the crop is
	 * written.
	 */
	public static absBaseManagingFragment getInstance(String url, String finalURL, String thumbNailUrl, Long pictureId, Date creationDate, Date originalCreationDate) {
		PreparePictureFragment fragment = new PreparePictureFragment();
		Bundle args = new Bundle();
		args.putString(KEY_PICTURE_URL, url);
		args.putString(KEY_PICTURE_FINAL_URL, finalURL);
		args.putString(KEY_PICTURE_THUMBNAIL_URL, thumbNailUrl);
		args.putLong(KEY_PICTURE_ID, pictureId);
		args.putSerializable(KEY_PICTURE_DATE, creationDate);
		args.putSerializable(KEY_ORIGINAL_CREATION_DATE, originalCreationDate);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Factory for an outside image: no id is stored, so getPictureId reads the Bundle default of
	 * 0.
	 */
	public static Fragment getInstance(Uri photo) {
		PreparePictureFragment fragment = new PreparePictureFragment();
		Bundle args = new Bundle();
		args.putParcelable(KEY_PICTURE_URI, photo);
		fragment.setArguments(args);
		return fragment;
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.cancel:
				doBack();
				break;
			case R.id.next:
				// Nothing was loaded, so there is nothing to crop.
				if(bitmap == null) {
					doBack();
					break;
				}
				// The view gives the selection rectangle, the cropped bitmap, and the crop in
				// image pixels.
				final Rect rect = mImage.getCroppedRect();
				Bitmap finalBitmap = mImage.getCroppedImage();
				final int[] actualCropping = mImage.getActualCropRect();
				// The first save creates a settings row for this id; later saves change the
				// existing row inside realm.update.
				if(pictureSettings == null) {
					pictureSettings = new PictureSettings();
					pictureSettings.setId(getPictureId());
					setPictureSettings(rect, actualCropping);
					activity.realm.createPictureSettings(pictureSettings);
				}
				else
					activity.realm.update(new OnBaseAction() {
						@Override
						public void onAction() {
							setPictureSettings(rect, actualCropping);
						}
					});
				File file = Utils.saveFile(getPictureFinalUrl(), finalBitmap);
				
				// A failed EXIF copy is ignored; the cropped file stays on disk.
				try { Utils.copyExif(exifInterface, file); } catch (IOException ignored) {}
				// The crop is on disk now, so its bitmap is freed before leaving.
				finalBitmap.recycle();
				doBack();
				
				break;
			case R.id.ratio:
				Dialogs.showAspectRatioSelectionDialog(getContext(), aspectRatioIndex, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						// The index is kept so that the next dialog opens on this choice.
						setAspectRatio(FilterHelper.aspect_ratios[which]);
						aspectRatioIndex = which;
					}
					
				});
				break;
			case R.id.reset:
				mImage.setActiveInitialSelection(true);
				mImage.setFixedAspectRatio(false);
				// setAspectRatio shows reset and colours the icon; the next two lines undo that so
				// the screen looks untouched, while slot 0's ratio stays fixed.
				setAspectRatio(FilterHelper.aspect_ratios[0]);
				mReset.setVisibility(View.GONE);
				mAspectRatio.setColorFilter(ContextCompat.getColor(getContext(), R.color.gray), PorterDuff.Mode.SRC_IN);
				break;
			case R.id.rotate_left:
				// The selection is reset first, since the old one does not fit the turned image.
				initSelection();
				rotationDegrees -= 90;
				// Java's % keeps the sign, so the value runs 0, -90, -180, -270, then back to 0 at
				// -360.
				rotationDegrees %= 360;
				mImage.rotateImage(90);
				break;
			
		}
	}
	
	/**
	 * The stored cropping keeps element 0 as x, 1 as y, 2 as height and 3 as width; when
	 * actualCropping is null the earlier actual values are kept.
	 */
	private void setPictureSettings(Rect rect, int[] actualCropping) {
		pictureSettings.setCropTop(rect.top);
		pictureSettings.setCropBottom(rect.bottom);
		pictureSettings.setCropRight(rect.right);
		pictureSettings.setCropLeft(rect.left);
		if(actualCropping != null) {
			pictureSettings.setActualCropX(actualCropping[0]);
			pictureSettings.setActualCropY(actualCropping[1]);
			pictureSettings.setActualCropHeight(actualCropping[2]);
			pictureSettings.setActualCropWidth(actualCropping[3]);
		}
	}
	
	@Override
	public void doBack() {
		// The source bitmap is freed on every exit through this method, so it must not be used
		// afterwards.
		if(bitmap != null)
			bitmap.recycle();
		activity.onBackPressed();
	}
	
	/**
	 * Marks a ratio picked by the user: reset is shown and the ratio icon gets the accent colour.
	 */
	private void setAspectRatio(AspectRatio aspectRatio) {
		mReset.setVisibility(View.VISIBLE);
		mImage.setFixedAspectRatio(true);
		mImage.setAspectRatio(aspectRatio.getX(), aspectRatio.getY());
		mAspectRatio.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorAccent), PorterDuff.Mode.SRC_IN);
	}
	
	@Override
	public boolean isActive() {
		return false;
	}
}

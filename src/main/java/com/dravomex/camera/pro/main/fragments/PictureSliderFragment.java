/*
 * Shows the pictures returned by the realm as pages of a tabbed pager, and lets the user import a
 * gallery image as a new picture. setup loads the list before the base class builds its adapter,
 * so getFragments and getTitles walk the same list in the same order and each tab title matches
 * its page. The arguments carry the id of the picture to open first and a processed flag that
 * picks whether pages show the filtered or the unfiltered file. Permission and activity results
 * are passed on to the picker, which hands the chosen image to handleSelectedImage.
 */
package com.dravomex.camera.pro.main.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.media.ExifInterface;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dravomex.camera.pro.R;
import com.dravomex.camera.pro.main.FilterHelper;
import com.dravomex.camera.pro.main.Settings;
import com.dravomex.camera.pro.main.absBaseManagingFragment;
import com.dravomex.camera.pro.models.Picture;
import com.dravomex.camera.pro.utils.IMultimediaPicker;
import com.dravomex.camera.pro.utils.PicturesPicker;
import com.dravomex.camera.pro.utils.RealmDB;
import com.dravomex.camera.pro.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PictureSliderFragment extends TabFragment implements IMultimediaPicker {
	
	public static final String KEY_PROCESSED_STATE = "KEY_PROCESSED_STATE";
	private static final String KEY_PICTURE_ID = "KEY_PICTURE_ID";
	private static final String KEY_FILM_ID = "KEY_FILM_ID";
	private static final String KEY_FILM_URL = "KEY_FILM_URL";
	
	private List<Picture> pictures;
	private List<PictureDetailsFragment> fragments;
	private PicturesPicker picturesPicker;

	@Override
	protected List<String> getTitles() {
		List<String> res = new ArrayList<>();
		// Title i belongs to page i of getFragments; a picture with id 7 gets the tab "Picture 7".
		for(Picture picture: pictures) res.add("Picture "+picture.getId());
		return res;
	}

	@Override
	protected List<PictureDetailsFragment> getFragments() {
		// The field is rebuilt on each call, so the pages always come from the current contents of
		// pictures.
		fragments = new ArrayList<>();
		for(Picture picture: pictures) {
			// The first argument is the file the page shows: the filtered URL when the processed
			// flag is set, otherwise the unfiltered one; both URLs are passed as well.
			fragments.add(PictureDetailsFragment.newInstance(isProcessedState() ? picture.getUrl() : picture.getUrlNoFilter(), picture.getId(), picture.getUrl(), picture.getUrlNoFilter(), picture.getCreationDate(), picture.getThumbnailUrl(), picture.getPhotoDate()));
		}
		return fragments;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	protected void setup() {
		// This must run before getFragments and getTitles, which TabFragment.onCreateView calls
		// only after setup.
		pictures = Settings.getRealm().getPictureList();
		// This fragment implements IMultimediaPicker, so the picker can deliver the picked image
		// back to handleSelectedImage.
		picturesPicker = new PicturesPicker(getContext(), this, this);
		mainView.findViewById(R.id.import_picture).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				picturesPicker.getImageFromGallery();
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// The picker needs the grant results to carry on with a gallery request that was waiting
		// for permission.
		picturesPicker.onRequestPermissionResult(requestCode, grantResults);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		picturesPicker.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The picked image becomes a new picture of the current film: its original with the source
	 * EXIF, its filtered copy and a thumbnail, dated by the EXIF date. The pager then opens on it.
	 */
	@Override
	public void handleSelectedImage(Bitmap bitmap, ExifInterface data) {
		RealmDB realm = activity.realm;
		// The new id names all three files: with id 12 they are 12_original.jpg, 12.jpg and
		// 12_thumbnail.jpg in the app's files directory.
		Long id = realm.getNextPictureId();
		String path = new File(getContext().getFilesDir(), String.valueOf(id)).getPath();
		Date creationDate = new Date();
		// A failed EXIF copy is only logged; the filtered copy, the thumbnail and the database row
		// are still created.
		try {
			Utils.copyExif(data, Utils.saveFile(path + "_original.jpg", bitmap));
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap filtered = FilterHelper.filterBitmap(getContext(), bitmap, creationDate);
		Utils.saveFile(path + ".jpg", filtered);
		// The thumbnail is scaled from the filtered bitmap, with a maximum size of 400.
		Utils.saveFile(path + "_thumbnail.jpg", FilterHelper.scaleImageWithMaxSize(filtered, 400));
		// A negative EXIF date means the image has no usable date, so photoDate is stored as null.
		Date photoDate = data.getDateTime() >= 0 ? new Date(data.getDateTime()) : null;
		realm.createPicture(new Picture(id, Settings.getFilmId(), path + ".jpg", path + "_original.jpg", path + "_thumbnail.jpg", creationDate, photoDate));
		// A new slider is shown because a new instance reloads the list, which now holds this
		// picture, and opens on its id with the same processed flag.
		showFragment(newInstance(id, isProcessedState()), false);
	}
	
	public static absBaseManagingFragment newInstance(Long pictureId, Boolean processedState) {
		Bundle args = new Bundle();
		args.putLong(KEY_PICTURE_ID, pictureId);
		args.putBoolean(KEY_PROCESSED_STATE, processedState);
		PictureSliderFragment pictureSliderFragment = new PictureSliderFragment();
		pictureSliderFragment.setArguments(args);
		return pictureSliderFragment;
	}
	
	/**
	 * Returns null when no arguments are set.
	 */
	public Boolean isProcessedState() {
		return getArguments() != null ? getArguments().getBoolean(KEY_PROCESSED_STATE) : null;
	}
	public Long getPictureId() {
		return getArguments() != null ? getArguments().getLong(KEY_PICTURE_ID) : null;
	}

	@Override
	protected void selectDefaultPage(ViewPager pager) {
		pager.setCurrentItem(getCurrentPictureIndex());
	}
	/**
	 * Returns the page index of the picture whose id came in the arguments, or 0 when it is not
	 * found or the list is empty.
	 */
	private int getCurrentPictureIndex() {
		Long pictureId = getPictureId();
		for(int i = 0; i < pictures.size(); i++)
			if(pictures.get(i).getId().equals(pictureId)) return i;
		return 0;
	}
}

package com.dravomex.camera.pro.main.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.dravomex.camera.pro.main.Settings;
import com.dravomex.camera.pro.main.absBaseManagingFragment;
import com.dravomex.camera.pro.models.Picture;

import java.util.ArrayList;
import java.util.List;

/**
 * One pager tab per stored picture, in the order the realm returns them. The pager opens on the
 * picture whose id was passed in.
 */
public class PictureSliderFragment extends TabFragment {
	
	public static final String KEY_PROCESSED_STATE = "KEY_PROCESSED_STATE";
	private static final String KEY_PICTURE_ID = "KEY_PICTURE_ID";
	private static final String KEY_FILM_ID = "KEY_FILM_ID";
	private static final String KEY_FILM_URL = "KEY_FILM_URL";
	
	private List<Picture> pictures;
	private List<PictureDetailsFragment> fragments;

	@Override
	protected List<String> getTitles() {
		List<String> res = new ArrayList<>();
		// Titles come from the same list as getFragments(), so tab N always labels page N.
		for(Picture picture: pictures) res.add("Picture "+picture.getId());
		return res;
	}

	@Override
	protected List<PictureDetailsFragment> getFragments() {
		// A new list is built on every call, replacing any earlier one.
		fragments = new ArrayList<>();
		for(Picture picture: pictures) {
			// The first URL is the one shown on the page: the filtered version in processed state,
			// otherwise the unfiltered one. Both URLs are still passed on.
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
		// TabFragment calls this before getFragments() and getTitles(), so the list is loaded by
		// the time they run.
		pictures = Settings.getRealm().getPictureList();
	}
	
	public static absBaseManagingFragment newInstance(Long pictureId, Boolean processedState) {
		Bundle args = new Bundle();
		// putLong unboxes the argument, so pictureId must not be null.
		args.putLong(KEY_PICTURE_ID, pictureId);
		args.putBoolean(KEY_PROCESSED_STATE, processedState);
		PictureSliderFragment pictureSliderFragment = new PictureSliderFragment();
		pictureSliderFragment.setArguments(args);
		return pictureSliderFragment;
	}
	
	public Boolean isProcessedState() {
		// Returns null when no arguments were set.
		return getArguments() != null ? getArguments().getBoolean(KEY_PROCESSED_STATE) : null;
	}
	public Long getPictureId() {
		return getArguments() != null ? getArguments().getLong(KEY_PICTURE_ID) : null;
	}

	@Override
	protected void selectDefaultPage(ViewPager pager) {
		pager.setCurrentItem(getCurrentPictureIndex());
	}
	private int getCurrentPictureIndex() {
		Long pictureId = getPictureId();
		for(int i = 0; i < pictures.size(); i++)
			if(pictures.get(i).getId().equals(pictureId)) return i;
		// Falls back to the first page when the id is not in the list or the list is empty.
		return 0;
	}
}

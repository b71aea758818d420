/*
 * Builds the manual edit screen from the arguments getInstance packs: onCreateView reads the
 * rotation, then setup loads the preview under the stored crop, fills the filter row and shows the
 * current choice. Picking a tile writes the static Adjustment.filterIndex, which outlives this
 * screen and is the value save stores. Saving writes the filter into the picture's
 * PictureSettings, then re-renders the unfiltered original through them into the picture and
 * thumbnail files before going back; the crop button opens PreparePictureFragment on the original
 * instead.
 */
package com.dravomex.camera.pro.main.fragments.manual;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dravomex.camera.pro.R;
import com.dravomex.camera.pro.main.FilterHelper;
import com.dravomex.camera.pro.main.Settings;
import com.dravomex.camera.pro.main.absBaseManagingFragment;
import com.dravomex.camera.pro.main.adapters.manual.IFilterPreview;
import com.dravomex.camera.pro.main.adapters.manual.ProcessedPictureAdapter;
import com.dravomex.camera.pro.models.manual.Adjustment;
import com.dravomex.camera.pro.models.manual.PictureSettings;
import com.dravomex.camera.pro.models.manual.PreviewFilter;
import com.dravomex.camera.pro.utils.OnBaseAction;
import com.dravomex.camera.pro.utils.OnSelectAction;
import com.dravomex.camera.pro.utils.RealmDB;
import com.dravomex.camera.pro.utils.Utils;

import java.util.Date;
import java.util.List;

/**
 * Manual edit of one picture: a preview of the source under the stored crop and the chosen filter,
 * and a row of filter tiles. The choice is kept in Adjustment until saved.
 */
public class ProcessPictureFragment extends absPictureFragment implements IFilterPreview, View.OnClickListener {
	private static final String KEY_ORIGINAL_URL = "KEY_ORIGINAL_URL";
	private static final String KEY_ROTATION_DEGREES = "KEY_ROTATION_DEGREES";
	private View mainView;
	private ImageView mPreview;

	/**
	 * sourceUrl is previewed turned by rotationDegrees; originalUrl is the unfiltered file that
	 * saving renders into pictureUrl and thumbnailUrl. putLong unboxes pictureId.
	 */
	public static absBaseManagingFragment getInstance(String sourceUrl, int rotationDegrees, String originalUrl, String pictureUrl, String thumbnailUrl, Long pictureId, Date creationDate, Date originalCreationDate) {
		ProcessPictureFragment fragment = new ProcessPictureFragment();
		Bundle args = new Bundle();
		args.putString(KEY_PICTURE_URL, sourceUrl);
		args.putInt(KEY_ROTATION_DEGREES, rotationDegrees);
		args.putString(KEY_ORIGINAL_URL, originalUrl);
		args.putString(KEY_PICTURE_FINAL_URL, pictureUrl);
		args.putString(KEY_PICTURE_THUMBNAIL_URL, thumbnailUrl);
		args.putLong(KEY_PICTURE_ID, pictureId);
		args.putSerializable(KEY_PICTURE_DATE, creationDate);
		args.putSerializable(KEY_ORIGINAL_CREATION_DATE, originalCreationDate);
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_process, container, false);
		// Set before setup, so the rotation is in place when the preview is loaded.
		rotationDegrees = getArguments().getInt(KEY_ROTATION_DEGREES);
		setup();
		return mainView;
	}

	private void setup() {
		mPreview = (ImageView) mainView.findViewById(R.id.preview);
		mainView.findViewById(R.id.crop).setOnClickListener(this);
		mainView.findViewById(R.id.save).setOnClickListener(this);
		mainView.findViewById(R.id.cancel).setOnClickListener(this);

		// The source file is read and cut to the stored crop; with no stored settings, crop
		// returns it unchanged.
		loadImage(FilterHelper.crop(Utils.readBitmap(getPictureUrl()), activity.realm.getPictureSettings(getPictureId())));
		// Tiles are rendered from a copy whose longer side is at most 150 pixels, e.g. 3000 by
		// 2000 becomes 150 by 100.
		final List<PreviewFilter> filters = FilterHelper.getPreviewFilters(getContext(), FilterHelper.scaleImageWithMaxSize(tempBitmap, 150));
		ProcessedPictureAdapter adapter = new ProcessedPictureAdapter(getContext(), filters, new OnSelectAction<String>() {
			@Override
			public void onSelect(String key) {
				// The key is the tile's position as text, which matches the filter index.
				int index = Integer.parseInt(key);
				// Without the licence a paid tile is ignored: of the four tiles only sepia is
				// marked paid, so picking it leaves the filter unchanged.
				if (Settings.hasUserProLicence() || !filters.get(index).isPaid()) {
					Adjustment.filterIndex = index;
					showFilter();
				}
			}
		}, this);
		// Highlights whatever index is left in Adjustment, which may come from an earlier edit.
		adapter.setSelected(Adjustment.filterIndex);
		RecyclerView list = (RecyclerView) mainView.findViewById(R.id.filters);
		list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
		list.setAdapter(adapter);
		showFilter();
	}

	private void showFilter() {
		// Each choice re-filters the full tempBitmap; the creation date lets the film filter print
		// it.
		mPreview.setImageBitmap(FilterHelper.applyFilter(tempBitmap, Adjustment.filterIndex, getCreationDate()));
	}

	@Override
	public Bitmap getFilterPreview(Context context, PreviewFilter filter, int position, Bitmap source) {
		// position serves as the filter index because getPreviewFilters lists the tiles in FILTER_
		// constant order.
		return FilterHelper.applyFilter(source, position, getCreationDate());
	}

	private String getOriginalUrl() {
		return getArguments() != null ? getArguments().getString(KEY_ORIGINAL_URL) : null;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.crop:
				// The crop screen gets the original, unfiltered file and is added to the back
				// stack, so back returns here.
				showFragment(PreparePictureFragment.getInstance(getOriginalUrl(), getPictureFinalUrl(), getPictureThumbnailUrl(), getPictureId(), getCreationDate(), getOriginalCreationDate()), true);
				break;
			case R.id.save:
				// save runs on the calling thread and finishes writing both files before the
				// screen is left.
				save();
				doBack();
				break;
			case R.id.cancel:
				doBack();
				break;
		}
	}

	/**
	 * Stores the chosen filter in the picture's settings, then renders the original through them,
	 * as redevelopment does, into the picture's file and its thumbnail.
	 */
	private void save() {
		RealmDB realm = activity.realm;
		final PictureSettings pictureSettings = realm.getPictureSettings(getPictureId());
		if (pictureSettings == null) {
			PictureSettings newSettings = new PictureSettings();
			newSettings.setId(getPictureId());
			newSettings.setFilterIndex(Adjustment.filterIndex);
			// A picture never edited gets a new record holding only its id and the filter.
			realm.createPictureSettings(newSettings);
		} else {
			// An existing record is changed inside realm.update rather than by a direct setter
			// call.
			realm.update(new OnBaseAction() {
				@Override
				public void onAction() {
					pictureSettings.setFilterIndex(Adjustment.filterIndex);
				}
			});
		}
		// filterBitmapMain reads the settings back by id, so the filter must be stored before this
		// render or the old one would be used.
		Bitmap result = FilterHelper.filterBitmapMain(getContext(), Utils.readBitmap(getOriginalUrl()), getCreationDate(), realm, getPictureId());
		Utils.saveFile(getPictureFinalUrl(), result);
		// The thumbnail is written only for a non-empty path, from the result scaled to at most
		// 400 pixels on its longer side.
		if (getPictureThumbnailUrl() != null && !getPictureThumbnailUrl().equals("")) {
			Utils.saveFile(getPictureThumbnailUrl(), FilterHelper.scaleImageWithMaxSize(result, 400));
		}
	}
}

/*
 * Binds a list of filter previews to RecyclerView tiles, each showing a preview bitmap, the filter
 * name and, for the selected tile, an overlay. A missing preview is rendered by PreparePreview
 * through IFilterPreview from the first entry's bitmap, then stored back into the list so later
 * binds reuse it. Selection is kept as an index in selected. A tap moves it only for free filters
 * or pro users, always reports the tapped index as a string to onClickAction, and redraws every
 * tile.
 */
package com.dravomex.camera.pro.main.adapters.manual;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dravomex.camera.pro.R;
import com.dravomex.camera.pro.main.Settings;
import com.dravomex.camera.pro.models.manual.PreviewFilter;
import com.dravomex.camera.pro.utils.OnSelectAction;

import java.util.List;

public class ProcessedPictureAdapter extends RecyclerView.Adapter<ProcessedPictureAdapter.ViewHolder> {

    private final List<PreviewFilter> images;
    private final Context context;
    private final OnSelectAction<String> onClickAction;
    /**
     * Index into images of the highlighted tile; starts at 0, the first entry.
     */
    private int selected = 0;
    private IFilterPreview iFilter;

    public ProcessedPictureAdapter(Context context, List<PreviewFilter> images, OnSelectAction<String> onClickAction, IFilterPreview iFilter) {
        this.images = images;
        this.context = context;
        this.onClickAction = onClickAction;
        this.iFilter = iFilter;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.processed_picture_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        PreviewFilter item = images.get(position);
        holder.bindData(context, item, position);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    /**
     * Cancels any Glide request tied to the tile's image view before the holder is reused.
     */
    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder != null) {
            Glide.clear(holder.image);
        }
    }

    /**
     * Only stores the index; tiles already on screen keep their overlay until they are bound
     * again.
     */
    public void setSelected(int selected) {
        this.selected = selected;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        private final ImageView image;
        private final ImageView overlay;
        public final View selection;
        public final TextView name;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            image = (ImageView) view.findViewById(R.id.image);
            selection = view.findViewById(R.id.main_layout);
            name = (TextView) view.findViewById(R.id.name);
            overlay = (ImageView) view.findViewById(R.id.overlay);
        }

        /**
         * Selection is compared with images.indexOf(item), not position, so if the same item
         * object appears twice both tiles test against its first index.
         */
        public void bindData(final Context context, final PreviewFilter item, int position) {
            if (item.getBitmap() == null) {
                // With no cached preview yet, the background task renders it and the tile shows
                // the placeholder meanwhile.
                new PreparePreview().execute(position);
            } else {
                image.setImageBitmap(item.getBitmap());
            }

            name.setText(item.getName());
            name.setBackgroundResource(item.getBackgroundResId());

            if (selected == images.indexOf(item)) {
                overlay.setVisibility(View.VISIBLE);
                // The first entry gets its own overlay drawable.
                if (images.indexOf(item) == 0) {
                    overlay.setImageResource(R.drawable.selected_filter_none_overlay);
                } else {
                    overlay.setImageResource(R.drawable.selected_filter_overlay);
                }

                // On a white label background the text is black when selected and gray otherwise;
                // every other background uses white text.
                if (item.getBackgroundResId() == R.color.white) {
                    name.setTextColor(ContextCompat.getColor(context, R.color.black));
                } else {
                    name.setTextColor(ContextCompat.getColor(context, R.color.white));
                }
            } else {
                overlay.setVisibility(View.GONE);
                if (item.getBackgroundResId() == R.color.white) {
                    name.setTextColor(ContextCompat.getColor(context, R.color.gray));
                } else {
                    name.setTextColor(ContextCompat.getColor(context, R.color.white));
                }
            }

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A paid filter without the pro licence is still reported to onClickAction but
                    // does not move the selection.
                    if (Settings.hasUserProLicence() || !item.isPaid()) {
                        selected = images.indexOf(item);
                    }
                    if (onClickAction != null)
                        onClickAction.onSelect(String.valueOf(images.indexOf(item)));
                    // Redraws all tiles so the old overlay disappears and the new one shows.
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Renders one missing preview off the UI thread, sharing images, context and iFilter with
         * the adapter and writing into this holder's image view.
         */
        public class PreparePreview extends AsyncTask<Integer, Void, Bitmap> {
            private int position;

            /**
             * Runs on the UI thread before the work and puts the launcher icon in as a
             * placeholder.
             */
            protected void onPreExecute() {
                image.setImageResource(R.mipmap.ic_launcher);
            }

            /**
             * The filter is applied to entry 0's bitmap, and null is passed when that entry has
             * none. The result is cached in the list so the tile is not rendered again.
             */
            @Override
            protected Bitmap doInBackground(Integer... position) {
                this.position = position[0];
                Bitmap preview = iFilter.getFilterPreview(context, images.get(position[0]), position[0], images.get(0).getBitmap());
                images.get(position[0]).setBitmap(preview);
                return preview;
            }

            @Override
            protected void onPostExecute(Bitmap resultBitmap) {
                // A holder recycled and bound to another tile meanwhile keeps that tile's image.
                if (getLayoutPosition() == position)
                    image.setImageBitmap(resultBitmap);
            }
        }
    }
}

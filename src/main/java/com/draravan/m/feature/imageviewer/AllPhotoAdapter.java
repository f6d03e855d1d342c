/*
 * Binds PhotoItems into grid cells. Photo cells load their path with Glide, show a check mark
 * while the path is in the selected list, and toggle it on tap. Adding stops once selected.size()
 * plus offset reaches maxCount, so offset counts photos chosen elsewhere. The camera tile and each
 * cell's scale icon forward to the listener's onPhotoClick instead of changing the selection.
 */
package com.draravan.m.feature.imageviewer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.draravan.m.lib.R;
import com.draravan.mobile.util.ListUtil;
import com.draravan.m.view.PhotoPicker.PhotoLoader;
import com.app.common.util.ToastUtil;

import java.util.List;

/**
 * Grid of photo items where an item with itemType 1 is drawn as a camera tile. Tapping a photo
 * toggles its path in the selected list, which is stored by reference, so the caller's list
 * changes with it.
 */
public class AllPhotoAdapter extends RecyclerView.Adapter<AllPhotoAdapter.PhotoHolder> {


    private Context context;
    private List<PhotoLoader.PhotoItem> items;
    private List<String> selected;
    private OnPhotoActionListener listener;
    /**
     * Upper bound on selected.size() + offset.
     */
    private int maxCount;

    /**
     * With maxCount 9 and offset 3, at most 6 paths can be added here, and the toast reports 6.
     */
    private int offset = 0;
    public interface OnPhotoActionListener {

        void onSelectionChanged(List<String> selectedList);

        void onPhotoClick(List<PhotoLoader.PhotoItem> items, int position);
    }

    static class PhotoHolder extends RecyclerView.ViewHolder {

        ImageView photo;
        ImageView checkImg;
        ImageView scaleImg;

        public PhotoHolder(View view) {
            super(view);
            photo = (ImageView) view.findViewById(R.id.photo);
            checkImg = (ImageView) view.findViewById(R.id.check_img);
            scaleImg = (ImageView) view.findViewById(R.id.scale_img);
        }
    }

    public AllPhotoAdapter(Context context, List<PhotoLoader.PhotoItem> items, List<String> selected, int maxCount) {
        this(context, items, selected, maxCount, 0);
    }

    public AllPhotoAdapter(Context context, List<PhotoLoader.PhotoItem> items, List<String> selected, int maxCount,
                           int offset) {
        this.context = context;
        this.items = items;
        this.selected = selected;
        this.maxCount = maxCount;
        this.offset = offset;
    }

    @Override
    public int getItemCount() {
        // A null or empty item list gives no rows.
        return ListUtil.isNotEmpty(items) ? items.size(): 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the item's itemType, so holders are recycled only among items with the
        // same itemType value.
        if (items != null && items.size()>0) {
            PhotoLoader.PhotoItem item = items.get(position);
            if (null != item) {
                return item.itemType;
            }
        }
        // super returns 0, used for a null item or an empty list.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(PhotoHolder holder, final int position) {
        final PhotoLoader.PhotoItem item = items.get(position);
        // The photo branch never undoes this scale type and background; holders are reused only
        // within the same view type, which is the itemType.
        if (item.itemType == 1) {
            holder.scaleImg.setVisibility(View.GONE);
            holder.photo.setScaleType(ImageView.ScaleType.CENTER_INSIDE );
            holder.photo.setImageResource(R.drawable.icon_camera);
            holder.photo.setBackgroundResource(R.color.line_color);
            holder.photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != listener) {
                        listener.onPhotoClick(items, position);
                    }
                }
            });
        } else {

            final String path = item.path;
            final ImageView photoView = holder.photo;
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != selected) {
                        if (selected.contains(path)) {
                            selected.remove(path);
                            holder.checkImg.setVisibility(View.GONE);
                        } else {
                            // With maxCount 9 and offset 0, the ninth tap still adds (8 < 9) and
                            // the tenth is refused. Removing a path is never limited.
                            if ((selected.size() + offset) < maxCount) {
                                selected.add(path);
                                holder.checkImg.setVisibility(View.VISIBLE);
                            } else {
                                // The count shown is the capacity left to this adapter, maxCount -
                                // offset.
                                ToastUtil.show(context.getString(R.string.common_select_up_image, maxCount-offset));
                            }
                        }
                        // Called after every tap, including a refused add where the list did not
                        // change.
                        if (null != listener) {
                            listener.onSelectionChanged(selected);
                        }
                    }
                }
            });
            Glide.with(context)
                    .load(path)
                    .into(photoView);

            // Set on every bind because holders are reused; otherwise a recycled cell would keep
            // the previous photo's check mark.
            if (null != selected && selected.contains(path)) {
                holder.checkImg.setVisibility(View.VISIBLE);
            } else {
                holder.checkImg.setVisibility(View.GONE);
            }
            // The scale icon opens the photo instead of toggling the selection.
            holder.scaleImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onPhotoClick(items, position);
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_all_photo, viewGroup, false);
        return new PhotoHolder(view);
    }

    public void setSelected(List<String> selected) {
        this.selected = selected;
        // Rebinds all cells so the check marks follow the new list.
        notifyDataSetChanged();
    }

    /**
     * Until this is set, camera and scale taps do nothing, and selection changes go unreported.
     */
    public void setListener(OnPhotoActionListener listener) {
        this.listener = listener;
    }
}

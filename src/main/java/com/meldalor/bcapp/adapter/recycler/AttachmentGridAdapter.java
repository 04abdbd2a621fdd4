/*
 * Backs a grid of attachment thumbnails using BaseAdapter, and reuses cell views through a holder
 * stored in each view's tag. Each cell loads its image from the attachment URL, with the gallery
 * icon as placeholder. Taps on the thumbnail or on the remove icon go to the AttachmentCallBack
 * given at construction. setData swaps the list without notifying the grid, while addData appends
 * an item and notifies.
 */
package com.meldalor.bcapp.adapter.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ks.myutils.utils.ImageUtils;
import com.meldalor.bcapp.R;
import com.meldalor.bcapp.beans.models.myproject.Attachments;

import java.util.ArrayList;

public class AttachmentGridAdapter extends BaseAdapter {

    private final Context mContext;
    private ArrayList<Attachments> mItems;
    private final LayoutInflater mInflater;
    private final AttachmentCallBack mCallback;

    public AttachmentGridAdapter(Context context, AttachmentCallBack callback, ArrayList<Attachments> data) {
        this.mContext = context;
        this.mCallback = callback;
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mItems = data;
    }

    @Override
    public int getCount() {
        // Requires a non-null list, whereas addData tolerates a null one.
        return mItems.size();
    }

    @Override
    public Attachments getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when items are added.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        VH vh;
        // A null view means nothing is being recycled, so the cell is inflated and its two image
        // views are cached in a holder on the tag; otherwise the cached holder is reused.
        if (view == null) {
            view = mInflater.inflate(R.layout.item_attachment, parent, false);
            vh = new VH();
            vh.iv_icon = view.findViewById(R.id.iv_thumbnail);
            vh.iv_remove = view.findViewById(R.id.iv_remove);
            view.setTag(vh);
        } else {
            vh = (VH) view.getTag();
        }

        Attachments item = mItems.get(position);

        // Listeners are set again on every call because a recycled cell would otherwise still act
        // on the attachment it showed before.
        vh.iv_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mCallback != null){
                    mCallback.onViewMore(item);
                }
            }
        });

        vh.iv_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mCallback != null){
                    // Only the attachment's id is reported; the adapter does not remove the item
                    // from its own list.
                    mCallback.onRemove(item._ID);
                }
            }
        });

        ImageUtils.MapImageUrlIntoIV(mContext, item._URL, R.drawable.ic_menu_gallery,vh.iv_icon);

        return view;
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must notify before the grid redraws with
     * the new data.
     */
    public void setData(ArrayList<Attachments> data){
        this.mItems = data;
    }

    /**
     * Does nothing when no list is set; otherwise it appends to the caller's list object, since
     * the adapter holds that list by reference.
     */
    public void addData(Attachments attachments) {
        if(mItems != null){
            mItems.add(attachments);
            notifyDataSetChanged();
        }
    }

    private class VH {
        private ImageView iv_icon;
        public ImageView iv_remove;
    }

    public interface AttachmentCallBack {
        void onRemove(String _id);

        void onViewMore(Attachments item);
    }
}

/*
 * Shows WorkLog records in a RecyclerView, one item_work_log row per entry, and passes taps and
 * long presses on a row to the hosting Context. The constructor casts that Context to
 * OnItemLongClickListener. onBindViewHolder fills the row's five text views from the WorkLog at
 * that position and attaches both click handlers. getItemCount and every bind read whichever list
 * was last handed to the constructor or setList.
 */
package com.meldalor.bcapp.adapter.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meldalor.bcapp.R;
import com.meldalor.bcapp.beans.models.myproject.WorkLog;

import java.util.ArrayList;

public class WorkLogListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater mInflater;
    private ArrayList<WorkLog> mItems;
    private OnItemLongClickListener listener;

    public WorkLogListAdapter(Context context, ArrayList<WorkLog> list) {
        // The cast throws ClassCastException unless the Context implements
        // OnItemLongClickListener.
        listener = (OnItemLongClickListener) context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mItems = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(mInflater.inflate(R.layout.item_work_log, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof VH) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The position is read when the press happens rather than taken from the
                    // bind-time position, so a recycled holder reports the item it now shows.
                    listener.onItemLongClick(mItems.get(holder.getAdapterPosition()));
                    // Returning true consumes the long press, so releasing it does not also click.
                    return true;
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(mItems.get(holder.getAdapterPosition()));
                }
            });

            VH vh = (VH) holder;

            WorkLog item = mItems.get(position);
            vh.tv_name.setText(item._Name);
            vh.tv_desc.setText(item._Description);
            // String.valueOf is needed because setText(int) would treat a number as a string
            // resource id; a Float of 2.5 shows as "2.5".
            vh.tv_working_hrs.setText(String.valueOf(item._WorkingHrs));
            vh.tv_worker_count.setText(String.valueOf(item._Workers));
            // Shows the size of the attachment map, so a new WorkLog shows 0.
            vh.tv_attachment_count.setText(String.valueOf(item._Attachments.size()));

        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Finds the five TextViews once for each inflated row, so binding does no further lookups.
     */
    private class VH extends RecyclerView.ViewHolder {
        private final TextView tv_name, tv_desc, tv_worker_count, tv_working_hrs, tv_attachment_count;

        VH(View itemView) {
            super(itemView);

            tv_name = itemView.findViewById(R.id.tv_name);
            tv_desc = itemView.findViewById(R.id.tv_desc);
            tv_worker_count = itemView.findViewById(R.id.tv_worker_count);
            tv_working_hrs = itemView.findViewById(R.id.tv_working_hrs);
            tv_attachment_count = itemView.findViewById(R.id.tv_attachemnt_count);

        }
    }

    /**
     * The hosting Context supplies both callbacks, and each receives the WorkLog under the touched
     * row.
     */
    public interface OnItemLongClickListener {

        public void onItemLongClick(WorkLog item);

        public void onItemClick(WorkLog item);
    }

    /**
     * Only replaces the list reference; later binds and getItemCount read the new list.
     */
    public void setList(ArrayList<WorkLog> items) {
        mItems = items;
    }
}

/*
 * Binds tasks to RecyclerView rows that show the due date, the description and the assignee name.
 * The constructor casts the Context to OnItemLongClickListener, so the host must implement it.
 * Taps and long presses report the task at the holder's current adapter position to that host.
 * setList swaps the backing list without notifying the RecyclerView.
 */
package com.meldalor.bcapp.adapter.recycler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ks.myutils.utils.DateUtils;
import com.meldalor.bcapp.R;
import com.meldalor.bcapp.beans.models.myproject.MyTask;

import java.util.ArrayList;

public class TaskListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private ArrayList<MyTask> mItems;
    private OnItemLongClickListener listener;
    private final LayoutInflater mInflater;

    public TaskListAdapter(Context context, ArrayList<MyTask> data) {
        // Throws ClassCastException if the context does not implement OnItemLongClickListener.
        this.listener = (OnItemLongClickListener) context;
        this.mInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mItems = data;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(mInflater.inflate(R.layout.item_task, parent, false));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VH) {
            // Listeners are attached again on each bind and look up the task by the holder's
            // adapter position when clicked, so a recycled or moved row reports the task it
            // currently shows.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemLongClick(mItems.get(holder.getAdapterPosition()));
                    // Returning true consumes the long press, so releasing it does not also click.
                    return true;
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(mItems.get(holder.getAdapterPosition()));
                }
            });
            VH vh = (VH)holder;
            MyTask data = mItems.get(position);
            // The "Due " prefix is fixed English text; DateUtils formats the millisecond timestamp
            // that follows it.
            vh.tv_name.setText("Due "+ DateUtils.getDateDisplayFormat(data._DateInMs));
            vh.tv_desc.setText(data._Description);
            vh.tv_assignee.setText(data._AssigneeName);

        }
    }

    @Override
    public int getItemCount() {
        // The list must be non-null by the time the RecyclerView queries it.
        return mItems.size();
    }

    /**
     * Does not notify the RecyclerView, so the caller must trigger a refresh.
     */
    public void setList(ArrayList<MyTask> taskArrayList) {
        this.mItems = taskArrayList;

    }

    /**
     * Looks up all four views when the holder is created; binding then fills the three text views.
     */
    private class VH extends RecyclerView.ViewHolder {
        private final ImageView iv_icon;
        private final TextView tv_name;
        private final TextView tv_assignee;
        private final TextView tv_desc;

        public VH(@NonNull View itemView) {
            super(itemView);
            this.tv_name = itemView.findViewById(R.id.tv_name);
            this.iv_icon = itemView.findViewById(R.id.iv_icon);
            this.tv_desc = itemView.findViewById(R.id.tv_desc);
            this.tv_assignee = itemView.findViewById(R.id.tv_assignee);
        }
    }

    /**
     * Must be implemented by the Context passed to the constructor.
     */
    public interface OnItemLongClickListener {
        void onItemLongClick(MyTask task);

        void onItemClick(MyTask task);
    }
}

/*
 * Shows a filterable RecyclerView of projects, with each row giving a project's name, its image
 * and the signed-in user's access level on it. The adapter keeps two lists: mItems is the full set
 * that the filter searches, and mFiltered is what rows, counts and clicks refer to. Both lists
 * start as the same list; getFilter narrows mFiltered by a case-insensitive name match, and
 * setList resets both. The Context must implement OnItemLongClickListener. Free accounts can only
 * open projects whose row position is below their project limit.
 */
package com.meldalor.bcapp.adapter.recycler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ks.myutils.utils.ImageUtils;
import com.meldalor.bcapp.R;
import com.meldalor.bcapp.beans.models.myproject.ProjectHeader;
import com.meldalor.bcapp.config.AppConfig;
import com.meldalor.bcapp.enums.UserAccessLevel;

import java.util.ArrayList;

public class ProjectListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * mItems is never narrowed; mFiltered is replaced whole by the filter and is what every
     * position indexes.
     */
    private ArrayList<ProjectHeader> mItems, mFiltered;
    private OnItemLongClickListener listener;
    private final LayoutInflater mInflater;
    private final Context mContext;

    public ProjectListAdapter(Context context, ArrayList<ProjectHeader> data) {
        this.mContext = context;
        // Throws ClassCastException if the context does not implement OnItemLongClickListener.
        this.listener = (OnItemLongClickListener) context;
        this.mInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mItems = data;
        this.mFiltered = data;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(mInflater.inflate(R.layout.item_lookup, parent, false));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof VH) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemLongClick(mFiltered.get(holder.getAdapterPosition()));
                    // Returning false leaves the long press unhandled, so releasing the finger can
                    // also fire the click listener below.
                    return false;
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For free accounts the limit is compared against the position at bind time in
                    // the currently filtered list. With _MaxProjects set to 3, rows 0 to 2 report
                    // their project, and row 3 onward reports null instead.
                    if(AppConfig.loggedInUser._IsFree) {
                        if(AppConfig.loggedInUser._MaxProjects > position) {
                            listener.onItemClick(mFiltered.get(holder.getAdapterPosition()));
                        } else {
                            listener.onItemClick(null);
                        }
                    } else {
                        listener.onItemClick(mFiltered.get(holder.getAdapterPosition()));
                    }
                }
            });
            VH vh = (VH)holder;
            ProjectHeader data = mFiltered.get(position);
            vh.tv_name.setText(data._Name);
            // Stays 0 when the user is neither admin nor listed as edit-only or read-only, and then
            // the label is left empty.
            int stringCode = 0;
            // Checks run in the order admin, edit-only, read-only, and the first match wins.
            // _AdminID must be non-null, and the two user collections are maps searched by value
            // for the signed-in user's id.
            if(data._AdminID.equalsIgnoreCase(AppConfig.loggedInUser._ID)){
                stringCode = UserAccessLevel.ADMIN.getName();
            } else if(data._UsersEditOnly.containsValue(AppConfig.loggedInUser._ID)){
                stringCode = UserAccessLevel.EDIT.getName();
            } else if (data._UsersReadOnly.containsValue(AppConfig.loggedInUser._ID)){
                stringCode = UserAccessLevel.READ_ONLY.getName();
            }
            // When none of the checks matched, the code stays 0, so the label is cleared rather
            // than left showing text from a recycled row.
            vh.tv_desc.setText(stringCode != 0 ? mContext.getString(stringCode) : "");
            ImageUtils.MapImageUrlIntoIV(mContext, data._ImgUrl,R.drawable.ph_project, vh.iv_icon);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, so a search that matches nothing shows zero rows while mItems
        // keeps every project.
        return mFiltered.size();
    }

    /**
     * Drops any active filter by pointing both lists at the new one, and does not notify the
     * RecyclerView.
     */
    public void setList(ArrayList<ProjectHeader> list) {
        this.mFiltered = list;
        this.mItems = list;
    }

    private class VH extends RecyclerView.ViewHolder {
        private final ImageView iv_icon;
        private final TextView tv_name;
        private final TextView tv_desc;

        public VH(@NonNull View itemView) {
            super(itemView);
            this.tv_name = itemView.findViewById(R.id.tv_name);
            this.tv_desc = itemView.findViewById(R.id.tv_desc);
            this.iv_icon = itemView.findViewById(R.id.iv_icon);
        }
    }

    @Override
    public Filter getFilter() {
        // Per android.widget.Filter, performFiltering runs on a worker thread and publishResults
        // runs on the UI thread, so mFiltered is only swapped on the UI thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                // A null or empty query restores the full list. Otherwise a name is kept when it
                // contains the query, ignoring case, so "tow" keeps "Main Tower".
                if (charSequence == null || charSequence.length() == 0) {
                    filterResults.values = mItems;
                    filterResults.count = mItems.size();
                } else {
                    ArrayList<ProjectHeader> filteredItems = new ArrayList<>();
                    for (ProjectHeader item : mItems) {
                        // Both strings are uppercased with the default locale before the substring
                        // test, and each project's _Name must be non-null.
                        if (item._Name.toUpperCase().contains(charSequence.toString().toUpperCase())) {
                            filteredItems.add(item);
                        }
                    }
                    filterResults.values = filteredItems;
                    filterResults.count = filteredItems.size();
                }
                return filterResults;
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast holds because performFiltering only ever stores an ArrayList of
                // ProjectHeader in values.
                mFiltered = (ArrayList<ProjectHeader>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Must be implemented by the Context passed to the constructor. A null passed to onItemClick
     * marks a free account's row at or beyond the limit.
     */
    public interface OnItemLongClickListener {
        void onItemLongClick(ProjectHeader projectHeader);

        void onItemClick(ProjectHeader projectHeader);
    }
}

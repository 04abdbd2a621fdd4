/*
 * Binds users to RecyclerView rows that show the name, the company name and the company logo. The
 * constructor casts the Context to OnItemLongClickListener, so the host must implement it. Taps
 * and long presses report the user at the holder's current adapter position. setList replaces the
 * list without notifying the RecyclerView.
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

import com.ks.myutils.utils.ImageUtils;
import com.meldalor.bcapp.R;
import com.meldalor.bcapp.beans.models.User;

import java.util.ArrayList;

public class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<User> mItems;
    private OnItemLongClickListener listener;
    private final LayoutInflater mInflater;
    private final Context mContext;

    public UserListAdapter(Context context, ArrayList<User> data) {
        this.mContext = context;
        // Throws ClassCastException if the context does not implement OnItemLongClickListener.
        this.listener = (OnItemLongClickListener) context;
        this.mInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mItems = data;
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
                    listener.onItemLongClick(mItems.get(holder.getAdapterPosition()));
                    // Returning false leaves the long press unhandled, so releasing the finger can
                    // also fire the click listener and report the same user to onItemClick.
                    return false;
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The user is looked up by the current adapter position when the click
                    // happens, not by the bound position.
                    listener.onItemClick(mItems.get(holder.getAdapterPosition()));
                }
            });
            VH vh = (VH)holder;
            User data = mItems.get(position);
            vh.tv_name.setText(data._Name);
            vh.tv_desc.setText(data._CompanyName);
            // The logo loads from its URL, with the project placeholder drawable shown while
            // loading or when no image is available.
            ImageUtils.MapImageUrlIntoIV(mContext, data._CompanyLogoUrl,R.drawable.ph_project, vh.iv_icon);
        }
    }

    @Override
    public int getItemCount() {
        // mItems must be non-null when the RecyclerView asks for the count.
        return mItems.size();
    }

    /**
     * The caller must notify the RecyclerView afterwards for the rows to change.
     */
    public void setList(ArrayList<User> allUsers) {
        this.mItems = allUsers;
    }

    /**
     * Caches the row views when the holder is created, so binding does not search the view tree
     * again.
     */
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

    /**
     * Must be implemented by the Context passed to the constructor; both callbacks receive the
     * user shown on the touched row.
     */
    public interface OnItemLongClickListener {
        void onItemLongClick(User user);

        void onItemClick(User user);
    }
}

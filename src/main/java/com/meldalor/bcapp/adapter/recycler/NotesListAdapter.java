/*
 * Binds notes to RecyclerView rows that show each note's description and its number of
 * attachments. The constructor casts the Context to OnItemLongClickListener, so the host must
 * implement it. Taps and long presses report the note at the holder's current adapter position to
 * that host. setList replaces the backing list without notifying the RecyclerView.
 */
package com.meldalor.bcapp.adapter.recycler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meldalor.bcapp.R;
import com.meldalor.bcapp.beans.models.myproject.Notes;

import java.util.ArrayList;

public class NotesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Notes> mItems;
    private OnItemLongClickListener listener;
    private final LayoutInflater mInflater;

    public NotesListAdapter(Context context, ArrayList<Notes> data) {
        // Throws ClassCastException if the context does not implement OnItemLongClickListener.
        this.listener = (OnItemLongClickListener) context;
        this.mInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mItems = data;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(mInflater.inflate(R.layout.item_notes, parent, false));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VH) {
            // The click handlers read getAdapterPosition when the click happens, not the position
            // at bind time, so a row that has moved since binding still reports the note it now
            // shows.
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
            Notes data = mItems.get(position);
            vh.tv_desc.setText(data._Description);
            // The attachment list must be non-null; three attachments show as "3".
            vh.tv_attachment_count.setText(String.valueOf(data._Attachments.size()));

        }
    }

    @Override
    public int getItemCount() {
        // mItems must be non-null once the RecyclerView starts asking for items.
        return mItems.size();
    }

    /**
     * The caller must call a notify method before the new rows appear.
     */
    public void setList(ArrayList<Notes> notesArrayList) {
        this.mItems = notesArrayList;
    }

    /**
     * Caches the two text views when the holder is created, so binding does not search the view
     * tree again.
     */
    private class VH extends RecyclerView.ViewHolder {
        private final TextView tv_desc;
        private final TextView tv_attachment_count;

        public VH(@NonNull View itemView) {
            super(itemView);
            this.tv_desc = itemView.findViewById(R.id.tv_desc);
            this.tv_attachment_count = itemView.findViewById(R.id.tv_attachemnt_count);
        }
    }

    /**
     * Must be implemented by the Context passed to the constructor.
     */
    public interface OnItemLongClickListener {
        void onItemLongClick(Notes notes);

        void onItemClick(Notes notes);
    }
}

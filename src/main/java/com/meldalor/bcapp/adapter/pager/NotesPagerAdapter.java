/*
 * Drives a fixed three-page pager of NotesFragment pages and takes each tab title from a string
 * resource. Every page is built from its index plus the same shared notes list. setList swaps in a
 * new list, and each time the pager re-evaluates its pages, getItemPosition pushes the current
 * list into every live NotesFragment through refreshList.
 */
package com.meldalor.bcapp.adapter.pager;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.meldalor.bcapp.R;
import com.meldalor.bcapp.beans.models.myproject.Notes;
import com.meldalor.bcapp.config.MyApplication;
import com.meldalor.bcapp.fragments.project_data.NotesFragment;

import java.util.ArrayList;

public class NotesPagerAdapter extends FragmentStatePagerAdapter {
    private final Context mContext;
    private ArrayList<Notes> notesArrayList;

    public NotesPagerAdapter(Context context, FragmentManager fragmentManager, ArrayList<Notes> notesArrayList) {
        super(fragmentManager);
        this.mContext = context;
        this.notesArrayList = notesArrayList;
    }

    @Override
    public Fragment getItem(int position) {
        // Each page receives the whole list together with its index and the stored context; the
        // adapter itself does not split the notes between pages.
        return NotesFragment.getInstance(position,notesArrayList,mContext);
    }

    @Override
    public int getCount() {
        // Show 3 total pages.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        int stringCode;
        // Positions 1 and 2 get the quality control and site safety titles; position 0 and any
        // other value fall back to the issues and concerns title.
        switch (position){
            case 1:
                stringCode = R.string.notes_quality_control;
                break;
            case 2:
                stringCode = R.string.notes_site_safety;
                break;
            case 0:
            default:
                stringCode = R.string.notes_issues_concerns;
                break;
        }
        return MyApplication.getContext().getString(stringCode);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // The pager calls this for each live page when it re-checks its data, which is the point
        // where existing fragments receive the latest list.
        if(object instanceof NotesFragment){
            ((NotesFragment) object).refreshList(notesArrayList);
        }
        // The superclass result keeps the page in place, so the fragment is refreshed with the new
        // list instead of being recreated.
        return super.getItemPosition(object);
    }

    /**
     * Replaces only the stored list; open pages see it the next time the pager runs
     * getItemPosition, for example after notifyDataSetChanged.
     */
    public void setList(ArrayList<Notes> notesArrayList) {
        this.notesArrayList = notesArrayList;
        getItem(0);
    }
}

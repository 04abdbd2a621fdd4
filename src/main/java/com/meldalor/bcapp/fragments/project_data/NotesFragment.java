/*
 * Lists the notes of one category taken from a shared list, and hides the list and shows an error
 * message when none match. getInstance stores the category, list and context directly on the
 * instance. onViewCreated filters once, and refreshList filters again when a new list arrives
 * while the view exists. One NotesListAdapter is created on the first non-empty result and
 * refilled on later ones.
 */
package com.meldalor.bcapp.fragments.project_data;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.meldalor.bcapp.R;
import com.meldalor.bcapp.adapter.recycler.NotesListAdapter;
import com.meldalor.bcapp.beans.models.myproject.Notes;
import com.meldalor.bcapp.config.MyApplication;
import com.meldalor.bcapp.fragments.base.BaseFragment;

import java.util.ArrayList;

public class NotesFragment extends BaseFragment {
    private RecyclerView mRecyclerView;
    private NotesListAdapter mAdapter;
    /**
     * The subset of list matching category, rebuilt on each filter run.
     */
    private ArrayList<Notes> mCategoryList;
    private Context mContext;
    /**
     * 1 selects quality control, 2 selects site safety, and any other value selects issues and
     * concerns.
     */
    private int category;
    /**
     * The full list across all categories, before filtering.
     */
    private ArrayList<Notes> list;

    public NotesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.content_main, container, false);
        initViews(rootView);
        initLayouts(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        filterAndSetData();
    }

    private void filterAndSetData() {
        // An empty or null list (the last note removed) leaves nothing to show.
        mCategoryList = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            String category_txt = "";
            // The default branch is written first but still only catches values other than 1 and
            // 2. Notes match case-insensitively against the localized name, so category 2 keeps
            // notes whose _Category equals the site safety string in any letter case.
            switch (category) {
                default:
                    category_txt = MyApplication.getContext().getString(R.string.notes_issues_concerns);
                    break;
                case 1:
                    category_txt = MyApplication.getContext().getString(R.string.notes_quality_control);
                    break;
                case 2:
                    category_txt = MyApplication.getContext().getString(R.string.notes_site_safety);
                    break;
            }
            for (Notes notes : list) {
                if (notes._Category.equalsIgnoreCase(category_txt))
                    mCategoryList.add(notes);
            }
        }
        if (mCategoryList != null && !mCategoryList.isEmpty()) {
            mRecyclerView.setVisibility(View.VISIBLE);
            // The adapter is created once with mContext; later runs swap its list and redraw,
            // keeping the same adapter on the RecyclerView.
            if (mAdapter == null) {
                mAdapter = new NotesListAdapter(mContext, mCategoryList);
                mRecyclerView.setAdapter(mAdapter);
            } else {
                mAdapter.setList(mCategoryList);
                mAdapter.notifyDataSetChanged();
            }
            hideAll();
        } else {
            mRecyclerView.setVisibility(View.GONE);
            showErrorLayout(getString(R.string.no_notes_found));
        }
    }

    private void initViews(View view) {
        mRecyclerView = view.findViewById(R.id.recycler_view);
        // The floating button of the content_main layout is hidden here.
        view.findViewById(R.id.fab).setVisibility(View.GONE);
    }

    /**
     * The context and list are kept in fields, not in the arguments Bundle; onViewCreated reads
     * them later.
     */
    public static NotesFragment getInstance(int category, ArrayList<Notes> list, Context context) {
        NotesFragment f = new NotesFragment();
        f.mContext = context;
        f.setCategory(category);
        f.setList(list);
        return f;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setList(ArrayList<Notes> list) {
        this.list = list;
    }

    /**
     * Can be called before the view exists; the list is then shown once onViewCreated runs.
     */
    public void refreshList(ArrayList<Notes> list) {
        this.list = list;
        if (getView() != null) filterAndSetData();
    }
}

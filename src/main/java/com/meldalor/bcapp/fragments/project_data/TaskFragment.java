/*
 * Shows, in a RecyclerView, the tasks whose status matches one category chosen by an integer
 * level, or shows an error layout when none match. getInstance stores the category, the full task
 * list and a context. After the view exists, filterAndSetData filters and shows the list, and
 * refreshList repeats that with a new list. The adapter is built on the first non-empty result and
 * reused after that.
 */
package com.meldalor.bcapp.fragments.project_data;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.meldalor.bcapp.R;
import com.meldalor.bcapp.adapter.recycler.TaskListAdapter;
import com.meldalor.bcapp.beans.models.myproject.MyTask;
import com.meldalor.bcapp.config.MyApplication;
import com.meldalor.bcapp.fragments.base.BaseFragment;

import java.util.ArrayList;

public class TaskFragment extends BaseFragment {

    /**
     * 1 selects completed tasks, 2 selects deleted tasks, and any other value selects open tasks.
     */
    private int task_status;
    private RecyclerView mRecyclerView;
    private Context mContext;
    private ArrayList<MyTask> list, mCategoryList;
    private TaskListAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_main, container, false);
        initViews(view);
        initLayouts(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        filterAndSetData();
    }

    private void filterAndSetData() {
        // An empty or null list (no tasks left for the day) leaves nothing to show.
        mCategoryList = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            String status = "";
            switch (task_status) {
                case 1:
                    status = MyApplication.getContext().getString(R.string.task_completed);
                    break;
                case 2:
                    status = MyApplication.getContext().getString(R.string.task_del);
                    break;
                default:
                    status = MyApplication.getContext().getString(R.string.task_open);
                    break;
            }
            for (MyTask task : list) {
                // Matching is against the localised status string and ignores case, so with level
                // 2 only tasks whose _Status equals the deleted string in any case are kept.
                if (task._Status.equalsIgnoreCase(status)) mCategoryList.add(task);
            }
        }

        if (mCategoryList == null || mCategoryList.isEmpty()) {
            mRecyclerView.setVisibility(View.GONE);
            showErrorLayout(getString(R.string.no_task_found));
        } else {
            hideAll();
            mRecyclerView.setVisibility(View.VISIBLE);
            // The first non-empty result creates and attaches the adapter; later calls hand it the
            // new filtered list and redraw every row.
            if (mAdapter == null) {
                mAdapter = new TaskListAdapter(mContext, mCategoryList);
                mRecyclerView.setAdapter(mAdapter);
            } else {
                mAdapter.setList(mCategoryList);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private void initViews(View view) {
        mRecyclerView = view.findViewById(R.id.recycler_view);
        // The shared layout has a floating button that this screen hides.
        view.findViewById(R.id.fab).setVisibility(View.GONE);
    }

    public static TaskFragment getInstance(int level, ArrayList<MyTask> taskList, Context context) {
        TaskFragment fragment = new TaskFragment();
        // The context is kept for the adapter; it is set here rather than taken from the fragment.
        fragment.mContext = context;
        fragment.setTaskStatus(level);
        fragment.setList(taskList);
        return fragment;
    }

    public void setTaskStatus(int task_status) {
        this.task_status = task_status;
    }

    public void setList(ArrayList<MyTask> list) {
        this.list = list;
    }

    /**
     * Can be called before the view exists; the list is then shown once onViewCreated runs.
     */
    public void refreshList(ArrayList<MyTask> taskList) {
        this.list = taskList;
        if (getView() != null) filterAndSetData();
    }
}

/*
 * Drives a fixed three-page pager of TaskFragment pages and takes each tab title from a string
 * resource. Every page is built from its index plus the same shared task list. setList only swaps
 * the stored list, and each time the pager re-evaluates its pages, getItemPosition hands that list
 * to every live TaskFragment through refreshList.
 */
package com.meldalor.bcapp.adapter.pager;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.meldalor.bcapp.R;
import com.meldalor.bcapp.beans.models.myproject.MyTask;
import com.meldalor.bcapp.config.MyApplication;
import com.meldalor.bcapp.fragments.project_data.TaskFragment;

import java.util.ArrayList;

public class TaskPagerAdapter extends FragmentStatePagerAdapter {
    private final Context mContext;
    private ArrayList<MyTask> taskArrayList;

    public TaskPagerAdapter(Context context, FragmentManager fragmentManager, ArrayList<MyTask> taskArrayList){
        super(fragmentManager);
        this.mContext = context;
        this.taskArrayList = taskArrayList;
    }

    @Override
    public Fragment getItem(int position) {
        // Each page gets the full task list, its own index and the stored context; the adapter
        // does no filtering itself.
        return TaskFragment.getInstance(position,taskArrayList,mContext);
    }

    @Override
    public int getCount() {
        // Show 3 total pages.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        int stringCode;
        // Position 1 gets the completed title and position 2 the task_del title; position 0 and
        // any other value fall back to the open title.
        switch (position){
            case 1:
                stringCode = R.string.task_completed;
                break;
            case 2:
                stringCode = R.string.task_del;
                break;
            case 0:
            default:
                stringCode = R.string.task_open;
                break;
        }
        return MyApplication.getContext().getString(stringCode);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Runs for each live page whenever the pager re-checks its data, so this is where open
        // tabs pick up a list set through setList.
        if(object instanceof TaskFragment){
            ((TaskFragment) object).refreshList(taskArrayList);
        }
        // The superclass result leaves the page where it is, so it is refreshed rather than
        // rebuilt.
        return super.getItemPosition(object);
    }

    /**
     * Does not notify the pager; existing pages only see the new list after the pager re-queries
     * getItemPosition.
     */
    public void setList(ArrayList<MyTask> taskArrayList){
        this.taskArrayList = taskArrayList;
    }
}

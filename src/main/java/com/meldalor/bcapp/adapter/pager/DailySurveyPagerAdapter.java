/*
 * Shows one SurveyFragment page for each Survey in the list given at construction, with
 * FragmentStatePagerAdapter managing the pages through the supplied FragmentManager. The adapter
 * keeps a reference to the caller's list rather than a copy, so the page count follows whatever
 * the list holds when the pager asks.
 */
package com.meldalor.bcapp.adapter.pager;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.meldalor.bcapp.beans.models.myproject.Survey;
import com.meldalor.bcapp.fragments.project_data.SurveyFragment;

import java.util.ArrayList;

public class DailySurveyPagerAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<Survey> mList;
    private final Context mContext;

    public DailySurveyPagerAdapter(FragmentManager fm, Context context, ArrayList<Survey> list) {
        super(fm);
        this.mList = list;
        this.mContext = context;
    }

    @NonNull
    @Override
    public SurveyFragment getItem(int position) {
        // The pager only asks for positions from 0 to getCount()-1, so the position indexes the
        // list directly and maps one page to one survey.
        return SurveyFragment.getInstance(mList.get(position));
    }

    @Override
    public int getCount() {
        // A null list gives zero pages instead of throwing, so the pager can be attached before
        // any data exists.
        return mList != null ? mList.size() : 0;
    }

    @NonNull
    @Override
    public Object instantiateItem( @NonNull ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }
}

/*
 * Collects a day's survey answers for one project, one question per tabbed page, and submits them
 * as a single record. onCreate reads the project ID, the date in milliseconds and an optional
 * serialized survey list from the intent, falling back to six questions from string resources. It
 * then builds the pager adapter from that list. initViews must run before setData, which binds
 * viewPager and tabLayout, and getData must run before setData, which passes list to the adapter.
 * The save menu item collects each page's mSurvey into a ProjectDailyData and hands it to
 * DataProvider.AddSurvey, and OnAdded reports the outcome.
 */
package com.meldalor.bcapp.activities.projectData;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.meldalor.bcapp.R;
import com.meldalor.bcapp.activities.base.BaseActivity;
import com.meldalor.bcapp.adapter.pager.DailySurveyPagerAdapter;
import com.meldalor.bcapp.beans.models.myproject.ProjectDailyData;
import com.meldalor.bcapp.beans.models.myproject.Survey;
import com.meldalor.bcapp.server.communicator.ProjectDataListener;
import com.meldalor.bcapp.server.helper.DataProvider;

import java.util.ArrayList;
import java.util.Locale;

public class DailySurveyActivity extends BaseActivity implements ProjectDataListener.SurveyListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;

    private DailySurveyPagerAdapter mAdapter;
    /**
     * list is assigned only in getData. finalList is created once and cleared on every save, so
     * each submission reuses the same instance.
     */
    private ArrayList<Survey> list, finalList = new ArrayList<>();
    /**
     * Stays 0 when the intent carries no "DateInMs" extra.
     */
    private long dateInMs;
    private String projectID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_survey);
        initViews();
        getData();
        setData();
        setBackButton(true);
    }

    private void getData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("ProjectID")) {
                projectID = bundle.getString("ProjectID");
            }
            if (bundle.containsKey("DateInMs")) {
                dateInMs = bundle.getLong("DateInMs");
            }
            if (bundle.containsKey("SURVEY_ITEM")) {
                // Unchecked cast: the extra must be a serialized ArrayList of Survey, or a
                // ClassCastException is thrown here during onCreate.
                list = (ArrayList<Survey>) bundle.getSerializable("SURVEY_ITEM");
            }
        }
        // No survey passed in: start with the default set of questions
        if (list == null || list.isEmpty()) {
            list = new ArrayList<>();
            Survey s1 = new Survey();
            s1._Question = getString(R.string.q1);
            Survey s2 = new Survey();
            s2._Question = getString(R.string.q2);
            Survey s3 = new Survey();
            s3._Question = getString(R.string.q3);
            Survey s4 = new Survey();
            s4._Question = getString(R.string.q4);
            Survey s5 = new Survey();
            s5._Question = getString(R.string.q5);
            Survey s6 = new Survey();
            s6._Question = getString(R.string.q6);
            list.add(s1);
            list.add(s2);
            list.add(s3);
            list.add(s4);
            list.add(s5);
            list.add(s6);
        }
    }

    private void setData() {
        // Builds one page per entry of list, so the page count equals the number of questions.
        mAdapter = new DailySurveyPagerAdapter(getSupportFragmentManager(), getContext(), list);

        viewPager.setAdapter(mAdapter);
        // Tab labels come from the adapter, so this must follow setAdapter.
        tabLayout.setupWithViewPager(viewPager);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.daily_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            actionSave();
        }
        // super is still called after saving, so the base class also handles the save item.
        return super.onOptionsItemSelected(item);
    }

    private void actionSave() {
        if (mAdapter != null) {
            // Cleared first so repeated saves don't append duplicates. With six pages, indices 0
            // to 5 refill it with six Survey objects in question order.
            finalList.clear();
            for (int i = 0; i < mAdapter.getCount(); i++) {
                finalList.add(mAdapter.getItem(i).mSurvey);
            }
            if (finalList == null || finalList.size() == 0) {
                makeToast("Error");
            } else {
                DataProvider provider = new DataProvider();
                ProjectDailyData data = new ProjectDailyData();
                data._ProjectID = projectID;
                data._DateTimeInMs = dateInMs;
                data._Surveys = finalList;
                // This activity is passed as the SurveyListener, and the result arrives through
                // OnAdded.
                provider.AddSurvey(this, data);
            }
        }
    }

    private void initViews() {
        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tab_layout);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // The page index is zero-based, so selecting index 2 of six gives a title ending in
                // "(3/6)". The total is the number of questions in list.
                setTitle(String.format(Locale.getDefault(), "%s(%d/%d)", getString(R.string.title_daily_survey), i + 1, list.size()));
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }


    @Override
    public void OnAdded(boolean isSuccess, String message) {
        // The message is shown in both cases. On failure the screen stays open so the user can
        // save again.
        makeToast(message);
        if (isSuccess) {
            finish();
        }
    }
}

/*
 * Shows one day's project report from two intent extras, the project header and its daily data. It
 * fills the summary text and adds inflated rows for work logs, notes, completed tasks and surveys,
 * plus thumbnail grids for their attachments. getData must fill the two fields before
 * initAndSetViews reads them. The menu's save item asks for storage permissions and, once they are
 * granted, draws the whole scroll content into a PNG under a folder on external storage. Share
 * asks for the same permissions, writes the same PNG and then offers it to other apps through a
 * content URI. saveScreenShot stores the file name in a field that shareImage reads right after it.
 */
package com.meldalor.bcapp.activities.rest_operations;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ks.myutils.utils.DateUtils;
import com.ks.myutils.utils.ImageUtils;
import com.ks.myutils.utils.PermissionUtils;
import com.meldalor.bcapp.R;
import com.meldalor.bcapp.activities.base.BaseActivity;
import com.meldalor.bcapp.beans.models.myproject.Attachments;
import com.meldalor.bcapp.beans.models.myproject.MyTask;
import com.meldalor.bcapp.beans.models.myproject.Notes;
import com.meldalor.bcapp.beans.models.myproject.ProjectDailyData;
import com.meldalor.bcapp.beans.models.myproject.ProjectHeader;
import com.meldalor.bcapp.beans.models.myproject.Survey;
import com.meldalor.bcapp.beans.models.myproject.WorkLog;
import com.meldalor.bcapp.config.AppConfig;
import com.meldalor.bcapp.provider.GenericFileProvider;

import java.io.File;
import java.io.FileOutputStream;

public class ViewSignReportActivity extends BaseActivity implements PermissionUtils.PermissionCallback {
    /**
     * Fixed when the activity is created. store writes into this folder, and shareImage looks for
     * the file there.
     */
    final String mDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BCApp";
    /**
     * Set by saveScreenShot and read by shareImage. It stays null until the first save.
     */
    private String fileName;
    private ProjectHeader mHeader;
    private ProjectDailyData mData;
    /**
     * Request code handed to the PermissionUtils builder for the storage request.
     */
    private static final int PERMISSIONS_REQUEST = 1;
    private PermissionUtils permissionUtils;
    /**
     * Whether the pending permission request came from share rather than save.
     */
    private boolean mShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_sign_report);
        setBackButton(true);
        if (getSupportActionBar() != null)
            getSupportActionBar().setElevation(0);

        // Must run before initAndSetViews. If the extras are missing, both fields are null and
        // every data section is skipped.
        getData();
        initAndSetViews();
    }

    private void initAndSetViews() {
        TextView tv_date = findViewById(R.id.tv_date);
        TextView tv_project_name = findViewById(R.id.tv_project_name);
        TextView tv_address = findViewById(R.id.tv_address);
        TextView tv_reported_by = findViewById(R.id.tv_reported_by);
        TextView tv_total_workers = findViewById(R.id.tv_total_workers);
        TextView tv_total_hrs = findViewById(R.id.tv_total_hrs);

        final View watermark = findViewById(R.id.watermark);
        watermark.setVisibility(AppConfig.loggedInUser._IsFree ? View.VISIBLE : View.GONE);
        //Reporter Info
        if (mHeader != null) {
            tv_project_name.setText(String.format(getString(R.string.proj_name), mHeader._Name));
            tv_address.setText(mHeader._Address2);
            // The reporter shown is the logged-in user, not a value taken from the project header.
            tv_reported_by.setText(String.format(getString(R.string.reported_by), AppConfig.loggedInUser._Name));
        }

        //Daily Data
        if (mData != null) {
            tv_date.setText(DateUtils.getDateDisplayFormat(mData._DateTimeInMs));

            //Work Logs
            LinearLayout ll_work_logs_items = findViewById(R.id.ll_work_logs_items);
            GridLayout gl_work_logs_items = findViewById(R.id.gl_work_logs_items);
            int workers = 0;
            float hrs = 0;
            // An empty work-log map shows one placeholder row, and both totals stay 0.
            if (mData._WorkLogs.isEmpty()) {
                ll_work_logs_items.addView(getLayoutInflater().inflate(R.layout.item_no_data_found, null, false));
            } else {
                for (WorkLog wLog : mData._WorkLogs.values()) {
                    View item = getLayoutInflater().inflate(R.layout.item_report_work_log, null, false);
                    TextView tv_name = item.findViewById(R.id.tv_name);
                    TextView tv_desc = item.findViewById(R.id.tv_desc);
                    TextView tv_workers = item.findViewById(R.id.tv_workers);
                    TextView tv_hrs = item.findViewById(R.id.tv_hrs);

                    tv_name.setText(wLog._Name);
                    tv_desc.setText(wLog._Description);
                    tv_workers.setText(String.valueOf(wLog._Workers));
                    // Totals add up across logs. For example, logs of 3 workers and 8 hrs plus 2
                    // workers and 4.5 hrs give 5 and 12.5. hrs is a float, so a whole total prints
                    // as "12.0".
                    workers += wLog._Workers;
                    tv_hrs.setText(String.valueOf(wLog._WorkingHrs));
                    hrs += wLog._WorkingHrs;
                    ll_work_logs_items.addView(item);

                    // Attachments from every work log go into one shared grid, not under their own
                    // row.
                    for (Attachments attachments : wLog._Attachments.values()) {
                        View forImages = getLayoutInflater().inflate(R.layout.item_attachment_report, null, false);
                        ImageView iv_thumbnail = forImages.findViewById(R.id.iv_thumbnail);
                        ImageUtils.MapImageUrlIntoIV(this, attachments._URL, R.drawable.ic_menu_gallery, iv_thumbnail);
                        gl_work_logs_items.addView(forImages);
                    }
                }
            }

            tv_total_workers.setText(String.valueOf(workers));
            tv_total_hrs.setText(String.valueOf(hrs));

            LinearLayout ll_notes = findViewById(R.id.ll_notes);
            GridLayout gl_notes = findViewById(R.id.gl_notes);
            if (mData._Notes.isEmpty()) {
                ll_notes.addView(getLayoutInflater().inflate(R.layout.item_no_data_found, null, false));
            } else {
                for (Notes notes : mData._Notes.values()) {
                    View item = getLayoutInflater().inflate(R.layout.item_report_notes, null, false);
                    TextView tv_category = item.findViewById(R.id.tv_category);
                    TextView tv_desc = item.findViewById(R.id.tv_desc);

                    tv_desc.setText(notes._Description);
                    tv_category.setText(notes._Category);
                    ll_notes.addView(item);

                    // As with work logs, all note attachments are collected in one grid below the
                    // note rows.
                    for (Attachments attachments : notes._Attachments.values()) {
                        View forImages = getLayoutInflater().inflate(R.layout.item_attachment_report, null, false);
                        ImageView iv_thumbnail = forImages.findViewById(R.id.iv_thumbnail);
                        ImageUtils.MapImageUrlIntoIV(this, attachments._URL, R.drawable.ic_menu_gallery, iv_thumbnail);
                        gl_notes.addView(forImages);
                    }

                }
            }
            //Task
            LinearLayout ll_task = findViewById(R.id.ll_task);
            GridLayout gl_task = findViewById(R.id.gl_task);
            for (MyTask myTask : mData._Tasks.values()) {
                // Only tasks whose status matches the completed string, ignoring case, are listed.
                // They reuse the notes row layout with the category hidden.
                if (myTask._Status.equalsIgnoreCase(getString(R.string.task_completed))) {
                    View item = getLayoutInflater().inflate(R.layout.item_report_notes, null, false);
                    TextView tv_category = item.findViewById(R.id.tv_category);
                    TextView tv_desc = item.findViewById(R.id.tv_desc);

                    tv_category.setVisibility(View.GONE);
                    tv_desc.setText(myTask._Description);
                    ll_task.addView(item);

                    for (Attachments attachments : myTask._Attachments.values()) {
                        View forImages = getLayoutInflater().inflate(R.layout.item_attachment_report, null, false);
                        ImageView iv_thumbnail = forImages.findViewById(R.id.iv_thumbnail);
                        ImageUtils.MapImageUrlIntoIV(this, attachments._URL, R.drawable.ic_menu_gallery, iv_thumbnail);
                        gl_task.addView(forImages);
                    }
                }
            }
            // Checked after filtering, because a non-empty task map may hold no completed tasks,
            // and then this placeholder is the only row.
            if (ll_task.getChildCount() == 0) {
                ll_task.addView(getLayoutInflater().inflate(R.layout.item_no_data_found, null, false));
            }
            //Surveys
            LinearLayout ll_survey_items = findViewById(R.id.ll_survey_items);
            if (mData._Surveys.isEmpty()) {
                ll_survey_items.addView(getLayoutInflater().inflate(R.layout.item_no_data_found, null, false));
            } else {
                for (Survey survey : mData._Surveys) {
                    View item = getLayoutInflater().inflate(R.layout.item_report_survey, null, false);
                    TextView tv_name = item.findViewById(R.id.tv_name);
                    TextView tv_desc = item.findViewById(R.id.tv_desc);
                    TextView tv_status = item.findViewById(R.id.tv_status);

                    tv_name.setText(survey._Question);
                    tv_desc.setText(survey._Description);
                    // An answered survey shows yes or no from _IsYes. An unanswered one always
                    // shows na, whatever _IsYes holds.
                    tv_status.setText(
                            getString(survey._IsAnswered ? (survey._IsYes) ? R.string.yes : R.string.no : R.string.na)
                    );
                    ll_survey_items.addView(item);
                }
            }
            //General Attachments
            GridLayout gl_attachments = findViewById(R.id.gl_attachments);
            for (Attachments attachments : mData._Attachments.values()) {
                View forImages = getLayoutInflater().inflate(R.layout.item_attachment_report, null, false);
                ImageView iv_thumbnail = forImages.findViewById(R.id.iv_thumbnail);
                ImageUtils.MapImageUrlIntoIV(this, attachments._URL, R.drawable.ic_menu_gallery, iv_thumbnail);
                gl_attachments.addView(forImages);
            }
            // One column lets the placeholder take the grid's full width instead of a single
            // thumbnail cell.
            if (gl_attachments.getChildCount() == 0) {
                gl_attachments.setColumnCount(1);
                gl_attachments.addView(getLayoutInflater().inflate(R.layout.item_no_data_found, null, false));
            }

        }
    }

    private void getData() {
        // The keys must match the ones the sending screen used. A value of another type makes the
        // cast throw ClassCastException.
        mHeader = (ProjectHeader) getIntent().getSerializableExtra("PROJECT_HEADER");
        mData = (ProjectDailyData) getIntent().getSerializableExtra("PROJECT_DD");
    }

    private boolean saveScreenShot() {
        // Built from the project name and report timestamp, with spaces turned into underscores.
        // For example, "Main Site" and 1600000000000 give Main_Site_1600000000000.png. Saving the
        // same report again writes to the same file, and both mHeader and mData are dereferenced
        // here.
        fileName = mHeader._Name + "_" + mData._DateTimeInMs + ".png";
        fileName = fileName.replaceAll(" ", "_");

        final ScrollView mScrollView = findViewById(R.id.root_view);
        final Bitmap bitmap = loadBitmapFromView(mScrollView);
        return store(bitmap, fileName);
    }

    // Renders the whole scroll content (not only the visible part) onto a white bitmap
    public Bitmap loadBitmapFromView(ScrollView scrollView) {
        // The size comes from the scroll view's child, the full content, so the bitmap covers the
        // whole scrolled length and not just the visible part. createBitmap throws if that child
        // has no width or height yet.
        final Bitmap bitmap = Bitmap.createBitmap(scrollView.getChildAt(0).getWidth(), scrollView.getChildAt(0).getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        // The white fill goes first so that transparent areas of the layout come out white in the
        // PNG.
        canvas.drawColor(Color.WHITE);
        scrollView.draw(canvas);
        return bitmap;
    }

    private boolean store(Bitmap bm, String fileName) {
        final File dir = new File(mDirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        final File file = new File(mDirPath, fileName);
        try {
            final FileOutputStream fOut = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 85 has no effect on the output.
            final boolean written = bm.compress(Bitmap.CompressFormat.PNG, 85, fOut);
            fOut.flush();
            fOut.close();
            return written;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void shareImage() {
        // The file is written first because the URI below points at the name saveScreenShot just
        // computed. Runs after the permission request that save uses; a failed write offers nothing.
        if (!saveScreenShot()) {
            makeToast(getString(R.string.unknown_error));
            return;
        }
        try {
            final File dir = new File(mDirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File attachFile = new File(mDirPath, fileName);
            // The authority string must match the one the provider is registered under, or no URI
            // can be built for the file.
            Uri uri = GenericFileProvider.getUriForFile(this, "com.meldalor.bcapp.provider.GenericFileProvider", attachFile);

            if (uri != null) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                // The read grant lets the chosen app open the content URI without storage access
                // of its own.
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The MIME type is resolved by the provider from the file, here a .png.
                i.setDataAndType(uri, getContentResolver().getType(uri));
                i.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(i, "Choose an app"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.report_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save || item.getItemId() == R.id.share) {
            // Save and share both ask for both storage permissions. The outcome arrives through the
            // callback methods below, not as a return value here.
            mShare = item.getItemId() == R.id.share;
            permissionUtils = new PermissionUtils.Builder(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST).setActivity(this).build();
            permissionUtils.request();
        }
        // super is still called after either item is handled, so the base class also sees the
        // selection.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results must be passed to the helper so it can call onPermissionGranted or one of the
        // denial callbacks.
        if (permissionUtils != null)
            permissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionGranted() {
        // Saving and sharing happen only on this grant path. The saved toast shows only if store
        // wrote the file.
        if (mShare)
            shareImage();
        else
            makeToast(getString(saveScreenShot() ? R.string.saved_report : R.string.unknown_error));
    }

    @Override
    public void onPermissionDenied() {
        showSnackBar(findViewById(R.id.root_view), getString(R.string.no_storage_permission));
    }

    @Override
    public void onPermissionDeniedBySystem() {
        // Used when the system refuses the request without asking. The snackbar action opens the
        // app's details page so the user can grant storage there.
        showSnackBar(findViewById(R.id.root_view), getString(R.string.no_storage_permission), getString(R.string.open_setting), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionUtils.openAppDetailsActivity(ViewSignReportActivity.this.getContext());
            }
        });
    }

    /**
     * Left empty, so a partial grant neither saves nor shows a message.
     */
    @Override
    public void onIndividualPermissionGranted(String[] grantedPermission) {

    }
}

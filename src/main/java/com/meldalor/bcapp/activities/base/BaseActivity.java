/*
 * A base screen class that other activities extend. It switches between three shared state views
 * (progress, no internet, error) and starts the app's other screens through intents with extras
 * such as PROJECT_HEADER, DateInMs and TITLE. initLayouts must run after the subclass has set its
 * content view, because findViewById returns null before then. Each show or hide call that later
 * meets a null view throws inside its own try block, and the exception is only printed. Each show
 * method hides the other two state views first, so after any show call only that view is visible.
 * onDestroy removes this screen's DataProvider listener before the activity is torn down.
 */
package com.meldalor.bcapp.activities.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ks.myutils.activity.KKActivity;
import com.ks.myutils.utils.DebugUtils;
import com.meldalor.bcapp.R;
import com.meldalor.bcapp.activities.base_operations.ChangePasswordActivity;
import com.meldalor.bcapp.activities.base_operations.LoginActivity;
import com.meldalor.bcapp.activities.base_operations.SignUpActivity;
import com.meldalor.bcapp.activities.projectData.DailySurveyActivity;
import com.meldalor.bcapp.activities.projectData.MyFragmentActivity;
import com.meldalor.bcapp.activities.projectData.NotesTabActivity;
import com.meldalor.bcapp.activities.projectData.ProjectDetailsActivity;
import com.meldalor.bcapp.activities.projectData.TaskTabActivity;
import com.meldalor.bcapp.activities.projectData.WorkLogListActivity;
import com.meldalor.bcapp.activities.rest_operations.InviteUserActivity;
import com.meldalor.bcapp.activities.rest_operations.MainActivity;
import com.meldalor.bcapp.activities.rest_operations.ManageUserActivity;
import com.meldalor.bcapp.activities.rest_operations.MyProfileActivity;
import com.meldalor.bcapp.activities.rest_operations.ReminderActivity;
import com.meldalor.bcapp.activities.rest_operations.SubscriptionActivity;
import com.meldalor.bcapp.activities.rest_operations.ViewSignReportActivity;
import com.meldalor.bcapp.beans.models.myproject.Attachments;
import com.meldalor.bcapp.beans.models.myproject.MyTask;
import com.meldalor.bcapp.beans.models.myproject.Notes;
import com.meldalor.bcapp.beans.models.myproject.ProjectDailyData;
import com.meldalor.bcapp.beans.models.myproject.ProjectHeader;
import com.meldalor.bcapp.beans.models.myproject.Survey;
import com.meldalor.bcapp.beans.models.myproject.WorkLog;
import com.meldalor.bcapp.helper.PreferenceHelper;
import com.meldalor.bcapp.server.helper.DataProvider;

import java.util.ArrayList;
import java.util.HashMap;

public class BaseActivity extends KKActivity {
	/**
	 * These stay null until initLayouts runs, and any of them stays null if the current layout has
	 * no view with the matching id.
	 */
	protected View progressLayout, noInternetLayout, errorLayout;
	protected SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Read only by showErrorLayout(String); it is looked up from the tv_error id.
	 */
	private TextView errorMsg;
	
	@Override
	protected void onResume() {
		super.onResume();
		hideSoftKeyBoard();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// A closed screen's fetch must no longer call back.
		new DataProvider().stopListening(this);
		super.onDestroy();
	}

	protected void initLayouts(){
		// A missing id gives null here rather than an exception, so the try block does not detect
		// a layout that lacks these views.
		try {
			progressLayout = findViewById(R.id.progress_layout);
			noInternetLayout = findViewById(R.id.no_internet_layout);
			errorLayout = findViewById(R.id.error_layout);
			swipeRefreshLayout = findViewById(R.id.swipe_refresh);
			errorMsg = findViewById(R.id.tv_error);
		} catch (Exception e){
			DebugUtils.log(e);
		}
	}
	
	protected void hideAll(){
		// Each hide call catches its own exception, so one missing view does not stop the other
		// two from being hidden.
		hideErrorLayout();
		hideNoInternetLayout();
		hideProgressLayout();
	}

	protected void hideNoInternetLayout(){
		try {
			noInternetLayout.setVisibility(View.GONE);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	protected void hideErrorLayout(){
		try {
			errorLayout.setVisibility(View.GONE);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	protected void hideProgressLayout(){
		try {
			progressLayout.setVisibility(View.GONE);
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	protected void showNoInternetLayout(){
		try {
			// The other two views are hidden before this view is shown. If noInternetLayout is
			// null, the progress and error views are still hidden and nothing is shown in their
			// place.
			hideProgressLayout();
			hideErrorLayout();
			noInternetLayout.setVisibility(View.VISIBLE);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	protected void showErrorLayout(String message){
		try {
			hideProgressLayout();
			hideNoInternetLayout();
			errorLayout.setVisibility(View.VISIBLE);
			// The text is set after the layout is made visible. If tv_error is missing, the error
			// layout still appears but keeps its previous text.
			errorMsg.setText(message);
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	protected void showErrorLayout(){
		// An empty string clears any message left over from an earlier error.
		showErrorLayout("");
	}
	
	protected void showProgressLayout(){
		try {
			hideNoInternetLayout();
			hideErrorLayout();
			progressLayout.setVisibility(View.VISIBLE);
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true only when PreferenceHelper.getInstance() gives null. No memory figures are
	 * read.
	 */
	protected boolean isLowMemory(){
		return PreferenceHelper.getInstance() == null;
	}

	protected void openLoginScreen(){
		startActivity(new Intent(this, LoginActivity.class));
	}

	protected void openReminderScreen(){
		startActivity(new Intent(this, ReminderActivity.class));
	}

	protected void openInviteScreen(String projectID){
		// Only the project id string is sent, under the key "ProjectID", not the full
		// PROJECT_HEADER object that most other screens receive.
		startActivity(new Intent(this, InviteUserActivity.class).putExtra("ProjectID", projectID));
	}

	protected void openSubscriptionScreen(){
		startActivity(new Intent(this, SubscriptionActivity.class));
	}

	public void openMainActivity(){
		startActivity(new Intent(this, MainActivity.class));
	}
	
	/**
	 * Many methods here start MyFragmentActivity. They differ only in the TITLE string and which
	 * item extra they add, so the title resource chosen is what separates these requests. This add
	 * form sends CURRENT_ITEM, while the edit form sends NOTES_ITEM instead.
	 */
	protected void openAddNotesActivity(ProjectHeader header, long dateInMs, int currentItem){
		startActivity(new Intent(this, MyFragmentActivity.class)
				.putExtra("TITLE", getString(R.string.title_add_note))
				.putExtra("DateInMs", dateInMs)
				.putExtra("CURRENT_ITEM", currentItem)
				.putExtra("PROJECT_HEADER", header));
	}

	protected void openEditNotesActivity(ProjectHeader header, long dateInMs, Notes notes){
		startActivity(new Intent(this, MyFragmentActivity.class)
				.putExtra("TITLE", getString(R.string.title_update_note))
				.putExtra("DateInMs", dateInMs)
				.putExtra("NOTES_ITEM", notes)
				.putExtra("PROJECT_HEADER", header));
	}

	protected void openAddTaskActivity(ProjectHeader header, long dateInMs){
		startActivity(new Intent(this, MyFragmentActivity.class)
				.putExtra("TITLE", getString(R.string.title_add_task))
				.putExtra("DateInMs", dateInMs)
				.putExtra("PROJECT_HEADER", header));
	}

	/**
	 * Same pattern as the notes pair: the task object goes under TASK_ITEM, and the title switches
	 * from the add string to the update string.
	 */
	protected void openEditTaskActivity(ProjectHeader header, long dateInMs, MyTask myTask){
		startActivity(new Intent(this, MyFragmentActivity.class)
				.putExtra("TITLE", getString(R.string.title_update_task))
				.putExtra("DateInMs", dateInMs)
				.putExtra("TASK_ITEM", myTask)
				.putExtra("PROJECT_HEADER", header));
	}

	protected void openAddWorkLogsActivity(ProjectHeader header, long dateInMs){
		startActivity(new Intent(this, MyFragmentActivity.class)
				.putExtra("TITLE", getString(R.string.title_add_work))
				.putExtra("DateInMs", dateInMs)
				.putExtra("WORK_LOG_ITEM", dateInMs)
				.putExtra("PROJECT_HEADER", header));
	}

	protected void openEditWorkLogsActivity(ProjectHeader header, long dateInMs, WorkLog workLog){
		startActivity(new Intent(this, MyFragmentActivity.class)
				.putExtra("TITLE", getString(R.string.title_update_work))
				.putExtra("DateInMs", dateInMs)
				.putExtra("WORK_LOG_ITEM", workLog)
				.putExtra("PROJECT_HEADER", header));
	}

	/**
	 * Reads header._ID directly, so header must not be null here, unlike the other methods, which
	 * only pass the header along.
	 */
	protected void openDailySurveyActivity(ProjectHeader header, long dateInMs, ArrayList<Survey> surveyArrayList){
		startActivity(new Intent(this, DailySurveyActivity.class)
				.putExtra("TITLE", getString(R.string.title_daily_survey))
				.putExtra("DateInMs", dateInMs)
				.putExtra("SURVEY_ITEM", surveyArrayList)
				.putExtra("ProjectID", header._ID));
	}
	
	protected void openTaskActivity(ProjectHeader header, long dateInMs){
		startActivity(new Intent(this, TaskTabActivity.class)
				.putExtra("DateInMs", dateInMs)
				.putExtra("PROJECT_HEADER", header));
	}

	protected void openNoteListActivity(ProjectHeader header, long dateInMs){
		startActivity(new Intent(this, NotesTabActivity.class)
				.putExtra("DateInMs", dateInMs)
				.putExtra("PROJECT_HEADER", header));
	}

	/**
	 * MANAGE_USER_TYPE carries the localized manage-user title text, not a code, so a receiver
	 * that compares it must use the same string resource.
	 */
	protected void openManageUsers(ProjectHeader header, long dateInMs){
		startActivity(new Intent(this, ManageUserActivity.class)
				.putExtra("DateInMs", dateInMs)
				.putExtra("MANAGE_USER_TYPE", getString(R.string.title_manage_user))
				.putExtra("PROJECT_HEADER", header));
	}

	protected void openMyProfileActivity(){
		startActivity(new Intent(this, MyProfileActivity.class));
	}

	/**
	 * Sends the whole attachment map under ATTACHMENTS_ITEM as one serializable extra.
	 */
	protected void openAddAttachmentActivity(ProjectHeader header, long dateInMs, HashMap<String, Attachments> attachmentsHashMap){
		startActivity(new Intent(this, MyFragmentActivity.class)
				.putExtra("TITLE", getString(R.string.title_add_attachment))
				.putExtra("DateInMs", dateInMs)
				.putExtra("ATTACHMENTS_ITEM", attachmentsHashMap)
				.putExtra("PROJECT_HEADER", header));
	}

	protected void openWorkLogListActivity(ProjectHeader header, long dateInMs){
		startActivity(new Intent(this, WorkLogListActivity.class)
				.putExtra("TITLE", getString(R.string.title_list_work_logs))
				.putExtra("DateInMs", dateInMs)
				.putExtra("PROJECT_HEADER", header));
	}

	protected void openAddProjectActivity(){
		// Sends no PROJECT_HEADER, unlike openEditProjectActivity. The TITLE string alone tells
		// MyFragmentActivity whether it is creating a project or editing one.
		startActivity(new Intent(this, MyFragmentActivity.class).putExtra("TITLE", getString(R.string.title_add_project)));
	}

	protected void openChangePasswordActivity(){
		startActivity(new Intent(this, ChangePasswordActivity.class));
	}

	protected void openSignUpActivity(){
		startActivity(new Intent(this, SignUpActivity.class));
	}

	protected void openEditProjectActivity(ProjectHeader header){
		startActivity(new Intent(this, MyFragmentActivity.class)
				.putExtra("TITLE", getString(R.string.title_edit_project))
				.putExtra("PROJECT_HEADER", header));
	}

	protected void openProjectDetailsActivity(ProjectHeader header){
		startActivity(new Intent(this, ProjectDetailsActivity.class)
				.putExtra("PROJECT_HEADER", header));
	}

	/**
	 * Sends both the project header and one day's data, under PROJECT_HEADER and PROJECT_DD.
	 */
	protected void openViewSignReport(ProjectHeader header, ProjectDailyData dailyData){
		startActivity(new Intent(this, ViewSignReportActivity.class)
				.putExtra("PROJECT_HEADER", header)
				.putExtra("PROJECT_DD", dailyData));
	}

	@Override
	public Context getContext() {
		return this;
	}

	/**
	 * Returns the same instance typed as AppCompatActivity. This compiles only because KKActivity
	 * extends AppCompatActivity.
	 */
	public AppCompatActivity getMyActivity() {
		return this;
	}
}

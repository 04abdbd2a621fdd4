package com.meldalor.bcapp.server.helper;

import android.graphics.Bitmap;

import com.meldalor.bcapp.activities.base_operations.SignUpActivity;
import com.meldalor.bcapp.beans.models.MyReminder;
import com.meldalor.bcapp.beans.models.User;
import com.meldalor.bcapp.beans.models.myproject.ProjectDailyData;
import com.meldalor.bcapp.beans.models.myproject.ProjectHeader;
import com.meldalor.bcapp.server.communicator.InviteUserListener;
import com.meldalor.bcapp.server.communicator.LoginResult;
import com.meldalor.bcapp.server.communicator.ProjectDataListener;
import com.meldalor.bcapp.server.communicator.PlanRequestListener;
import com.meldalor.bcapp.server.communicator.ProjectHeaderListener;
import com.meldalor.bcapp.server.communicator.ReminderListener;
import com.meldalor.bcapp.server.communicator.ResetPassWordListener;
import com.meldalor.bcapp.server.communicator.UploadImageListener;
import com.meldalor.bcapp.server.communicator.UserListener;
import com.meldalor.bcapp.server.firebase.FireBaseHelper;

/**
 * Thin facade: every method forwards to the FireBaseHelper singleton unchanged, so callers never
 * touch Firebase directly and results arrive only through the listener passed in.
 */
public class DataProvider {


    public void Login(String email, String password, LoginResult listener) {
        FireBaseHelper.getInstance().Login(email, password, listener);
    }

    public void AddUpdateProjectHeader(ProjectHeaderListener listener, ProjectHeader projectHeader, boolean isAddNewProject) {
        FireBaseHelper.getInstance().AddUpdateProjectHeader(listener, projectHeader, isAddNewProject);
    }

    /**
     * Forwards to geProjectList; the helper's name differs from this one.
     */
    public void getProjectList(ProjectHeaderListener.FetchList listener) {
        FireBaseHelper.getInstance().geProjectList(listener);
    }

    public void AddUpdateWorkLog(ProjectDataListener.WorkLogEditListener listener, ProjectDailyData projectHeader, boolean isAddNew) {
        FireBaseHelper.getInstance().AddUpdateWorkLog(listener, projectHeader, isAddNew);
    }

    public void AddUpdateNote(ProjectDataListener.NotesEditListener listener, ProjectDailyData projectHeader, boolean isAddNew) {
        FireBaseHelper.getInstance().AddUpdateNote(listener, projectHeader, isAddNew);
    }

    public void AddUpdateTask(ProjectDataListener.TaskEditListener listener, ProjectDailyData projectHeader, boolean isAddNew) {
        FireBaseHelper.getInstance().AddUpdateTask(listener, projectHeader, isAddNew);
    }

    public void AddAttachments(ProjectDataListener.AttachmentListener listener, ProjectDailyData projectHeader) {
        FireBaseHelper.getInstance().AddAttachments(listener, projectHeader);
    }

    public void AddSurvey(ProjectDataListener.SurveyListener listener, ProjectDailyData projectHeader) {
        FireBaseHelper.getInstance().AddSurvey(listener, projectHeader);
    }

    public void FetchProjectData(ProjectDataListener listener, long date, String projectNumber) {
        FireBaseHelper.getInstance().FetchProjectData(listener, date, projectNumber);
    }

    public void FetchWorkLogs(ProjectDataListener.WorkLogDataListener listener, long date, String projectNumber) {
        FireBaseHelper.getInstance().FetchWorkLogs(listener, date, projectNumber);
    }

    public void FetchNotes(ProjectDataListener.NotesDataListener listener, long date, String projectNumber) {
        FireBaseHelper.getInstance().FetchNotes(listener, date, projectNumber);
    }

    public void FetchTask(ProjectDataListener.TaskDataListener listener, long date, String projectNumber) {
        FireBaseHelper.getInstance().FetchTask(listener, date, projectNumber);
    }

    public void UploadImage(UploadImageListener listener, Bitmap bitmap, String key) {
        FireBaseHelper.getInstance().UploadImage(listener, bitmap, key);
    }

    /**
     * The record is addressed by both the String date and the long d, and both are passed through
     * as given.
     */
    public void RemoveWorkLog(ProjectDataListener.WorkLogRemoveListener listener, String date, long d,String workLogKey) {
        FireBaseHelper.getInstance().RemoveWorkLog(listener, date, d, workLogKey);
    }

    public void RemoveNotes(ProjectDataListener.NotesRemoveListener listener, String date, long d,String key) {
        FireBaseHelper.getInstance().RemoveNotes(listener, date, d, key);
    }

    public void RemoveTask(ProjectDataListener.TaskRemoveListener listener, String date, long d,String key) {
        FireBaseHelper.getInstance().RemoveTask(listener, date, d, key);
    }

    public void getReminderData(ReminderListener listener, String projectKey) {
        FireBaseHelper.getInstance().getReminderData(listener, projectKey);
    }

    public void saveReminderData(ReminderListener listener, MyReminder reminder, String projectKey) {
        FireBaseHelper.getInstance().saveReminderData(listener, reminder, projectKey);
    }

    /**
     * Returns nothing; any result from getHelpURL is handled inside the helper.
     */
    public void getHelp() {
        FireBaseHelper.getInstance().getHelpURL();
    }

    public void SubmitPlanRequest(PlanRequestListener listener) {
        FireBaseHelper.getInstance().SubmitPlanRequest(listener);
    }

    /** Stops the database updates that the owner's fetches asked for. */
    public void stopListening(Object owner) {
        FireBaseHelper.getInstance().stopListening(owner);
    }

    public void UpdateUserData() {
        FireBaseHelper.getInstance().UpdateUser();
    }

    public void sendInvite(InviteUserListener listener, User user, boolean isEditor, String projectKey) {
        FireBaseHelper.getInstance().sendInvite(listener, user, isEditor, projectKey);
    }

    /**
     * The argument order is swapped here: the helper takes the listener first and the user second.
     */
    public void createUser(User user, SignUpActivity listener) {
        FireBaseHelper.getInstance().createUser(listener, user);
    }

    public void DelProject(String projectKey) {
        FireBaseHelper.getInstance().DelProject(projectKey);
    }

    public void ResetPassword(ResetPassWordListener listener, String email) {
        FireBaseHelper.getInstance().ResetPassword(listener, email);
    }

    public void getUserList(UserListener listener) {
        FireBaseHelper.getInstance().getUserList(listener);
    }

    /**
     * Passes the password through as received; this class neither checks nor stores it.
     */
    public void RemoveUser(String email, String path, String pw) {
        FireBaseHelper.getInstance().RemoveUser(email, path, pw);
    }


}

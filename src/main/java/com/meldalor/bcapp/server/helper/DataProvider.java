/*
 * Gives the rest of the app one object for all server work, and each method hands its arguments to
 * the FireBaseHelper singleton. Every method returns void, so any outcome comes back only through
 * the listener that is passed in. A few methods change the shape of the call on the way:
 * createUser swaps its argument order, getHelp and UpdateUserData take no listener, and DelProject
 * and RemoveUser report nothing back. The instance holds no state of its own.
 */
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

public class DataProvider {


    /**
     * Nothing is returned here, so the caller learns whether the login succeeded only through the
     * listener.
     */
    public void Login(String email, String password, LoginResult listener) {
        FireBaseHelper.getInstance().Login(email, password, listener);
    }

    /**
     * isUpdate is passed through as given. The other AddUpdate methods below work the same way,
     * each with its own edit listener.
     */
    public void AddUpdateProjectHeader(ProjectHeaderListener listener, ProjectHeader projectHeader, boolean isUpdate) {
        FireBaseHelper.getInstance().AddUpdateProjectHeader(listener, projectHeader, isUpdate);
    }

    public void getProjectList(ProjectHeaderListener.FetchList listener) {
        FireBaseHelper.getInstance().getProjectList(listener);
    }

    public void AddUpdateWorkLog(ProjectDataListener.WorkLogEditListener listener, ProjectDailyData dailyData, boolean isUpdate) {
        FireBaseHelper.getInstance().AddUpdateWorkLog(listener, dailyData, isUpdate);
    }

    public void AddUpdateNote(ProjectDataListener.NotesEditListener listener, ProjectDailyData dailyData, boolean isUpdate) {
        FireBaseHelper.getInstance().AddUpdateNote(listener, dailyData, isUpdate);
    }

    public void AddUpdateTask(ProjectDataListener.TaskEditListener listener, ProjectDailyData dailyData, boolean isUpdate) {
        FireBaseHelper.getInstance().AddUpdateTask(listener, dailyData, isUpdate);
    }

    public void AddAttachments(ProjectDataListener.AttachmentListener listener, ProjectDailyData dailyData) {
        FireBaseHelper.getInstance().AddAttachments(listener, dailyData);
    }

    public void AddSurvey(ProjectDataListener.SurveyListener listener, ProjectDailyData dailyData) {
        FireBaseHelper.getInstance().AddSurvey(listener, dailyData);
    }

    /**
     * This fetch takes the whole ProjectDataListener, while FetchWorkLogs, FetchNotes and
     * FetchTask each take only the narrower listener for their one kind of record.
     */
    public void FetchProjectData(ProjectDataListener listener, long date, String projectId) {
        FireBaseHelper.getInstance().FetchProjectData(listener, date, projectId);
    }

    public void FetchWorkLogs(ProjectDataListener.WorkLogDataListener listener, long date, String projectId) {
        FireBaseHelper.getInstance().FetchWorkLogs(listener, date, projectId);
    }

    public void FetchNotes(ProjectDataListener.NotesDataListener listener, long date, String projectId) {
        FireBaseHelper.getInstance().FetchNotes(listener, date, projectId);
    }

    public void FetchTask(ProjectDataListener.TaskDataListener listener, long date, String projectId) {
        FireBaseHelper.getInstance().FetchTask(listener, date, projectId);
    }

    public void UploadImage(UploadImageListener listener, Bitmap bitmap, String key) {
        FireBaseHelper.getInstance().UploadImage(listener, bitmap, key);
    }

    /**
     * The record is addressed by the project ID and the day, both passed through as given.
     */
    public void RemoveWorkLog(ProjectDataListener.WorkLogRemoveListener listener, String projectId, long date,String workLogKey) {
        FireBaseHelper.getInstance().RemoveWorkLog(listener, projectId, date, workLogKey);
    }

    /**
     * The remove methods take projectId before date, which is the reverse of the Fetch methods.
     * Because the types differ, swapping the two does not compile.
     */
    public void RemoveNotes(ProjectDataListener.NotesRemoveListener listener, String projectId, long date,String key) {
        FireBaseHelper.getInstance().RemoveNotes(listener, projectId, date, key);
    }

    public void RemoveTask(ProjectDataListener.TaskRemoveListener listener, String projectId, long date,String key) {
        FireBaseHelper.getInstance().RemoveTask(listener, projectId, date, key);
    }

    public void getReminderData(ReminderListener listener, String userId) {
        FireBaseHelper.getInstance().getReminderData(listener, userId);
    }

    public void saveReminderData(ReminderListener listener, MyReminder reminder, String userId) {
        FireBaseHelper.getInstance().saveReminderData(listener, reminder, userId);
    }

    /**
     * This method takes no listener and returns nothing, so whatever getHelpURL loads is not
     * handed back through this call.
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

    /**
     * No user is passed here, so the user that gets updated is not chosen by the caller.
     */
    public void UpdateUserData() {
        FireBaseHelper.getInstance().UpdateUser();
    }

    public void sendInvite(InviteUserListener listener, User user, boolean isReadOnly, String projectKey) {
        FireBaseHelper.getInstance().sendInvite(listener, user, isReadOnly, projectKey);
    }

    /**
     * The argument order is swapped on the way through, because the helper takes the listener
     * first. The listener here is a SignUpActivity itself rather than a listener interface.
     */
    public void createUser(User user, SignUpActivity listener) {
        FireBaseHelper.getInstance().createUser(listener, user);
    }

    /**
     * No listener is passed, so the caller gets no result from the delete.
     */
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
     * Takes the user out of the project's read-only and edit maps, by the user's key in each; an
     * empty key leaves that map as it is.
     */
    public void RemoveUser(String projectId, String readOnlyKey, String editKey) {
        FireBaseHelper.getInstance().RemoveUser(projectId, readOnlyKey, editKey);
    }


}

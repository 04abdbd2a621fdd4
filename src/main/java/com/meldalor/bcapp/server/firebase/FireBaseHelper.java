/*
 * Wraps Firebase Authentication, Realtime Database and Storage behind one shared helper that
 * screens call for users, project headers, per-day project data, reminders and invites.
 * createInstance signs in and sets the static db reference; the data methods test db first, and
 * most report a server-error message to their listener while it is still null. Writes usually read
 * the target node once with a single-value listener, choose add, update or reject from what they
 * find, then write and report a localized message. Screen fetches go through listen, which keeps
 * at most one live listener per owner object so a new fetch replaces that owner's old one until
 * stopListening detaches it.
 */
package com.meldalor.bcapp.server.firebase;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.ks.myutils.utils.DebugUtils;
import com.ks.myutils.utils.GSONUtils;
import com.ks.myutils.utils.InternetUtils;
import com.meldalor.bcapp.R;
import com.meldalor.bcapp.beans.models.InviteText;
import com.meldalor.bcapp.beans.models.MyReminder;
import com.meldalor.bcapp.beans.models.User;
import com.meldalor.bcapp.beans.models.myproject.MyTask;
import com.meldalor.bcapp.beans.models.myproject.Notes;
import com.meldalor.bcapp.beans.models.myproject.ProjectDailyData;
import com.meldalor.bcapp.beans.models.myproject.ProjectHeader;
import com.meldalor.bcapp.beans.models.myproject.WorkLog;
import com.meldalor.bcapp.config.AppConfig;
import com.meldalor.bcapp.config.MyApplication;
import com.meldalor.bcapp.helper.PreferenceHelper;
import com.meldalor.bcapp.server.communicator.FBConnectionListener;
import com.meldalor.bcapp.server.communicator.InviteUserListener;
import com.meldalor.bcapp.server.communicator.LoginResult;
import com.meldalor.bcapp.server.communicator.PlanRequestListener;
import com.meldalor.bcapp.server.communicator.ProjectDataListener;
import com.meldalor.bcapp.server.communicator.ProjectHeaderListener;
import com.meldalor.bcapp.server.communicator.ReminderListener;
import com.meldalor.bcapp.server.communicator.ResetPassWordListener;
import com.meldalor.bcapp.server.communicator.SignUpListener;
import com.meldalor.bcapp.server.communicator.UploadImageListener;
import com.meldalor.bcapp.server.communicator.UserListener;
import com.meldalor.bcapp.service.SendEmail;
import com.meldalor.bcapp.utils.AndroidUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * Singleton: the constructor is private and the one instance is made by createInstance, which
 * getInstance calls on first use.
 */
public class FireBaseHelper {

    /**
     * Root database reference; null until a sign-in succeeds in createInstance, and every data
     * method that checks it treats null as an expired login.
     */
    private static DatabaseReference db;
    /**
     * The single shared helper, created lazily by createInstance.
     */
    private static FireBaseHelper firebasehelper;
    /**
     * Auth instance, fetched again on each createInstance call before signing in.
     */
    private static  FirebaseAuth mAuth;

    /** The listener each screen's last fetch left at the database, and where. */
    private final HashMap<Object, ValueEventListener> watchers = new HashMap<>();
    /**
     * Holds the same keys as watchers, since listen writes both maps and stopListening removes
     * from both, so the Query a listener was added to can be found when detaching it.
     */
    private final HashMap<Object, Query> watchedRefs = new HashMap<>();

    /**
     * Private so callers must go through getInstance or createInstance.
     */
    private FireBaseHelper() {
    }

    /**
     * When no instance exists this also starts sign-in with no callback, so the returned helper
     * can still have a null db and early calls get server_error results until sign-in completes.
     */
    public static FireBaseHelper getInstance(){
        if(firebasehelper==null){createInstance(null);}
        return firebasehelper;
    }

    /**
     * Resolves a string resource through the application context, so it works without an Activity.
     */
    private String getString(int id){
        return MyApplication.getContext().getString(id);
    }

    /**
     * Fills format placeholders in the resource, for example welcomeMsg with the user's _Name in
     * Login.
     */
    private String getString(int id, String ...text){
        return MyApplication.getContext().getString(id, text);
    }

    /**
     * Every call signs in again, even when the instance already exists; only the instance creation
     * is guarded. The listener may be null.
     */
    public static void createInstance(final FBConnectionListener result){
        if(firebasehelper==null){
            firebasehelper= new FireBaseHelper();
        }
        mAuth = FirebaseAuth.getInstance();
        // Task completion listeners added without an executor run on the main thread, so the
        // callbacks below run there too.
        mAuth.signInWithEmailAndPassword("admin@app.example", "PASSWORD_PLACEHOLDER").addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    // On the first success the offline disk cache is enabled and the root is kept
                    // synced before the reference is taken; Firebase requires
                    // setPersistenceEnabled before any other use of the database instance.
                    if(db==null){
                        FirebaseDatabase database = FirebaseDatabase.getInstance();
                        database.setPersistenceEnabled(true);
                        database.getReference().keepSynced(true);
                        db = database.getReference();
                        if(result!=null){
                            result.OnConnectionSuccess("Success");
                        }
                    }else{
                        if(result!=null){
                            result.OnConnectionSuccess("Success");
                        }
                        if(!InternetUtils.isNetworkAvailable(MyApplication.getContext())){
                            FirebaseDatabase database = FirebaseDatabase.getInstance();
                            database.setPersistenceEnabled(true);
                            database.getReference().keepSynced(true);
                            db = database.getReference();
                            if(result!=null){
                                result.OnConnectionSuccess("Success");
                            }
                        }
                    }
                    DebugUtils.log("FireBase Login Success");
                }else{
                    DebugUtils.log(task.getException());
                    DebugUtils.log("FireBase Login Failed");
                    if(result!=null){result.OnConnectionFailed(MyApplication.getContext().getString(R.string.server_error));}
                }
            }
        });
    }

    /** Listens at ref for owner in place of the owner's earlier fetch, so a screen hears only its latest one. */
    private void listen(Object owner, Query ref, ValueEventListener listener){
        // Detaching first keeps the old listener from firing into the owner after it starts a new
        // fetch, for example switching the day shown.
        stopListening(owner);
        watchedRefs.put(owner, ref);
        // addValueEventListener returns the listener it was given, which is stored so it can be
        // removed later.
        watchers.put(owner, ref.addValueEventListener(listener));
    }

    /**
     * Does nothing when the owner has no live listener. The maps keep a reference to the owner
     * until this is called for it.
     */
    public void stopListening(Object owner){
        ValueEventListener listener = watchers.remove(owner);
        if(listener!=null){watchedRefs.remove(owner).removeEventListener(listener);}
    }

    //////////////////////////////User/////////////////////////////////

    public void createUser(final SignUpListener result, final User user){
        if(db!=null){
            db.child(FBConstants.Users.Head).orderByChild("_Email").equalTo(user._Email).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if(dataSnapshot.exists()){
                        User luser = null;
                        // The loop keeps the last child, so with several users sharing an email
                        // the last one in snapshot order is returned.
                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            luser = child.getValue(User.class);
                        }
                        // A null here means the matched child's value mapped to null, which is
                        // reported as unknown_error rather than as an existing user.
                        if(luser==null){
                            result.OnResult(false, getString(R.string.unknown_error));
                        }else{
                            result.OnAlreadyExists(luser);
                        }
                    }else{
                        // Stored keyed by _ID, so the caller must have set _ID; duplicates are
                        // blocked only by the email lookup above, not by this key.
                        db.child(FBConstants.Users.Head).child(user._ID).setValue(user);
                        result.OnResult(true, getString(R.string.created_success));
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    result.OnResult(false, getString(R.string.server_error));
                }
            });
        }else{
            DebugUtils.log("FireBase Login Expired");
            result.OnResult(false, getString(R.string.server_error));
        }
    }

    /**
     * Finds the user by email, then compares passwords. On success the user is kept in
     * AppConfig.loggedInUser and cached as JSON in preferences, and the welcome message carries
     * the user's _Name.
     */
    public void Login(final String userid, final String pass, final LoginResult result){
        if(db!=null){
            Query query = db.child(FBConstants.Users.Head).orderByChild("_Email").equalTo(userid);
            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if(dataSnapshot.exists()){
                        // Cleared before the loop so the null check below reflects only this query
                        // and not an earlier login.
                        AppConfig.loggedInUser = null;
                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            AppConfig.loggedInUser = child.getValue(User.class);
                        }
                        if(AppConfig.loggedInUser==null){
                            result.OnLoginFailed(getString(R.string.wrong_user_id));
                        }else{
                            // An exact string match against the stored _Password decides success.
                            if(AppConfig.loggedInUser._Password.equals(pass)){
                                PreferenceHelper.getInstance().setLoggedInUser(GSONUtils.createStringFromObj(AppConfig.loggedInUser));
                                result.OnLoginSuccess(getString(R.string.welcomeMsg, AppConfig.loggedInUser._Name));
                            }else{
                                result.OnLoginFailed(getString(R.string.wrong_user_pass));
                            }
                        }
                    }else{
                        result.OnLoginFailed(getString(R.string.wrong_user_id));
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    result.OnLoginFailed(getString(R.string.server_error));
                }
            });
        }else{
            DebugUtils.log("FireBase Login Expired");
            result.OnLoginFailed(getString(R.string.server_error));
        }
    }

    //////////////////////////////Projects/////////////////////////////////

    public void AddUpdateProjectHeader(final ProjectHeaderListener result, final ProjectHeader header, final boolean isUpdate){
        if(db!=null){
            final DatabaseReference ref = db.child(FBConstants.ProjectHeaders.Head).child(header._ID);
            ref.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if(dataSnapshot.exists()){
                        if(isUpdate){
                            // setValue replaces the whole header node, including any invited-user
                            // maps stored under it, with what header holds.
                            ref.setValue(header);
                            result.OnUpdate(true, getString(R.string.project_update_success));
                        }else{
                            result.OnAdded(false, getString(R.string.already_project_exists));
                        }
                    }else{
                        if(isUpdate) {
                            result.OnUpdate(false, getString(R.string.no_project_exists));
                        }else{
                            ref.setValue(header);
                            result.OnAdded(true, getString(R.string.project_added_success));
                        }

                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // A cancelled read reports through the callback that matches the requested
                    // mode.
                    if(isUpdate){
                        result.OnUpdate(false, getString(R.string.server_error));
                    }else{
                        result.OnAdded(false, getString(R.string.server_error));
                    }
                }
            });
        }else{
            DebugUtils.log("FireBase Login Expired");
            if(isUpdate){
                result.OnUpdate(false, getString(R.string.server_error));
            }else{
                result.OnAdded(false, getString(R.string.server_error));
            }

        }
    }

    /**
     * Live listener keyed by the result object: every later change under the headers node delivers
     * the full list again until stopListening is called for it or another fetch replaces it.
     */
    public void getProjectList(final ProjectHeaderListener.FetchList result){
        if(db!=null){
            listen(result, db.child(FBConstants.ProjectHeaders.Head), new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if(dataSnapshot.exists()){
                        GenericTypeIndicator<HashMap<String, ProjectHeader>> genericTypeIndicator = new GenericTypeIndicator<HashMap<String, ProjectHeader>>() {};
                        // The TreeMap orders headers by node key string, for example keys b1 and
                        // a2 deliver a2's header first.
                        TreeMap<String, ProjectHeader> list = new TreeMap<>(dataSnapshot.getValue(genericTypeIndicator));
                        result.OnFetchList(new ArrayList<>(list.values()));
                    }else{
                        // Null stands for both an empty node and a cancelled read, so the callback
                        // has to handle null rather than an empty list.
                        result.OnFetchList(null);
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError){
                    result.OnFetchList(null);
                }
            });
        }else{
            DebugUtils.log("FireBase Login Expired");
            result.OnFetchList(null);
        }
    }

    /**
     * The day node lives under the project ID and the day's millisecond timestamp as a string key.
     * Adding merges data._WorkLogs into what is there; updating replaces one existing entry, or
     * reports it missing.
     */
    public void AddUpdateWorkLog(final ProjectDataListener.WorkLogEditListener result, final ProjectDailyData data, final boolean isUpdate){
        if(db!=null){
            final Query query = db.child(FBConstants.ProjectDD.Head).child(data._ProjectID).child(String.valueOf(data._DateTimeInMs));
            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if(dataSnapshot.exists()){
                        // A node can exist yet map to null, and that case is treated like a
                        // missing node below.
                        ProjectDailyData d = dataSnapshot.getValue(ProjectDailyData.class);
                        if(d!=null){
                            if(isUpdate){
                                // An update needs an existing _WorkLogs map to find the entry in.
                                if(d._WorkLogs==null){
                                    result.OnUpdate(false, getString(R.string.work_log_update_no_exist));
                                }else{
                                    // code ends as the last key the iteration yields, so only a
                                    // one-entry map is handled exactly; with more entries only
                                    // that last one is checked and written.
                                    String code = "";
                                    for(String key: data._WorkLogs.keySet()){
                                        code = key;
                                    }
                                    if(d._WorkLogs.containsKey(code)){
                                        // Only that child is written, so other work logs of the
                                        // day are left as they are.
                                        query.getRef().child("_WorkLogs").child(code).setValue(data._WorkLogs.get(code));
                                        result.OnUpdate(true, getString(R.string.work_log_update_success));
                                    }else{
                                        result.OnUpdate(false, getString(R.string.work_log_update_no_exist));
                                    }
                                }
                            }else{
                                // The merged map is written back whole; keys present in both take
                                // the new value. Example: existing k1 and k2 plus new k2 and k3
                                // give k1, the new k2, and k3.
                                if(d._WorkLogs!=null){
                                    d._WorkLogs.putAll(data._WorkLogs);
                                    query.getRef().child("_WorkLogs").setValue(d._WorkLogs);
                                }else{
                                    query.getRef().child("_WorkLogs").setValue(data._WorkLogs);
                                }
                                result.OnAdded(true, getString(R.string.work_log_added_success));
                            }
                        }else{
                            if(isUpdate){
                                result.OnUpdate(false, getString(R.string.work_log_update_no_exist));
                            }else{
                                query.getRef().setValue(data);
                                result.OnAdded(true, getString(R.string.work_log_added_success));
                            }
                        }
                    }else{
                        if(isUpdate){
                            result.OnUpdate(false, getString(R.string.work_log_update_no_exist));
                        }else{
                            query.getRef().setValue(data);
                            result.OnAdded(true, getString(R.string.work_log_added_success));
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // Cancellation reports the work-log specific failure messages, unlike the
                    // server_error sent when db is null.
                    if(isUpdate){
                        result.OnUpdate(false, getString(R.string.work_log_update_failed));
                    }else{
                        result.OnAdded(false, getString(R.string.work_log_added_failed));
                    }
                }
            });
        }else{
            DebugUtils.log("FireBase Login Expired");
            if(isUpdate){
                result.OnUpdate(false, getString(R.string.server_error));
            }else{
                result.OnAdded(false, getString(R.string.server_error));
            }
        }
    }

    /**
     * Same add/update rules as AddUpdateWorkLog, applied to the _Notes map of the day node.
     */
    public void AddUpdateNote(final ProjectDataListener.NotesEditListener result, final ProjectDailyData data, final boolean isUpdate){
        if(db!=null){
            final Query query = db.child(FBConstants.ProjectDD.Head).child(data._ProjectID).child(String.valueOf(data._DateTimeInMs));
            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if(dataSnapshot.exists()){
                        ProjectDailyData d = dataSnapshot.getValue(ProjectDailyData.class);
                        if(d!=null){
                            if(isUpdate){
                                if(d._Notes==null){
                                    result.OnUpdate(false, getString(R.string.notes_update_no_exist));
                                }else{
                                    // Only the last key of data._Notes is used, so an update
                                    // passes one note.
                                    String code = "";
                                    for(String key: data._Notes.keySet()){
                                        code = key;
                                    }
                                    if(d._Notes.containsKey(code)){
                                        query.getRef().child("_Notes").child(code).setValue(data._Notes.get(code));
                                        result.OnUpdate(true, getString(R.string.notes_update_success));
                                    }else{
                                        result.OnUpdate(false, getString(R.string.notes_update_no_exist));
                                    }
                                }
                            }else{
                                // Existing notes are merged with the new ones in memory and the
                                // whole map is written back; same-key notes are replaced.
                                if(d._Notes!=null){
                                    d._Notes.putAll(data._Notes);
                                    query.getRef().child("_Notes").setValue(d._Notes);
                                }else{
                                    query.getRef().child("_Notes").setValue(data._Notes);
                                }
                                result.OnAdded(true, getString(R.string.notes_added_success));
                            }
                        }else{
                            if(isUpdate){
                                result.OnUpdate(false, getString(R.string.notes_update_no_exist));
                            }else{
                                query.getRef().setValue(data);
                                result.OnAdded(true, getString(R.string.notes_added_success));
                            }
                        }
                    }else{
                        if(isUpdate){
                            result.OnUpdate(false, getString(R.string.notes_update_no_exist));
                        }else{
                            query.getRef().setValue(data);
                            result.OnAdded(true, getString(R.string.notes_added_success));
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    if(isUpdate){
                        result.OnUpdate(false, getString(R.string.notes_update_failed));
                    }else{
                        result.OnAdded(false, getString(R.string.notes_added_failed));
                    }
                }
            });
        }else{
            DebugUtils.log("FireBase Login Expired");
            if(isUpdate){
                result.OnUpdate(false, getString(R.string.server_error));
            }else{
                result.OnAdded(false, getString(R.string.server_error));
            }
        }
    }

    /**
     * Same add/update rules as AddUpdateWorkLog, applied to the _Tasks map of the day node.
     */
    public void AddUpdateTask(final ProjectDataListener.TaskEditListener result, final ProjectDailyData data, final boolean isUpdate){
        if(db!=null){
            final Query query = db.child(FBConstants.ProjectDD.Head).child(data._ProjectID).child(String.valueOf(data._DateTimeInMs));
            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if(dataSnapshot.exists()){
                        ProjectDailyData d = dataSnapshot.getValue(ProjectDailyData.class);
                        if(d!=null){
                            if(isUpdate){
                                if(d._Tasks==null){
                                    result.OnUpdate(false, getString(R.string.task_update_no_exist));
                                }else{
                                    // Only the last key of data._Tasks is used for an update.
                                    String code = "";
                                    for(String key: data._Tasks.keySet()){
                                        code = key;
                                    }
                                    if(d._Tasks.containsKey(code)){
                                        query.getRef().child("_Tasks").child(code).setValue(data._Tasks.get(code));
                                        result.OnUpdate(true, getString(R.string.task_update_success));
                                    }else{
                                        result.OnUpdate(false, getString(R.string.task_update_no_exist));
                                    }
                                }
                            }else{
                                // Merges the new tasks over the existing ones and writes the whole
                                // map back.
                                if(d._Tasks!=null){
                                    d._Tasks.putAll(data._Tasks);
                                    query.getRef().child("_Tasks").setValue(d._Tasks);
                                }else{
                                    query.getRef().child("_Tasks").setValue(data._Tasks);
                                }
                                result.OnAdded(true, getString(R.string.task_added_success));
                            }
                        }else{
                            if(isUpdate){
                                result.OnUpdate(false, getString(R.string.task_update_no_exist));
                            }else{
                                query.getRef().setValue(data);
                                result.OnAdded(true, getString(R.string.task_added_success));
                            }
                        }
                    }else{
                        if(isUpdate){
                            result.OnUpdate(false, getString(R.string.task_update_no_exist));
                        }else{
                            query.getRef().setValue(data);
                            result.OnAdded(true, getString(R.string.task_added_success));
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    if(isUpdate){
                        result.OnUpdate(false, getString(R.string.task_update_failed));
                    }else{
                        result.OnAdded(false, getString(R.string.task_added_failed));
                    }
                }
            });
        }else{
            DebugUtils.log("FireBase Login Expired");
            if(isUpdate){
                result.OnUpdate(false, getString(R.string.server_error));
            }else{
                result.OnAdded(false, getString(R.string.server_error));
            }
        }
    }

    /**
     * Unlike the work-log, note and task methods, there is no merge: an existing day's
     * _Attachments is replaced by data's, so attachments not in data are dropped from that day.
     */
    public void AddAttachments(final ProjectDataListener.AttachmentListener result, final ProjectDailyData data){
        if(db!=null){
            final Query query = db.child(FBConstants.ProjectDD.Head).child(data._ProjectID).child(String.valueOf(data._DateTimeInMs));
            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if(dataSnapshot.exists()){
                        ProjectDailyData d = dataSnapshot.getValue(ProjectDailyData.class);
                        if(d!=null){
                            // Only the attachments child is written, so the day's other sections
                            // stay intact.
                            query.getRef().child("_Attachments").setValue(data._Attachments);
                            result.OnAdded(true, getString(R.string.attachment_added_success));
                        }else{
                            query.getRef().setValue(data);
                            result.OnAdded(true, getString(R.string.attachment_added_success));
                        }
                    }else{
                        // With no day node yet, the whole data object becomes the node.
                        query.getRef().setValue(data);
                        result.OnAdded(true, MyApplication.getContext().getString(R.string.attachment_added_success));
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    result.OnAdded(false, MyApplication.getContext().getString(R.string.attachment_added_failed));
                }
            });
        }else{
            DebugUtils.log("FireBase Login Expired");
            result.OnAdded(false, MyApplication.getContext().getString(R.string.server_error));
        }
    }

    /**
     * Like AddAttachments, writes data._Surveys over the day's existing _Surveys instead of
     * merging.
     */
    public void AddSurvey(final ProjectDataListener.SurveyListener result, final ProjectDailyData data){
        if(db!=null){
            final Query query = db.child(FBConstants.ProjectDD.Head).child(data._ProjectID).child(String.valueOf(data._DateTimeInMs));
            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if(dataSnapshot.exists()){
                        ProjectDailyData d = dataSnapshot.getValue(ProjectDailyData.class);
                        if(d!=null){
                            // Only the survey child is replaced; other sections of the day stay.
                            query.getRef().child("_Surveys").setValue(data._Surveys);
                            result.OnAdded(true, getString(R.string.survey_added_success));
                        }else{
                            query.getRef().setValue(data);
                            result.OnAdded(true, getString(R.string.survey_added_success));
                        }
                    }else{
                        query.getRef().setValue(data);
                        result.OnAdded(true, getString(R.string.survey_added_success));
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    result.OnAdded(false, getString(R.string.survey_added_failed));
                }
            });
        }else{
            DebugUtils.log("FireBase Login Expired");
            result.OnAdded(false, getString(R.string.server_error));
        }
    }

    /**
     * Live listener on one whole day node, keyed by the result object, so each change redelivers
     * the full day.
     */
    public void FetchProjectData(final ProjectDataListener result, final long timeInMs, String projectId){
        if(db!=null){
            DatabaseReference ref = db.child(FBConstants.ProjectDD.Head).child(projectId).child(String.valueOf(timeInMs));
            listen(result, ref, new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if(dataSnapshot.exists()){
                        ProjectDailyData data = dataSnapshot.getValue(ProjectDailyData.class);
                        result.OnProjectDataFetched(data);
                    }else{
                        // A missing day yields an empty ProjectDailyData rather than null, so
                        // callers can tell no data yet (empty object) from failure (null).
                        result.OnProjectDataFetched(new ProjectDailyData());
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    result.OnProjectDataFetched(null);
                }
            });
        }else{
            DebugUtils.log("FireBase Login Expired");
            result.OnProjectDataFetched(null);
        }
    }

    /**
     * Live listener on the day's _WorkLogs map, keyed by the result object, replacing any earlier
     * fetch by the same object.
     */
    public void FetchWorkLogs(final ProjectDataListener.WorkLogDataListener result, long timeInMs, String projectId){
        if(db!=null){
            DatabaseReference ref = db.child(FBConstants.ProjectDD.Head).child(projectId).child(String.valueOf(timeInMs)).child("_WorkLogs");
            listen(result, ref, new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if(dataSnapshot.exists()){
                        GenericTypeIndicator<HashMap<String, WorkLog>> genericTypeIndicator = new GenericTypeIndicator<HashMap<String, WorkLog>>() {};
                        HashMap<String, WorkLog> list = dataSnapshot.getValue(genericTypeIndicator);
                        // Values come out in HashMap order, not sorted by key or time; a null map
                        // becomes a null list.
                        result.OnListRx(list!=null?new ArrayList<>(list.values()):null);
                    }else{
                        result.OnListRx(null);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    result.OnListRx(null);
                }
            });
        }else{
            DebugUtils.log("FireBase Login Expired");
            result.OnListRx(null);
        }

    }

    /**
     * Live listener on the day's _Notes map; an empty node, a cancelled read and a null db all
     * deliver null.
     */
    public void FetchNotes(final ProjectDataListener.NotesDataListener result, long timeInMs, String projectId){
        if(db!=null){
            DatabaseReference ref = db.child(FBConstants.ProjectDD.Head).child(projectId).child(String.valueOf(timeInMs)).child("_Notes");
            listen(result, ref, new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if(dataSnapshot.exists()){
                        GenericTypeIndicator<HashMap<String, Notes>> genericTypeIndicator = new GenericTypeIndicator<HashMap<String, Notes>>() {};
                        HashMap<String, Notes> list = dataSnapshot.getValue(genericTypeIndicator);
                        result.OnListRx(list!=null?new ArrayList<>(list.values()):null);
                    }else{
                        result.OnListRx(null);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    result.OnListRx(null);
                }
            });
        }else{
            DebugUtils.log("FireBase Login Expired");
            result.OnListRx(null);
        }
    }

    /**
     * Live listener on the day's _Tasks map; entries marked removed by RemoveTask are still
     * delivered, since that method only changes their _Status.
     */
    public void FetchTask(final ProjectDataListener.TaskDataListener result, final long timeInMs, final String projectId){
        if(db!=null){
            DatabaseReference ref = db.child(FBConstants.ProjectDD.Head).child(projectId).child(String.valueOf(timeInMs)).child("_Tasks");
            listen(result, ref, new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if(dataSnapshot.exists()){
                        GenericTypeIndicator<HashMap<String, MyTask>> genericTypeIndicator = new GenericTypeIndicator<HashMap<String, MyTask>>() {};
                        HashMap<String, MyTask> list = dataSnapshot.getValue(genericTypeIndicator);
                        result.OnListRx(list!=null?new ArrayList<>(list.values()):null);
                    }else{
                        result.OnListRx(null);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    result.OnListRx(null);
                }
            });
        }else{
            DebugUtils.log("FireBase Login Expired");
            result.OnListRx(null);
        }
    }

    /**
     * Encodes the bitmap as JPEG at quality 100 in memory and uploads it to the storage bucket
     * under the folder Storage.Head plus key, with a unique name. It does not check db, and result
     * may be null.
     */
    public void UploadImage(final UploadImageListener result, final Bitmap bitmap, String key){
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReferenceFromUrl("gs://PROJECT_ID_PLACEHOLDER.appspot.com").child(FBConstants.Storage.Head+key).child(AndroidUtils.getAttachmentUniqueKey()+".jpg");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The whole encoded image is held in memory before upload, so large bitmaps cost that much
        // heap.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        byte[] data = out.toByteArray();
        // Exactly one of the failure or success listeners runs for the upload task.
        storageRef.putBytes(data).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if(result!=null)result.OnComplete(false, getString(R.string.upload_failed), null);
                DebugUtils.log(e);
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // The success message carries the download URL as a string, or null when the
                // snapshot has none.
                Uri downloadUrl = taskSnapshot.getDownloadUrl();
                if(result!=null)result.OnComplete(true, getString(R.string.upload_success), (downloadUrl!=null)?downloadUrl.toString():null);
            }
        });
    }

    /**
     * Deletes the work-log child at code; the result is reported when the delete task completes,
     * unlike the add and update methods, which report as soon as the write is issued.
     */
    public void RemoveWorkLog(final ProjectDataListener.WorkLogRemoveListener result, String projectId, long milliSec, String code){
        if(db!=null){
            db.child(FBConstants.ProjectDD.Head).child(projectId).child(milliSec+"").child("_WorkLogs").child(code).removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    result.OnRemove(true, getString(R.string.remove_success));
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    result.OnRemove(false, getString(R.string.unable_to_del));
                }
            });
        }else{
            DebugUtils.log("FireBase Login Expired");
            result.OnRemove(false, getString(R.string.server_error));
        }
    }

    /**
     * Deletes the note child at code and reports when the delete task completes or fails.
     */
    public void RemoveNotes(final ProjectDataListener.NotesRemoveListener result, String projectId, long milliSec, String code){
        if(db!=null){
            db.child(FBConstants.ProjectDD.Head).child(projectId).child(milliSec+"").child("_Notes").child(code).removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    result.OnRemove(true, getString(R.string.remove_success));
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    result.OnRemove(false, getString(R.string.unable_to_del));
                }
            });
        }else{
            DebugUtils.log("FireBase Login Expired");
            result.OnRemove(false, getString(R.string.server_error));
        }
    }

    /**
     * Does not delete the task: it sets the entry's _Status to the localized task_del string, so
     * the entry stays and the stored text follows the device language at the time of removal.
     */
    public void RemoveTask(final ProjectDataListener.TaskRemoveListener result, String projectId, long milliSec, String code){
        if(db!=null){
            db.child(FBConstants.ProjectDD.Head).child(projectId).child(milliSec+"").child("_Tasks").child(code).child("_Status").setValue(getString(R.string.task_del)).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    result.OnRemove(true, getString(R.string.remove_success));
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    result.OnRemove(false, getString(R.string.unable_to_del));
                }
            });
        }else{
            DebugUtils.log("FireBase Login Expired");
            result.OnRemove(false, getString(R.string.server_error));
        }
    }

    /**
     * Single read of the user's reminder node; a missing node, a cancelled read and a null db all
     * report null.
     */
    public void getReminderData(final ReminderListener result, String userId){
        if(db!=null){
            db.child(FBConstants.Reminders.Head).child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if(dataSnapshot.exists()){
                        MyReminder reminder = dataSnapshot.getValue(MyReminder.class);
                        result.OnReminderData(reminder);
                    }else{
                        result.OnReminderData(null);
                    }
                }

                @Override
                public void onCancelled(DatabaseError e) {
                    result.OnReminderData(null);
                }
            });
        }else{
            DebugUtils.log("FireBase Login Expired");
            result.OnReminderData(null);
        }
    }

    /**
     * setValue replaces the whole reminder node for the user with the given object; the message
     * comes from whichever listener the task completes on.
     */
    public void saveReminderData(final ReminderListener result, MyReminder reminder, String userId){
        if(db!=null){
            db.child(FBConstants.Reminders.Head).child(userId).setValue(reminder).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    result.OnSave(false, getString(R.string.unable_to_save_reminder));
                }
            }).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    result.OnSave(true, getString(R.string.save_reminder_success));
                }
            });
        }else{
            DebugUtils.log("FireBase Login Expired");
            result.OnSave(false, getString(R.string.server_error));
        }
    }

    /**
     * Reads the HelpURL node once and opens it. A missing value makes toString throw, which the
     * catch turns into a printed stack trace with nothing opened; a cancelled read is ignored.
     */
    public void getHelpURL(){
        if(db!=null){
            db.child("HelpURL").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    try {
                        AndroidUtils.openURL(MyApplication.getContext(), dataSnapshot.getValue().toString());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancelled(DatabaseError e) {

                }
            });
        }else {
            DebugUtils.log("FireBase Login Expired");
        }
    }

    /**
     * Writes the current AppConfig.loggedInUser back under its _ID, so plan changes must be set on
     * that object first. loggedInUser is dereferenced in the check and must be non-null.
     */
    public void SubmitPlanRequest(final PlanRequestListener result) {
        if(db!=null && !TextUtils.isEmpty(AppConfig.loggedInUser._ID)){
            db.child(FBConstants.Users.Head).child(AppConfig.loggedInUser._ID).setValue(AppConfig.loggedInUser).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    result.OnResult(false, getString(R.string.server_error));
                }
            }).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    result.OnResult(true, getString(R.string.plan_request_success));
                }
            });
            // The preference cache is updated right after the write is issued, so the local copy
            // changes even if the server write later fails.
            PreferenceHelper.getInstance().setLoggedInUser(GSONUtils.createStringFromObj(AppConfig.loggedInUser));
        }else{
            DebugUtils.log("FireBase Login Expired");
            result.OnResult(false, getString(R.string.server_error));
        }
    }

    /**
     * Same write-and-cache as SubmitPlanRequest without a callback; a failed write goes
     * unreported.
     */
    public void UpdateUser() {
        if(db!=null && !TextUtils.isEmpty(AppConfig.loggedInUser._ID)){
            db.child(FBConstants.Users.Head).child(AppConfig.loggedInUser._ID).setValue(AppConfig.loggedInUser);
            PreferenceHelper.getInstance().setLoggedInUser(GSONUtils.createStringFromObj(AppConfig.loggedInUser));
        }else{
            DebugUtils.log("FireBase Login Expired");
        }
    }
    
    /**
     * Gives the invitee a random password and runs createUser. A new user and an already
     * registered one both lead to saveInvite; for an existing user the stored record is used, so
     * its own _ID and password stay.
     */
    public void sendInvite(final InviteUserListener result, final User inviteUser, final boolean isReadOnly, final String projID){
        if(db!=null && !TextUtils.isEmpty(AppConfig.loggedInUser._ID)){
            inviteUser._Password = AndroidUtils.getRandomPassword();
            createUser(new SignUpListener() {
                @Override
                public void OnResult(boolean success, String message) {
                    if(success){
                        saveInvite(result, inviteUser, projID, isReadOnly);
                    }else{
                        // Any createUser failure, including unknown_error, is reported as
                        // server_error.
                        result.OnResult(false, getString(R.string.server_error));
                    }
                }

                @Override
                public void OnAlreadyExists(User user) {
                    saveInvite(result, user, projID, isReadOnly);
                }
            }, inviteUser);
        }else{
            DebugUtils.log("FireBase Login Expired");
            result.OnResult(false, getString(R.string.server_error));
        }
    }

    /**
     * Records the invitee under the project's read-only or edit-only map, refuses a second invite
     * to the same map, then emails the invitee using the InviteText template.
     */
    private void saveInvite(final InviteUserListener result,final User user,final String projID, final boolean isReadOnly){
        // The read-only flag picks the map; the same user can still be in the other map, since
        // only the chosen one is checked.
        final String Field = isReadOnly?"_UsersReadOnly":"_UsersEditOnly";
        if(db!=null){
            db.child(FBConstants.ProjectHeaders.Head).child(projID).child(Field).child(user._ID).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if(dataSnapshot.exists()){
                        result.OnResult(false, getString(R.string.invite_already));
                    }else{
                        // Key and value are both the invitee's _ID. Success is reported before the
                        // email is built, so a missing template or email failure does not change
                        // the result.
                        db.child(FBConstants.ProjectHeaders.Head).child(projID).child(Field).child(user._ID).setValue(user._ID);
                        result.OnResult(true, getString(R.string.invite_success));
                        db.child("InviteText").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                InviteText text = dataSnapshot.getValue(InviteText.class);
                                if(text!=null){
                                    // The subject template gets one argument; the body gets
                                    // invitee name, inviter name and a role label, so a template
                                    // needing more arguments than these would make String.format
                                    // throw.
                                    String subject = String.format(text.Subject, "Project");
                                    String body = String.format(text.Body, user._Name, AppConfig.loggedInUser._Name, isReadOnly?getString(R.string.outside_collaborator):getString(R.string.company_team_member));
                                    // Sends to the invitee's stored email with an empty fourth
                                    // argument.
                                    SendEmail.mail(MyApplication.getContext(), user._Email, subject, body, "");
                                    Toast.makeText(MyApplication.getContext(), "Sending Email...", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError e) {

                            }
                        });
                    }
                }

                @Override
                public void onCancelled(DatabaseError e) {
                    result.OnResult(false, getString(R.string.server_error));
                }
            });
        }else{
            result.OnResult(false, getString(R.string.server_error));
        }
    }

    /**
     * Removes the project header and all of its day data in two separate deletes, with no result
     * reported and nothing done when db is null.
     */
    public void DelProject(String projectID){
        if(db!=null){
            db.child(FBConstants.ProjectHeaders.Head).child(projectID).removeValue();
            db.child(FBConstants.ProjectDD.Head).child(projectID).removeValue();
        }
    }

    /**
     * Finds the user by email and gives them a new random password. On success the password itself
     * is passed as the message, so the caller receives it in place of a status text.
     */
    public void ResetPassword(final ResetPassWordListener result, final String mail){
        if(db!=null){
            db.child(FBConstants.Users.Head).orderByChild("_Email").equalTo(mail).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if(dataSnapshot.exists()){
                        User luser = null;
                        // As in createUser, the last matching child wins when several users share
                        // the email.
                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            luser = child.getValue(User.class);
                        }
                        if(luser==null){
                            result.onResult(false, getString(R.string.wrong_user_id));
                        }else{
                            String password = AndroidUtils.getRandomPassword();
                            // getRef on the email query returns the users node itself, so the
                            // write lands at that user's _ID under it, in the _Password field.
                            // Success is reported once the write is issued.
                            db.child(FBConstants.Users.Head).orderByChild("_Email").equalTo(mail).getRef().child(luser._ID).child("_Password").setValue(password);
                            result.onResult(true, password);
                        }
                    }else{
                        result.onResult(false, getString(R.string.wrong_user_id));
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    result.onResult(false, getString(R.string.server_error));
                }
            });
        }else{
            DebugUtils.log("FireBase Login Expired");
            result.onResult(false, getString(R.string.server_error));
        }
    }

    /**
     * Single read of all users, delivered as the map keyed by node key, which createUser sets to
     * each user's _ID; an empty node, a cancelled read and a null db all deliver null.
     */
    public void getUserList(final UserListener result) {
        if(db!=null){
            db.child(FBConstants.Users.Head).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if(dataSnapshot.exists()){
                        GenericTypeIndicator<HashMap<String, User>> genericTypeIndicator = new GenericTypeIndicator<HashMap<String, User>>() {};
                        result.onUserListRx(dataSnapshot.getValue(genericTypeIndicator));
                    }else{
                        result.onUserListRx(null);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    result.onUserListRx(null);
                }
            });
        }else{
            DebugUtils.log("FireBase Login Expired");
            result.onUserListRx(null);
        }
    }

    /**
     * Removes a user from the project's edit-only and read-only maps by key; a null or empty key
     * skips that map, so either removal can be done alone. Nothing is reported.
     */
    public void RemoveUser(String projectId, String readOnlyKey, String editKey){
        if(db!=null){
            if(!TextUtils.isEmpty(editKey))db.child(FBConstants.ProjectHeaders.Head).child(projectId).child("_UsersEditOnly").child(editKey).removeValue();
            if(!TextUtils.isEmpty(readOnlyKey))db.child(FBConstants.ProjectHeaders.Head).child(projectId).child("_UsersReadOnly").child(readOnlyKey).removeValue();
        }
    }
}

/*
 * Robolectric tests that walk one project's day records through the app's screens. Each test
 * starts at the launcher with Ann stored as the logged-in user, opens the project's first row and
 * then a row of the day screen: work logs, notes, tasks, attachments or the daily survey. setUp
 * writes three users and one project header to the Firebase database and points the
 * firebase.storage.dir property at a fresh temporary folder; tearDown puts the old value back.
 * Tests drive forms with the AppDriver helpers, check toasts and shown text, and read the saved
 * day node back with stored(), which needs the day screen to be open first.
 */
package com.meldalor.bcapp;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.database.*;
import com.google.firebase.storage.FirebaseStorage;
import com.ks.myutils.utils.DateUtils;
import com.ks.myutils.utils.GSONUtils;
import com.meldalor.bcapp.activities.projectData.ProjectDetailsActivity;
import com.meldalor.bcapp.activities.rest_operations.ManageUserActivity;
import com.meldalor.bcapp.beans.models.User;
import com.meldalor.bcapp.beans.models.myproject.*;
import com.meldalor.bcapp.config.AppConfig;
import com.meldalor.bcapp.custom.TouchImageView;
import com.meldalor.bcapp.helper.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.meldalor.bcapp.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A project's day records: from the launcher, logged in, through the day summary. */
@RunWith(RobolectricTestRunner.class)
public class DayRecordJobsTest {
    /**
     * A fresh folder per test, deleted afterwards; it holds both the storage folder and the image
     * files handed to the photo picker.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Field initializers run before setUp changes the property, so this keeps the value from
     * before the test; tearDown restores it, or clears the property if it was unset.
     */
    private final String storage = System.getProperty("firebase.storage.dir");
    /**
     * Ann is the project admin. Her database copy is written once in setUp, so later changes to
     * this object (such as _MaxPhotos) reach only the preference copy that openDay serializes.
     */
    private User ann;
    /**
     * The day screen. openDay or the survey-card test sets it; stored() and every day-counter
     * check read it, so they must come after one of those.
     */
    private Activity day;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own empty storage folder; the earlier value was already captured in
        // the storage field.
        System.setProperty("firebase.storage.dir", tmp.newFolder("storage").getPath());
        AppDriver.reset();
        // Three users: Ann owns the project, Bob may edit and Cy may only read. The task test
        // expects the assignee list to show Ann and Bob but not Cy.
        ann = user("u-ann", "Ann");
        user("u-bob", "Bob");
        user("u-cy", "Cy");
        // The header names Ann as admin and files Bob and Cy into the edit-only and read-only maps
        // under the keys given.
        ProjectHeader h = new ProjectHeader();
        h._ID = "PROJ-1";
        h._Name = "Depot";
        h._AdminID = "u-ann";
        h._UsersEditOnly.put("1700000000001", "u-bob");
        h._UsersReadOnly.put("1700000000002", "u-cy");
        // Stored as prod_ProjectHeaders/PROJ-1; openDay takes the launcher's first row to be this
        // project.
        db("prod_ProjectHeaders/PROJ-1").setValue(h);
    }

    @After
    public void tearDown() {
        // A null captured value means the property did not exist before the test, so it is removed
        // rather than set.
        if (storage == null) System.clearProperty("firebase.storage.dir");
        else System.setProperty("firebase.storage.dir", storage);
    }

    private static User user(String id, String name) {
        User u = new User();
        u._ID = id;
        u._Name = name;
        u._Email = name + "@site.example";
        u._Password = "secret1";
        db("prod_Users/" + id).setValue(u);
        return u;
    }

    /**
     * The slash-separated path gives a nested reference, e.g. "prod_Users/u-ann" becomes child
     * prod_Users, then child u-ann.
     */
    private static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    /** The launcher with Ann still logged in from before, her project's row, the day summary. */
    private void openDay() {
        // The logged-in user is stored as JSON before the launcher starts, so the app opens past
        // the login screen.
        PreferenceHelper.getInstance().setLoggedInUser(GSONUtils.createStringFromObj(ann));
        Activity main = startAppAt();
        ((RecyclerView) main.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        day = follow();
    }

    /**
     * Taps one of the day screen's rows and returns the screen that opens. It needs openDay to
     * have run first.
     */
    private Activity open(int row) {
        click(day, row);
        return follow();
    }

    /**
     * The key comes from the date shown on the day screen, so after tv_prev it reads the earlier
     * day. The result is null when nothing is stored there, which the validation tests use to
     * prove nothing was saved.
     */
    private ProjectDailyData stored() {
        // A one-element array lets the anonymous listener hand its result back, since it can only
        // capture effectively final locals.
        final ProjectDailyData[] out = new ProjectDailyData[1];
        db("prod_ProjectDailyData/PROJ-1/" + DateUtils.getDateTimeInMs_d_m_y(text(day, R.id.tv_date)))
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot s) {
                        out[0] = s.getValue(ProjectDailyData.class);
                    }

                    // The empty cancel handler leaves out[0] null, so a failed read looks the same
                    // as a missing node.
                    @Override
                    public void onCancelled(DatabaseError e) {
                    }
                });
        // The listener's callback is expected to have run once idle returns, because out[0] is
        // read directly afterwards.
        idle();
        return out[0];
    }

    /**
     * Assertions compare against the app's own resource strings, so changing wording in resources
     * does not break them.
     */
    private static String str(int id) {
        return AppDriver.app().getString(id);
    }

    /**
     * The view must be a TextView; an EditText also qualifies.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The decor view is the window's root, so shows() searches the whole screen, action bar
     * included.
     */
    private static View view(Activity a) {
        return a.getWindow().getDecorView();
    }

    /**
     * True only if every given text is among the view's texts; order and extra texts do not
     * matter, and with no texts given it is true.
     */
    private static boolean shows(View v, String... texts) {
        return texts(v).containsAll(List.of(texts));
    }

    /** The screen's own add button (the list pages carry a hidden one with the same id). */
    private static Activity fab(Activity a) {
        // Only direct children of the layout's top view are checked, so a fab nested deeper inside
        // an embedded list page is passed over.
        ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            // There is no break, so every direct child with the fab id is clicked.
            if (root.getChildAt(i).getId() == R.id.fab) root.getChildAt(i).performClick();
        }
        idle();
        return follow();
    }

    /**
     * Switches the pager without animation and idles before asking the adapter for that position's
     * fragment. The returned view is what the row() and shows() checks search.
     */
    private static View page(Activity a, int pos) {
        ViewPager pager = a.findViewById(R.id.view_pager);
        pager.setCurrentItem(pos, false);
        idle();
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pos)).getView();
    }

    /**
     * Only laid-out children of the RecyclerView are searched and the first match wins. On no
     * match it fails and lists the texts it did see.
     */
    private static View row(View list, String text) {
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (texts(rv.getChildAt(i)).contains(text)) return rv.getChildAt(i);
        }
        throw new AssertionError(text + " not in " + texts(rv));
    }

    private static Activity edit(View list, String text) {
        row(list, text).performClick();
        return follow();
    }

    /**
     * A long press is expected to raise an AlertDialog; its positive button confirms removal, and
     * the second idle lets the removal settle.
     */
    private static void remove(View list, String text) {
        row(list, text).performLongClick();
        idle();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Fills the four work-log fields and taps save. It checks nothing itself, so callers assert
     * the outcome.
     */
    private static void fillAndSave(Activity form, String name, String desc, String workers, String hours) {
        type(form, R.id.et_name, name);
        type(form, R.id.et_desc, desc);
        type(form, R.id.et_workers, workers);
        type(form, R.id.et_working_hrs, hours);
        click(form, R.id.btn_save);
    }

    /**
     * Clicks the same view the given number of times; zero or a negative count does nothing.
     */
    private static void tap(Activity form, int id, int times) {
        for (int i = 0; i < times; i++) click(form, id);
    }

    /**
     * Months are zero-based as in DatePicker, so (2031, 0, 15) is 15 January 2031, which the task
     * list shows as "Due 15 Jan 2031".
     */
    private static void pickDate(Activity form, int year, int month, int dayOfMonth) {
        click(form, R.id.et_date);
        DatePickerDialog picker = (DatePickerDialog) dialog();
        picker.updateDate(year, month, dayOfMonth);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps the form's photo label with storage allowed; the picker's request, or null. */
    private static Intent tapPhotos(Activity form) {
        // Both storage permissions are granted first so the tap skips the permission request and
        // goes straight to the picker or the limit checks.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(form, R.id.tv_attachemnts);
        return nextStarted();
    }

    /**
     * Expects a GET_CONTENT picker request, writes a 20 by 10 PNG to the temp folder, returns that
     * file's Uri as the picker's OK result, and expects the upload-success toast.
     */
    private void addPhoto(Activity form) throws Exception {
        Intent pick = tapPhotos(form);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File img = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(img)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers the result to the form's onActivityResult, paired with the request it made.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
        idle();
        assertEquals(str(R.string.upload_success), toast());
    }

    private static CompoundButton button(View root, int id) {
        return root.findViewById(id);
    }

    /**
     * Builds the limit toast text by joining two resource strings around the number, e.g. max 2
     * gives attachment1 + "2" + attachment2.
     */
    private static String limitToast(int max) {
        return str(R.string.attachment1) + max + str(R.string.attachment2);
    }

    /** The URL names a file in the storage stand-in, under the project's folder of that kind. */
    private static boolean inStorage(String url, String kind) {
        // Only the URL's path is checked. It must name an existing file, contain the kind folder
        // (e.g. "/WorkLogs/") and sit under prod_Attachments/u-ann/PROJ-1/ in the storage folder.
        String path = Uri.parse(url).getPath();
        return new File(path).isFile() && path.contains(kind) && path.startsWith(FirebaseStorage.storageDir() + "/prod_Attachments/u-ann/PROJ-1/");
    }

    /**
     * Counts the grid's laid-out cells, one per attached photo shown.
     */
    private static int photos(Activity form) {
        return ((GridView) form.findViewById(R.id.gv_attachment)).getChildCount();
    }

    @Test
    public void workLogsAreAddedListedCountedEditedAndRemoved() {
        openDay();
        Activity list = open(R.id.row_work_logs);
        assertTrue(shows(view(list), str(R.string.no_work_logs_found)));
        Activity form = fab(list);
        type(form, R.id.et_name, "Framing");
        // Two taps on workers plus give 2. Three taps on hours plus give 0.75, a step of 0.25,
        // which is what the row is expected to show.
        tap(form, R.id.iv_workers_plus, 2);
        tap(form, R.id.iv_hrs_plus, 3);
        click(form, R.id.btn_save);
        // The description is still empty, so save is refused even though the name, workers and
        // hours are set.
        assertEquals(str(R.string.error_desc), toast());
        type(form, R.id.et_desc, "North wall");
        click(form, R.id.btn_save);
        assertEquals(str(R.string.work_log_added_success), toast());
        // A successful save closes the form.
        assertTrue(form.isFinishing());
        form = fab(list);
        fillAndSave(form, "Roofing", "Trusses", "4", "8");

        assertTrue(shows(row(view(list), "Framing"), "North wall", "2", "0.75"));
        // The day screen's work-log counter counts both saved logs.
        assertEquals("2", text(day, R.id.tv_count_work_logs));
        String id = null;
        // Keeps the stored id of the Framing log. It stays null if no log has that name.
        for (WorkLog log : stored()._WorkLogs.values()) if (log._Name.equals("Framing")) id = log._ID;

        form = edit(view(list), "Framing");
        assertEquals("North wall", text(form, R.id.et_desc));
        type(form, R.id.et_desc, "South wall");
        click(form, R.id.btn_save);
        assertEquals(str(R.string.work_log_update_success), toast());
        // Editing replaces the log under the same id, so there are still two.
        assertEquals(2, stored()._WorkLogs.size());
        assertEquals("South wall", stored()._WorkLogs.get(id)._Description);

        // The row is found by its new description, which proves the list shows the edit.
        remove(view(list), "South wall");
        assertEquals(str(R.string.remove_success), toast());
        assertFalse(stored()._WorkLogs.containsKey(id));
        assertEquals("1", text(day, R.id.tv_count_work_logs));
        assertFalse(shows(view(list), "Framing"));
    }

    @Test
    public void workLogFormRefusesEachMissingValueAndSteppersStayAtOrAboveZero() {
        openDay();
        Activity form = fab(open(R.id.row_work_logs));
        click(form, R.id.btn_save);
        assertEquals(str(R.string.error_name), toast());
        type(form, R.id.et_name, "Framing");
        type(form, R.id.et_desc, "North wall");
        // Minus at zero keeps the count at 0 rather than going negative.
        click(form, R.id.iv_workers_minus);
        assertEquals("0", text(form, R.id.et_workers));
        click(form, R.id.btn_save);
        assertEquals(str(R.string.error_workers), toast());
        tap(form, R.id.iv_workers_plus, 2);
        click(form, R.id.iv_workers_minus);
        // 0 + 2 − 1 gives 1.
        assertEquals("1", text(form, R.id.et_workers));
        click(form, R.id.iv_hrs_minus);
        // Hours are shown with a decimal point, so zero reads "0.0".
        assertEquals("0.0", text(form, R.id.et_working_hrs));
        click(form, R.id.btn_save);
        assertEquals(str(R.string.error_workingHrs), toast());
        tap(form, R.id.iv_hrs_plus, 3);
        click(form, R.id.iv_hrs_minus);
        // 0.0 + 3 × 0.25 − 0.25 gives 0.5.
        assertEquals("0.5", text(form, R.id.et_working_hrs));
        // A value that is not a number in the workers field is read as 0 when the plus stepper is
        // used.
        type(form, R.id.et_workers, "x");
        click(form, R.id.iv_workers_plus);
        assertEquals("0", text(form, R.id.et_workers));
        assertFalse(form.isFinishing());
        // No refused save wrote anything for the day.
        assertNull(stored());
    }

    @Test
    public void photosAttachThroughThePickerUpToThePerItemLimit() throws Exception {
        // The per-item photo limit is set to 2 before the form opens.
        AppConfig.MaxPhotosPerItem = 2;
        openDay();
        Activity list = open(R.id.row_work_logs);
        Activity form = fab(list);
        addPhoto(form);
        addPhoto(form);
        // A third tap starts no picker and shows the limit toast instead.
        assertNull(tapPhotos(form));
        assertEquals(limitToast(2), toast());
        assertEquals(2, photos(form));
        fillAndSave(form, "Framing", "North wall", "1", "1");

        // Exactly one log was saved; its attachment map is checked.
        Collection<Attachments> saved = stored()._WorkLogs.values().iterator().next()._Attachments.values();
        assertEquals(2, saved.size());
        for (Attachments a : saved) assertTrue(inStorage(a._URL, "/WorkLogs/"));
        // The log's row shows its photo count; workers is 1 here, so the "2" comes from the
        // photos.
        assertTrue(shows(row(view(list), "Framing"), "2"));
    }

    @Test
    public void pickerStaysClosedWhenStorageIsRefusedOrOffline() {
        openDay();
        Activity form = open(R.id.row_attachments);
        // Storage is not granted here, so the tap asks for permission.
        click(form, R.id.tv_attachemnts);
        ShadowActivity.PermissionsRequest asked = shadowOf(form).getLastRequestedPermission();
        assertTrue(List.of(asked.requestedPermissions).contains(Manifest.permission.READ_EXTERNAL_STORAGE));
        int no = PackageManager.PERMISSION_DENIED;
        // Both requested permissions are refused.
        form.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{no, no});
        idle();
        assertTrue(shows(view(form), str(R.string.no_storage_permission)));

        nextStarted();
        // With no active network, the picker stays closed even though permissions are granted.
        shadowOf((ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(tapPhotos(form));
        assertEquals(str(R.string.no_internet_no_attachment), toast());
    }

    @Test
    public void notesShowUnderTheirCategoryTabAndAreEditedAndRemoved() {
        openDay();
        Activity tabs = open(R.id.row_notes);
        // The tab chosen before tapping add sets the form's default category; page 1 gives quality
        // control.
        page(tabs, 1);
        Activity form = fab(tabs);
        assertEquals(str(R.string.notes_quality_control), ((Spinner) form.findViewById(R.id.sp_category)).getSelectedItem());
        click(form, R.id.btn_save);
        assertEquals(str(R.string.error_desc), toast());
        type(form, R.id.et_desc, "Crack in slab");
        click(form, R.id.btn_save);
        assertEquals(str(R.string.notes_added_success), toast());
        page(tabs, 2);
        form = fab(tabs);
        type(form, R.id.et_desc, "Loose railing");
        click(form, R.id.btn_save);

        // Each note is listed only under its own category's tab.
        assertTrue(shows(page(tabs, 1), "Crack in slab"));
        assertFalse(shows(page(tabs, 1), "Loose railing"));
        assertTrue(shows(page(tabs, 2), "Loose railing"));
        assertEquals("2", text(day, R.id.tv_count_notes));

        form = edit(page(tabs, 1), "Crack in slab");
        type(form, R.id.et_desc, "Crack sealed");
        click(form, R.id.btn_save);
        assertEquals(str(R.string.notes_update_success), toast());
        List<String> notes = new ArrayList<>();
        for (Notes n : stored()._Notes.values()) notes.add(n._Category + ": " + n._Description);
        assertEquals(2, notes.size());
        assertTrue(notes.contains(str(R.string.notes_quality_control) + ": Crack sealed"));

        // Both notes are removed through their own tabs, which leaves the notes map empty and both
        // tabs showing the empty message.
        remove(page(tabs, 1), "Crack sealed");
        assertEquals(str(R.string.remove_success), toast());
        remove(page(tabs, 2), "Loose railing");
        assertTrue(stored()._Notes.isEmpty());
        assertEquals("0", text(day, R.id.tv_count_notes));
        assertTrue(shows(page(tabs, 1), str(R.string.no_notes_found)));
        assertTrue(shows(page(tabs, 2), str(R.string.no_notes_found)));
    }

    @Test
    public void tasksGetADueDateAndAnAssigneeAndMoveBetweenTabs() {
        openDay();
        Activity tabs = open(R.id.row_tasks);
        Activity form = fab(tabs);
        type(form, R.id.et_desc, "Order bricks");
        click(form, R.id.btn_save);
        // A task needs a due date before it can be saved.
        assertEquals(str(R.string.error_date), toast());
        pickDate(form, 2031, 0, 15);
        click(form, R.id.et_assign);
        Intent assign = nextStarted();
        // The assign tap's intent opens the user picker, which lists only users who may edit: the
        // admin and the edit-only user.
        Activity users = launch(ManageUserActivity.class, assign);
        assertTrue(shows(view(users), "Ann", "Bob"));
        assertFalse(shows(view(users), "Cy"));
        row(view(users), "Bob").performClick();
        // The picker's result is handed back to the task form as if the user had returned from it.
        shadowOf(form).receiveResult(assign, shadowOf(users).getResultCode(), shadowOf(users).getResultIntent());
        idle();
        assertEquals("Bob", text(form, R.id.et_assign));
        click(form, R.id.btn_save);
        assertEquals(str(R.string.task_added_success), toast());

        MyTask task = stored()._Tasks.values().iterator().next();
        assertEquals("u-bob", task._AssigneeID);
        // A new task starts with the open status.
        assertEquals(str(R.string.task_open), task._Status);
        assertTrue(shows(page(tabs, 0), "Due 15 Jan 2031", "Order bricks", "Bob"));
        assertEquals("1", text(day, R.id.tv_count_task));

        form = edit(page(tabs, 0), "Order bricks");
        // Marking it complete moves it from tab 0 to tab 1.
        button(view(form), R.id.cb_is_complete).setChecked(true);
        click(form, R.id.btn_save);
        assertEquals(str(R.string.task_update_success), toast());
        assertTrue(shows(page(tabs, 0), str(R.string.no_task_found)));
        assertTrue(shows(page(tabs, 1), "Order bricks"));

        // Removing a task keeps it stored: its status becomes task_del, it shows on tab 2, and the
        // day counter drops to 0.
        remove(page(tabs, 1), "Order bricks");
        assertEquals(str(R.string.remove_success), toast());
        assertTrue(shows(page(tabs, 2), "Order bricks"));
        assertEquals(str(R.string.task_del), stored()._Tasks.get(task._ID)._Status);
        assertEquals("0", text(day, R.id.tv_count_task));
    }

    @Test
    public void noteAndTaskFormsRefuseNoCategoryAndAnEmptyDescription() {
        openDay();
        Activity notes = open(R.id.row_notes);
        Activity form = fab(notes);
        ((Spinner) form.findViewById(R.id.sp_category)).setSelection(0);
        type(form, R.id.et_desc, "Crack in slab");
        click(form, R.id.btn_save);
        assertEquals(str(R.string.error_category), toast());
        assertFalse(form.isFinishing());
        // The notes list is closed before the tasks row is opened from the day screen.
        notes.finish();

        form = fab(open(R.id.row_tasks));
        pickDate(form, 2031, 0, 15);
        click(form, R.id.btn_save);
        assertEquals(str(R.string.error_desc), toast());
        assertFalse(form.isFinishing());
        // Neither refused form wrote anything for the day.
        assertNull(stored());
    }

    @Test
    public void attachmentsAreUploadedShownLargeRemovedAndSaved() throws Exception {
        openDay();
        Activity form = open(R.id.row_attachments);
        addPhoto(form);
        addPhoto(form);
        GridView grid = form.findViewById(R.id.gv_attachment);
        assertEquals(2, grid.getChildCount());
        // Tapping a thumbnail opens a dialog holding a TouchImageView that shows the bitmap.
        grid.getChildAt(0).findViewById(R.id.iv_thumbnail).performClick();
        Dialog large = dialog();
        assertTrue(large.isShowing());
        ImageView image = large.findViewById(R.id.imageView);
        assertTrue(image instanceof TouchImageView && image.getDrawable() instanceof BitmapDrawable);
        large.dismiss();

        // Removing the second cell leaves one photo, and only that one is saved.
        grid.getChildAt(1).findViewById(R.id.iv_remove).performClick();
        idle();
        assertEquals(1, photos(form));
        click(form, R.id.btn_save);
        assertEquals(str(R.string.attachment_added_success), toast());
        assertTrue(form.isFinishing());
        assertEquals(1, stored()._Attachments.size());
        assertTrue(inStorage(stored()._Attachments.values().iterator().next()._URL, "/Attachments/"));
        assertEquals("1", text(day, R.id.tv_count_attachments));
        // Reopening the attachments screen loads the saved photo back into the grid.
        assertEquals(1, photos(open(R.id.row_attachments)));
    }

    @Test
    public void aFreeUsersPhotoLimitsHoldForTheDayAndTheScreen() throws Exception {
        // Only Ann's preference copy gets the limit of 2.
        ann._MaxPhotos = 2;
        // Two photos are already stored on a work log under the key the date helper gives for a
        // null date text. That day is already at its limit, so the attachments screen refuses a
        // new photo.
        String log = "prod_ProjectDailyData/PROJ-1/" + DateUtils.getDateTimeInMs_d_m_y(null) + "/_WorkLogs/WorkLog-1/";
        db(log + "_ID").setValue("WorkLog-1");
        db(log + "_Attachments/Image-1/_ID").setValue("Image-1");
        db(log + "_Attachments/Image-2/_ID").setValue("Image-2");
        openDay();
        Activity form = open(R.id.row_attachments);
        assertNull(tapPhotos(form));
        assertEquals(limitToast(2), toast());
        form.finish();

        // On the previous day none are stored, so two photos fit and a third is refused.
        click(day, R.id.tv_prev);
        form = open(R.id.row_attachments);
        addPhoto(form);
        addPhoto(form);
        assertNull(tapPhotos(form));
        assertEquals(limitToast(2), toast());
        assertEquals(2, photos(form));
    }

    @Test
    public void aLongPressOnAWorkLogNoteOrTaskOnlyAsksToRemoveIt() {
        String path = "prod_ProjectDailyData/PROJ-1/" + DateUtils.getDateTimeInMs_d_m_y(null);
        db(path + "/_WorkLogs/W1/_Name").setValue("Framing");
        db(path + "/_Notes/N1/_Description").setValue("Crack in slab");
        db(path + "/_Notes/N1/_Category").setValue(str(R.string.notes_issues_concerns));
        db(path + "/_Tasks/T1/_Description").setValue("Order bricks");
        db(path + "/_Tasks/T1/_Status").setValue(str(R.string.task_open));
        openDay();
        // Opens the three list screens and takes the seeded row from each.
        View[] rows = {row(view(open(R.id.row_work_logs)), "Framing"), row(page(open(R.id.row_notes), 0), "Crack in slab"),
                row(page(open(R.id.row_tasks), 0), "Order bricks")};
        for (View r : rows) {
            // a finger held down past the long-press time, then lifted
            long t = SystemClock.uptimeMillis();
            // obtain takes down time, event time, action, x, y and meta state; the touch lands at
            // (1, 1) inside the row.
            r.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
            // Holding for one second passes the long-press timeout before the finger lifts.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            r.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 1, 1, 0));
            idle();
            assertTrue(shows(dialog().getWindow().getDecorView(), str(R.string.remove_ques)));
            dialog().dismiss();
            // The long press only asks to remove; no edit screen is started.
            assertNull(nextStarted());
        }
    }

    @Test
    public void theSurveyCardTappedBeforeTheDayArrivesOpensTheQuestions() {
        PreferenceHelper.getInstance().setLoggedInUser(GSONUtils.createStringFromObj(ann));
        ((RecyclerView) startAppAt().findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        // Unlike openDay, the day screen is built by hand from the started intent and only
        // created, started and resumed.
        day = Robolectric.buildActivity(ProjectDetailsActivity.class, nextStarted()).create().start().resume().get();
        day.findViewById(R.id.row_daily_survey).performClick();
        // The survey has six question pages.
        assertEquals(6, ((ViewPager) follow().findViewById(R.id.view_pager)).getAdapter().getCount());
    }

    @Test
    public void dailySurveyAnswersAreSavedCountedAndShownAgain() {
        openDay();
        Activity survey = open(R.id.row_daily_survey);
        int[] questions = {R.string.q1, R.string.q2, R.string.q3, R.string.q4, R.string.q5, R.string.q6};
        assertEquals(6, ((ViewPager) survey.findViewById(R.id.view_pager)).getAdapter().getCount());
        for (int i = 0; i < 6; i++) assertTrue(shows(page(survey, i), str(questions[i])));
        View first = page(survey, 0);
        button(first, R.id.cb_yes).setChecked(true);
        type(first, R.id.et_desc, "Gates locked");
        button(page(survey, 1), R.id.cb_no).setChecked(true);
        type(page(survey, 2), R.id.et_desc, "None");
        // The survey is saved from its options menu, not a button.
        shadowOf(survey).clickMenuItem(R.id.save);
        idle();
        assertEquals(str(R.string.survey_added_success), toast());
        assertTrue(survey.isFinishing());

        List<Survey> saved = stored()._Surveys;
        assertEquals(6, saved.size());
        assertTrue(saved.get(0)._IsAnswered && saved.get(0)._IsYes && saved.get(0)._Description.equals("Gates locked"));
        assertTrue(saved.get(1)._IsAnswered && !saved.get(1)._IsYes);
        assertTrue(saved.get(2)._IsAnswered && saved.get(2)._Description.equals("None"));
        // Unanswered questions are still stored, with _IsAnswered false.
        assertFalse(saved.get(3)._IsAnswered || saved.get(4)._IsAnswered || saved.get(5)._IsAnswered);
        // The counter counts only the three answered questions.
        assertEquals("3", text(day, R.id.tv_count_daily_survey));

        survey = open(R.id.row_daily_survey);
        first = page(survey, 0);
        assertTrue(button(first, R.id.cb_yes).isChecked());
        assertEquals("Gates locked", ((TextView) first.findViewById(R.id.et_desc)).getText().toString());
        assertTrue(button(page(survey, 1), R.id.cb_no).isChecked());
    }

    @Test
    public void tasksGoneSurveyAnswerKeptAndFormsSurviveTurningOrLeaving() {
        String today = "prod_ProjectDailyData/PROJ-1/" + DateUtils.getDateTimeInMs_d_m_y(null);
        MyTask t = new MyTask();
        t._ID = "t1";
        t._Description = "Order bricks";
        t._Status = str(R.string.task_open);
        db(today + "/_Tasks/t1").setValue(t);
        openDay();
        Activity tabs = open(R.id.row_tasks);
        assertTrue(shows(page(tabs, 0), "Order bricks"));
        // Removing the tasks node while the list is open empties the list, so the screen follows
        // live changes.
        db(today + "/_Tasks").removeValue();
        idle();
        assertTrue(shows(page(tabs, 0), str(R.string.no_task_found)));

        // the screen turns while the due-date dialog is open, then the date is confirmed
        Activity form = fab(tabs);
        click(form, R.id.et_date);
        // The form is recreated while its date dialog is open; the test then confirms the date,
        // and it passes only if nothing fails.
        form.recreate();
        idle();
        ((DatePickerDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        tabs.finish();

        Activity survey = open(R.id.row_daily_survey);
        View first = page(survey, 0);
        button(first, R.id.cb_yes).setChecked(true);
        type(first, R.id.et_desc, "Gates locked");
        // Clearing the description after typing still leaves the yes answer saved.
        type(first, R.id.et_desc, "");
        shadowOf(survey).clickMenuItem(R.id.save);
        idle();
        assertTrue(stored()._Surveys.get(0)._IsAnswered && stored()._Surveys.get(0)._IsYes);

        // back pressed before the save's answer arrives: the log is still saved
        form = fab(open(R.id.row_work_logs));
        type(form, R.id.et_name, "Framing");
        type(form, R.id.et_desc, "North wall");
        type(form, R.id.et_workers, "2");
        type(form, R.id.et_working_hrs, "1");
        // Save is tapped directly, then the form is finished and its controller, read by
        // reflection, takes it through pause, stop and destroy before idle runs, yet one log is
        // stored.
        form.findViewById(R.id.btn_save).performClick();
        form.finish();
        ((ActivityController<?>) ReflectionHelpers.getField(shadowOf(form), "controller")).pause().stop().destroy();
        idle();
        assertEquals(1, stored()._WorkLogs.size());
    }
}

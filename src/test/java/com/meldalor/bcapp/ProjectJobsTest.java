/*
 * Robolectric tests drive the app's project screens end to end: the project list and search,
 * adding and editing projects, deleting them, the day summary, inviting members and managing them.
 * setUp seeds three users. Each test then writes projects and daily data through db() and opens
 * the main screen with startAs, or through the login screen. It taps views, then checks toasts,
 * started activities and database nodes read back with read(). Writes and UI actions are followed
 * by idle() so that listeners and callbacks run before the next assertion.
 */
package com.meldalor.bcapp;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.*;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.MapView;
import com.google.firebase.database.*;
import com.google.firebase.storage.FirebaseStorage;
import com.ks.myutils.utils.DateUtils;
import com.ks.myutils.utils.GSONUtils;
import com.meldalor.bcapp.activities.base_operations.LoginActivity;
import com.meldalor.bcapp.activities.projectData.*;
import com.meldalor.bcapp.activities.rest_operations.*;
import com.meldalor.bcapp.beans.models.User;
import com.meldalor.bcapp.beans.models.myproject.*;
import com.meldalor.bcapp.config.AppConfig;
import com.meldalor.bcapp.enums.UserAccessLevel;
import com.meldalor.bcapp.helper.PreferenceHelper;
import com.meldalor.bcapp.server.firebase.FireBaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import mailservice.MailService;

import static com.meldalor.bcapp.AppDriver.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Project list, add, edit / delete, day summary, invite and manage users. */
@RunWith(RobolectricTestRunner.class)
public class ProjectJobsTest {

    /**
     * Each path ends in "/" so an id is appended straight on; for example HEADERS + "p1" gives
     * "prod_ProjectHeaders/p1".
     */
    private static final String USERS = "prod_Users/", HEADERS = "prod_ProjectHeaders/", DAYS = "prod_ProjectDailyData/";
    /**
     * Only Ann's object is kept, because startAs needs a User; Bob and Cat are read back from
     * USERS when a test logs in as them.
     */
    private User ann;

    @Before
    public void setUp() {
        // reset() runs before the user writes below, so those seeds come after it.
        reset();
        // a fresh process starts with this value (reset leaves it)
        AppConfig.USER_ACCESS_LEVEL = UserAccessLevel.READ_ONLY.getValue();
        ann = user("u-ann", "Ann");
        user("u-bob", "Bob");
        user("u-cat", "Cat");
    }

    /**
     * Ann is admin of p1, edit member of p2, read member of p3 and absent from p4. The list
     * therefore has three rows, each labelled with her role, and p4 is left out. The search
     * ignores case: "tOw" keeps the two names containing "tow" and drops River Bridge. Clearing
     * the query brings all three back.
     */
    @Test
    public void listShowsOwnProjectsWithRoleLabelsAndSearchNarrowsIt() throws Exception {
        project("p1", "Main Tower", "u-ann", null, null);
        project("p2", "River Bridge", "u-bob", "u-ann", null);
        project("p3", "Tower Annex", "u-bob", null, "u-ann");
        project("p4", "Bob Tower", "u-bob", "u-cat", "u-cat");
        // No user is stored here, so the first screen is the login screen; startAs stores one
        // first and gets MainActivity instead.
        LoginActivity login = (LoginActivity) startAppAt();
        type(login, R.id.et_userID, "ann@example.com");
        type(login, R.id.et_mpassword, "secret1");
        login.onLoginClick(null);
        idle();
        MainActivity main = (MainActivity) follow();

        // rows() joins the texts of each row with "|", so a row reads as name then role label.
        assertEquals(asList("Main Tower|" + str(R.string.project_creator),
                "River Bridge|" + str(R.string.company_team_member),
                "Tower Annex|" + str(R.string.outside_collaborator)), rows(main));
        View header = main.<com.google.android.material.navigation.NavigationView>findViewById(R.id.nav_view).getHeaderView(0);
        assertEquals(asList("Ann", "ann@example.com"), texts(header));

        SearchView search = (SearchView) main.<Toolbar>findViewById(R.id.toolbar).getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("tOw", false);
        assertEquals(asList("Main Tower", "Tower Annex"), names(main, 2));
        search.setQuery("", false);
        assertEquals(3, names(main, 3).size());
    }

    /**
     * p9 belongs only to Bob, so Ann first sees the empty-list text. Once three of her projects
     * arrive, the add button and the third row both show the two-project limit message and start
     * nothing. The second row still opens the details screen.
     */
    @Test
    public void emptyListAndFreePlanProjectLimit() {
        project("p9", "Bob Depot", "u-bob", null, null);
        MainActivity main = startAs(ann);
        assertTrue(texts(main.getWindow().getDecorView()).contains(str(R.string.no_project_found)));

        project("p1", "Main Tower", "u-ann", null, null);
        project("p2", "River Bridge", "u-bob", "u-ann", null);
        project("p3", "Tower Annex", "u-bob", null, "u-ann");
        // Lets the list listener see the three new headers before rows are counted.
        idle();
        assertEquals(3, rows(main).size());
        String limit = main.getString(R.string.max_proj_limit, 2);
        click(main, R.id.fab);
        assertEquals(limit, toast());
        assertNull(nextStarted());
        // Row 2 is "Tower Annex" in the order shown by the first test.
        rowView(main, 2).performClick();
        assertEquals(limit, toast());
        assertNull(nextStarted());
        rowView(main, 1).performClick();
        assertEquals(ProjectDetailsActivity.class.getName(), started());
    }

    /**
     * Saving without a name, then without an address, is refused with two different toasts. The
     * place-picker result fills the address field and puts one marker on the map. An uploaded
     * picture and a save then store a header owned by Ann, whose image file lies under the storage
     * dir's prod_Attachments/u-ann folder. The list then shows the new project first.
     */
    @Test
    public void addProjectWithPickedPlaceAndPictureShowsInList() throws Exception {
        project("p1", "Main Tower", "u-ann", null, null);
        MainActivity main = startAs(ann);
        click(main, R.id.fab);
        MyFragmentActivity form = (MyFragmentActivity) follow();
        click(form, R.id.btn_save);
        assertEquals(str(R.string.error_proj_name), toast());
        type(form, R.id.et_proj_name, "Harbour Wall");
        click(form, R.id.btn_save);
        assertEquals(str(R.string.enter_valid_data), toast());

        click(form, R.id.et_address);
        // The place picker's result is handed back as if the activity started by the address tap
        // had returned it.
        shadowOf(form).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent()
                .putExtra(PlacePicker.EXTRA_NAME, "Pier 4").putExtra(PlacePicker.EXTRA_ADDRESS, "4 Quay Road")
                .putExtra(PlacePicker.EXTRA_LATITUDE, 1.0d).putExtra(PlacePicker.EXTRA_LONGITUDE, 2.0d));
        idle();
        assertEquals("4 Quay Road", form.<TextView>findViewById(R.id.et_address).getText().toString());
        assertEquals(1, form.<MapView>findViewById(R.id.mapView).getMap().getMarkers().size());

        pickPicture(form);
        assertEquals(str(R.string.upload_success), toast());

        click(form, R.id.btn_save);
        assertEquals(str(R.string.project_added_success), toast());
        assertTrue(form.isFinishing());
        ProjectHeader saved = null;
        // The app chooses the new project's key, so it is found as the only key other than "p1".
        for (Object key : ((Map<?, ?>) read(HEADERS)).keySet()) if (!"p1".equals(key)) saved = read(HEADERS + key, ProjectHeader.class);
        assertEquals(asList("Harbour Wall", "4 Quay Road", "Pier 4", 1.0, 2.0, "u-ann"),
                asList(saved._Name, saved._Address, saved._AddressName, saved._Lat, saved._Long, saved._AdminID));
        String stored = Uri.parse(saved._ImgUrl).getPath();
        // The stored URL is a file URI; its path must sit under Ann's attachment folder and name
        // an existing file.
        assertTrue(stored.startsWith(FirebaseStorage.storageDir().getPath() + "/prod_Attachments/u-ann/") && new File(stored).isFile());
        assertEquals(asList("Harbour Wall", "Main Tower"), names(main, 2));
    }

    /**
     * The edit form is prefilled from the stored header. A save keeps fields the form did not
     * change, such as _Lat and the edit member. Delete asks twice: a "no" at the second question
     * leaves the project, and two "yes" answers remove both the header and its daily data.
     */
    @Test
    public void editPrefillsAndStoresUpdateAndAdminDeleteAsksTwice() {
        ProjectHeader p = project("p1", "Main Tower", "u-ann", "u-bob", null);
        p._Address = "1 Main St";
        p._PostalCode = "12345";
        p._Lat = 5.0;
        // project() has already written p1; this overwrites it so that the address, postal code
        // and latitude set above are stored too.
        db().child(HEADERS + "p1").setValue(p);
        // A day under p1 lets the test check that deleting the project also removes its daily
        // data.
        db().child(DAYS + "p1/1000").setValue(day(1, 0, 0, new boolean[0]));
        MainActivity main = startAs(ann);
        MyFragmentActivity form = openEdit(main, 0);
        assertEquals(asList("Main Tower", "1 Main St", "12345"), asList(text(form, R.id.et_proj_name),
                text(form, R.id.et_address), text(form, R.id.et_postal_code)));
        type(form, R.id.et_proj_name, "Main Tower II");
        click(form, R.id.btn_save);
        assertEquals(str(R.string.project_update_success), toast());
        assertEquals(MainActivity.class.getName(), started());
        ProjectHeader stored = read(HEADERS + "p1", ProjectHeader.class);
        // "ku-bob" is the key project() built as "k" + id.
        assertEquals(asList("Main Tower II", "1 Main St", 5.0, "u-bob"),
                asList(stored._Name, stored._Address, stored._Lat, stored._UsersEditOnly.get("ku-bob")));

        form = openEdit(main, 0);
        shadowOf(form).clickMenuItem(R.id.menu_del);
        answer(R.string.r_u_sure, DialogInterface.BUTTON_POSITIVE);
        answer(R.string.cant_revert, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Main Tower II", read(HEADERS + "p1", ProjectHeader.class)._Name);
        shadowOf(form).clickMenuItem(R.id.menu_del);
        answer(R.string.r_u_sure, DialogInterface.BUTTON_POSITIVE);
        answer(R.string.cant_revert, DialogInterface.BUTTON_POSITIVE);
        assertEquals(str(R.string.project_reomve_success), toast());
        assertNull(read(HEADERS + "p1"));
        assertNull(read(DAYS + "p1"));
        assertEquals(MainActivity.class.getName(), started());
        assertTrue(texts(main.getWindow().getDecorView()).contains(str(R.string.no_project_found)));
    }

    /**
     * Cat, a read-only member, is refused invite and manage with toasts. She gets a disabled name
     * field and no save button, and delete shows no dialog. Bob, an edit member, can rename the
     * project, and the admin stays u-ann.
     */
    @Test
    public void membersGetTheAccessOfTheirRole() {
        project("p1", "Main Tower", "u-ann", "u-bob", "u-cat");
        ProjectDetailsActivity details = openDetails(startAs(read(USERS + "u-cat", User.class)), 0);
        shadowOf(details).clickMenuItem(R.id.menu_invite);
        assertEquals(str(R.string.admin_only), toast());
        shadowOf(details).clickMenuItem(R.id.menu_users);
        assertEquals(str(R.string.admin_only_manage), toast());
        click(details, R.id.iv_icon);
        MyFragmentActivity form = (MyFragmentActivity) follow();
        assertFalse(form.findViewById(R.id.til_proj_name).isEnabled());
        assertEquals(View.GONE, form.findViewById(R.id.btn_save).getVisibility());
        shadowOf(form).clickMenuItem(R.id.menu_del);
        assertNull(dialog());

        // an edit member may change the project, which stays Ann's
        form = openEdit(startAs(read(USERS + "u-bob", User.class)), 0);
        assertTrue(form.findViewById(R.id.til_proj_name).isEnabled());
        type(form, R.id.et_proj_name, "Main Tower B");
        click(form, R.id.btn_save);
        assertEquals(str(R.string.project_update_success), toast());
        ProjectHeader stored = read(HEADERS + "p1", ProjectHeader.class);
        assertEquals(asList("Main Tower B", "u-ann"), asList(stored._Name, stored._AdminID));
    }

    /**
     * The counts run in the order work logs, notes, attachments, surveys, tasks; seeded data under
     * a day's millisecond key shows up live. Example: day(2, 1, 3, {true, false, true}, "Open",
     * task_del, "Completed") shows 2, 1, 3, 2, 2. Two of the three surveys are answered, and the
     * task carrying the task_del status is not counted. Moving to the next day, back, and to a
     * picked date shows each day's own counts.
     */
    @Test
    public void daySummaryCountsFollowTheDatabaseAndTheShownDay() {
        project("p1", "Main Tower", "u-ann", null, null);
        ProjectDetailsActivity details = openDetails(startAs(ann), 0);
        // The shown date is parsed back to milliseconds and used as the node key, so the seeded
        // day lands where the screen reads.
        long today = DateUtils.getDateTimeInMs_d_m_y(text(details, R.id.tv_date));
        assertEquals(asList("0", "0", "0", "0", "0"), counts(details));

        db().child(DAYS + "p1/" + today).setValue(day(2, 1, 3, new boolean[]{true, false, true}, "Open", str(R.string.task_del), "Completed"));
        idle();
        assertEquals(asList("2", "1", "3", "2", "2"), counts(details));

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(today);
        c.add(Calendar.DAY_OF_MONTH, 1);
        db().child(DAYS + "p1/" + c.getTimeInMillis()).setValue(day(1, 0, 0, new boolean[0]));
        click(details, R.id.tv_next);
        assertEquals(DateUtils.getDateDisplayFormat(c.getTimeInMillis()), text(details, R.id.tv_date));
        assertEquals(asList("1", "0", "0", "0", "0"), counts(details));
        click(details, R.id.tv_prev);
        assertEquals(asList("2", "1", "3", "2", "2"), counts(details));

        // clear() zeroes every field, so the 29 Feb 2020 key has no time-of-day part.
        c.clear();
        c.set(2020, Calendar.FEBRUARY, 29);
        // Here one unanswered survey and one deleted task give 0, 4, 0, 0, 0.
        db().child(DAYS + "p1/" + c.getTimeInMillis()).setValue(day(0, 4, 0, new boolean[]{false}, str(R.string.task_del)));
        click(details, R.id.tv_date);
        DatePickerDialog picker = (DatePickerDialog) dialog();
        picker.updateDate(2020, Calendar.FEBRUARY, 29);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("29 Feb 2020", text(details, R.id.tv_date));
        assertEquals(asList("0", "4", "0", "0", "0"), counts(details));

        // A change to a day no longer shown leaves the shown day's counts alone.
        db().child(DAYS + "p1/" + today).setValue(day(5, 5, 5, new boolean[0]));
        idle();
        assertEquals(asList("0", "4", "0", "0", "0"), counts(details));
    }

    /**
     * The first upload succeeds; the second fails and leaves the first picture in place. A save
     * while the database reference is null shows a server error and keeps the form open, and the
     * next save succeeds. Finally a date set in the picker comes through recreate(), and
     * confirming the picker updates the date.
     */
    @Test
    public void failedUploadKeepsThePictureFailedAddKeepsTheFormAndTurnedDayDialogWorks() throws Exception {
        MainActivity main = startAs(ann);
        click(main, R.id.fab);
        MyFragmentActivity form = (MyFragmentActivity) follow();
        type(form, R.id.et_proj_name, "Harbour Wall");
        click(form, R.id.et_address);
        shadowOf(form).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent()
                .putExtra(PlacePicker.EXTRA_NAME, "Pier 4").putExtra(PlacePicker.EXTRA_LATITUDE, 1.0d).putExtra(PlacePicker.EXTRA_LONGITUDE, 2.0d));
        idle();
        pickPicture(form);
        assertEquals(str(R.string.upload_success), toast());
        String dir = System.getProperty("firebase.storage.dir");
        // site.png already exists in the cache from the first pickPicture, so the storage dir now
        // names a file rather than a folder, and the upload that follows is expected to fail.
        System.setProperty("firebase.storage.dir", new File(form.getCacheDir(), "site.png").getPath());
        pickPicture(form);
        // The property's earlier value, if any, is put back so later uploads use the usual storage
        // dir.
        System.clearProperty("firebase.storage.dir");
        if (dir != null) System.setProperty("firebase.storage.dir", dir);
        assertEquals(str(R.string.upload_failed), toast());

        AppDriver.setStatic(FireBaseHelper.class, "db", null); // the database connection is lost
        click(form, R.id.btn_save);
        FireBaseHelper.createInstance(null); // and made again
        idle();
        assertEquals(str(R.string.server_error), toast());
        assertFalse(form.isFinishing());
        click(form, R.id.btn_save);
        assertEquals(str(R.string.project_added_success), toast());
        // No project is seeded in this test, so the header's first key is the one just added; its
        // image must still be the file from the successful upload.
        String url = read(HEADERS + ((Map<?, ?>) read(HEADERS)).keySet().iterator().next(), ProjectHeader.class)._ImgUrl;
        assertTrue(new File(Uri.parse(url).getPath()).isFile());

        ProjectDetailsActivity details = openDetails(main, 0);
        click(details, R.id.tv_date);
        ((DatePickerDialog) dialog()).updateDate(2020, Calendar.FEBRUARY, 29);
        // recreate() replaces the details activity, so the date is later read through the picker's
        // owner rather than through the old details reference.
        details.recreate();
        idle();
        DatePickerDialog picker = (DatePickerDialog) dialog();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("29 Feb 2020", text(picker.getOwnerActivity(), R.id.tv_date));
    }

    /** Taps the project picture with storage allowed and picks a small image. */
    private static void pickPicture(Activity form) throws Exception {
        // Storage permissions are granted before the tap; the activity the tap starts receives the
        // image result below.
        shadowOf(form.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(form, R.id.iv_proj);
        File img = new File(form.getCacheDir(), "site.png");
        try (FileOutputStream out = new FileOutputStream(img)) {
            // A 4×4 PNG is written to the cache so the picked URI names a real file.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(form).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
        idle();
    }

    /**
     * Name and then email are checked first. Choosing rb_om adds the new user Dan as a read-only
     * member labelled outside collaborator, with a fresh ten-character hex password, and sends him
     * one mail. Inviting Bob's email twice reuses the existing user and adds him once as an edit
     * member. The first time mails him with his stored name rather than the typed "Robert"; the
     * second time shows invite_already, keeps the form open and sends no mail.
     */
    @Test
    public void inviteCreatesOrReusesTheUserJoinsByRoleAndMails() {
        project("p1", "Main Tower", "u-ann", null, null);
        ProjectDetailsActivity details = openDetails(startAs(ann), 0);
        InviteUserActivity invite = openInvite(details);
        click(invite, R.id.btn_invite);
        assertEquals(str(R.string.error_name), toast());
        type(invite, R.id.et_userName, "Dan");
        click(invite, R.id.btn_invite);
        assertEquals(str(R.string.error_email), toast());
        type(invite, R.id.et_userEmail, "dan@example.com");
        click(invite, R.id.rb_om);
        click(invite, R.id.btn_invite);
        String body = awaitMail(1);
        assertTrue(ShadowToast.showedToast(str(R.string.invite_success)));
        assertTrue(invite.isFinishing());
        Map<?, ?> users = (Map<?, ?>) read(USERS), dan = null;
        // Three seeded users plus Dan.
        assertEquals(4, users.size());
        for (Object u : users.values()) if ("dan@example.com".equals(((Map<?, ?>) u).get("_Email"))) dan = (Map<?, ?>) u;
        assertEquals("Dan", dan.get("_Name"));
        assertTrue(((String) dan.get("_Password")).matches("[0-9a-f]{10}")); // a new random one, not AppConfig.DEFAULT_PASS
        ProjectHeader stored = read(HEADERS + "p1", ProjectHeader.class);
        assertTrue(stored._UsersReadOnly.containsValue(dan.get("_ID")) && stored._UsersEditOnly.isEmpty());
        MailService.Mail mail = MailService.mails().get(0);
        assertEquals(asList("dan@example.com", "You are invited to a Project on BC App"), asList(mail.to, mail.subject));
        assertTrue(body.startsWith("Hello Dan,\n\nAnn has invited you to join a project on BC App as " + str(R.string.outside_collaborator) + "."));

        for (int round = 0; round < 2; round++) {
            invite = openInvite(details);
            type(invite, R.id.et_userName, "Robert");
            type(invite, R.id.et_userEmail, "bob@example.com");
            click(invite, R.id.btn_invite);
            // Waits until two mails exist; in the second round that count is already met, since no
            // mail is expected.
            awaitMail(2);
        }
        assertEquals(str(R.string.invite_already), toast());
        assertFalse(invite.isFinishing());
        assertEquals(2, MailService.mails().size());
        body = MailService.mails().get(1).message;
        assertTrue(body.contains("Hello Bob,") && body.contains(str(R.string.company_team_member)));
        assertEquals(4, ((Map<?, ?>) read(USERS)).size());
        stored = read(HEADERS + "p1", ProjectHeader.class);
        // Bob's edit entry appears once despite two invites, and Dan is still the only read-only
        // member.
        assertEquals(asList("[u-bob]", 1), asList(stored._UsersEditOnly.values().toString(), stored._UsersReadOnly.size()));
    }

    /**
     * A project with no members shows no_users and starts nothing. For p1 the list shows each
     * member's name, company and role. A long press on Cat and a confirm remove her from the
     * read-only members, keep Bob, and return to MainActivity.
     */
    @Test
    public void manageUsersListsMembersAndLongPressRemovesOne() {
        project("p1", "Main Tower", "u-ann", "u-bob", "u-cat");
        project("p2", "River Bridge", "u-ann", null, null);
        MainActivity main = startAs(ann);
        shadowOf(openDetails(main, 1)).clickMenuItem(R.id.menu_users);
        assertEquals(str(R.string.no_users), toast());
        assertNull(nextStarted());

        shadowOf(openDetails(main, 0)).clickMenuItem(R.id.menu_users);
        ManageUserActivity users = (ManageUserActivity) follow();
        List<String> rows = rows(users);
        String bob = "Bob|Bob Co (" + str(R.string.company_team_member) + ")", cat = "Cat|Cat Co (" + str(R.string.outside_collaborator) + ")";
        assertTrue(rows.size() == 2 && rows.contains(bob) && rows.contains(cat));
        // The members' order is not asserted, so Cat's row is located by its text.
        rowView(users, rows.indexOf(cat)).performLongClick();
        answer(R.string.want_to_remove_user, DialogInterface.BUTTON_POSITIVE);
        assertEquals(str(R.string.user_reomve_success), toast());
        ProjectHeader stored = read(HEADERS + "p1", ProjectHeader.class);
        assertTrue(stored._UsersReadOnly.isEmpty() && stored._UsersEditOnly.containsValue("u-bob"));
        assertEquals(MainActivity.class.getName(), started());
    }

    // ---- helpers ----

    private static String started() {
        // Class name of the next activity started, as recorded by the test driver.
        return nextStarted().getComponent().getClassName();
    }

    private static String str(int id) {
        return app().getString(id);
    }

    private static DatabaseReference db() {
        return FirebaseDatabase.getInstance().getReference();
    }

    private static User user(String id, String name) {
        User u = new User();
        u._ID = id;
        u._Name = name;
        u._Email = name.toLowerCase() + "@example.com";
        u._Password = "secret1";
        u._isVerified = true;
        u._CompanyName = name + " Co";
        db().child(USERS + id).setValue(u);
        return u;
    }

    private static ProjectHeader project(String id, String name, String admin, String edit, String read) {
        ProjectHeader h = new ProjectHeader();
        h._ID = id;
        h._Name = name;
        h._AdminID = admin;
        // Members are keyed "k" + id, e.g. "ku-cat", with the user id as value.
        if (edit != null) h._UsersEditOnly.put("k" + edit, edit);
        if (read != null) h._UsersReadOnly.put("k" + read, read);
        db().child(HEADERS + id).setValue(h);
        return h;
    }

    /** A day with so many work logs, notes and attachments, these survey answers and task states. */
    private static ProjectDailyData day(int workLogs, int notes, int attachments, boolean[] answered, String... tasks) {
        ProjectDailyData d = new ProjectDailyData();
        // Work logs are keyed w0, w1 and so on; notes and attachments follow the same pattern with
        // n and a.
        for (int i = 0; i < workLogs; i++) d._WorkLogs.put("w" + i, new WorkLog());
        for (int i = 0; i < notes; i++) d._Notes.put("n" + i, new Notes());
        for (int i = 0; i < attachments; i++) d._Attachments.put("a" + i, new Attachments());
        for (boolean a : answered) {
            // Each survey is appended, then the last one is flagged with its answer.
            d._Surveys.add(new Survey());
            d._Surveys.get(d._Surveys.size() - 1)._IsAnswered = a;
        }
        for (String status : tasks) {
            // The key is made from the map size before the put; the next line uses size − 1 after
            // it, so both name the same task, t0, t1 and so on.
            d._Tasks.put("t" + d._Tasks.size(), new MyTask());
            d._Tasks.get("t" + (d._Tasks.size() - 1))._Status = status;
        }
        return d;
    }

    private static MainActivity startAs(User u) {
        // The user is stored as JSON before starting, so the app opens MainActivity instead of the
        // login screen.
        PreferenceHelper.getInstance().setLoggedInUser(GSONUtils.createStringFromObj(u));
        return (MainActivity) startAppAt();
    }

    private static ProjectDetailsActivity openDetails(MainActivity main, int row) {
        rowView(main, row).performClick();
        return (ProjectDetailsActivity) follow();
    }

    private static MyFragmentActivity openEdit(MainActivity main, int row) {
        click(openDetails(main, row), R.id.iv_icon);
        return (MyFragmentActivity) follow();
    }

    private static InviteUserActivity openInvite(ProjectDetailsActivity details) {
        shadowOf(details).clickMenuItem(R.id.menu_invite);
        return (InviteUserActivity) follow();
    }

    /** Checks the latest dialog's question and taps a button. */
    private static void answer(int question, int button) {
        // The latest dialog must contain the expected question. After the button press, idle()
        // lets its handler and any database writes finish before the next check.
        AlertDialog dialog = (AlertDialog) dialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(str(question)));
        dialog.getButton(button).performClick();
        idle();
    }

    private static String text(Activity a, int id) {
        return a.<TextView>findViewById(id).getText().toString();
    }

    private static List<String> counts(Activity a) {
        // Same order as the expected lists in the day-summary test.
        return asList(text(a, R.id.tv_count_work_logs), text(a, R.id.tv_count_notes), text(a, R.id.tv_count_attachments),
                text(a, R.id.tv_count_daily_survey), text(a, R.id.tv_count_task));
    }

    private static Object read(String path) {
        return read(path, Object.class);
    }

    @SuppressWarnings("unchecked")
    private static <T> T read(String path, final Class<T> type) {
        final Object[] out = new Object[1];
        db().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = type == Object.class ? snapshot.getValue() : snapshot.getValue(type);
            }

            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return (T) out[0];
    }

    /** The texts of each row of the screen's list. */
    private static List<String> rows(Activity activity) {
        RecyclerView rv = activity.findViewById(R.id.recycler_view);
        int exactly = View.MeasureSpec.EXACTLY;
        // Measuring and laying out at a fixed 480×4000 makes the RecyclerView build child views
        // for its rows without a real window.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, exactly), View.MeasureSpec.makeMeasureSpec(4000, exactly));
        rv.layout(0, 0, 480, 4000);
        List<String> out = new ArrayList<>();
        // A hidden list yields no rows, which is what the empty-list screen gives.
        for (int i = 0; rv.getVisibility() == View.VISIBLE && i < rv.getChildCount(); i++) {
            out.add(String.join("|", texts(rv.getChildAt(i))));
        }
        return out;
    }

    private static View rowView(Activity activity, int row) {
        // rows() is called for its layout, so that getChildAt finds a laid-out row.
        rows(activity);
        return activity.<RecyclerView>findViewById(R.id.recycler_view).getChildAt(row);
    }

    /** The project names listed once the search filter (run on its own thread) has given count rows. */
    private static List<String> names(Activity activity, int count) throws Exception {
        // awaitTrue waits until exactly count rows are shown; each row's first "|" field is its
        // project name.
        awaitTrue(() -> rows(activity).size() == count);
        List<String> out = new ArrayList<>();
        for (String row : rows(activity)) out.add(row.split("\\|")[0]);
        return out;
    }
}

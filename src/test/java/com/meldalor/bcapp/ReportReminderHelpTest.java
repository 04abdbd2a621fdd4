/*
 * Robolectric tests that drive the app from its launcher through the signed day report, the weekly
 * reminder screen and the help link, checking what each screen shows and what it writes or starts.
 * Each test seeds the Firebase database through db(), logs the test user in through
 * PreferenceHelper or sets AppConfig.loggedInUser, then opens a screen and asserts on views,
 * toasts, started intents, files, alarms and notifications. The private helpers build model
 * objects, answer permission requests, read values back from the database and fire scheduled
 * alarms. Every test begins from setUp(), which resets AppDriver and the access level.
 */
package com.meldalor.bcapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.ks.myutils.utils.DateUtils;
import com.ks.myutils.utils.GSONUtils;
import com.meldalor.bcapp.activities.projectData.ProjectDetailsActivity;
import com.meldalor.bcapp.activities.rest_operations.MainActivity;
import com.meldalor.bcapp.activities.rest_operations.ReminderActivity;
import com.meldalor.bcapp.activities.rest_operations.ViewSignReportActivity;
import com.meldalor.bcapp.beans.models.MyReminder;
import com.meldalor.bcapp.beans.models.User;
import com.meldalor.bcapp.beans.models.myproject.Attachments;
import com.meldalor.bcapp.beans.models.myproject.MyTask;
import com.meldalor.bcapp.beans.models.myproject.Notes;
import com.meldalor.bcapp.beans.models.myproject.ProjectDailyData;
import com.meldalor.bcapp.beans.models.myproject.ProjectHeader;
import com.meldalor.bcapp.beans.models.myproject.Survey;
import com.meldalor.bcapp.beans.models.myproject.WorkLog;
import com.meldalor.bcapp.config.AppConfig;
import com.meldalor.bcapp.enums.UserAccessLevel;
import com.meldalor.bcapp.helper.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Day report, reminders and help, run from the launcher with the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ReportReminderHelpTest {
    /**
     * Id of the test user; it is both the logged-in user and the admin or edit-only member of the
     * seeded projects, and it keys the stored reminder.
     */
    private static final String UID = "User-ann";
    /**
     * Day checkboxes in Calendar.DAY_OF_WEEK order, Sunday first, so DAYS[DAY_OF_WEEK - 1] is the
     * box for a given weekday; for example, Tuesday (3) maps to index 2, cb_tues.
     */
    private static final int[] DAYS = {R.id.cb_sun, R.id.cb_mon, R.id.cb_tues, R.id.cb_wed, R.id.cb_thur, R.id.cb_fri, R.id.cb_sat};
    /**
     * Today's date in milliseconds, as set by setUp(); it keys the daily data under
     * prod_ProjectDailyData and is part of the saved report file name.
     */
    private long today;

    @Before
    public void setUp() {
        // Resets AppDriver so that no activity, toast or started intent from an earlier test
        // reaches the assertions of this one.
        AppDriver.reset();
        AppConfig.USER_ACCESS_LEVEL = UserAccessLevel.READ_ONLY.getValue();
        // Round-trips the current time through the display date format, so today keeps only what
        // that format holds and matches the day the project screen shows when it opens.
        today = DateUtils.getDateTimeInMs_d_m_y(DateUtils.getDateDisplayFormat(System.currentTimeMillis()));
    }

    @Test
    public void adminOpensDayReportSavesAfterPermissionAndShares() throws Exception {
        // The test user is the admin of this project, which the report button requires.
        db("prod_ProjectHeaders/PROJ-1").setValue(header("PROJ-1", "Main Site", UID));
        ProjectDailyData dd = day("PROJ-1", today);
        // Expected totals: workers 3 + 2 = 5 and hours 8 + 4.5 = 12.5; only "Digging" carries a
        // photo.
        dd._WorkLogs.put("w1", workLog("Digging", 3, 8f, 1));
        dd._WorkLogs.put("w2", workLog("Pouring", 2, 4.5f, 0));
        Notes note = new Notes();
        note._Category = "Safety";
        note._Description = "Helmets on";
        note._Attachments.put("a", photo("n"));
        dd._Notes.put("n1", note);
        // Of the three tasks only the completed one is expected in the report; the open and
        // deleted ones must be left out.
        dd._Tasks.put("t1", task("Fix fence", R.string.task_completed));
        dd._Tasks.put("t2", task("Paint wall", R.string.task_open));
        dd._Tasks.put("t3", task("Old job", R.string.task_del));
        // One survey per answer state: answered yes shows "Yes", answered no shows "No", and
        // unanswered shows "N/A" even though its yes flag is true.
        dd._Surveys.add(survey("Safe?", true, true));
        dd._Surveys.add(survey("Rain?", true, false));
        dd._Surveys.add(survey("Guests?", false, true));
        dd._Attachments.put("p1", photo("p1"));
        dd._Attachments.put("p2", photo("p2"));
        db("prod_ProjectDailyData/PROJ-1/" + today).setValue(dd);

        ProjectDetailsActivity details = openProject(startLoggedIn(true), "Main Site");
        AppDriver.click(details, R.id.btn_view_report);
        ViewSignReportActivity report = (ViewSignReportActivity) AppDriver.follow();

        List<String> texts = AppDriver.texts(report.findViewById(R.id.root_view));
        assertTrue(texts.containsAll(Arrays.asList(DateUtils.getDateDisplayFormat(today), "Project: Main Site",
                "Reported by: Ann", "Digging", "Pouring", "Helmets on", "Safety", "Fix fence")));
        // Open and deleted tasks must not appear anywhere under the report's root view.
        assertFalse(texts.contains("Paint wall") || texts.contains("Old job"));
        assertEquals("5", text(report, R.id.tv_total_workers));
        assertEquals("12.5", text(report, R.id.tv_total_hrs));
        assertEquals(Arrays.asList("Safe?", "Yes", "Safe? ok", "Rain?", "No", "Rain? ok", "Guests?", "N/A", "Guests? ok"),
                AppDriver.texts(report.findViewById(R.id.ll_survey_items)));
        // One photo grid child, from the single photo on "Digging"; "Pouring" has no photos.
        assertEquals(1, count(report, R.id.gl_work_logs_items));
        assertEquals(1, count(report, R.id.gl_notes));
        assertEquals(2, count(report, R.id.gl_attachments));
        // The watermark is shown because startLoggedIn(true) logs in a free user.
        assertEquals(View.VISIBLE, report.findViewById(R.id.watermark).getVisibility());

        // Save: the storage permission is asked first; the grant the user gives then saves.
        File png = new File(Environment.getExternalStorageDirectory(), "BCApp/Main_Site_" + today + ".png");
        shadowOf(report).clickMenuItem(R.id.save);
        ShadowActivity.PermissionsRequest asked = shadowOf(report).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // Nothing may be written before the permission is answered.
        assertFalse(png.exists());
        answerPermission(report, asked, PackageManager.PERMISSION_GRANTED);
        assertTrue(png.length() > 0);
        assertEquals(report.getString(R.string.saved_report), AppDriver.toast());

        // Deletes the saved file so that the length check after share proves share writes the
        // image again.
        assertTrue(png.delete());
        shadowOf(report).clickMenuItem(R.id.share);
        Intent chooser = AppDriver.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share wraps an ACTION_SEND intent inside a chooser; the stream URI must come from the
        // app's file provider and carry a read grant so the receiving app can open the PNG.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.meldalor.bcapp.provider.GenericFileProvider", uri.getAuthority());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(png.length() > 0);
        assertEquals("image/png", send.getType());
    }

    @Test
    public void reportOnlyForAdminAndForShownDayWithData() {
        // The test user is only an edit-only member of Alpha, not its admin, so the report must be
        // refused there.
        ProjectHeader alpha = header("PROJ-1", "Alpha", "User-boss");
        alpha._UsersEditOnly.put("k1", UID);
        db("prod_ProjectHeaders/PROJ-1").setValue(alpha);
        db("prod_ProjectDailyData/PROJ-1/" + today).setValue(day("PROJ-1", today));
        db("prod_ProjectHeaders/PROJ-2").setValue(header("PROJ-2", "Beta", UID));
        // Beta has data only for the previous day, so its report is refused for today and opens
        // once the screen steps back one day with tv_prev.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(today);
        c.add(Calendar.DAY_OF_MONTH, -1);
        long yesterday = c.getTimeInMillis();
        db("prod_ProjectDailyData/PROJ-2/" + yesterday).setValue(day("PROJ-2", yesterday));
        MainActivity main = startLoggedIn(true);

        ProjectDetailsActivity details = openProject(main, "Alpha");
        AppDriver.click(details, R.id.btn_view_report);
        assertEquals(details.getString(R.string.admin_only_report), AppDriver.toast());
        // A refused report must not start any activity.
        assertNull(AppDriver.nextStarted());

        details = openProject(main, "Beta");
        AppDriver.click(details, R.id.btn_view_report);
        assertEquals(details.getString(R.string.error_no_data_view_report), AppDriver.toast());
        assertNull(AppDriver.nextStarted());

        AppDriver.click(details, R.id.tv_prev);
        AppDriver.click(details, R.id.btn_view_report);
        ViewSignReportActivity report = (ViewSignReportActivity) AppDriver.follow();
        assertEquals(DateUtils.getDateDisplayFormat(yesterday), text(report, R.id.tv_date));
    }

    @Test
    public void emptySectionsPaidUserAndRefusedThenHeldPermission() {
        // A paid user, so the watermark is expected to be hidden.
        AppConfig.loggedInUser = user(false);
        ProjectDailyData dd = day("PROJ-1", today);
        // The only task is open, so the task section still counts as empty.
        dd._Tasks.put("t1", task("Paint wall", R.string.task_open));
        ViewSignReportActivity report = AppDriver.launch(ViewSignReportActivity.class,
                new Intent(AppDriver.app(), ViewSignReportActivity.class)
                        .putExtra("PROJECT_HEADER", header("PROJ-1", "Main Site", UID)).putExtra("PROJECT_DD", dd));

        String none = report.getString(R.string.label_no_data);
        // Each empty section shows just the no-data label, including the tasks section whose only
        // task is not completed.
        for (int id : new int[]{R.id.ll_work_logs_items, R.id.ll_notes, R.id.ll_task, R.id.ll_survey_items, R.id.gl_attachments}) {
            assertEquals(Arrays.asList(none), AppDriver.texts(report.findViewById(id)));
        }
        assertEquals("0", text(report, R.id.tv_total_workers));
        // The hour total is shown as a float, so an empty report shows "0.0", while the worker
        // count shows "0".
        assertEquals("0.0", text(report, R.id.tv_total_hrs));
        assertEquals(View.GONE, report.findViewById(R.id.watermark).getVisibility());

        File png = new File(Environment.getExternalStorageDirectory(), "BCApp/Main_Site_" + today + ".png");
        shadowOf(report).clickMenuItem(R.id.save);
        // Denying the request must write no file and show the no-storage message somewhere in the
        // window's views.
        answerPermission(report, shadowOf(report).getLastRequestedPermission(), PackageManager.PERMISSION_DENIED);
        assertFalse(png.exists());
        assertTrue(AppDriver.texts(report.getWindow().getDecorView()).contains(report.getString(R.string.no_storage_permission)));

        // Once the permission is held (granted in the settings), save writes at once without asking.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(report).clickMenuItem(R.id.save);
        // Lets the save run before the file is checked.
        AppDriver.idle();
        assertTrue(png.length() > 0);
    }

    @Test
    public void shareAsksForStorageFirstLikeSave() {
        AppConfig.loggedInUser = user(true);
        ViewSignReportActivity report = AppDriver.launch(ViewSignReportActivity.class,
                new Intent(AppDriver.app(), ViewSignReportActivity.class)
                        .putExtra("PROJECT_HEADER", header("PROJ-1", "Main Site", UID)).putExtra("PROJECT_DD", day("PROJ-1", today)));
        File png = new File(Environment.getExternalStorageDirectory(), "BCApp/Main_Site_" + today + ".png");
        shadowOf(report).clickMenuItem(R.id.share);
        // Share asks for the storage permission before doing anything; the request shows up as the
        // next started intent with the permission-request action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", AppDriver.nextStarted().getAction());
        answerPermission(report, shadowOf(report).getLastRequestedPermission(), PackageManager.PERMISSION_DENIED);
        // After a denial, share starts nothing and writes no file.
        assertNull(AppDriver.nextStarted());
        assertFalse(png.exists());

        shadowOf(report).clickMenuItem(R.id.share);
        // Once granted, share writes the image as save does.
        answerPermission(report, shadowOf(report).getLastRequestedPermission(), PackageManager.PERMISSION_GRANTED);
        assertTrue(png.length() > 0);
    }

    @Test
    public void reminderLoadsIsSetSavedAndAlarmNotifiesOnChosenDay() throws Exception {
        // Stored reminder at 6:30 on Tuesday and Friday, switched on; the screen must load it from
        // the database.
        MyReminder saved = new MyReminder();
        saved._HourOfDay = 6;
        saved._Mintue = 30;
        saved._IsTuesday = true;
        saved._IsFriday = true;
        saved._IsOn = true;
        db("prod_Reminders/" + UID).setValue(saved);
        MainActivity main = startLoggedIn(true);
        drawer(main, R.id.nav_reminders);
        ReminderActivity reminder = (ReminderActivity) AppDriver.follow();

        assertEquals(DateUtils.getTimeInDisplayFormat(6, 30), text(reminder, R.id.tv_time));
        // Only the Tuesday and Friday boxes may be checked.
        for (int i = 0; i < 7; i++) {
            assertEquals(DAYS[i] == R.id.cb_tues || DAYS[i] == R.id.cb_fri, checked(reminder, DAYS[i]));
        }
        assertTrue(checked(reminder, R.id.switch_is_on));

        AppDriver.click(reminder, R.id.tv_time);
        TimePickerDialog picker = (TimePickerDialog) AppDriver.dialog();
        // Picks 7:45 in the dialog and confirms with its positive button.
        picker.updateTime(7, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals(DateUtils.getTimeInDisplayFormat(7, 45), text(reminder, R.id.tv_time));
        // Today's box plus one other distinct day: Wednesday, or Thursday when today is Wednesday,
        // so exactly two days end up checked.
        int todayBox = DAYS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
        int otherBox = todayBox == R.id.cb_wed ? R.id.cb_thur : R.id.cb_wed;
        setDays(reminder, todayBox, otherBox);
        AppDriver.click(reminder, R.id.btn_save);

        assertEquals(reminder.getString(R.string.save_reminder_success), AppDriver.toast());
        // A successful save closes the screen.
        assertTrue(reminder.isFinishing());
        MyReminder stored = read("prod_Reminders/" + UID, MyReminder.class);
        // The reminder is kept in two places, the database and the preferences, and both must hold
        // the new values.
        MyReminder kept = GSONUtils.getObjectFromString(PreferenceHelper.getInstance().getReminderData(), MyReminder.class);
        for (MyReminder r : new MyReminder[]{stored, kept}) {
            assertEquals(7, r._HourOfDay);
            assertEquals(45, r._Mintue);
            assertTrue(r._IsOn);
            assertEquals(2, days(r));
        }
        // The alarm repeats daily at the chosen time; AlarmReceiver decides on each firing whether
        // today is a chosen day.
        ShadowAlarmManager.ScheduledAlarm alarm = alarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, at.get(Calendar.MINUTE));

        // Today is one of the chosen days and the reminder is on, so firing the alarm posts
        // exactly one notification.
        fire(alarm);
        List<Notification> posted = notifications();
        assertEquals(1, posted.size());
        assertEquals(reminder.getString(R.string.noti_title), shadowOf(posted.get(0)).getContentTitle().toString());
    }

    @Test
    public void alarmStaysSilentOnOtherDaysOrWhenOff() throws Exception {
        AppConfig.loggedInUser = user(true);
        // Launched directly with no stored reminder.
        ReminderActivity reminder = AppDriver.launch(ReminderActivity.class, new Intent(AppDriver.app(), ReminderActivity.class));
        // Nothing stored yet: no day chosen, switch off, and save makes a new reminder.
        assertFalse(checked(reminder, R.id.switch_is_on));
        // Checks every box except today's, so six days are chosen and today is not one of them.
        int todayBox = DAYS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
        for (int id : DAYS) {
            assertFalse(checked(reminder, id));
            ((CompoundButton) reminder.findViewById(id)).setChecked(id != todayBox);
        }
        ((CompoundButton) reminder.findViewById(R.id.switch_is_on)).setChecked(true);
        AppDriver.click(reminder, R.id.btn_save);
        // Six of the seven day flags must be stored.
        assertEquals(6, days(read("prod_Reminders/" + UID, MyReminder.class)));
        // The time shown is now, whose minute has begun: the first alarm is tomorrow, not at once.
        ShadowAlarmManager.ScheduledAlarm first = alarm();
        assertTrue(first.getTriggerAtMs() > System.currentTimeMillis());
        fire(first);
        // Today is not chosen, so the alarm posts nothing.
        assertTrue(notifications().isEmpty());

        // Reopening loads the reminder just saved, so its switch starts on.
        reminder = AppDriver.launch(ReminderActivity.class, new Intent(AppDriver.app(), ReminderActivity.class));
        assertTrue(checked(reminder, R.id.switch_is_on));
        setDays(reminder, todayBox);
        ((CompoundButton) reminder.findViewById(R.id.switch_is_on)).setChecked(false);
        AppDriver.click(reminder, R.id.btn_save);
        // With the switch off, the stored reminder is off and the alarm that fires afterwards
        // stays silent even though today is now the only chosen day.
        assertFalse(read("prod_Reminders/" + UID, MyReminder.class)._IsOn);
        fire(alarm());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void timePickedAfterTheScreenTurnsIsShown() {
        AppConfig.loggedInUser = user(true);
        ReminderActivity reminder = AppDriver.launch(ReminderActivity.class, new Intent(AppDriver.app(), ReminderActivity.class));
        AppDriver.click(reminder, R.id.tv_time);
        // Recreates the activity while the time picker is open; the dialog returned afterwards
        // must still update the new activity's time view.
        reminder.recreate();
        AppDriver.idle();
        TimePickerDialog picker = (TimePickerDialog) AppDriver.dialog();
        picker.updateTime(7, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        // Reads the time view through the picker's owner activity, which is the recreated one and
        // not the original reference.
        assertEquals(DateUtils.getTimeInDisplayFormat(7, 45), text(picker.getOwnerActivity(), R.id.tv_time));
    }

    @Test
    public void helpOpensTheDatabaseHelpUrl() {
        // The help URL is read from the HelpURL node of the database.
        db("HelpURL").setValue("https://help.example.org/bcapp");
        MainActivity main = startLoggedIn(true);
        drawer(main, R.id.nav_help);
        Intent view = AppDriver.nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://help.example.org/bcapp"), view.getData());

        // Without a HelpURL in the database nothing is opened.
        db("HelpURL").setValue(null);
        drawer(main, R.id.nav_help);
        assertNull(AppDriver.nextStarted());
    }

    /**
     * Builds the test user; free decides whether the report shows the watermark.
     */
    private static User user(boolean free) {
        User u = new User();
        u._ID = UID;
        u._Email = "ann@example.com";
        u._Name = "Ann";
        u._IsFree = free;
        return u;
    }

    /** A device where Ann logged in before: the launcher leads to the project list. */
    private static MainActivity startLoggedIn(boolean free) {
        // Stores the user as JSON in the preferences before the launcher starts, so the app opens
        // on the project list instead of the login screen.
        PreferenceHelper.getInstance().setLoggedInUser(GSONUtils.createStringFromObj(user(free)));
        return (MainActivity) AppDriver.startAppAt();
    }

    private static void drawer(MainActivity main, int id) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Calls the activity's item handler directly with the drawer menu item, instead of opening
        // the drawer and tapping it.
        main.onNavigationItemSelected(nav.getMenu().findItem(id));
        AppDriver.idle();
    }

    /**
     * Finds the project row by the name in its tv_name view, clicks it and returns the project
     * screen that opens; fails with an AssertionError naming the project when no row matches.
     */
    private static ProjectDetailsActivity openProject(MainActivity main, String name) {
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // Only rows the RecyclerView has laid out as children are searched.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
                row.performClick();
                AppDriver.idle();
                return (ProjectDetailsActivity) AppDriver.follow();
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static ProjectHeader header(String id, String name, String admin) {
        ProjectHeader h = new ProjectHeader();
        h._ID = id;
        h._Name = name;
        h._AdminID = admin;
        return h;
    }

    /**
     * An empty day: every list and map stays as the model creates it, which the empty-section test
     * relies on.
     */
    private static ProjectDailyData day(String projectId, long ms) {
        ProjectDailyData d = new ProjectDailyData();
        d._ProjectID = projectId;
        d._DateTimeInMs = ms;
        return d;
    }

    /**
     * Adds photos photos keyed a0, a1 and so on, so workLog("Digging", 3, 8f, 1) carries one
     * photo.
     */
    private static WorkLog workLog(String name, int workers, float hrs, int photos) {
        WorkLog w = new WorkLog();
        w._Name = name;
        w._Description = name + " desc";
        w._Workers = workers;
        w._WorkingHrs = hrs;
        for (int i = 0; i < photos; i++) w._Attachments.put("a" + i, photo(name + i));
        return w;
    }

    private static MyTask task(String desc, int status) {
        MyTask t = new MyTask();
        t._Description = desc;
        // The status is the app's own string for the given resource, so it matches what the report
        // compares against.
        t._Status = AppDriver.app().getString(status);
        return t;
    }

    private static Survey survey(String question, boolean answered, boolean yes) {
        Survey s = new Survey();
        s._Question = question;
        s._Description = question + " ok";
        s._IsAnswered = answered;
        s._IsYes = yes;
        return s;
    }

    private static Attachments photo(String key) {
        Attachments a = new Attachments();
        // A file URL whose image the test never creates.
        a._URL = "file:///nonexistent/" + key + ".jpg";
        return a;
    }

    /**
     * Answers a recorded permission request with the same result for every permission asked.
     */
    private static void answerPermission(Activity activity, ShadowActivity.PermissionsRequest asked, int result) {
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, result);
        // On a grant the permissions are also granted to the app, so later permission checks agree
        // with the callback.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(AppDriver.app()).grantPermissions(asked.requestedPermissions);
        }
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        // Lets work queued by the callback, such as the save, finish before the caller asserts.
        AppDriver.idle();
    }

    /**
     * Unchecks every day, then checks only the given boxes.
     */
    private static void setDays(Activity reminder, int... ids) {
        for (int id : DAYS) {
            ((CompoundButton) reminder.findViewById(id)).setChecked(false);
        }
        for (int id : ids) {
            ((CompoundButton) reminder.findViewById(id)).setChecked(true);
        }
    }

    /**
     * Counts how many of the seven day flags are set; for example, Tuesday and Friday give 2.
     */
    private static int days(MyReminder r) {
        int n = 0;
        for (boolean f : new boolean[]{r._IsMonday, r._IsTuesday, r._IsWednesday, r._IsThursday, r._IsFriday, r._IsSaturday, r._IsSunday}) {
            n += f ? 1 : 0;
        }
        return n;
    }

    /**
     * Returns the next alarm the AlarmManager shadow has scheduled and checks that it is a
     * wall-clock wake-up alarm.
     */
    private static ShadowAlarmManager.ScheduledAlarm alarm() {
        AlarmManager am = (AlarmManager) AppDriver.app().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        return alarm;
    }

    /** The alarm goes off: its PendingIntent's broadcast reaches AlarmReceiver. */
    private static void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        // Sends the alarm's PendingIntent, then idles so the receiver runs before notifications
        // are read.
        alarm.operation.send();
        AppDriver.idle();
    }

    private static List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // All notifications posted through the NotificationManager, as recorded by its shadow.
        return shadowOf(nm).getAllNotifications();
    }

    private static boolean checked(Activity a, int id) {
        return ((CompoundButton) a.findViewById(id)).isChecked();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int count(Activity a, int id) {
        return ((ViewGroup) a.findViewById(id)).getChildCount();
    }

    private static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    /**
     * Reads one value at a database path as the given class; the listener fills out, and idling
     * lets it run before the first entry is returned.
     */
    private static <T> T read(String path, final Class<T> cls) {
        final List<T> out = new ArrayList<>();
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Converts the snapshot into the requested model class.
                out.add(snapshot.getValue(cls));
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        AppDriver.idle();
        // If no data change was delivered, out is empty and this call throws
        // IndexOutOfBoundsException.
        return out.get(0);
    }
}

/*
 * Drives the app's account screens end to end under Robolectric: start-up, sign-up, log-in, forgot
 * password, profile, password change, plan request, log-out and exit. Each test seeds users in the
 * Firebase database under USERS with put. Some tests also save a session in PreferenceHelper, as
 * an earlier log-in would. The test then starts the app, types and taps through AppDriver, and
 * asserts on the screen that follows, on toasts and snackbars, on the records read back with read,
 * and on the mails captured by MailService. setUp resets the driver and clears the mail list
 * before every test, so the count passed to awaitMail starts from zero in each one.
 */
package com.meldalor.bcapp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.ks.myutils.utils.GSONUtils;
import com.meldalor.bcapp.activities.base_operations.ChangePasswordActivity;
import com.meldalor.bcapp.activities.base_operations.LoginActivity;
import com.meldalor.bcapp.activities.base_operations.SignUpActivity;
import com.meldalor.bcapp.activities.rest_operations.MainActivity;
import com.meldalor.bcapp.activities.rest_operations.MyProfileActivity;
import com.meldalor.bcapp.activities.rest_operations.SubscriptionActivity;
import com.meldalor.bcapp.beans.models.User;
import com.meldalor.bcapp.config.AppConfig;
import com.meldalor.bcapp.helper.PreferenceHelper;
import com.meldalor.bcapp.server.firebase.FireBaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import mailservice.MailService;

import static com.meldalor.bcapp.AppDriver.click;
import static com.meldalor.bcapp.AppDriver.follow;
import static com.meldalor.bcapp.AppDriver.idle;
import static com.meldalor.bcapp.AppDriver.startApp;
import static com.meldalor.bcapp.AppDriver.startAppAt;
import static com.meldalor.bcapp.AppDriver.toast;
import static com.meldalor.bcapp.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, sign up, log in, forgot password, profile, password, plan, log out and mail. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /** FBConstants.Users.Head in a release build (AppConfig.isDebugMode is false). */
    private static final String USERS = "prod_Users";

    @Before
    public void setUp() {
        AppDriver.reset();
        MailService.clear();
    }

    @Test
    public void startShowsLoginWithoutSavedUserAndMainWithOne() {
        // The last activity in the started list is the one on screen; with no session saved,
        // start-up must end on LoginActivity.
        List<Activity> screens = startApp();
        assertEquals(LoginActivity.class, screens.get(screens.size() - 1).getClass());

        // Seeding the user and saving the session before a second start must skip the log-in
        // screen, and AppConfig.loggedInUser must hold the saved user's ID.
        User saved = seed("kim@site.example", "secret1", true);
        saveSession(saved);
        screens = startApp();
        Activity main = screens.get(screens.size() - 1);
        assertEquals(MainActivity.class, main.getClass());
        assertEquals(saved._ID, AppConfig.loggedInUser._ID);
        // The drawer header must show the name newUser derived from the e-mail's local part
        // ("kim") and the full e-mail.
        List<String> header = AppDriver.texts(((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0));
        assertTrue(header.contains("kim") && header.contains("kim@site.example"));
    }

    @Test
    public void signUpMailsOtpStoresUserAndOpensMain() {
        Activity login = startAppAt();
        click(login, R.id.tv_sign_up);
        Activity signUp = follow();
        assertEquals(SignUpActivity.class, signUp.getClass());
        type(signUp, R.id.et_userName, "Ann Lee");
        type(signUp, R.id.et_userID, "ann@site.example");
        type(signUp, R.id.et_mpassword, "abcdef");
        click(signUp, R.id.btn_sign_up);

        // SendEmail posts recipient, subject and message to the mail service.
        String code = otpOf(AppDriver.awaitMail(1));
        // The code is taken as the four-digit number in the mail body; the whole body must equal
        // the otp_msg template filled with that code and the app name.
        MailService.Mail mail = MailService.mails().get(0);
        assertEquals("ann@site.example", mail.to);
        assertEquals(string(R.string.otp), mail.subject);
        assertEquals(String.format(string(R.string.otp_msg), code, string(R.string.app_name)), mail.message);

        // The right code creates exactly one user record, holding the typed name and password and
        // marked verified, and then opens MainActivity.
        submitOtp(code);
        assertEquals(string(R.string.created_success), toast());
        assertEquals(MainActivity.class, follow().getClass());
        assertEquals(1, userCount());
        User stored = user(AppConfig.loggedInUser._ID);
        assertEquals("Ann Lee", stored._Name);
        assertEquals("abcdef", stored._Password);
        assertTrue(stored._isVerified);
    }

    @Test
    public void logInOpensMainAndSavesUser() {
        // A correct log-in must finish the log-in screen and open MainActivity.
        User user = seed("bob@site.example", "pass123", true);
        Activity login = logIn("bob@site.example", "pass123");
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class, follow().getClass());
        // The session is kept as JSON text, so it is parsed back with GSONUtils to compare the ID
        // with the seeded user.
        User saved = GSONUtils.getObjectFromString(PreferenceHelper.getInstance().getUser(), User.class);
        assertEquals(user._ID, saved._ID);
    }

    @Test
    public void forgotPasswordMailsOtpAndResetsToANewRandomPassword() {
        User user = seed("cat@site.example", "mine123", true);
        Activity login = startAppAt();
        click(login, R.id.tv_forgot_password);
        // With no e-mail typed, forgot password only warns, and no mail may be sent.
        assertEquals(string(R.string.error_email), toast());
        assertTrue(MailService.mails().isEmpty());

        type(login, R.id.et_userID, "cat@site.example");
        click(login, R.id.tv_forgot_password);
        String code = otpOf(AppDriver.awaitMail(1));
        assertEquals("cat@site.example", MailService.mails().get(0).to);
        // A code off by one is refused, and the stored password must stay the seeded one until the
        // right code arrives.
        submitOtp(wrong(code));
        assertEquals(string(R.string.invalid_otp), toast());
        assertEquals("mine123", user(user._ID)._Password);

        submitOtp(code);
        // The reset password must be exactly ten lowercase hex characters, e.g. "3fa09c1b7e"; the
        // snackbar on the log-in screen shows it, and logging in with it must reach MainActivity.
        String password = user(user._ID)._Password;
        assertTrue(password, password.matches("[0-9a-f]{10}"));
        assertEquals(String.format(string(R.string.new_pass), password), snackbar(login));
        logIn("cat@site.example", password);
        assertEquals(MainActivity.class, follow().getClass());

        // An e-mail that nobody signed up with is told so, instead of waiting for nothing.
        PreferenceHelper.getInstance().clearAll();
        // clearAll drops the session from the log-in just made, so startAppAt lands on the log-in
        // screen again; awaitMail(2) waits for the second mail of this test, the one for the
        // unknown address.
        login = startAppAt();
        type(login, R.id.et_userID, "nobody@site.example");
        click(login, R.id.tv_forgot_password);
        submitOtp(otpOf(AppDriver.awaitMail(2)));
        assertEquals(string(R.string.wrong_user_id), snackbar(login));
    }

    @Test
    public void profileIsPrefilledUploadsLogoAndSaves() throws Exception {
        // Company and city are stored before the session is saved, so the profile screen must
        // prefill them from this record.
        User user = newUser("dan@site.example", "pass123", true);
        user._CompanyName = "Dan Build";
        user._City = "Oslo";
        put(user);
        saveSession(user);
        Activity main = startAppAt();
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.nav_head).performClick();
        idle();
        Activity profile = follow();
        assertEquals(MyProfileActivity.class, profile.getClass());
        assertEquals("dan", text(profile, R.id.et_userName));
        assertEquals("Dan Build", text(profile, R.id.et_userCompanyName));
        assertEquals("Oslo", text(profile, R.id.et_city));

        // An empty name is refused with a toast, and the stored name must stay unchanged.
        type(profile, R.id.et_userName, "");
        click(profile, R.id.btn_save);
        assertEquals(string(R.string.error_name), toast());
        assertEquals("dan", user(user._ID)._Name);

        pickLogo(profile);
        assertEquals(string(R.string.upload_success), toast());

        type(profile, R.id.et_userName, "Dan Moe");
        type(profile, R.id.et_userMNo, "5550100");
        click(profile, R.id.btn_save);
        assertEquals(string(R.string.profile_updated_successfully), toast());
        assertTrue(profile.isFinishing());
        User stored = user(user._ID);
        assertEquals("Dan Moe", stored._Name);
        assertEquals("5550100", stored._MobileNo);
        assertEquals("Dan Build", stored._CompanyName);
        // The logo URL is a file URI; its path must be a real file inside
        // FirebaseStorage.storageDir() whose path contains the user ID followed by "_Logo". The
        // company name, not typed again, must survive the save.
        File logo = new File(Uri.parse(stored._CompanyLogoUrl).getPath());
        assertTrue(logo.isFile());
        assertTrue(logo.getPath().startsWith(FirebaseStorage.storageDir().getPath()));
        assertTrue(logo.getPath().contains(user._ID + "_Logo"));

        // A failed upload (storage cannot write) keeps the logo already stored.
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.nav_head).performClick();
        idle();
        profile = follow();
        // A temp file, not a folder, is set as the storage directory, so the logo cannot be
        // written there.
        File notAFolder = File.createTempFile("storage", ".txt");
        notAFolder.deleteOnExit();
        System.setProperty("firebase.storage.dir", notAFolder.getPath());
        // The first pickLogo granted the permission app-wide; denying it again makes the new
        // profile screen ask for it, which pickLogo asserts.
        shadowOf(AppDriver.app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        try {
            pickLogo(profile);
        } finally {
            // Clearing the property in finally keeps a failed pick from leaving the broken storage
            // setting in place for later tests.
            System.clearProperty("firebase.storage.dir");
        }
        assertEquals(string(R.string.upload_failed), toast());
        // Saving after the failed upload must keep the logo URL that the first save stored.
        click(profile, R.id.btn_save);
        assertEquals(stored._CompanyLogoUrl, user(user._ID)._CompanyLogoUrl);
    }

    /** Taps the logo, grants the storage permissions and picks a small PNG. */
    private static void pickLogo(Activity profile) throws Exception {
        click(profile, R.id.iv_proj);
        // Robolectric records the permission request rather than showing a dialog, so the test
        // grants it and delivers the result to the activity by hand.
        ShadowActivity.PermissionsRequest asked = shadowOf(profile).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.READ_EXTERNAL_STORAGE));
        shadowOf(AppDriver.app()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length]; // all PERMISSION_GRANTED (0)
        profile.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        idle();
        // Granting must make the screen start a GET_CONTENT picker; the file chosen comes back
        // through receiveResult.
        Intent pick = AppDriver.nextStarted();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // An 8x8 RGB PNG is written to a temp file, and its file URI is returned as the picker's
        // result.
        File png = File.createTempFile("logo", ".png");
        png.deleteOnExit();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        idle();
    }

    @Test
    public void changePasswordStoresItAndTheNewOneLogsIn() {
        User user = seed("eve@site.example", "old123", true);
        logIn("eve@site.example", "old123");
        Activity change = drawer(follow(), R.id.nav_cp);
        assertEquals(ChangePasswordActivity.class, change.getClass());
        changePassword(change, "old123", "new456", "new456");
        assertEquals(string(R.string.cp_success), toast());
        assertTrue(change.isFinishing());
        assertEquals("new456", user(user._ID)._Password);

        // With the session cleared, the old password must now be refused, and only the new one may
        // log in.
        PreferenceHelper.getInstance().clearAll();
        logIn("eve@site.example", "old123");
        assertEquals(string(R.string.wrong_user_pass), toast());
        logIn("eve@site.example", "new456");
        assertEquals(MainActivity.class, follow().getClass());
    }

    @Test
    public void subscriptionShowsPlanAndStoresTheRequest() throws Exception {
        User user = seed("fay@site.example", "pass123", true);
        saveSession(user);
        Activity main = startAppAt();
        Activity plan = drawer(main, R.id.nav_subsciption);
        assertEquals(SubscriptionActivity.class, plan.getClass());
        // newUser sets no plan, yet p1title is expected as the current plan shown for a new user.
        assertEquals(String.format(string(R.string.current_plan), string(R.string.p1title)), text(plan, R.id.tv_status));

        // The plan buttons exclude each other: checking rb_p3 must uncheck rb_p2.
        click(plan, R.id.rb_p2);
        click(plan, R.id.rb_p3);
        assertFalse(((RadioButton) plan.findViewById(R.id.rb_p2)).isChecked());
        assertTrue(((RadioButton) plan.findViewById(R.id.rb_p3)).isChecked());
        click(plan, R.id.btn_save);
        assertEquals(string(R.string.plan_request_success), toast());
        // Only the requested plan changes; the current plan stays p1title until it is granted.
        User stored = user(user._ID);
        assertEquals(string(R.string.p3title), stored._RequestedPlanName);
        assertEquals(string(R.string.p1title), stored._CurrentPlanName);

        // Reopening the screen shows the requested_plan text appended right after the current_plan
        // text.
        plan = drawer(main, R.id.nav_subsciption);
        assertEquals(String.format(string(R.string.current_plan), string(R.string.p1title))
                + String.format(string(R.string.requested_plan), string(R.string.p3title)), text(plan, R.id.tv_status));

        // With no plan checked nothing is sent; a request that is not stored keeps the screen open.
        click(plan, R.id.btn_save);
        assertEquals(string(R.string.select_plan), toast());
        assertFalse(plan.isFinishing());
        // The refused save must leave the earlier p3 request in the database.
        assertEquals(string(R.string.p3title), user(user._ID)._RequestedPlanName);
        click(plan, R.id.rb_p2);
        AppDriver.setStatic(FireBaseHelper.class, "db", null); // the database connection is lost
        click(plan, R.id.btn_save);
        assertEquals(string(R.string.server_error), toast());
        assertFalse(plan.isFinishing());
    }

    @Test
    public void logOutAndExitAskFirst() {
        User user = seed("gus@site.example", "pass123", true);
        saveSession(user);
        MainActivity main = (MainActivity) startAppAt();

        // Back on the main screen must ask first; No keeps the activity running.
        main.onBackPressed();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());

        drawer(main, R.id.nav_logout);
        answer(DialogInterface.BUTTON_NEGATIVE);
        // Declining the log-out keeps the session, so IsUserLogin stays true.
        assertTrue(PreferenceHelper.getInstance().IsUserLogin());
        drawer(main, R.id.nav_logout);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
        assertFalse(PreferenceHelper.getInstance().IsUserLogin());
        assertEquals(LoginActivity.class, follow().getClass());

        // The first MainActivity has finished, so a fresh one is launched to check that Yes on the
        // exit dialog finishes it.
        main = AppDriver.launch(MainActivity.class, new Intent(main, MainActivity.class));
        main.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    // ---- rules and error paths ----

    @Test
    public void signUpRefusesMissingFieldsShortPasswordBadOtpAndKnownEmail() {
        User known = seed("hal@site.example", "pass123", true);
        click(startAppAt(), R.id.tv_sign_up);
        Activity signUp = follow();
        // Each row holds name, e-mail, password and the toast expected, and breaks one rule only;
        // "abcde" shows five characters are too short, while six ("abcdef") pass.
        String[][] cases = {
                {"", "x@site.example", "abcdef", string(R.string.please_enter_your_userName)},
                {"Hal", "", "abcdef", string(R.string.please_enter_your_userID)},
                {"Hal", "x@site.example", "", string(R.string.please_enter_your_mpassword)},
                {"Hal", "x@site.example", "abcde", string(R.string.pass_len_error)},
        };
        for (String[] c : cases) {
            type(signUp, R.id.et_userName, c[0]);
            type(signUp, R.id.et_userID, c[1]);
            type(signUp, R.id.et_mpassword, c[2]);
            click(signUp, R.id.btn_sign_up);
            assertEquals(c[3], toast());
        }
        // None of the refused attempts may send an OTP mail.
        assertTrue(MailService.mails().isEmpty());

        // The name field still holds "Hal" from the last row, so only e-mail and password are
        // typed again, this time with an address already stored.
        type(signUp, R.id.et_userID, "hal@site.example");
        type(signUp, R.id.et_mpassword, "abcdef");
        click(signUp, R.id.btn_sign_up);
        String code = otpOf(AppDriver.awaitMail(1));
        // An empty code, a wrong code and then the right code go to the same OTP dialog, each
        // answered by its own toast.
        submitOtp("");
        assertEquals(string(R.string.error_otp), toast());
        submitOtp(wrong(code));
        assertEquals(string(R.string.invalid_otp), toast());
        submitOtp(code);
        // Even the right code fails for a known e-mail: the screen stays open, there is still one
        // user, and the seeded password is untouched.
        assertEquals(string(R.string.already_signed_up), toast());
        assertFalse(signUp.isFinishing());
        assertEquals(1, userCount());
        assertEquals("pass123", user(known._ID)._Password);
    }

    @Test
    public void logInRefusesEmptyUnknownAndWrongThenVerifiesByOtp() {
        // An unverified user holding AppConfig.DEFAULT_PASS must verify by OTP before the log-in
        // goes through.
        User invited = seed("ivy@site.example", AppConfig.DEFAULT_PASS, false);
        String[][] cases = {
                {"", "x", string(R.string.please_enter_your_userID)},
                {"ivy@site.example", "", string(R.string.please_enter_your_mpassword)},
                {"nobody@site.example", "x", string(R.string.wrong_user_id)},
                {"ivy@site.example", "654321", string(R.string.wrong_user_pass)},
        };
        // Each refused log-in keeps the log-in screen open and must start no other activity.
        for (String[] c : cases) {
            assertFalse(logIn(c[0], c[1]).isFinishing());
            assertEquals(c[2], toast());
            assertNull(AppDriver.nextStarted());
        }

        Activity login = logIn("ivy@site.example", AppConfig.DEFAULT_PASS);
        String code = otpOf(AppDriver.awaitMail(1));
        assertEquals("ivy@site.example", MailService.mails().get(0).to);
        // For the unverified user, the right password only mails a code and opens nothing yet.
        assertNull(AppDriver.nextStarted());
        submitOtp(wrong(code));
        assertEquals(string(R.string.invalid_otp), toast());
        assertFalse(user(invited._ID)._isVerified);
        submitOtp(code);
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class, follow().getClass());
        assertTrue(user(invited._ID)._isVerified);
    }

    @Test
    public void changePasswordRefusesEachCheck() {
        User user = seed("jo@site.example", "old123", true);
        saveSession(user);
        Activity change = drawer(startAppAt(), R.id.nav_cp);
        // Each row holds old, new and repeat password with the toast expected; each row breaks
        // exactly one rule, e.g. "new45" is refused only for its length.
        String[][] cases = {
                {"", "new456", "new456", string(R.string.enter_old_pass)},
                {"old123", "", "new456", string(R.string.enter_new_pass)},
                {"old123", "new45", "new45", string(R.string.pass_len_error)},
                {"old123", "new456", "", string(R.string.enter_repeat_Pass)},
                {"old999", "new456", "new456", string(R.string.wrong_old_pass)},
                {"old123", "old123", "old123", string(R.string.new_old_same_error)},
                {"old123", "new456", "new457", string(R.string.new_repeat_pass_error)},
        };
        for (String[] c : cases) {
            changePassword(change, c[0], c[1], c[2]);
            assertEquals(c[3], toast());
        }
        // After every refusal the screen stays open and the stored password is still "old123".
        assertFalse(change.isFinishing());
        assertEquals("old123", user(user._ID)._Password);
    }

    @Test
    public void savedUserFollowsChangesAcrossRestart() {
        User user = seed("kit@site.example", "old123", true);
        saveSession(user);
        changePassword(drawer(startAppAt(), R.id.nav_cp), "old123", "new456", "new456");
        assertEquals(string(R.string.cp_success), toast());

        // The app is started again on this device each time: the saved user carries the changes.
        Activity main = startAppAt();
        // Only "new456" is accepted here, so the restarted app must check against the changed
        // password, not the one saved at the first start.
        changePassword(drawer(main, R.id.nav_cp), "new456", "new789", "new789");
        assertEquals(string(R.string.cp_success), toast());
        Activity plan = drawer(main, R.id.nav_subsciption);
        click(plan, R.id.rb_p4);
        click(plan, R.id.btn_save);

        // On a third start, the status must end with the p4 request, and the database must hold
        // the last password, "new789".
        plan = drawer(startAppAt(), R.id.nav_subsciption);
        assertTrue(text(plan, R.id.tv_status).endsWith(String.format(string(R.string.requested_plan), string(R.string.p4title))));
        assertEquals("new789", user(user._ID)._Password);
    }

    // ---- helpers ----

    private static String string(int id) {
        return AppDriver.app().getString(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The snackbar's message view is looked up through the activity by the Material library's
     * snackbar_text ID.
     */
    private static String snackbar(Activity activity) {
        return text(activity, com.google.android.material.R.id.snackbar_text);
    }

    private static User newUser(String email, String password, boolean verified) {
        User user = new User();
        user._ID = "User-" + email;
        user._Email = email;
        user._Password = password;
        user._Name = email.split("@")[0];
        user._isVerified = verified;
        return user;
    }

    private static void put(User user) {
        // Writes the whole user object at USERS/<ID>, where user() and userCount() read it back.
        FirebaseDatabase.getInstance().getReference().child(USERS + "/" + user._ID).setValue(user);
    }

    private static User seed(String email, String password, boolean verified) {
        User user = newUser(email, password, verified);
        put(user);
        return user;
    }

    /** As a previous log-in leaves the device. */
    private static void saveSession(User user) {
        PreferenceHelper.getInstance().setLoggedInUser(GSONUtils.createStringFromObj(user));
    }

    private static DataSnapshot read(String path) {
        // A one-element array lets the anonymous listener hand out its snapshot; idle must run the
        // listener before out[0] is read, or null is returned.
        final DataSnapshot[] out = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // A cancelled read fails the test and names the path that could not be read.
                throw new AssertionError(path);
            }
        });
        idle();
        return out[0];
    }

    private static User user(String id) {
        return read(USERS + "/" + id).getValue(User.class);
    }

    private static int userCount() {
        // The users node reads back as a map keyed by user ID, so its size is the number of stored
        // users.
        return ((Map<?, ?>) read(USERS).getValue()).size();
    }

    /** Starts the app (no saved user: the log-in screen) and logs in with these fields. */
    private static Activity logIn(String email, String password) {
        Activity login = startAppAt();
        assertEquals(LoginActivity.class, login.getClass());
        type(login, R.id.et_userID, email);
        type(login, R.id.et_mpassword, password);
        click(login, R.id.btn_login);
        return login;
    }

    private static Activity drawer(Activity main, int itemId) {
        // The item goes straight to MainActivity's handler instead of a tap in the drawer; idle
        // lets the handler's work run before follow picks up the opened screen.
        MenuItem item = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(itemId);
        ((MainActivity) main).onNavigationItemSelected(item);
        idle();
        return follow();
    }

    private static void changePassword(Activity change, String old, String pass, String repeat) {
        type(change, R.id.et_userOld, old);
        type(change, R.id.et_userNew, pass);
        type(change, R.id.et_userRepeat, repeat);
        click(change, R.id.btn_save);
    }

    private static String otpOf(String message) {
        // \b keeps the match to four digits standing alone, so a longer number in the body is
        // skipped, e.g. "code 4821 for app" gives "4821".
        Matcher m = Pattern.compile("\\b(\\d{4})\\b").matcher(message);
        assertTrue(message, m.find());
        return m.group(1);
    }

    /**
     * Adds one and wraps with four digits, e.g. "0420" gives "0421" and "9999" gives "0000", so
     * the result is always a valid-looking code that differs from the real one.
     */
    private static String wrong(String code) {
        return String.format(Locale.ROOT, "%04d", (Integer.parseInt(code) + 1) % 10000);
    }

    private static void submitOtp(String code) {
        // The dialog's code field and submit button are driven directly, and idle lets the check
        // finish before the caller asserts.
        Dialog dialog = AppDriver.dialog();
        ((TextView) dialog.findViewById(R.id.et_otp)).setText(code);
        dialog.findViewById(R.id.btn_submit).performClick();
        idle();
    }

    private static void answer(int button) {
        AlertDialog dialog = (AlertDialog) AppDriver.dialog();
        // The dialog must be showing before the tap and gone after it, so either button has to
        // close it.
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }
}

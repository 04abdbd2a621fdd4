/*
 * Holds app-wide constants and mutable static state: the package name, attachment folder prefixes,
 * debug and limit settings, the current access level and the logged-in user.
 */
package com.meldalor.bcapp.config;

import com.ks.myutils.app.KKConfig;
import com.meldalor.bcapp.beans.models.User;
import com.meldalor.bcapp.enums.UserAccessLevel;

public class AppConfig extends KKConfig {

    public static final String PACKAGE_NAME = "com.meldalor.bcapp";

    public static final String DEFAULT_PASS = "123456";
    public interface AttachmentFolder {
        public static final String Attachments = "Attachments/";
        public static final String Notes = "Notes/";
        public static final String WorkLogs = "WorkLogs/";
        public static final String Task = "Task/";
    }

    /**
     * Address of the mail web service that SendEmail posts each mail to.
     */
    public static String MailServiceURL = "https://mailer.example/fdr/SMTPMail.php";

    public static boolean isDebugMode = false;
    public static int MaxPhotosPerItem = 3;
    public static int ProjectItemCount = 0;
    /**
     * Starts at 1, the value of READ_ONLY.
     */
    public static int USER_ACCESS_LEVEL = UserAccessLevel.READ_ONLY.getValue();

    /**
     * Built when AppConfig is first initialized; User reads MyApplication's context, so that must
     * happen after the application's onCreate.
     */
    public static User loggedInUser = new User();
}

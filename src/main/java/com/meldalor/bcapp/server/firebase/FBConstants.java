/*
 * Holds the names of the Firebase database roots, the child keys and the storage folder. Each
 * top-level Head picks a "test_" or "prod_" prefix from isTestMode, so test data and production
 * data stay under separate roots. The nested interfaces give the suffix keys that are joined under
 * those roots, for example the work logs, notes, tasks, attachments and surveys under the
 * daily-data root.
 */
package com.meldalor.bcapp.server.firebase;

import com.meldalor.bcapp.config.AppConfig;

/**
 * The interface is package-private, so only classes in the firebase package can use these names.
 */
interface FBConstants {

    //inner class for file
    interface Storage {
        /**
         * The storage Head ends in "/", so a file name appended to it lands inside that folder.
         */
        String Head = isTestMode ? "test_Attachments/" : "prod_Attachments/";
        String ImageFormatFB = ".jpg";
    }

    interface Users {
        String Head = isTestMode ? "test_Users" : "prod_Users";
        String Email = "_Email";
        String Password = "_Password";
    }

    interface Invite {
        String Head = isTestMode ? "test_Invite" : "prod_Invite";
    }

    interface Reminders {
        String Head = isTestMode ? "test_Reminders" : "prod_Reminders";
    }

    interface ProjectHeaders {
        String Head = isTestMode ? "test_ProjectHeaders" : "prod_ProjectHeaders";

        String AdminID = "_AdminID";
        String UsersEditOnly = "_UsersEditOnly";
        String UsersReadOnly = "_UsersReadOnly";
    }

    interface ProjectDD {
        String Head = isTestMode ? "test_ProjectDailyData" : "prod_ProjectDailyData";

        /**
         * These keys take no test or prod prefix; only the top-level Heads switch on isTestMode.
         */
        interface WorkLogs {
            String Head = "_WorkLogs";
            String ID = "_ID";
        }

        interface Notes {
            String Head = "_Notes";
            String ID = "_ID";
        }

        interface Tasks {
            String Head = "_Tasks";
            String Status = "_Status";
            String ID = "_ID";
        }

        interface Attachments {
            String Head = "_Attachments";
            String ID = "_ID";
        }

        interface Surveys {
            String Head = "_Surveys";
            String ID = "_ID";
        }
    }

    String InviteText = "InviteText";
    String Help = "HelpURL";

    String FireBaseStorageBaseRef = "gs://storage-bucket.example";

    /**
     * As an interface field this is static and final, so the prefix choice is fixed for the whole
     * run.
     */
    boolean isTestMode = AppConfig.isDebugMode;
}

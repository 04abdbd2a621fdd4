/*
 * String keys grouped for item payloads, project IDs and dates, update flags, titles and results;
 * each value is spelled exactly like its constant name.
 */
package com.meldalor.bcapp.constants;

public interface IntentConstant {

    String WORK_LOG_ITEM = "WORK_LOG_ITEM";
    String NOTES_ITEM = "NOTES_ITEM";
    String TASK_ITEM = "TASK_ITEM";
    String SURVEY_ITEM = "SURVEY_ITEM";
    String ATTACHMENTS_ITEM = "ATTACHMENTS_ITEM";

    String PROJECT_HEADER = "PROJECT_HEADER";
    String PROJECT_DD = "PROJECT_DD";

    String MANAGE_USER_TYPE = "MANAGE_USER_TYPE";
    String ProjectID = "ProjectID";
    String DateInMs = "DateInMs";

    String IS_UPDATE = "IS_UPDATE";
    String TITLE = "TITLE";

    String CURRENT_ITEM = "CURRENT_ITEM";
    String USER_RESULT = "USER_RESULT";
}

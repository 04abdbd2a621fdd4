/*
 * Serializable bundle of what is recorded for one project at one time in milliseconds: work logs,
 * notes, tasks and attachments in string-keyed maps, and surveys in an ordered list.
 */
package com.meldalor.bcapp.beans.models.myproject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ProjectDailyData implements Serializable {

    public String _ProjectID = "";
    public long _DateTimeInMs = 0;

    public HashMap<String, WorkLog> _WorkLogs = new HashMap<>();
    public HashMap<String, Notes> _Notes = new HashMap<>();
    public ArrayList<Survey> _Surveys = new ArrayList<>();
    public HashMap<String, MyTask> _Tasks = new HashMap<>();
    public HashMap<String, Attachments> _Attachments = new HashMap<>();

}

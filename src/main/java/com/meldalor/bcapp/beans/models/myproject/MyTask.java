/*
 * Serializable task with a description, status, date in milliseconds, completion flag, assignee
 * and attachments keyed by string; _ID starts null.
 */
package com.meldalor.bcapp.beans.models.myproject;

import java.io.Serializable;
import java.util.HashMap;

public class MyTask implements Serializable {

    public String _ID;
    public String _Description = "";
    public String _Status = "";
    public long _DateInMs = 0;
    public boolean _IsComplete = false;

    public HashMap<String, Attachments> _Attachments = new HashMap<>();

    public String _AssigneeName = "", _AssigneeID = "";
}

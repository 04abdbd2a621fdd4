/*
 * Serializable work-log entry: name, description, hours as a boxed Float, worker count and
 * string-keyed attachments, the fields WorkLogListAdapter shows.
 */
package com.meldalor.bcapp.beans.models.myproject;

import java.io.Serializable;
import java.util.HashMap;

public class WorkLog implements Serializable {

    public String _ID = "";
    public String _Name = "";
    public String _Description = "";
    public Float _WorkingHrs = 0.0F;
    public int _Workers = 0;

    public HashMap<String, Attachments> _Attachments = new HashMap<>();
}

/*
 * Serializable note with a category, a description and its attachments keyed by string.
 */
package com.meldalor.bcapp.beans.models.myproject;

import java.io.Serializable;
import java.util.HashMap;

public class Notes implements Serializable {

    public String _ID = "";
    public String _Category = "";
    public String _Description = "";

    public HashMap<String, Attachments> _Attachments = new HashMap<>();

}

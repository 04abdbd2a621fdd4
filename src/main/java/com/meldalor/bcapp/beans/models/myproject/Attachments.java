/*
 * Serializable record of one attachment: its ID, URL and category.
 */
package com.meldalor.bcapp.beans.models.myproject;

import java.io.Serializable;

public class Attachments implements Serializable {
    public String _ID = "";
    public String _URL = "";
    public String _category = "";
}

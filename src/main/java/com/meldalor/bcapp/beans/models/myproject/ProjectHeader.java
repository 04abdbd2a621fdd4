/*
 * Serializable summary of a project: name, number, address, coordinates, description, image and
 * admin ID, plus an attachment count and three string maps of users split into admin, read-only
 * and edit groups.
 */
package com.meldalor.bcapp.beans.models.myproject;

import java.io.Serializable;
import java.util.HashMap;

public class ProjectHeader implements Serializable {

    public String _ID = "";
    public String _Name = "";
    public String _ProjectNumber = "";
    public String _Address = "";
    public String _Address2 = "";
    public String _AddressName = "";
    /**
     * _Lat and _Long are boxed Doubles starting at 0.0, so they may also hold null.
     */
    public Double _Lat = 0.0;
    public Double _Long = 0.0;
    public String _PostalCode = "";
    public String _Description = "";
    public String _ImgUrl = "";
    public String _AdminID = "";

    public int _TotalAttachments = 0;

    public HashMap<String, String> _UsersAdminID = new HashMap<>();
    public HashMap<String, String> _UsersReadOnly = new HashMap<>();
    public HashMap<String, String> _UsersEditOnly = new HashMap<>();
}

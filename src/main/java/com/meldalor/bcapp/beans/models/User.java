/*
 * Serializable account and company profile, with plan fields that default to 60 photos and 2
 * projects.
 */
package com.meldalor.bcapp.beans.models;

import com.meldalor.bcapp.R;
import com.meldalor.bcapp.config.MyApplication;

import java.io.Serializable;

public class User implements Serializable {

    public String _CompanyLogoUrl = "";
    public String _Email = "";
    public boolean _isVerified = false;
    public String _ID = "";
    public String _Password = "";
    public String _Name = "";
    public boolean _IsFree = true;
    /**
     * Reads the plan title from resources whenever a User is built, so no User can be created
     * before MyApplication.onCreate has set the context.
     */
    public String _CurrentPlanName = MyApplication.getContext().getString(R.string.p1title);
    public String _RequestedPlanName = "";
    public int _MaxPhotos = 60;
    public int _MaxProjects = 2;
    public String _CompanyName = "";
    public String _Address = "";
    public String _City = "";
    public String _State = "";
    public String _PostalCode = "";
    public String _MobileNo = "";

}

/*
 * Holds one lookup entry: a key, a description, an index, an image URL and an image resource id,
 * plus a flag the five-argument constructor sets along with the resource id.
 */
package com.meldalor.bcapp.beans.models;

public class LookUpItem {

    public int _Index = 0;
    public String _Key = "";
    public String _Description = "";
    public String _ImgURL = "";
    public int _ImgResID = 0;
    public boolean _IsImgResID = true;

    public LookUpItem() {

    }

    public LookUpItem(String key, String value, int index, int resId, boolean isResID) {
        _Key = key;
        _Description = value;
        _Index = index;
        _ImgResID = resId;
        _IsImgResID = isResID;
    }
}

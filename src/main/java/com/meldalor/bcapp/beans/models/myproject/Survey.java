/*
 * Serializable survey question with a yes/no answer, a description and a flag for whether it has
 * been answered.
 */
package com.meldalor.bcapp.beans.models.myproject;

import java.io.Serializable;

public class Survey implements Serializable {
    public String _ID = "";

    public String _Question = "";
    public boolean _IsYes = false;
    public String _Description = "";

    public boolean _IsAnswered = false;
}

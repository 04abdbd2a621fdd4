/*
 * Holds an invitation's subject and body, both empty by default.
 */
package com.meldalor.bcapp.beans.models;

public class InviteText {
    public String Subject = "";
    public String Body = "";
}

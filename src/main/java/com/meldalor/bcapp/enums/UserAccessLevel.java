/*
 * Gives the three access levels a number (0 admin, 1 read-only, 2 edit) and a string resource id
 * for their label.
 */
package com.meldalor.bcapp.enums;

import com.meldalor.bcapp.R;

public enum UserAccessLevel {

    ADMIN(0, R.string.project_creator),
    READ_ONLY(1, R.string.outside_collaborator),
    EDIT(2, R.string.company_team_member);

    private final int value;
    private final int name;

    public int getName() {
        return name;
    }

    /**
     * AppConfig.USER_ACCESS_LEVEL stores this number.
     */
    public int getValue() {
        return value;
    }

    /**
     * getName returns the label's string resource id.
     */
    UserAccessLevel(int value, int name) {
        this.value = value;
        this.name = name;
    }
}

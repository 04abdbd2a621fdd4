/*
 * Groups a project's header with its daily data records, held in a map keyed by Long.
 */
package com.meldalor.bcapp.beans.models.myproject;

import java.util.HashMap;

public class MyProject {

    public ProjectHeader projectHeader = new ProjectHeader();
    public HashMap<Long, ProjectDailyData> dailyDataArrayList = new HashMap<>();
}

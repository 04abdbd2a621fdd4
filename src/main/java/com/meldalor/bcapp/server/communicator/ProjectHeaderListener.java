/*
 * Callbacks for the results of adding, updating and removing a project header; FetchList delivers
 * the fetched header list.
 */
package com.meldalor.bcapp.server.communicator;

import com.meldalor.bcapp.beans.models.myproject.ProjectHeader;

import java.util.ArrayList;

public interface ProjectHeaderListener {

    void OnAdded(boolean isSuccess, String error);

    void OnUpdate(boolean isSuccess, String error);

    void OnRemove(boolean isSuccess, String error);

    interface FetchList {
        void OnFetchList(ArrayList<ProjectHeader> list);
    }
}

/*
 * Groups the callbacks used for project data. The outer method delivers one day's project data.
 * The nested interfaces are implicitly public and static, and each serves one kind of list fetch,
 * add, update or remove.
 */
package com.meldalor.bcapp.server.communicator;

import com.meldalor.bcapp.beans.models.myproject.MyTask;
import com.meldalor.bcapp.beans.models.myproject.Notes;
import com.meldalor.bcapp.beans.models.myproject.ProjectDailyData;
import com.meldalor.bcapp.beans.models.myproject.WorkLog;

import java.util.ArrayList;

public interface ProjectDataListener {

    void OnProjectDataFetched(ProjectDailyData projectDailyData);

    /**
     * The three list listeners differ only in element type: work logs, notes or tasks.
     */
    interface WorkLogDataListener {
        void OnListRx(ArrayList<WorkLog> list);
    }

    interface NotesDataListener {
        void OnListRx(ArrayList<Notes> list);
    }

    interface TaskDataListener {
        void OnListRx(ArrayList<MyTask> list);
    }

    /**
     * Edit listeners report add and update separately, each as a success flag with a message.
     */
    interface WorkLogEditListener {
        void OnAdded(boolean isSuccess, String message);

        void OnUpdate(boolean isSuccess, String message);
    }

    interface NotesEditListener {
        void OnAdded(boolean isSuccess, String message);

        void OnUpdate(boolean isSuccess, String message);
    }

    interface TaskEditListener {
        void OnAdded(boolean isSuccess, String message);

        void OnUpdate(boolean isSuccess, String message);
    }

    /**
     * Surveys and attachments report only the outcome of an add.
     */
    interface SurveyListener {
        void OnAdded(boolean isSuccess, String message);
    }

    interface WorkLogRemoveListener {
        void OnRemove(boolean isSuccess, String message);
    }

    interface NotesRemoveListener {
        void OnRemove(boolean isSuccess, String message);
    }

    interface TaskRemoveListener {
        void OnRemove(boolean isSuccess, String message);
    }

    interface AttachmentListener {
        void OnAdded(boolean isSuccess, String message);
    }
}

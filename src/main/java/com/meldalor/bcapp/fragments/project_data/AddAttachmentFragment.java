/*
 * Shows and saves the set of attachments for one project on one day. initViews reads the project
 * ID, the date and a serialized attachment map from the arguments, and it wires the save button.
 * It must run before initAttachments, because the base class's storage path is built from
 * projectID and dateInMs. setAttachments switches between an empty-state image and the save
 * button. Save wraps the map in a ProjectDailyData and sends it through
 * DataProvider.AddAttachments, and the result comes back through OnAdded.
 */
package com.meldalor.bcapp.fragments.project_data;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.meldalor.bcapp.R;
import com.meldalor.bcapp.beans.models.myproject.Attachments;
import com.meldalor.bcapp.beans.models.myproject.ProjectDailyData;
import com.meldalor.bcapp.config.AppConfig;
import com.meldalor.bcapp.enums.UserAccessLevel;
import com.meldalor.bcapp.fragments.base.BaseFragment;
import com.meldalor.bcapp.server.communicator.ProjectDataListener;
import com.meldalor.bcapp.server.helper.DataProvider;

import java.util.HashMap;

public class AddAttachmentFragment extends BaseFragment implements ProjectDataListener.AttachmentListener {

    private String projectID;
    private long dateInMs;
    private Button btn_save;
    private ImageView iv_no_attachments;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View mView = inflater.inflate(R.layout.frag_add_attachment, container, false);
        initViews(mView);
        // The photo cap is the logged-in user's _MaxPhotos. The path joins user, project and date,
        // so user "u1", project "p9" and date 1000 give "u1/p9/1000/Attachments/".
        initAttachments(mView, AppConfig.loggedInUser._MaxPhotos,
                AppConfig.loggedInUser._ID + "/" + projectID + "/" + dateInMs + "/Attachments/", getActivity());
        setAttachments();
        setUserAccess(mView);
        return mView;
    }

    private void setUserAccess(View mView) {
        // Every access level except READ_ONLY may edit.
        boolean isEditable = AppConfig.USER_ACCESS_LEVEL != UserAccessLevel.READ_ONLY.getValue();
        enableDisableViews(isEditable,
                mView.findViewById(R.id.btn_save),
                mView.findViewById(R.id.tv_attachemnts));
    }

    @Override
    protected void setAttachments() {
        super.setAttachments();
        // An empty map shows the placeholder image and hides save. One or more entries do the
        // reverse, so save can only be tapped while something is attached.
        iv_no_attachments.setVisibility(attachmentsHashMap.size() == 0 ? View.VISIBLE : View.GONE);
        btn_save.setVisibility(attachmentsHashMap.size() == 0 ? View.GONE : View.VISIBLE);
    }

    private void initViews(View mView) {
        iv_no_attachments = mView.findViewById(R.id.iv_no_attachments);
        btn_save = mView.findViewById(R.id.btn_save);
        Bundle b = getArguments();
        if (b != null) {
            if (b.containsKey("ProjectID")) {
                projectID = b.getString("ProjectID");
            }
            if (b.containsKey("DateInMs")) {
                dateInMs = b.getLong("DateInMs");
            }
            if (b.containsKey("ATTACHMENTS_ITEM")) {
                attachmentsHashMap = (HashMap<String, Attachments>) b
                        .getSerializable("ATTACHMENTS_ITEM");
                // A key that holds a null map is replaced by an empty map, so the size checks in
                // setAttachments have a map to read.
                if (attachmentsHashMap == null) {
                    attachmentsHashMap = new HashMap<>();
                }
            }
        }

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The data sent carries only the date, the project ID and the current attachment
                // map. The outcome arrives later in OnAdded.
                DataProvider provider = new DataProvider();
                ProjectDailyData data = new ProjectDailyData();
                data._DateTimeInMs = dateInMs;
                data._ProjectID = projectID;
                data._Attachments = attachmentsHashMap;
                provider.AddAttachments(AddAttachmentFragment.this, data);
            }
        });
    }

    /**
     * The keys written here are the ones initViews reads back. Because they are arguments, Android
     * restores them when the fragment is re-created.
     */
    public static AddAttachmentFragment getInstance(String mProjectID,
                                                    long mSelectedDate, HashMap<String, Attachments> mAttachmentsMap, boolean isProjectCreation) {
        AddAttachmentFragment mFragment = new AddAttachmentFragment();
        Bundle b = new Bundle();
        b.putString("ProjectID", mProjectID);
        b.putLong("DateInMs", mSelectedDate);
        b.putSerializable("ATTACHMENTS_ITEM", mAttachmentsMap);
        mFragment.setArguments(b);
        return mFragment;
    }

    @Override
    public void OnAdded(boolean isAdded, String message) {
        // The server message is always shown, but the host activity closes only when the add
        // succeeded.
        makeToast(message);
        if (isAdded) getActivity().finish();
    }
}

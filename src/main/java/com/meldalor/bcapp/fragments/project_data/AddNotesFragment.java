/*
 * Creates a new categorized note with attachments for a project day, or edits an existing one. The
 * factory methods pass the project ID, the date and a spinner index, plus an optional Notes object
 * and update flag. onCreateView must call initViews first, so the arguments are loaded before the
 * attachment path and setData use them. setData then fills the form from the given note, or
 * preselects a category when there is none. Save validates the form, gives the note an ID if it
 * lacks one, and sends it through DataProvider.AddUpdateNote. OnAdded or OnUpdate closes the
 * activity on success.
 */
package com.meldalor.bcapp.fragments.project_data;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.ks.myutils.utils.DebugUtils;
import com.meldalor.bcapp.R;
import com.meldalor.bcapp.beans.models.myproject.Notes;
import com.meldalor.bcapp.beans.models.myproject.ProjectDailyData;
import com.meldalor.bcapp.config.AppConfig;
import com.meldalor.bcapp.enums.UserAccessLevel;
import com.meldalor.bcapp.fragments.base.BaseFragment;
import com.meldalor.bcapp.server.communicator.ProjectDataListener;
import com.meldalor.bcapp.server.helper.DataProvider;
import com.meldalor.bcapp.utils.AndroidUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class AddNotesFragment extends BaseFragment implements ProjectDataListener.NotesEditListener {

    private Spinner mSpinner;
    private EditText mETDesc;

    private String projectID;
    private long dateInMs;
    private List<String> mNotesTypeList;
    private Notes mNotes;
    private boolean isUpdate = false;
    private int currentIndex;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View mView = inflater.inflate(R.layout.frag_add_note, container, false);
        initViews(mView);
        // Unlike attachments, the photo cap here is the app-wide MaxPhotosPerItem. The path ends
        // in "/Notes/", for example "u1/p9/1000/Notes/".
        initAttachments(mView, AppConfig.MaxPhotosPerItem,
                AppConfig.loggedInUser._ID + "/" + projectID + "/" + dateInMs + "/Notes/", getActivity());
        setData();
        setUserAccess(mView);
        return mView;
    }

    private void setUserAccess(View mView) {
        boolean isEditable = AppConfig.USER_ACCESS_LEVEL != UserAccessLevel.READ_ONLY.getValue();
        enableDisableViews(isEditable,
                mView.findViewById(R.id.sp_category),
                mView.findViewById(R.id.til_desc),
                mView.findViewById(R.id.btn_save),
                mView.findViewById(R.id.tv_attachemnts));
    }

    private void setData() {
        if (mNotes != null) {
            try {
                // The stored category is matched to its position in the notes_categories array.
                // Any exception is printed, and the description and attachments are still filled.
                mSpinner.setSelection(mNotesTypeList.indexOf(mNotes._Category));
            } catch (Exception e) {
                e.printStackTrace();
            }
            mETDesc.setText(mNotes._Description);
            // The note's own attachment map replaces the base-class map, and setAttachments
            // redraws from it.
            attachmentsHashMap = mNotes._Attachments;
            setAttachments();
        } else {
            try {
                // With no note given, the spinner is set to one past the passed index, so
                // CURRENT_ITEM 2 selects position 3. Any exception is printed and the spinner
                // stays as it was.
                mSpinner.setSelection(currentIndex + 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initViews(View mView) {
        mSpinner = mView.findViewById(R.id.sp_category);
        mETDesc = mView.findViewById(R.id.et_desc);
        mNotesTypeList = Arrays.asList(getResources().getStringArray(R.array.notes_categories));
        mView.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // An update reuses the existing Notes object, so its _ID carries over.
                    // Otherwise a fresh object is filled.
                    if (!isUpdate || mNotes == null)
                        mNotes = new Notes();
                    // The category is looked up by spinner position in the same list that setData
                    // searches, so the two stay aligned.
                    mNotes._Category = mNotesTypeList.get(mSpinner.getSelectedItemPosition());
                    mNotes._Description = mETDesc.getText().toString();
                    mNotes._Attachments = attachmentsHashMap;
                    if (isValid(mNotes)) {
                        // An ID is assigned only after validation passes, and only when the note
                        // has none, so an edited note keeps its key.
                        if (TextUtils.isEmpty(mNotes._ID))
                            mNotes._ID = AndroidUtils.getNoteUniqueKey();
                        // Without a project there is nowhere to store the note.
                        if (TextUtils.isEmpty(projectID)) {
                            makeToast(R.string.invalid_project);
                            return;
                        }
                        DataProvider provider = new DataProvider();
                        ProjectDailyData data = new ProjectDailyData();
                        data._DateTimeInMs = dateInMs;
                        data._ProjectID = projectID;
                        // The note travels in a one-entry map keyed by its ID. isUpdate tells the
                        // provider whether to add or update, which decides whether OnAdded or
                        // OnUpdate is called.
                        data._Notes = new HashMap<>();
                        data._Notes.put(mNotes._ID, mNotes);
                        provider.AddUpdateNote(AddNotesFragment.this, data, isUpdate);
                    }
                } catch (Exception e) {
                    // Any exception while building or sending is logged, and nothing further
                    // happens.
                    DebugUtils.log(e);
                }
            }

            // The category is checked first: it must be non-empty and differ from the
            // hint_category text. Only then must the description be non-empty. Each failure shows
            // one toast, so a hint category with an empty description reports only the category
            // error.
            private boolean isValid(Notes mNotes) {
                try {
                    if (!TextUtils.isEmpty(mNotes._Category) && !mNotes._Category.equals(getString(R.string.hint_category))) {
                        if (TextUtils.isEmpty(mNotes._Description)) {
                            makeToast(R.string.error_desc);
                            return false;
                        }
                    } else {
                        makeToast(R.string.error_category);
                        return false;
                    }
                } catch (Exception e) {
                    DebugUtils.log(e);
                    return false;
                }

                return true;
            }
        });

        // The arguments are read after the click handler is set. That is enough, because the
        // handler reads the fields only when tapped.
        Bundle b = getArguments();
        if (b != null) {
            if (b.containsKey("ProjectID")) {
                projectID = b.getString("ProjectID");
            }
            if (b.containsKey("DateInMs")) {
                dateInMs = b.getLong("DateInMs");
            }
            if (b.containsKey("NOTES_ITEM")) {
                mNotes = (Notes) b.getSerializable("NOTES_ITEM");
            }
            if (b.containsKey("IS_UPDATE")) {
                isUpdate = b.getBoolean("IS_UPDATE", false);
            }
            if (b.containsKey("CURRENT_ITEM")) {
                // A missing index defaults to 0, so setData selects position 1.
                currentIndex = b.getInt("CURRENT_ITEM", 0);
            }
        }
    }

    /**
     * Without a note, mNotes stays null and isUpdate stays false, so save always creates a new
     * note.
     */
    public static AddNotesFragment getInstance(String mProjectID, long mSelectedDate, int mIndex) {
        AddNotesFragment mFragment = new AddNotesFragment();
        Bundle b = new Bundle();
        b.putString("ProjectID", mProjectID);
        b.putInt("CURRENT_ITEM", mIndex);
        b.putLong("DateInMs", mSelectedDate);
        mFragment.setArguments(b);
        return mFragment;
    }

    /**
     * The given note fills the form. IS_UPDATE decides whether save reuses it and calls the
     * provider in update mode.
     */
    public static AddNotesFragment getInstance(String mProjectID, long mSelectedDate, int mIndex, Notes mNote, boolean isUpdate) {
        AddNotesFragment mFragment = new AddNotesFragment();
        Bundle b = new Bundle();
        b.putString("ProjectID", mProjectID);
        b.putLong("DateInMs", mSelectedDate);
        b.putInt("CURRENT_ITEM", mIndex);
        b.putSerializable("NOTES_ITEM", mNote);
        b.putBoolean("IS_UPDATE", isUpdate);
        mFragment.setArguments(b);
        return mFragment;
    }

    @Override
    public void OnAdded(boolean isAdded, String message) {
        makeToast(message);
        // getActivity is checked because the result can arrive after the fragment has left its
        // activity.
        if (isAdded && getActivity() != null) getActivity().finish();
    }

    @Override
    public void OnUpdate(boolean isUpdateSuccess, String message) {
        makeToast(message);
        if (isUpdateSuccess && getActivity() != null) getActivity().finish();
    }
}

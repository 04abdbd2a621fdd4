/*
 * Creates, edits or deletes a project header, which holds the name, number, address fields, image
 * and map location. The update flag and the header are set directly on the instance by
 * getInstance, not through arguments. onCreateView calls initViews to bind the fields and wire the
 * place picker, save and the image tap, then starts the MapView in MapSettings, then fills the
 * form in setData. The marker is drawn by setMapData whenever a map or a location becomes
 * available. Save checks the name, gives a new project its ID and admin, and calls
 * DataProvider.AddUpdateProjectHeader, with results in OnAdded or OnUpdate. An admin editing a
 * project also gets a delete menu that asks for confirmation twice.
 */
package com.meldalor.bcapp.fragments.project_data;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ks.myutils.utils.DebugUtils;
import com.ks.myutils.utils.DialogUtils;
import com.ks.myutils.utils.ImageUtils;
import com.meldalor.bcapp.R;
import com.meldalor.bcapp.activities.base.BaseActivity;
import com.meldalor.bcapp.beans.models.myproject.ProjectHeader;
import com.meldalor.bcapp.config.AppConfig;
import com.meldalor.bcapp.enums.UserAccessLevel;
import com.meldalor.bcapp.fragments.base.BaseFragment;
import com.meldalor.bcapp.server.communicator.ProjectHeaderListener;
import com.meldalor.bcapp.server.helper.DataProvider;
import com.meldalor.bcapp.utils.AndroidUtils;

public class AddProjectFragment extends BaseFragment implements OnMapReadyCallback, ProjectHeaderListener {

    /**
     * onActivityResult matches this code to recognize the place-picker result.
     */
    int PLACE_PICKER_REQUEST = 1;   //the request code can be any integer
    /**
     * One builder is kept and reused for every tap on the address field.
     */
    PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
    private MapView mMapView;
    private GoogleMap mMap;
    /**
     * Set from the stored header in setData, or from the place picker. It stays null until one of
     * these runs.
     */
    private LatLng mLatLong;
    private String mAddressName;
    private EditText mETProjName, mETAddress, mETAddress2, mETPostalCode, mETProjNumber;
    private boolean mIsUpdate = false;
    private ProjectHeader mHeader;


    public static AddProjectFragment getInstance() {
        return new AddProjectFragment();
    }

    public static AddProjectFragment getInstance(ProjectHeader mHeader, boolean isUpdate) {
        AddProjectFragment mFrag = new AddProjectFragment();
        // These fields are plain instance state, not arguments, and setData and save read them.
        mFrag.mIsUpdate = isUpdate;
        mFrag.mHeader = mHeader;
        return mFrag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View mView = inflater.inflate(R.layout.frag_add_project, container, false);
        initViews(mView);
        // initViews must run before MapSettings, because it looks up mMapView. setData can run
        // before the map is ready: setMapData then fails on the null map, the error is caught, and
        // onMapReady draws again later.
        MapSettings(bundle);
        setData();
        setUserAccess(mView);
        // The delete menu appears only for an ADMIN editing an existing project.
        setHasOptionsMenu(AppConfig.USER_ACCESS_LEVEL == UserAccessLevel.ADMIN.getValue() && mIsUpdate);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.project_edit_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_del:
                actionDelProject();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    private void actionDelProject() {
        // Two nested yes/no dialogs are shown, and only a second yes deletes. DelProject takes no
        // listener, so the success toast and the move to the main activity happen at once, without
        // waiting for a result.
        DialogUtils.showAlertDialogWithYesNo(getContext(), getString(R.string.r_u_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogUtils.showAlertDialogWithYesNo(getContext(), getString(R.string.cant_revert), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new DataProvider().DelProject(mHeader._ID);
                        makeToast(getString(R.string.project_reomve_success));
                        try {
                            ((BaseActivity) getActivity()).openMainActivity();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    private void setUserAccess(View mView) {
        // Access limits apply only in update mode, so a new-project form stays editable for every
        // level.
        if (mIsUpdate) {
            boolean isEditable = AppConfig.USER_ACCESS_LEVEL != UserAccessLevel.READ_ONLY.getValue();
            enableDisableViews(isEditable,
                    mView.findViewById(R.id.iv_proj),
                    mView.findViewById(R.id.til_proj_name),
                    mView.findViewById(R.id.til_proj_no),
                    mView.findViewById(R.id.mapView),
                    mView.findViewById(R.id.til_add2),
                    mView.findViewById(R.id.til_address),
                    mView.findViewById(R.id.til_pin_code),
                    mView.findViewById(R.id.btn_save));
        }
    }

    private void setData() {
        if (mIsUpdate && mHeader != null) {
            mETProjName.setText(mHeader._Name);
            mETProjNumber.setText(mHeader._ProjectNumber);
            mETAddress.setText(mHeader._Address);
            mETAddress2.setText(mHeader._Address2);
            mETPostalCode.setText(mHeader._PostalCode);
            ImageUtils.MapImageUrlIntoIV(getContext(), mHeader._ImgUrl, R.drawable.ph_upload_image, mIv_proj);
            // projectURL is the base-class image URL, and save copies it into _ImgUrl. Setting it
            // here means saving without picking a new image keeps the old one.
            projectURL = mHeader._ImgUrl;
            mAddressName = mHeader._AddressName;
            mLatLong = new LatLng(mHeader._Lat, mHeader._Long);
            setMapData();
        }

    }


    private void initViews(View mView) {
        mETProjName = mView.findViewById(R.id.et_proj_name);
        mETProjNumber = mView.findViewById(R.id.et_proj_code);
        mETAddress = mView.findViewById(R.id.et_address);
        mETAddress2 = mView.findViewById(R.id.et_address2);
        mETPostalCode = mView.findViewById(R.id.et_postal_code);
        mMapView = mView.findViewById(R.id.mapView);
        mIv_proj = mView.findViewById(R.id.iv_proj);
        Button mBTAdd = mView.findViewById(R.id.btn_save);

        // Tapping the address opens the place picker. If it fails to start, the exception is
        // printed and nothing changes.
        mETAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = builder.build(getActivity());
                    startActivityForResult(intent, PLACE_PICKER_REQUEST);
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mBTAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An existing header is reused so that an edit keeps its _ID.
                if (mHeader == null) mHeader = new ProjectHeader();
                try {
                    mHeader._Name = mETProjName.getText().toString();
                    mHeader._ProjectNumber = mETProjNumber.getText().toString();
                    mHeader._Address = mETAddress.getText().toString();
                    mHeader._Address2 = mETAddress2.getText().toString();
                    mHeader._PostalCode = mETPostalCode.getText().toString();
                    mHeader._ImgUrl = projectURL;
                    // Only the name is validated; the other text fields may be empty.
                    if (isValid(mHeader)) {
                        // The ID and _AdminID are set only when the header has no ID yet, so edits
                        // keep the original admin.
                        if (TextUtils.isEmpty(mHeader._ID)) {
                            mHeader._ID = AndroidUtils.getProjectUniqueKey();
                            mHeader._AdminID = AppConfig.loggedInUser._ID;
                        }
                        mHeader._AddressName = mAddressName;
                        // If no place was picked, mLatLong is null and this line throws. The catch
                        // then shows enter_valid_data, so in effect a location is required.
                        mHeader._Long = mLatLong.longitude;
                        mHeader._Lat = mLatLong.latitude;
                        new DataProvider().AddUpdateProjectHeader(AddProjectFragment.this, mHeader, mIsUpdate);
                    }
                } catch (Exception e) {
                    DebugUtils.log(e);
                    makeToast(R.string.enter_valid_data);
                }
            }
        });
        mIv_proj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The image tap asks for permissions through the base-class helper, and only when
                // that helper exists.
                if (permissionHelper != null) permissionHelper.request();
            }
        });
        isProjectCreation = true;
        // isProjectCreation is set before initAttachments. The cap is one image, stored under the
        // user ID alone, for example "u1/".
        initAttachments(mView, 1, AppConfig.loggedInUser._ID + "/", getActivity());
    }


    private void MapSettings(Bundle bundle) {
        //Map Initializing part
        mMapView.onCreate(bundle);
        mMapView.onResume();
        try {
            MapsInitializer.initialize(getActivity().getApplicationContext());

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The map arrives later in onMapReady.
        mMapView.getMapAsync(this);
    }

    @Override
    public void OnRemove(boolean isSuccess, String message) {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // The map is stored first, so that setMapData can draw the marker if a location is already
        // known.
        setMapData();
    }

    private boolean isValid(ProjectHeader mHeader) {
        if (TextUtils.isEmpty(mHeader._Name)) {
            makeToast(R.string.error_proj_name);
            return false;
        }
        return true;
    }

    @Override
    public void OnAdded(boolean isAdded, String message) {
        makeToast(message);
        // A failed add keeps the screen open, so the entries can be saved again.
        if (isAdded && getActivity() != null)
            getActivity().finish();
    }

    @Override
    public void OnUpdate(boolean isUpdateSuccess, String message) {
        makeToast(message);
        // A successful update returns to the main activity instead of only closing this screen. If
        // the cast fails, the exception is printed.
        if (isUpdateSuccess) {
            try {
                ((BaseActivity) getActivity()).openMainActivity();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a completed place-picker result is handled; cancels and other request codes are
        // ignored.
        if (requestCode == PLACE_PICKER_REQUEST
                && resultCode == Activity.RESULT_OK) {

            try {
                Place place = PlacePicker.getPlace(data, getActivity());
                // The address text fills the field, the place name becomes the marker title, and
                // the coordinates are kept for save.
                mETAddress.setText(place.getAddress());
                mAddressName = place.getName().toString();
                mLatLong = place.getLatLng();
                setMapData();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void setMapData() {
        try {
            // Clearing first leaves one marker at a time. A null map or location throws, the
            // exception is printed, and nothing is drawn.
            mMap.clear();
            MarkerOptions marker = new MarkerOptions().position(mLatLong).title(mAddressName);
            mMap.addMarker(marker);
            moveToCurrentLocation(mLatLong);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the map camera to the given location
     */
    private void moveToCurrentLocation(LatLng currentLocation) {
        // Centre the camera on the location at zoom level 15
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 15));
        // Zoom in, animating the camera.
        mMap.animateCamera(CameraUpdateFactory.zoomIn());
        // Zoom back to level 15, animating with a duration of 2 seconds.
        mMap.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This keeps the MapView in step with the fragment, and the soft keyboard is hidden when
        // the screen returns.
        mMapView.onResume();
        hideSoftKeyBoard(mETProjNumber);
    }

    @Override
    public void onPause() {
        // The map is paused before the fragment's own onPause runs.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The MapView is destroyed together with the fragment's view.
        mMapView.onDestroy();
        super.onDestroyView();
    }
}

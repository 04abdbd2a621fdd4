/*
 * Shows the logged-in user's profile from AppConfig.loggedInUser in editable fields, lets the user
 * replace the company logo, and writes the edited values back. Tapping the logo starts a storage
 * permission request. Once it is granted and a network is available, a bottom picker opens, and
 * the chosen image is decoded to a bitmap and uploaded. OnComplete then stores the returned URL in
 * companyLogoURL. Save copies companyLogoURL and every field's text back into loggedInUser, calls
 * DataProvider.UpdateUserData and closes the screen, so an uploaded logo reaches the user object
 * only when Save is pressed.
 */
package com.meldalor.bcapp.activities.rest_operations;

import android.Manifest;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ks.myutils.utils.DebugUtils;
import com.ks.myutils.utils.ImageUtils;
import com.ks.myutils.utils.InternetUtils;
import com.ks.myutils.utils.PermissionUtils;
import com.ks.myutils.utils.UIUtils;
import com.meldalor.bcapp.R;
import com.meldalor.bcapp.activities.base.BaseActivity;
import com.meldalor.bcapp.config.AppConfig;
import com.meldalor.bcapp.server.communicator.UploadImageListener;
import com.meldalor.bcapp.server.helper.DataProvider;

import gun0912.tedbottompicker.TedBottomPicker;

public class MyProfileActivity extends BaseActivity implements PermissionUtils.PermissionCallback, UploadImageListener {
    /**
     * Request code given to PermissionUtils; the system hands it back through the forwarding in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST = 1;

    private ImageView mIVCompanyLogo;
    private EditText mETName, mETCompanyName, mETAddress, mETState, mETCity, mETPostalCode, mETMno;
    private PermissionUtils permissionHelper;
    /**
     * Starts as the stored logo URL and is replaced by the URL of a successful upload.
     */
    private String companyLogoURL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        setBackButton(true);

        // initViews must run before setData, because setData writes into the views found there.
        initViews();
        setData();
    }

    private void setData() {
        companyLogoURL = AppConfig.loggedInUser._CompanyLogoUrl;
        mETName.setText(AppConfig.loggedInUser._Name);
        mETCompanyName.setText(AppConfig.loggedInUser._CompanyName);
        mETAddress.setText(AppConfig.loggedInUser._Address);
        mETState.setText(AppConfig.loggedInUser._State);
        mETCity.setText(AppConfig.loggedInUser._City);
        mETPostalCode.setText(AppConfig.loggedInUser._PostalCode);
        mETMno.setText(AppConfig.loggedInUser._MobileNo);
        // A null or empty URL skips loading, so the image view keeps whatever the layout gives it.
        if (!TextUtils.isEmpty(companyLogoURL))
            ImageUtils.MapImageUrlIntoIV(this, companyLogoURL, R.drawable.ph_project, mIVCompanyLogo);
    }

    private void initViews() {
        mIVCompanyLogo = findViewById(R.id.iv_proj);
        mETName = findViewById(R.id.et_userName);
        mETMno = findViewById(R.id.et_userMNo);
        mETCompanyName = findViewById(R.id.et_userCompanyName);
        mETAddress = findViewById(R.id.et_address);
        mETState = findViewById(R.id.et_state);
        mETCity = findViewById(R.id.et_city);
        mETPostalCode = findViewById(R.id.et_postal_code);
        // Both read and write external storage are requested together under PERMISSIONS_REQUEST,
        // with this activity receiving the PermissionCallback results.
        permissionHelper = new PermissionUtils.Builder(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST)
                .setActivity(this)
                .build();

        mIVCompanyLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping only starts the permission flow; the picker itself opens from
                // onPermissionGranted.
                if (permissionHelper != null)
                    permissionHelper.request();
            }
        });

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = mETName.getText().toString();
                // Only the name is required; every other field may be saved empty.
                if (TextUtils.isEmpty(userName))
                    makeToast(R.string.error_name);
                else {
                    // The logo URL is written back even when unchanged, so an earlier upload is
                    // kept on the user only through this save.
                    AppConfig.loggedInUser._CompanyLogoUrl = companyLogoURL;
                    AppConfig.loggedInUser._Name = mETName.getText().toString();
                    AppConfig.loggedInUser._CompanyName = mETCompanyName.getText().toString();
                    AppConfig.loggedInUser._Address = mETAddress.getText().toString();
                    AppConfig.loggedInUser._State = mETState.getText().toString();
                    AppConfig.loggedInUser._City = mETCity.getText().toString();
                    AppConfig.loggedInUser._PostalCode = mETPostalCode.getText().toString();
                    AppConfig.loggedInUser._MobileNo = mETMno.getText().toString();

                    // UpdateUserData takes no listener here, so the success toast and finish
                    // follow immediately rather than on a reply.
                    new DataProvider().UpdateUserData();
                    makeToast(getString(R.string.profile_updated_successfully));
                    finish();
                }
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarding the system result lets the helper decide which PermissionCallback method of
        // this activity to call.
        if (permissionHelper != null)
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionGranted() {
        // Without a network the upload cannot run, so the picker is not opened at all.
        if (InternetUtils.isNetworkAvailable(this))
            PickImage();
        else
            makeToast(R.string.no_internet_no_attachment);
    }

    /**
     * On selection the image is read as a full bitmap through MediaStore and passed to UploadImage
     * with this activity as listener. The upload path is the user ID followed by "_Logo/", so an
     * ID of 42 gives "42_Logo/". If reading the image throws, the exception is only logged and no
     * uploading dialog appears.
     */
    public void PickImage() {
        TedBottomPicker tedBottomPicker = new TedBottomPicker.Builder(getContext())
                .setOnImageSelectedListener(new TedBottomPicker.OnImageSelectedListener() {
                    @Override
                    public void onImageSelected(Uri uri) {
                        try {
                            DataProvider provider = new DataProvider();
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), uri);
                            provider.UploadImage(MyProfileActivity.this, bitmap, AppConfig.loggedInUser._ID + "_Logo/");
                            // The dialog is opened after the upload starts and is closed in
                            // OnComplete.
                            UIUtils.showDialog(getContext(), getString(R.string.uploading));
                        } catch (Exception e) {
                            DebugUtils.log(e);
                        }
                    }
                })
                .create();

        tedBottomPicker.show(getSupportFragmentManager());
    }

    /**
     * A partial grant does nothing; the picker opens only once onPermissionGranted is called.
     */
    @Override
    public void onIndividualPermissionGranted(String[] grantedPermission) {

    }

    @Override
    public void onPermissionDenied() {

    }

    /**
     * For a denial the system will no longer prompt for, a snack bar offers a button that opens
     * this app's settings page, where storage access can be granted by hand.
     */
    @Override
    public void onPermissionDeniedBySystem() {
        showSnackBar(findViewById(R.id.root_view), getString(R.string.no_storage_permission), getString(R.string.open_setting), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionUtils.openAppDetailsActivity(getContext());
            }
        });
    }

    @Override
    public void OnComplete(boolean isSuccess, String message, String imageUrl) {
        // Closes the dialog opened in PickImage and shows the URL returned by a successful upload;
        // R.drawable.ph_upload_image is the placeholder. A failed upload keeps the current logo.
        UIUtils.dismissDialog();
        makeToast(message);
        if (isSuccess) {
            ImageUtils.MapImageUrlIntoIV(getContext(), imageUrl, R.drawable.ph_upload_image, mIVCompanyLogo);
            companyLogoURL = imageUrl;
        }
    }
}

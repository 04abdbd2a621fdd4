/*
 * Provides shared screen-state helpers and an image-attachment flow for fragments. The layout
 * helpers switch between progress, no-internet and error views, and showing any one of them hides
 * the other two. In the attachment flow, initAttachments makes a tap on the attachments label
 * request storage permission. A grant leads through onPermissionGranted's limit checks to
 * PickImage, which decodes the chosen image and passes it to DataProvider.UploadImage with this
 * fragment as listener. OnComplete then either adds an entry to attachmentsHashMap and redraws the
 * grid, or shows the image as the project picture. initLayouts and initAttachments must run before
 * the other helpers, which rely on the views they look up.
 */
package com.meldalor.bcapp.fragments.base;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ks.myutils.fragment.KKFragment;
import com.ks.myutils.utils.DebugUtils;
import com.ks.myutils.utils.DialogUtils;
import com.ks.myutils.utils.ImageUtils;
import com.ks.myutils.utils.InternetUtils;
import com.ks.myutils.utils.PermissionUtils;
import com.ks.myutils.utils.UIUtils;
import com.meldalor.bcapp.R;
import com.meldalor.bcapp.adapter.recycler.AttachmentGridAdapter;
import com.meldalor.bcapp.beans.models.myproject.Attachments;
import com.meldalor.bcapp.config.AppConfig;
import com.meldalor.bcapp.custom.TouchImageView;
import com.meldalor.bcapp.enums.UserAccessLevel;
import com.meldalor.bcapp.server.communicator.UploadImageListener;
import com.meldalor.bcapp.server.helper.DataProvider;
import com.meldalor.bcapp.utils.AndroidUtils;

import gun0912.tedbottompicker.TedBottomPicker;

import java.util.ArrayList;
import java.util.HashMap;

public class BaseFragment extends KKFragment implements PermissionUtils.PermissionCallback, UploadImageListener, AttachmentGridAdapter.AttachmentCallBack {

    /**
     * Set only by initLayouts and null until it runs; each show and hide helper catches the
     * resulting exception and prints it.
     */
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected View progressLayout, noInternetLayout, errorLayout;
    private TextView errorMsg;

    protected String projectURL;
    private GridView mGVAttachments;
    private TextView mViewAttachment;
    private View mRootView;
    private String folderName;
    /**
     * Limits attachments per item, but it is checked only for free users outside project creation.
     */
    private int maxAttachmentCountPerItem;
    /**
     * Request code given to PermissionUtils; onRequestPermissionsResult passes every result to the
     * helper regardless of code.
     */
    private final int PERMISSIONS_REQUEST = 102;
    protected PermissionUtils permissionHelper;
    /**
     * Attachments keyed by their _ID; the grid shows them in the map's iteration order, not in
     * upload order.
     */
    protected HashMap<String, Attachments> attachmentsHashMap = new HashMap<>();
    private AttachmentGridAdapter mAdapter;
    protected int maxAttachmentCountProject;
    /**
     * Decides both whether the free-user limits apply and where a finished upload goes, attachment
     * list or project image.
     */
    protected boolean isProjectCreation = false;
    private FragmentActivity activity;
    protected ImageView mIv_proj;

    /**
     * findViewById returns null for an id the layout lacks, so that field stays null and later
     * show or hide calls fail inside their own try blocks.
     */
    protected void initLayouts(View v) {
        try {
            progressLayout = v.findViewById(R.id.progress_layout);
            noInternetLayout = v.findViewById(R.id.no_internet_layout);
            errorLayout = v.findViewById(R.id.error_layout);
            swipeRefreshLayout = v.findViewById(R.id.swipe_refresh);
            errorMsg = v.findViewById(R.id.tv_error);
        } catch (Exception ex) {
            DebugUtils.log(ex);
        }
    }

    /**
     * The activity kept here is used later by onViewMore to build its dialog;
     * maxAttachmentCountPerItem stays 0 until this runs.
     */
    protected void initAttachments(View rootView, int maxAttachmentCountPerItem, String folderName, FragmentActivity activity) {
        try {
            this.activity = activity;
            this.maxAttachmentCountPerItem = maxAttachmentCountPerItem;
            mRootView = rootView.findViewById(R.id.root_view);
            this.folderName = folderName;
            mViewAttachment = rootView.findViewById(R.id.tv_attachemnts);
            mGVAttachments = rootView.findViewById(R.id.gv_attachment);
            // Both storage permissions are requested together, and this fragment receives the
            // results through the PermissionCallback methods below.
            permissionHelper = new PermissionUtils.Builder(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST)
                    .setFragment(BaseFragment.this).build();
            mViewAttachment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != permissionHelper) {
                        permissionHelper.request();
                    } else {
                        makeToast("Error");
                    }
                }
            });

        } catch (Exception ex) {
            DebugUtils.log(ex);
        }
    }


    /**
     * Hides all three state views, for when real content is shown.
     */
    protected void hideAll() {
        hideErrorLayout();
        hideNoInternetLayout();
        hideProgressLayout();
    }

    protected void hideNoInternetLayout() {
        try {
            noInternetLayout.setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void hideErrorLayout() {
        try {
            errorLayout.setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void hideProgressLayout() {
        try {
            progressLayout.setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void showNoInternetLayout() {
        try {
            hideProgressLayout();
            hideErrorLayout();
            noInternetLayout.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void showErrorLayout(String msg) {
        try {
            hideProgressLayout();
            hideNoInternetLayout();
            errorLayout.setVisibility(View.VISIBLE);
            // The message is set after the view is shown; showErrorLayout() passes an empty
            // string, which clears any earlier message.
            errorMsg.setText(msg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void showErrorLayout() {
        showErrorLayout("");
    }


    protected void showProgressLayout() {
        try {
            hideNoInternetLayout();
            hideErrorLayout();
            progressLayout.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    protected void setAttachments() {
        try {
            // The label wording and the grid visibility both follow the map size, so an empty map
            // hides the grid entirely.
            mViewAttachment.setText(attachmentsHashMap.size() == 0 ?
                    getString(R.string.add_work_desc) : getString(R.string.add_work_desc_more));
            mGVAttachments.setVisibility(attachmentsHashMap.size() == 0 ? View.GONE : View.VISIBLE);
            // The adapter is made on the first call only; later calls hand it a fresh list copied
            // from the map values and tell it the data changed.
            if (mAdapter == null) {
                mAdapter = new AttachmentGridAdapter(getContext(), this, new ArrayList<Attachments>(attachmentsHashMap.values()));
                mGVAttachments.setAdapter(mAdapter);
            } else {
                mAdapter.setData(new ArrayList<Attachments>(attachmentsHashMap.values()));
                mAdapter.notifyDataSetChanged();
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Without this forward the helper would never call onPermissionGranted or the denial
        // callbacks.
        if (null != permissionHelper)
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionDenied() {
    }

    @Override
    public void onIndividualPermissionGranted(String[] grantedPermission) {
    }

    @Override
    public void onPermissionGranted() {
        // Free users outside project creation face two limits. For example, with _MaxPhotos 10 and
        // ProjectItemCount 10 the toast names 10. With ProjectItemCount 4, a per-item maximum of 3
        // and three attachments, it names 3. Everyone else goes straight to the picker.
        if (AppConfig.loggedInUser._IsFree && !isProjectCreation) {
            if ((AppConfig.ProjectItemCount < AppConfig.loggedInUser._MaxPhotos)) {

                if (attachmentsHashMap.size() < maxAttachmentCountPerItem) {
                    PickImage();
                } else {
                    makeToast(getString(R.string.attachment1) +
                            maxAttachmentCountPerItem +
                            getString(R.string.attachment2));
                }
            } else {
                makeToast(getString(R.string.attachment1) +
                        AppConfig.loggedInUser._MaxPhotos +
                        getString(R.string.attachment2));
            }
        } else {
            PickImage();
        }
    }

    public void PickImage() {
        // The network is checked first because the upload starts as soon as an image is picked;
        // offline, no picker opens.
        if (InternetUtils.isNetworkAvailable(getContext())) {
            TedBottomPicker bottomSheetDialogFragment = new TedBottomPicker.Builder(getContext())
                    .setOnImageSelectedListener(new TedBottomPicker.OnImageSelectedListener() {
                        @Override
                        public void onImageSelected(Uri uri) {
                            try {
                                DataProvider dataProvider = new DataProvider();
                                // The full image is decoded into memory before upload; a decode
                                // failure shows the upload-failed message and no dialog.
                                Bitmap bitMap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), uri);
                                dataProvider.UploadImage(BaseFragment.this, bitMap, folderName);
                                UIUtils.showDialog(getContext(), getString(R.string.uploading));
                            } catch (Exception ex) {
                                DebugUtils.log(ex);
                                makeToast(R.string.upload_failed);
                            }
                        }
                    })
                    .create();
            // Shown through getFragmentManager, the manager this fragment belongs to.
            bottomSheetDialogFragment.show(getFragmentManager());

        } else {
            makeToast(R.string.no_internet_no_attachment);
        }
    }

    @Override
    public void onPermissionDeniedBySystem() {
        // Reached when the system will no longer show the prompt, so the snackbar action opens the
        // app's settings screen instead.
        showSnackBar(mRootView, getString(R.string.no_storage_permission),
                getString(R.string.open_setting),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PermissionUtils.openAppDetailsActivity(getContext());
                    }
                });
    }


    /**
     * A successful upload outside project creation becomes a new attachment; during project
     * creation it is loaded into the project image and stored as projectURL. A failure keeps both.
     */
    @Override
    public void OnComplete(boolean isSuccess, String msg, String url) {
        // The uploading dialog opened in PickImage is closed, and the message is shown whether the
        // upload succeeded or not.
        UIUtils.dismissDialog();
        makeToast(msg);
        if (isSuccess && !isProjectCreation) {
            Attachments attachment = new Attachments();
            attachment._URL = url;
            // The generated key is both the map key and the id that onRemove later receives; put
            // replaces any entry already under that key.
            attachment._ID = AndroidUtils.getAttachmentUniqueKey();
            attachmentsHashMap.put(attachment._ID, attachment);
            setAttachments();
        } else if (isSuccess) {
            ImageUtils.MapImageUrlIntoIV(getContext(), url, R.drawable.ph_upload_image, mIv_proj);
            projectURL = url;
        }
    }

    @Override
    public void onRemove(String itemID) {
        // Read-only users get an error toast and the attachment stays.
        if (AppConfig.USER_ACCESS_LEVEL != UserAccessLevel.READ_ONLY.getValue()) {
            attachmentsHashMap.remove(itemID);
            setAttachments();
        } else {
            makeToast(R.string.ready_only_error);
        }
    }

    @Override
    public void onViewMore(Attachments attachment) {
        try {
            // Uses the activity saved by initAttachments, so calling this before initAttachments
            // fails and only logs the exception.
            Dialog attachmentDialog = DialogUtils.getCustomDialog(activity, R.layout.image_layout);
            TouchImageView imageView = attachmentDialog.findViewById(R.id.imageView);
            ImageUtils.MapImageUrlIntoIV(getContext(), attachment._URL, R.drawable.ic_menu_gallery, imageView);
            // A tap outside the zoomable image closes the preview.
            attachmentDialog.setCanceledOnTouchOutside(true);
            attachmentDialog.show();
        } catch (Exception ex) {
            DebugUtils.log(ex);
        }
    }

    /**
     * Null entries are skipped, and every other view is enabled or disabled.
     */
    public void enableDisableViews(boolean isEnable, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setEnabled(isEnable);
                // RadioButton is a kind of Button, so it is tested first and only changes its
                // enabled state.
                if (view instanceof RadioButton) {
                    // radio buttons keep their visibility
                } else if (view instanceof Button) {
                    // Plain buttons are also hidden when disabled and shown again when enabled.
                    view.setVisibility(isEnable ? View.VISIBLE : View.GONE);
                }
            }
        }
    }
}

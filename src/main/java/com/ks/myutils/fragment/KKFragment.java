package com.ks.myutils.fragment;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

/**
 * Base fragment of the library: toasts, snackbars and keyboard hiding. All of them do nothing
 * while the fragment is not attached.
 */
public class KKFragment extends Fragment {

    public KKFragment() {
    }

    public void makeToast(String msg) {
        Context context = getContext();
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void makeToast(int resId) {
        Context context = getContext();
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a snackbar with one action that stays until the action is tapped. A null anchor falls
     * back to the fragment's view, then to the activity's content view, then to a toast.
     */
    public void showSnackBar(View anchor, String msg, String actionText, View.OnClickListener action) {
        View view = anchor != null ? anchor : getView();
        if (view == null && getActivity() != null) {
            view = getActivity().findViewById(android.R.id.content);
        }
        if (view == null) {
            makeToast(msg);
            return;
        }
        Snackbar.make(view, msg == null ? "" : msg, Snackbar.LENGTH_INDEFINITE)
                .setAction(actionText, action)
                .show();
    }

    /**
     * Hides the soft keyboard shown for the given view (or for this fragment's view when null).
     */
    public void hideSoftKeyBoard(View view) {
        if (view == null) {
            view = getView();
        }
        Context context = getContext();
        if (view == null || context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}

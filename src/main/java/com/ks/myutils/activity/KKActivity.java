package com.ks.myutils.activity;

import android.app.Activity;
import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

/**
 * Base activity of the library: toasts, snackbars, keyboard hiding and the Up button.
 */
public class KKActivity extends AppCompatActivity {
    /**
     * The snackbar last shown by showSnackBar, so hideSnackBar can dismiss it.
     */
    private Snackbar snackbar;

    public Context getContext() {
        return this;
    }

    public Activity getActivity() {
        return this;
    }

    public void makeToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void makeToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a long snackbar. A null anchor (layout without the expected view) falls back to the
     * activity's content view.
     */
    public void showSnackBar(View anchor, String msg) {
        Snackbar bar = createSnackBar(anchor, msg, Snackbar.LENGTH_LONG);
        if (bar != null) {
            bar.show();
        }
    }

    /**
     * Shows a snackbar with one action; it stays until the action is tapped, hideSnackBar is
     * called or another snackbar replaces it.
     */
    public void showSnackBar(View anchor, String msg, String actionText, View.OnClickListener action) {
        Snackbar bar = createSnackBar(anchor, msg, Snackbar.LENGTH_INDEFINITE);
        if (bar != null) {
            bar.setAction(actionText, action);
            bar.show();
        }
    }

    /**
     * Dismisses the previous snackbar and makes the next one, kept for hideSnackBar. Without any
     * view to attach to, the message is shown as a toast and null is returned.
     */
    private Snackbar createSnackBar(View anchor, String msg, int duration) {
        View view = anchor != null ? anchor : findViewById(android.R.id.content);
        if (view == null) {
            makeToast(msg);
            return null;
        }
        hideSnackBar();
        snackbar = Snackbar.make(view, msg == null ? "" : msg, duration);
        return snackbar;
    }

    public void hideSnackBar() {
        if (snackbar != null) {
            snackbar.dismiss();
            snackbar = null;
        }
    }

    /**
     * Hides the soft keyboard from the focused view, or from the window when nothing has focus.
     */
    public void hideSoftKeyBoard() {
        View view = getCurrentFocus();
        if (view == null) {
            view = getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Shows or hides the Up arrow; tapping it acts as the back button (see onOptionsItemSelected).
     * Does nothing on a screen without an action bar.
     */
    public void setBackButton(boolean show) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(show);
            actionBar.setHomeButtonEnabled(show);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

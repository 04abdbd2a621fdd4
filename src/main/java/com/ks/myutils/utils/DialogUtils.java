package com.ks.myutils.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;

/**
 * Alert dialogs need an AppCompat-themed context (an activity).
 */
public class DialogUtils {
    /**
     * Only the most recent alert dialog is held, for dismissDialog.
     */
    private static Dialog dialog;

    public static void showAlertDialogWithOK(Context context, String msg) {
        dialog = new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * Either button also closes the dialog; a null listener just closes it.
     */
    public static void showAlertDialogWithYesNo(Context context, String msg,
                                                DialogInterface.OnClickListener yes,
                                                DialogInterface.OnClickListener no) {
        dialog = new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton("Yes", yes)
                .setNegativeButton("No", no)
                .show();
    }

    public static void ExitDialog(Context context, DialogInterface.OnClickListener yes,
                                  DialogInterface.OnClickListener no) {
        showAlertDialogWithYesNo(context, "Do you want to exit?", yes, no);
    }

    public static void LogoutDialog(Context context, DialogInterface.OnClickListener yes,
                                    DialogInterface.OnClickListener no) {
        showAlertDialogWithYesNo(context, "Do you want to log out?", yes, no);
    }

    /**
     * Dismisses the alert dialog shown last; does nothing when there is none.
     */
    public static void dismissDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            DebugUtils.log(e);
        }
        dialog = null;
    }

    /**
     * A title-less dialog showing the given layout. It is not shown yet, and dismissDialog does not
     * track it.
     */
    public static Dialog getCustomDialog(Context context, int layoutResId) {
        Dialog custom = new Dialog(context);
        custom.requestWindowFeature(Window.FEATURE_NO_TITLE);
        custom.setContentView(layoutResId);
        return custom;
    }
}

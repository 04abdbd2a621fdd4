/*
 * Keeps one progress dialog in a static field shared by all callers. Each showDialog builds a new
 * dialog and stores it there, and updateProgress and dismissDialog act only on whichever dialog
 * was stored last.
 */
package com.ks.myutils.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class UIUtils {
	private static ProgressDialog progressDialog;
	
	public static void showDialog(Context ctx, String msg, boolean isCancellable){
		progressDialog = new ProgressDialog(ctx);
		progressDialog.setMessage(msg);
		progressDialog.setCancelable(isCancellable);
		progressDialog.show();
	}
	
	public static void showDialog(Context ctx, String msg){
		showDialog(ctx, msg, false);
	}

	public static void showDialog(Context ctx){
		showDialog(ctx, "Please Wait...", false);
	}
	
	public static void updateProgress(String msg){
		try {
			// Does nothing until showDialog has run at least once.
			if(progressDialog != null){
				progressDialog.setMessage(msg);
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public static void dismissDialog(){
		try {
			if(progressDialog != null){
				progressDialog.dismiss();
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
}

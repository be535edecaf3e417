/*
 * Shows a one-button alert from any thread. initialize stores the activity and handler, and every
 * showMessageDialog overload passes its arguments to the three-argument form, which posts the
 * AlertDialog build to that handler. A call made before initialize only logs an error and shows
 * nothing.
 */
package com.veldevo.hanafudaol.item;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;

import com.veldevo.BsSDK.BsLog;
import com.veldevo.hanafudaol.R;

public class InformationDialog {
	private static Activity activity = null;
	private static Handler  handler = null;

	public static void initialize(Activity activity, Handler handler) {
		InformationDialog.activity  = activity;
		InformationDialog.handler   = handler;
	}

	public static void showMessageDialog(String message) {
		showMessageDialog("", message, null);
	}

	public static void showMessageDialog(String message, DialogInterface.OnClickListener listener) {
		showMessageDialog("", message, listener);
	}

	public static void showMessageDialog(String title, String message) {
		showMessageDialog(title, message, null);
	}

	public static void showMessageDialog(final String title, final String message, final DialogInterface.OnClickListener listener) {
		if(handler == null) {
			BsLog.error("InformationDialog", "mHandler is null");
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					// An empty title is replaced by the app's dialog_title resource. The OK button
					// hands its click to the given listener, which may be null.
					if(title.isEmpty()) {
				        builder.setTitle(activity.getString(R.string.dialog_title));
					} else {
				        builder.setTitle(title);
					}
			        builder.setMessage(message);
			        builder.setCancelable(true);
			        builder.setPositiveButton("OK", listener);
			        builder.show();
				}
			});
		}
	}
}

/*
 * Shows a native number picker inside an alert dialog for the game and reports the chosen value
 * through two optional callbacks. All the work runs inside runOnUiThread, so showPicker returns
 * before the dialog appears.
 */
package com.veldevo.hanafudaol;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.veldevo.hanafudaol.virtual.NativeNumberPicker;

public class AndroidNumberPicker implements NativeNumberPicker {
	AndroidApplication application;

	public AndroidNumberPicker(AndroidApplication app){
		application = app;
	}

	@Override
	public void showPicker(final int num, final int min, final int max,
			final OnNativeChange callbackChg, final OnNativeClosed callbackDlg) {
		application.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LinearLayout layout = new LinearLayout(
						application);
				layout.setGravity(Gravity.CENTER);

				final NumberPicker picker = new NumberPicker(
						application);
				// The range is set before setValue so that num is applied against the final
				// bounds.
				picker.setMinValue(min);
				picker.setMaxValue(max);
				if ( callbackChg != null )	{
					// NumberPicker does not report programmatic setValue calls, so callbackChg
					// receives only changes the user makes.
					picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
						@Override
						public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
							callbackChg.onValueChange( newVal );
						}
					});
				}
				layout.addView(picker, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				picker.setValue(num);
				new AlertDialog.Builder(application)
						.setView(layout)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// clearFocus commits any number typed into the picker's
										// text field before callbackDlg runs.
										picker.clearFocus();
										// Only the OK button calls callbackDlg; closing the dialog
										// any other way calls nothing.
										if ( callbackDlg != null ){
											callbackDlg.onDialogClosed();
										}
									}
								}).show();
			}
		});

	}
}

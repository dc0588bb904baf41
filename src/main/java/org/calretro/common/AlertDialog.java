/*
 * Shows a two-button platform dialog from a single static call. The caller's Handler is wired to
 * the positive button. The negative button gets no listener, so it only closes the dialog.
 */
package org.calretro.common;

import android.content.Context;
import android.content.DialogInterface;

/**
 * A yes/no question. The handler runs only when the user answers yes.
 */
public class AlertDialog {

	/**
	 * Callback for the positive button. It is run from the dialog's click listener, after show has
	 * already returned.
	 */
	public interface Handler {

		public void onOK();

	}

	public static void show(Context context, String message, String title, String yes, String no, final Handler handler) {
		// show returns as soon as the dialog is up. Any work that depends on the answer belongs in
		// onOK.
		new android.app.AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.onOK();
					}
				})
				.setNegativeButton(no, null)
				.show();
	}
}

/*
 * Handles the negative button. It dismisses the dialog, then reports false to the wrapper's
 * ResultListener when one is set.
 */
package com.solvavo.api.ui;

import android.content.DialogInterface;

final class NegativeClickListener implements DialogInterface.OnClickListener {

	private AlertDialogWrapper dialog;

	NegativeClickListener(AlertDialogWrapper dialog) {
		this.dialog = dialog;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();

		if (this.dialog.resultListener != null) {
			this.dialog.resultListener.onResult(false);
		}
	}
}

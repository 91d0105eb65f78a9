/*
 * Handles the positive or neutral button. It dismisses the dialog, then reports true to the
 * wrapper's ResultListener when one is set.
 */
package com.solvavo.api.ui;

import android.content.DialogInterface;

final class PositiveClickListener implements DialogInterface.OnClickListener {

	private AlertDialogWrapper dialog;

	PositiveClickListener(AlertDialogWrapper dialog) {
		this.dialog = dialog;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();

		if (this.dialog.resultListener != null) {
			this.dialog.resultListener.onResult(true);
		}
	}
}

/*
 * Serves GridSection root views through the factory's focusClickListener field. On a focus change
 * it switches the row between the focused background and its normal background unless focusLocked
 * is set. On a click it records the view as the factory's last selection and then calls the
 * factory's click listener, if there is one.
 */
package com.solvavo.api.ui;

import android.view.View;

final class FocusClickListener
    implements View.OnFocusChangeListener, View.OnClickListener {

    private TableFactory factory;

    FocusClickListener(final TableFactory factory) {
        this.factory = factory;
    }

    public final void onFocusChange(final View rootView,
        final boolean hasFocus) {
        final GridSection gridSection = (GridSection) rootView.getTag();

        if (hasFocus) {

            if (!gridSection.focusLocked) {
                gridSection.applyFocusedBackground();
            }
        } else if (!gridSection.focusLocked) {
            gridSection.refreshBackground();
        }
    }

    public final void onClick(final View view) {
        factory.lastSelected(view);

        if (factory.clickListener != null) {
            factory.clickListener.onClick(view);
        }
    }

}

/*
 * Holds a row's Android view, its Skin, template identifiers and a dirty flag.
 */
package app.automation;

import android.view.View;

import com.solvavo.api.ui.Skin;

final class SegRowView {
    public View view;
    public Skin widget;
    public String templateId = null;
    public String templateName = null;
    public boolean dirty;
}

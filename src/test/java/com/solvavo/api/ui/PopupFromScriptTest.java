package com.solvavo.api.ui;

import static com.solvavo.api.ui.ViewSearch.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solvavo.android.KonyMain;
import com.solvavo.js.api.AppScript;
import com.solvavo.js.api.FormLib;
import com.solvavo.js.api.WidgetLib;
import com.solvavo.libintf.JSLibrary;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class PopupFromScriptTest {
    @Test
    public void aScriptShowsAPopupOverItsFormAndHearsOfItsDismissal() throws Exception {
        Robolectric.buildActivity(KonyMain.class).setup();
        final LuaPopUp[] shown = new LuaPopUp[1];
        Hashtable<String, Object> libraries = new Hashtable<String, Object>();
        // The script hands its popup to this library, which is how the test reaches the LuaPopUp.
        libraries.put("hold", new JSLibrary() {
            public String getNameSpace() {
                return "hold";
            }

            public Object[] execute(String name, Object[] args) {
                shown[0] = (LuaPopUp) args[0];
                return null;
            }
        });
        libraries.put("Form", new FormLib());
        libraries.put("Widget", new WidgetLib());
        AppScript app = new AppScript();
        app.run(libraries, "var form = new voltmx.ui.Form({id: 'frm'}); form.show();"
                + "var popup = new voltmx.ui.Popup({id: 'pop', layoutType: 3, width: '100%',"
                + " onDismiss: function (p) { probe.dismissed(p.id); }});"
                + "popup.add(new voltmx.ui.Label({id: 'lblMessage', text: 'Saved'})); popup.show();"
                + "probe.label(popup.lblMessage.text); hold.popup(popup);");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.message, 0, app.status);
        // The label is read through popup.lblMessage once the popup is shown.
        assertEquals("[label:Saved]", app.seen.toString());

        LuaPopUp popup = shown[0];
        assertTrue(popup.isShowing());
        assertNotNull(findText(popup.popupWindow.getContentView(), "Saved"));

        // popup.dismiss(), as the script calls it
        new WidgetLib().execute("dismiss", new Object[]{popup});
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(popup.isShowing());
        // Dismissal calls onDismiss with the popup, whose id is recorded.
        assertEquals("[label:Saved, dismissed:pop]", app.seen.toString());

        // shown again, with its widgets
        new WidgetLib().execute("show", new Object[]{popup});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(popup.isShowing());
        // Shown again, the popup still holds the label it had.
        assertNotNull(findText(popup.popupWindow.getContentView(), "Saved"));
    }
}

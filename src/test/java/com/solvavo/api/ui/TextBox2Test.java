package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.solvavo.android.KonyMain;
import com.solvavo.api.LibraryFactory;
import com.solvavo.js.api.FormLib;
import com.solvavo.js.api.WidgetLib;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** voltmx.ui.TextBox2 made by a script: its text on the form, typing calls onTextChange, the length and character filters, the selection library. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TextBox2Test {
    /**
     * Stays -1 until the compile callback reports a code; 0 means the script ran.
     */
    private int status = -1;

    /**
     * Depth first, the view itself before its children; null when there is no EditText.
     */
    private static EditText editor(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editor(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void scriptTextShowsAndTypingCallsOnTextChange() throws Exception {
        KonyMain main = Robolectric.buildActivity(KonyMain.class).setup().get();
        File script = new File(RuntimeEnvironment.getApplication().getFilesDir(), "textbox.js");
        Files.write(script.toPath(), ("var form = new voltmx.ui.Form({id: 'frmT'});"
                + "var t = new voltmx.ui.TextBox2({id: 'txt', text: 'Hi', maxTextLength: 8,"
                + "  onTextChange: function (w, s) { w.typed = s; }});"
                + "form.add(t); form.show(); t.text = 'Hello world';").getBytes("UTF-8"));
        KonyJavaScriptVM vm = new KonyJavaScriptVM(null);
        Hashtable<String, Object> libraries = new Hashtable<String, Object>();
        libraries.put("Form", new FormLib());
        libraries.put("Widget", new WidgetLib());
        vm.initContext(libraries, null);
        vm.compileFile(script.getParent(), "textbox.js", (msg, code, ex) -> status = code);
        // With the looper paused, the script's posted UI work runs here.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, status);
        TextBox2 box = (TextBox2) LuaForm.getCurrentForm().getTable("txt");
        EditText editor = editor(main.findViewById(android.R.id.content));
        // The script's text, cut to maxTextLength, calls no onTextChange; the user's edit does.
        assertEquals("Hello wo", editor.getText().toString());
        // "Hello world" has 11 characters; maxTextLength 8 keeps "Hello wo".
        assertEquals("Hello wo", box.getTable("text"));
        assertEquals(LuaNil.nil, box.getTable("typed"));
        // Deleting characters 5 to 8 removes " wo"; this is a user edit, so onTextChange stores
        // "Hello" in typed.
        editor.getText().delete(5, 8);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hello", box.getTable("text"));
        assertEquals("Hello", box.getTable("typed"));
    }

    @Test
    public void typedTextKeepsToMaxLengthAndDropsRestrictedCharacters() {
        Robolectric.buildActivity(KonyMain.class).setup();
        LuaTable basic = new LuaTable();
        basic.setTable("id", "txt");
        // Numbers go in as Double, the type getSelection gives back too.
        basic.setTable("maxTextLength", Double.valueOf(4));
        basic.setTable("restrictCharactersSet", "#$");
        TextBox2 box = new TextBox2(basic, null, null);
        EditText editor = editor(box.getWidget());
        // "a#b$cdef" drops "#" and "$" to "abcdef", then the limit of 4 keeps "abcd".
        editor.append("a#b$cdef");
        assertEquals("abcd", box.getTable("text"));
        // Setting nil lifts both filters.
        box.setTable("maxTextLength", LuaNil.nil);
        box.setTable("restrictCharactersSet", LuaNil.nil);
        editor.append("#x");
        assertEquals("abcd#x", box.getTable("text"));
        // voltmx.ui.textbox2.setSelection / getSelection on the box's editor, clamped to the text.
        LibraryFactory.createTextBox2Library().execute("setSelection", new Object[]{box, Double.valueOf(2), Double.valueOf(99)});
        LuaTable selection = (LuaTable) LibraryFactory.createTextBox2Library().execute("getSelection", new Object[]{box})[0];
        // The end of 99 is clamped to the text's length: "abcd#x" has 6 characters.
        assertEquals(Double.valueOf(2), selection.getTable("start"));
        assertEquals(Double.valueOf(6), selection.getTable("end"));
    }
}

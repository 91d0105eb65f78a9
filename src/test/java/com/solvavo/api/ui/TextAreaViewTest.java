/*
 * Exercises TextAreaView on its own, outside any form. Each test makes one from the application
 * context and calls initialize, then drives its inner EditText directly. The checks cover input
 * filtering, overwriting secure text in place, the order of keyboard and focus callbacks, and the
 * hint colour when no placeholder colour is set.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The TextArea2 view: input filters, secure wipe and keyboard events. */
@RunWith(RobolectricTestRunner.class)
public class TextAreaViewTest {

    private TextAreaView view() {
        TextAreaView view = new TextAreaView(RuntimeEnvironment.getApplication(), 0);
        // Every test gets its view through this helper, so initialize has always run before any
        // setter or inner-view access.
        view.initialize();
        return view;
    }

    @Test
    public void restrictedCharactersAndMaxLengthFilterTypedText() {
        TextAreaView view = view();
        view.setRestrictedCharacters("#$");
        view.setMaxTextLength(5);
        ((EditText) view.getInnerView()).append("a#b$cdefg");
        assertEquals("abcde", view.getTextValue());
        // A maximum of 0 and null restricted characters lift both filters, so the appended #x is
        // kept whole.
        view.setMaxTextLength(0);
        view.setRestrictedCharacters(null);
        ((EditText) view.getInnerView()).append("#x");
        assertEquals("abcde#x", view.getTextValue());
    }

    @Test
    public void secureTextIsOverwrittenInPlaceWithTheSkipFlagUp() {
        final TextAreaView view = view();
        view.setSecureText("pin1");
        final StringBuilder seen = new StringBuilder();
        view.addTextWatcher(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Records skip when the view's skipNextTextChange flag is up and the change
                // replaces as many characters as it removes, which is an in-place overwrite.
                seen.append(view.skipNextTextChange && before == count ? "skip;" : "text;");
            }

            public void afterTextChanged(Editable s) {
            }
        });
        view.clearSecureText();
        // Clearing secure text must first overwrite the existing text at equal length with the
        // flag up, then make one ordinary change that leaves the text empty.
        assertEquals("skip;text;", seen.toString());
        assertEquals("", view.getTextValue());
    }

    @Test
    public void focusReportsKeyboardEventsBeforeTheWidgetsListener() {
        TextAreaView view = view();
        final StringBuilder events = new StringBuilder();
        view.keyboardListener = new TextAreaView.KeyboardListener() {
            public void onKeyboardWillAppear() { events.append("willAppear,"); }
            public void onKeyboardDidAppear() { events.append("didAppear,"); }
            public void onKeyboardWillHide() { events.append("willHide,"); }
            public void onKeyboardDidHide() { events.append("didHide,"); }
            public void onBackKeyPress() { events.append("back,"); }
        };
        view.setOnFocusChangeListener((v, hasFocus) -> events.append("focus ").append(hasFocus).append(','));
        // The view's own focus handling sits on the inner view. Calling it for a gain and then a
        // loss of focus must report will and did appear, or will and did hide, before forwarding
        // to the listener set on the outer view.
        view.getInnerView().getOnFocusChangeListener().onFocusChange(view.getInnerView(), true);
        view.getInnerView().getOnFocusChangeListener().onFocusChange(view.getInnerView(), false);
        assertEquals("willAppear,didAppear,focus true,willHide,didHide,focus false,", events.toString());
        // The listener set on the outer view is still registered there after the inner view
        // forwarded to it.
        assertTrue(view.getOnFocusChangeListener() != null);
    }

    @Test
    public void aPlaceholderWithoutAPlaceholderColorShowsInTheDefaultHintColor() {
        TextAreaView view = view();
        EditText editor = (EditText) view.getInnerView();
        int defaultColor = editor.getCurrentHintTextColor();
        view.setPlaceholder("Name");
        // With no placeholder colour set, a plain placeholder keeps the editor's default hint
        // colour.
        assertEquals(defaultColor, editor.getCurrentHintTextColor());
        view.setPlaceholderWithSize("Name", 20);
        // The sized placeholder becomes a Spanned hint whose colour span over the four characters
        // of Name must carry the default colour. The alpha check shows that colour is not
        // transparent.
        ForegroundColorSpan[] spans = ((Spanned) editor.getHint()).getSpans(0, 4, ForegroundColorSpan.class);
        assertEquals(defaultColor, spans[0].getForegroundColor());
        assertTrue(Color.alpha(defaultColor) > 0);
    }
}

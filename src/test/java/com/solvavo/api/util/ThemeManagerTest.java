/*
 * Loads a theme from JSON under the name "arrays", makes it current, and reads back a colour
 * constant given as an array; it is expected as a String[] holding the same two values. The theme
 * manager's state is static, so the finally block removes the theme and restores the earlier
 * current theme, or resets when there was none.
 */
package com.solvavo.api.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Themes loaded from a JSON string: their color constants are read back from the current theme. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ThemeManagerTest {
    @Test
    public void aColorConstantGivenAsAnArrayOfColorsIsKept() {
        String previous = ThemeManager.getCurrentTheme();
        try {
            assertTrue(ThemeManager.loadThemeFromJson("{\"theme_styles\": {\"color\": {\"sunset\": [\"ff000000\", \"0000ff00\"]}},"
                    + " \"sknPlain\": {\"backgroundColor\": \"ffffff00\"}}", "arrays"));
            assertTrue(ThemeManager.setCurrentTheme("arrays"));
            // The cast shows that an array constant comes back as String[] rather than as a single
            // colour string.
            assertArrayEquals(new String[] {"ff000000", "0000ff00"}, (String[]) ThemeManager.getColorConstantValue("sunset"));
        } finally {
            ThemeManager.removeTheme("arrays");
            if (previous != null) {
                ThemeManager.setCurrentTheme(previous);
            } else {
                ThemeManager.reset();
            }
        }
    }
}

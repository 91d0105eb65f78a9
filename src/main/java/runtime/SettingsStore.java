package runtime;

import com.solvavo.android.KonyApplication;

import java.util.Properties;

/**
 * Read access to the app settings (application.properties, loaded by KonyApplication).
 */
public final class SettingsStore {

    private SettingsStore() {
    }

    /**
     * The setting as a long; 0 when it is absent or not a number.
     */
    public static long getLong(String key) {
        Properties props = KonyApplication.getAppProps();
        // A null property set counts as an absent key, so the result is 0.
        String value = props != null ? props.getProperty(key) : null;
        if (value == null) {
            return 0;
        }
        try {
            // Surrounding whitespace is ignored: " 42 " gives 42, while "4.2" or "abc" gives 0.
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

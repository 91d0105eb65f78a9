package app.animation;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps Serializable objects across app restarts (in SharedPreferences, as Base64 of their serialized form).
 */
public class PreferenceStore {
    private static final String PREFERENCES_NAME = "KonyPreferenceStore";
    private final SharedPreferences preferences;

    public PreferenceStore(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /** The object stored under key, or null when there is none or it can't be read back. */
    public Object getObject(String key) {
        String encoded = preferences.getString(key, null);
        if (encoded == null) {
            return null;
        }
        // Decode failures (IllegalArgumentException) and classes that no longer resolve are caught
        // below and read as an absent entry.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(encoded, Base64.NO_WRAP)))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            return null;
        }
    }

    /** Stores value under key; null removes the key. */
    public void write(String key, Serializable value) {
        if (value == null) {
            preferences.edit().remove(key).commit();
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            // Thrown before any edit, so a value that cannot be serialized leaves the stored entry
            // unchanged.
            throw new IllegalArgumentException("cannot store " + key, e);
        }
        // commit is synchronous, so the new value is persisted when write returns.
        preferences.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).commit();
    }
}

package runtime;

/**
 * Marks a widget view whose size is kept in the settings store (see SettingsStore).
 */
public interface SizedWidget {
}

package ny0k;

import android.content.Context;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Locale;

/**
 * The app's i18n strings: one resource bundle (key -> text) per locale name ("en_US", "fr"),
 * set by the script. A key is looked up in the current locale's bundle, then in its language's
 * bundle ("en"), then in the default locale's bundle. The locale layout config says per locale
 * whether flex positions are mirrored (right-to-left languages); mirrorFlexLayout follows the
 * current locale.
 */
public final class I18nManager {
    private static final String MIRROR_KEY = "mirrorFlexPositionalProperties";

    /** True while the current locale's layout config asks for mirrored flex positions. */
    public static boolean mirrorFlexLayout;

    private static I18nManager instance;

    private final Hashtable<String, LuaTable> bundles = new Hashtable<String, LuaTable>();
    private LuaTable layoutConfig;
    private String currentLocale;
    private String defaultLocale;

    private I18nManager() {
        // The name comes from Locale.toString, such as "en_US", and serves as both current and
        // default until the script sets them.
        currentLocale = getDeviceLocale().toString();
        defaultLocale = currentLocale;
    }

    /**
     * There is one instance per process, and the context is not used.
     */
    public static synchronized I18nManager getInstance(Context context) {
        if (instance == null) {
            instance = new I18nManager();
        }
        return instance;
    }

    /** args[0]: the key. Returns its text, or null when no bundle has it. */
    public synchronized String getLocalizedString(Object[] args) {
        if (args == null || args.length == 0 || !(args[0] instanceof String)) {
            return null;
        }
        String key = (String) args[0];
        // Example: current "fr_CA" and default "en_US" give the order "fr_CA", "fr", "en_US".
        for (String locale : new String[]{currentLocale, language(currentLocale), defaultLocale}) {
            LuaTable bundle = bundles.get(locale);
            if (bundle != null) {
                Object text = bundle.getTable(key);
                if (text != LuaNil.nil) {
                    // toString lets a non-string value in a bundle come out as text.
                    return text.toString();
                }
            }
        }
        return null;
    }

    public synchronized String getCurrentLocale() {
        return currentLocale;
    }

    public Locale getDeviceLocale() {
        return Locale.getDefault();
    }

    public ArrayList<Locale> getSupportedLocales() {
        return new ArrayList<Locale>(Arrays.asList(Locale.getAvailableLocales()));
    }

    /** args[0]: a locale name such as "en_US" or "en". */
    public boolean isLocaleSupportedByDevice(Object[] args) {
        String name = localeArg(args, "isLocaleSupportedByDevice");
        for (Locale locale : Locale.getAvailableLocales()) {
            if (locale.toString().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** args[0]: the locale. Returns 1 when it became current (a bundle exists for it), else 0. */
    public synchronized int setCurrentLocale(Object[] args) {
        String name = localeArg(args, "setCurrentLocale");
        // A locale without a bundle is refused, and the layout flag stays as it was.
        if (!hasBundle(name)) {
            return 0;
        }
        currentLocale = name;
        // The mirror flag follows each change of locale.
        applyLayoutConfig();
        return 1;
    }

    /** args: locale, onSuccess(oldLocale, newLocale, info), onFailure(oldLocale, newLocale, info)[, info]. */
    public void setCurrentLocaleAsync(Object[] args) {
        String old = getCurrentLocale();
        // An invalid locale throws here, before any callback is posted.
        boolean done = setCurrentLocale(args) == 1;
        // The callback is posted to the script handler, not called inline.
        postCallback(args, done, old);
    }

    /** args[0]: the locale whose bundle answers keys that the current locale lacks. */
    public synchronized void setDefaultLocale(Object[] args) {
        // The default needs no bundle. Lookups simply find nothing there until one is set.
        defaultLocale = localeArg(args, "setDefaultLocale");
    }

    public void setDefaultLocaleAsync(Object[] args) {
        String old;
        // Only the read and write of the default are under the lock. The callback is posted
        // outside it.
        synchronized (this) {
            old = defaultLocale;
            defaultLocale = localeArg(args, "setDefaultLocaleAsync");
        }
        postCallback(args, true, old);
    }

    /** args: bundle table (key -> text), locale. Replaces that locale's bundle. */
    public synchronized void setResourceBundle(Object[] args) {
        // The bundle is args[0] and the locale args[1]. The table itself is kept, so a later
        // updateResourceBundle writes into it.
        bundles.put(localeArg(args, 1, "setResourceBundle"), bundleArg(args, "setResourceBundle"));
    }

    /** args: bundle table, locale. Adds the keys to that locale's bundle (making it if missing). */
    public synchronized void updateResourceBundle(Object[] args) {
        LuaTable update = bundleArg(args, "updateResourceBundle");
        String name = localeArg(args, 1, "updateResourceBundle");
        LuaTable bundle = bundles.get(name);
        if (bundle == null) {
            bundle = new LuaTable();
            bundles.put(name, bundle);
        }
        // Keys in the update overwrite those already in the bundle.
        for (Object key : update.keySet()) {
            bundle.setTable(key, update.getTable(key));
        }
    }

    /** args[0]: the locale whose bundle is dropped. */
    public synchronized void deleteResourceBundle(Object[] args) {
        // Dropping the current locale's bundle leaves it current. Lookups then fall through to the
        // language and the default.
        bundles.remove(localeArg(args, "deleteResourceBundle"));
    }

    public synchronized Boolean isResourceBundlePresent(Object[] args) {
        return hasBundle(localeArg(args, "isResourceBundlePresent"));
    }

    /** args[0]: table locale -> {mirrorFlexPositionalProperties = true|false}. */
    public synchronized void setLocaleLayoutConfig(Object[] args) {
        if (args == null || args.length == 0 || !(args[0] instanceof LuaTable)) {
            throw new LuaError(101, "Error", "Invalid locale layout config passed to setLocaleLayoutConfig");
        }
        // The table is kept as given and re-read at each apply, that is, on the next locale
        // change.
        layoutConfig = (LuaTable) args[0];
        applyLayoutConfig();
    }

    private void applyLayoutConfig() {
        Object config = layoutConfig != null ? layoutConfig.getTable(currentLocale) : LuaNil.nil;
        // Only a Boolean true mirrors. A locale missing from the config, or any other value, turns
        // mirroring off.
        mirrorFlexLayout = config instanceof LuaTable && Boolean.TRUE.equals(((LuaTable) config).getTable(MIRROR_KEY));
    }

    private boolean hasBundle(String name) {
        return bundles.containsKey(name);
    }

    private static String language(String locale) {
        int sep = locale.indexOf('_');
        // "en_US" gives "en", and a name without "_" is returned as it is.
        return sep < 0 ? locale : locale.substring(0, sep);
    }

    private static String localeArg(Object[] args, String method) {
        return localeArg(args, 0, method);
    }

    private static String localeArg(Object[] args, int index, String method) {
        if (args == null || args.length <= index || !(args[index] instanceof String)) {
            throw new LuaError(101, "Error", "Invalid locale passed to " + method);
        }
        return (String) args[index];
    }

    private static LuaTable bundleArg(Object[] args, String method) {
        if (args == null || args.length == 0 || !(args[0] instanceof LuaTable)) {
            throw new LuaError(101, "Error", "Invalid resource bundle passed to " + method);
        }
        return (LuaTable) args[0];
    }

    /** Calls args[1] (success) or args[2] (failure) on the script thread with old locale, new locale, info. */
    private static void postCallback(Object[] args, boolean success, String old) {
        int index = success ? 1 : 2;
        // A missing or non-function callback is skipped. args is non-null here because localeArg
        // has already checked it.
        if (args.length <= index || !(args[index] instanceof Function)) {
            return;
        }
        final Function callback = (Function) args[index];
        // On failure too, the new-locale argument is the locale that was requested. A missing info
        // is passed as nil.
        final Object[] callbackArgs = {old, args[0], args.length > 3 ? args[3] : LuaNil.nil};
        KonyMain.getHandler().post(new Runnable() {
            public void run() {
                try {
                    callback.execute(callbackArgs);
                } catch (LuaError e) {
                    // A LuaError from the callback is rethrown unchanged, and any other exception
                    // is wrapped.
                    throw e;
                } catch (Exception e) {
                    throw new LuaError("Error in i18n locale callback. " + e.getMessage(), 605);
                }
            }
        });
    }
}

package ny0k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import org.junit.Test;

public class I18nManagerTest {
    private final I18nManager i18n = I18nManager.getInstance(null);

    private static LuaTable table(Object... keysAndValues) {
        LuaTable table = new LuaTable();
        // Arguments pair up as key then value, so the count must be even.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            table.setTable(keysAndValues[i], keysAndValues[i + 1]);
        }
        return table;
    }

    private String text(String key) {
        return i18n.getLocalizedString(new Object[]{key});
    }

    @Test
    public void looksUpCurrentLocaleThenItsLanguageThenDefault() {
        i18n.setResourceBundle(new Object[]{table("greet", "Hello", "bye", "Bye"), "en"});
        i18n.setResourceBundle(new Object[]{table("bye", "Bye y'all"), "en_US"});
        i18n.setResourceBundle(new Object[]{table("only", "default"), "de"});
        i18n.setDefaultLocale(new Object[]{"de"});
        // 1 means a bundle exists for the locale. Lookups try en_US, then en, then the default de,
        // and end in null.
        assertEquals(1, i18n.setCurrentLocale(new Object[]{"en_US"}));
        assertEquals("Bye y'all", text("bye"));
        assertEquals("Hello", text("greet"));
        assertEquals("default", text("only"));
        assertNull(text("missing"));
        // With no bundle for the locale the call returns 0 and keeps the current locale.
        assertEquals(0, i18n.setCurrentLocale(new Object[]{"xx_YY"}));
        assertEquals("en_US", i18n.getCurrentLocale());
    }

    @Test
    public void updateMergesAndDeleteDropsBundle() {
        i18n.setResourceBundle(new Object[]{table("a", "1"), "fr"});
        // An update adds keys to the bundle without dropping "a".
        i18n.updateResourceBundle(new Object[]{table("b", "2"), "fr"});
        i18n.setCurrentLocale(new Object[]{"fr"});
        assertEquals("1", text("a"));
        assertEquals("2", text("b"));
        i18n.deleteResourceBundle(new Object[]{"fr"});
        assertFalse(i18n.isResourceBundlePresent(new Object[]{"fr"}));
    }

    @Test
    public void layoutConfigMirrorsOnlyForItsLocale() {
        i18n.setResourceBundle(new Object[]{table(), "ar"});
        i18n.setResourceBundle(new Object[]{table(), "it"});
        // Mirroring is set per locale, so switching to a locale without the flag turns it off.
        i18n.setLocaleLayoutConfig(new Object[]{table("ar", table("mirrorFlexPositionalProperties", true))});
        i18n.setCurrentLocale(new Object[]{"ar"});
        assertTrue(I18nManager.mirrorFlexLayout);
        i18n.setCurrentLocale(new Object[]{"it"});
        assertFalse(I18nManager.mirrorFlexLayout);
    }

    @Test(expected = LuaError.class)
    public void bundleMustBeATable() {
        i18n.setResourceBundle(new Object[]{"not a table", "en"});
    }
}

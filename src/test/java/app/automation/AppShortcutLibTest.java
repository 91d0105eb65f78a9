package app.automation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.solvavo.android.KonyMain;
import com.solvavo.android.LibraryProxy;
import com.solvavo.js.api.AppScript;

import java.util.Hashtable;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The forcetouch library's quick action calls, checked against the dynamic shortcuts of the
 * platform ShortcutManager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AppShortcutLibTest {
    private final AppScript app = new AppScript();

    private List<ShortcutInfo> runShortcutScript(String script) throws Exception {
        Robolectric.buildActivity(KonyMain.class).setup();
        Hashtable<String, Object> libraries = new Hashtable<String, Object>();
        // Only the forcetouch library is exposed to the script.
        libraries.put("forcetouch", LibraryProxy.getLibraryRegistry().get("forcetouch"));
        app.run(libraries, script);
        ShortcutManager manager = (ShortcutManager) RuntimeEnvironment.getApplication().getSystemService(Context.SHORTCUT_SERVICE);
        // This is read after the script ran, so it holds the list the script left.
        return manager.getDynamicShortcuts();
    }

    @Test
    public void aScriptSetsListsAndRemovesTheAppsQuickActions() throws Exception {
        // compose's empty subtitle is accepted and rank is optional; both items are listed before
        // the removal.
        List<ShortcutInfo> shortcuts = runShortcutScript(
                "setQuickActionItems([{id: 'search', title: 'Search', subtitle: 'Find a contact', rank: 1},"
                + " {id: 'compose', title: 'Compose', subtitle: ''}]);"
                + "var ids = getQuickActionItems(); probe.ids(ids.join(','));"
                + "removeQuickActionItems(['compose']); probe.left(getQuickActionItems().length);");
        assertEquals(app.message, 0, app.status);
        // Counts come back from the script as doubles, so one remaining item reads 1.0.
        assertEquals("[ids:search,compose, left:1.0]", app.seen.toString());
        assertEquals(1, shortcuts.size());
        ShortcutInfo search = shortcuts.get(0);
        assertEquals("Find a contact", search.getLongLabel().toString());
        // A shortcut's intent carries its id twice: as the end of the action and as the id extra.
        assertTrue(search.getIntent().getAction().endsWith(".appshortcut.search"));
        assertEquals("search", search.getIntent().getStringExtra("id"));
    }

    @Test
    public void anItemWithoutItsMandatoryKeysFailsAndKeepsTheQuickActions() throws Exception {
        List<ShortcutInfo> shortcuts = runShortcutScript(
                "setQuickActionItems([{id: 'search', title: 'Search', subtitle: 'Find'}]);"
                + "try { setQuickActionItems([{id: 'compose', title: 'Compose'}]); } catch (e) { probe.error(e.message); }"
                + "try { setQuickActionItems([{id: '', title: 'Empty', subtitle: 'x'}]); } catch (e) { probe.error(e.message); }");
        assertEquals(app.message, 0, app.status);
        assertEquals(2, app.seen.size());
        // A missing subtitle fails as a missing property, while an empty id fails as a wrong type.
        assertTrue(app.seen.get(0), app.seen.get(0).contains("Missing mandatory properties"));
        assertTrue(app.seen.get(1), app.seen.get(1).contains("Invalid type of property : id"));
        // Both failed calls leave the earlier search item in place.
        assertEquals(1, shortcuts.size());
        assertEquals("search", shortcuts.get(0).getId());
    }
}

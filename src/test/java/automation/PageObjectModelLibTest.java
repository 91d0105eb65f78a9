package automation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** voltmx.automation page objects: entries of the loaded PageObjectModel.json by app, type and id. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PageObjectModelLibTest {
	private final PageObjectModelLib lib = new PageObjectModelLib();

	@After
	public void dropPom() {
		// pomCache is static; clearing it keeps one test's POM from reaching the next.
		PomLoader.pomCache = null;
	}

	private static LuaTable request(String appName, String id, String type) {
		LuaTable r = new LuaTable();
		if (appName != null) r.setTable("appName", appName);
		r.setTable("id", id);
		if (type != null) r.setTable("type", type);
		return r;
	}

	@Test
	public void findsEntriesByAppTypeAndIdAndKeepsPositionsOfMissingOnes() throws Exception {
		KonyApplication.setAppContext(RuntimeEnvironment.getApplication());
		// Entries are keyed by app name, then type, then id.
		PomLoader.pomCache = new JSONObject("{\"shop\":{\"Forms\":{\"btnBuy\":{\"path\":\"frmHome.btnBuy\",\"index\":2}},"
				+ "\"Templates\":{\"row\":{\"path\":\"tmpRow\"}}}}");
		LuaTable args = new LuaTable();
		// With no type given, btnBuy is still found under Forms.
		args.add(request("shop", "btnBuy", null));
		args.add(request("shop", "nothing", null));
		args.add(request("shop", "row", "Templates"));
		args.add(request("other", "btnBuy", null));
		LuaTable found = (LuaTable) lib.execute("getPageObjects", new Object[] {args})[0];
		// One result per request, in request order; a miss is LuaNil and keeps its position.
		assertEquals(4, found.list.size());
		LuaTable buy = (LuaTable) found.list.get(0);
		assertEquals("frmHome.btnBuy", buy.getTable("path"));
		// Numbers come back as doubles.
		assertEquals(2.0, buy.getTable("index"));
		assertEquals(LuaNil.nil, found.list.get(1));
		assertEquals("tmpRow", ((LuaTable) found.list.get(2)).getTable("path"));
		assertEquals(LuaNil.nil, found.list.get(3));
	}

	@Test
	public void rejectsAMissingAppNameAndAnUnloadedPom() throws Exception {
		KonyApplication.setAppContext(RuntimeEnvironment.getApplication());
		LuaTable args = new LuaTable();
		args.add(request(null, "btnBuy", null));
		try {
			// With pomCache still null, the call fails with 203 and this message.
			lib.execute("getPageObjects", new Object[] {args});
			fail("no POM loaded");
		} catch (LuaError e) {
			assertEquals(203, e.getErrorCode());
			assertEquals("PageObjectModel is null or empty. Generate POM", e.getErrorMessage());
		}
		// A loaded but empty POM, with a request lacking appName, still gives 203.
		PomLoader.pomCache = new JSONObject("{}");
		try {
			lib.execute("getPageObjects", new Object[] {args});
			fail("appName missing");
		} catch (LuaError e) {
			assertEquals(203, e.getErrorCode());
		}
	}
}

package app.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PreferenceStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storedTableSurvivesANewStore() {
        Hashtable<String, Double> ids = new Hashtable<>();
        ids.put("home", 52.5);
        new PreferenceStore(context).write("geoFenceRequestIds", ids);
        assertEquals(ids, new PreferenceStore(context).getObject("geoFenceRequestIds"));
        new PreferenceStore(context).write("geoFenceRequestIds", null);
        assertNull(new PreferenceStore(context).getObject("geoFenceRequestIds"));
    }

    @Test
    public void unreadableValueReadsAsNull() {
        context.getSharedPreferences("KonyPreferenceStore", Context.MODE_PRIVATE).edit().putString("k", "not base64 !").commit();
        assertNull(new PreferenceStore(context).getObject("k"));
    }
}

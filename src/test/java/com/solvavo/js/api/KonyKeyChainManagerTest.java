package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = KonyApplication.class)
public class KonyKeyChainManagerTest {

    @Test
    public void rejectsDataLongerThanOneRsaBlock() {
        StringBuilder data = new StringBuilder();
        // 246 characters is more than one RSA block may hold, so storeEncrypted refuses the data
        // with -25311.
        for (int i = 0; i < 246; i++) data.append('x');
        assertEquals(-25311, KonyKeyChainManager.storeEncrypted("pin", data.toString()));
    }

    @Test
    public void missingIdentifierGivesNotFoundAndEmptyTable() {
        // An unknown identifier gives -25300 on remove, and get returns an empty table rather than
        // null.
        assertEquals(-25300, KonyKeyChainManager.removeEncrypted("absent"));
        LuaTable result = KonyKeyChainManager.getEncrypted("absent");
        assertEquals(0, result.hashSize());
    }
}

package com.solvavo.apm;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class KonyAPMTest {

    private static final class Provider implements IKonyAPMProvider {
        public void setUserId(String userId) {
        }

        public void sendEvent(KonyAPMEvent event) {
        }
    }

    @After
    public void tearDown() {
        // The provider list is static, so it is cleared after each test to keep registrations from
        // leaking into the next one.
        KonyAPM.providers = null;
    }

    @Test
    public void keepsDuplicatesAndRemovesOneOccurrence() {
        Provider provider = new Provider();
        KonyAPM.registerListener(provider);
        KonyAPM.registerListener(provider);
        // A null registration is not counted. Registering the same provider twice counts 2, and
        // one unregister removes only one occurrence.
        KonyAPM.registerListener(null);
        assertEquals(2, KonyAPM.getProviderCount());
        KonyAPM.unregisterListener(provider);
        assertEquals(1, KonyAPM.getProviderCount());
    }

    @Test
    public void countIsZeroBeforeAnyRegistration() {
        // Unregistering before anything was registered must not fail, and the count stays 0.
        KonyAPM.unregisterListener(new Provider());
        assertEquals(0, KonyAPM.getProviderCount());
    }
}

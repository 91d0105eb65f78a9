/*
 * Clears app-wide UI and runtime state: forms, templates, themes, fonts, image caches and loaders,
 * API and controller registries, push registration state and open asset streams. It then posts a
 * RestartTask so the script runtime is rebuilt afterwards.
 */
package com.solvavo.android;

import com.solvavo.api.ApiRegistry;
import com.solvavo.api.ui.Skin;
import com.solvavo.api.ui.FontRegistry;
import com.solvavo.api.ui.ImageCache;
import com.solvavo.api.ui.ImageLoader;
import com.solvavo.api.ui.ImageRequestQueue;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.util.ThemeManager;
import com.solvavo.api.ui.TemplateCache;

import app.automation.ControllerBridge;

final class CleanupTask implements Runnable {
    public final void run() {
        LuaForm.clearForms();
        LuaForm.clearFormCache();
        TemplateCache.clear();
        ThemeManager.reset();
        FontRegistry.clear();
        ImageCache.clear();
        ImageCache.reset();
        ThemeManager.reset();
        ImageRequestQueue.getInstance().cleanup();
        ImageLoader.getInstance().cleanup();
        KonyMain.clearAppState();
        ApiRegistry.reset();
        ControllerBridge.reset();
        com.solvavo.gcm.KonyGCMManager.registrationState = 0;
        AssetStreams.openStreams.clear();
        // The restart is posted rather than run inline, so it runs in a later handler turn after
        // all the state above is cleared.
        KonyMain.getHandler().post(new RestartTask(this));
    }
}

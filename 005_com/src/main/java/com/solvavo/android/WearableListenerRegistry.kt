/*
 * Keeps one shared list of wearable event listeners and forwards integer events to them in the
 * order they were added. The list is created by the first add, so removal and dispatch do nothing
 * before then.
 */
package com.solvavo.android

import com.solvavo.api.wearable.WearableHandler
import com.solvavo.api.wearable.WearableListeners.WearableAdapter
import com.solvavo.api.wearable.WearableListeners.WearableEventListener

object WearableListenerRegistry {
    private var listeners: ArrayList<WearableEventListener?>? = null

    @JvmStatic
    fun addListener(adapter: WearableAdapter?) {
        if (listeners == null) listeners = ArrayList<WearableEventListener?>()
        listeners!!.add(adapter)
    }

    @JvmStatic
    fun removeListener(handler: WearableHandler?) {
        // ArrayList.remove matches by equality and drops only the first matching entry.
        if (listeners != null) listeners!!.remove(handler)
    }

    @JvmStatic
    fun dispatchEvent(event: Int) {
        // Does nothing if no listener was ever added, since the list is only created by addListener.
        for (w in listeners ?: return) {
            val l: WearableEventListener = w as WearableEventListener
            l.onEvent(event)
        }
    }
}

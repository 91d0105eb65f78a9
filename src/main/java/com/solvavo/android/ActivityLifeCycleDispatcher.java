package com.solvavo.android;

import android.content.Intent;
import android.os.Bundle;

import com.solvavo.ffi.KonyActivityLifeCycleListener;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/*
 * Dispatches Activity life cycle events to the registered {@link KonyActivityLifeCycleListener}
 */
public final class ActivityLifeCycleDispatcher
{

    /*
     * Registered list of listeners for life cycle events. 
     */
    private static Set<KonyActivityLifeCycleListener> listeners = null;
    
    /**
     * Registers the given listener to receive the life cycle call backs. 
     * 
     * @param pListener an instance of KonyActivityLifeCycleListener.
     */
    public static void addActivityLifeCycleListener(KonyActivityLifeCycleListener pListener)
    {
    	if(listeners == null)
        {
        	listeners = new HashSet<KonyActivityLifeCycleListener>();
        }
    	
        // Dispatch order follows HashSet iteration order, which is unrelated to registration
        // order. Listeners must not rely on running before or after one another.
        listeners.add(pListener);
    }
    
    /**
     * Removes the given listener from the set of registered listeners.
     * After removing the listener, the corresponding call backs for
     * life cycle events will not be received.
     */
    public static void removeActivityLifeCycleListener(KonyActivityLifeCycleListener pListener)
    {
        if(listeners == null || listeners.size() ==0)
        	return;
        listeners.remove(pListener);
    }
    
    /**
     * Callback method invoked when the Activity is created.
     * 
     * @param savedInstanceState this is as documented in the Android documentation.
     * 
     * @see Activity#onCreate(Bundle)
     */
    public static void onCreate(Bundle savedInstanceState)
    {
    	if(listeners == null || listeners.size() ==0)
        	return;
        // A listener must not add or remove listeners from inside a callback. Changing the set
        // during this iteration makes the iterator throw ConcurrentModificationException. The same
        // rule applies to every dispatch method below.
        Iterator<KonyActivityLifeCycleListener> it = listeners.iterator();
        while(it.hasNext())
        {
        	KonyActivityLifeCycleListener listener = it.next();
        	// An exception thrown by one listener stops dispatch, so listeners later in the
        	// iteration miss this event.
        	listener.onCreate(savedInstanceState);
        }
    }
    
    /**
     * Callback method invoked when the Activity is started.
     * 
     * @see Activity#onStart()
     */
    public static void onStart()
    {
    	if(listeners == null || listeners.size() ==0)
        	return;
        Iterator<KonyActivityLifeCycleListener> it = listeners.iterator();
        while(it.hasNext())
        {
        	KonyActivityLifeCycleListener listener = it.next();
        	listener.onStart();
        }
    }
    
    /**
     * Callback method invoked when the Activity is restarted.
     * 
     * @see Activity#onRestart()
     */
    public static void onRestart()
    {
    	if(listeners == null || listeners.size() ==0)
        	return;
        Iterator<KonyActivityLifeCycleListener> it = listeners.iterator();
        while(it.hasNext())
        {
        	KonyActivityLifeCycleListener listener = it.next();
        	listener.onRestart();
        }
    }
    
    /**
     * Callback method invoked when the Activity is resumed.
     * 
     * @see Activity#onResume()
     */
    public static void onResume()
    {
    	if(listeners == null || listeners.size() ==0)
        	return;
        Iterator<KonyActivityLifeCycleListener> it = listeners.iterator();
        while(it.hasNext())
        {
        	KonyActivityLifeCycleListener listener = it.next();
        	listener.onResume();
        }
    }
    
    /**
     * Callback method invoked when the Activity is paused.
     * 
     * @see Activity#onPause()
     */
    public static void onPause()
    {
    	if(listeners == null || listeners.size() ==0)
        	return;
        Iterator<KonyActivityLifeCycleListener> it = listeners.iterator();
        while(it.hasNext())
        {
        	KonyActivityLifeCycleListener listener = it.next();
        	listener.onPause();
        }
    }
    
    /**
     * Callback method invoked when the Activity is stopped.
     * 
     * @see Activity#onStop()
     */
    public static void onStop()
    {
    	if(listeners == null || listeners.size() ==0)
        	return;
        Iterator<KonyActivityLifeCycleListener> it = listeners.iterator();
        while(it.hasNext())
        {
        	KonyActivityLifeCycleListener listener = it.next();
        	listener.onStop();
        }
    }
    
    /**
     * Callback method invoked when the Activity is destroyed.
     * 
     * @see Activity#onDestroy
     */
    public static void onDestroy()
    {
    	if(listeners == null || listeners.size() ==0)
        	return;
        Iterator<KonyActivityLifeCycleListener> it = listeners.iterator();
        while(it.hasNext())
        {
        	KonyActivityLifeCycleListener listener = it.next();
        	listener.onDestroy();
        }
    }
    
    public static void onNewIntent(Intent intent)
    {
        if (listeners == null || listeners.size() == 0)
            return;
        
        Iterator<KonyActivityLifeCycleListener> it = listeners.iterator();
        while (it.hasNext())
        {
            KonyActivityLifeCycleListener listener = it.next();
            listener.onNewIntent(intent);
        }
    }
    
    /**
     * The request code, result code and Intent are passed unchanged to every listener. Each
     * listener has to check the request code itself to tell whether the result is its own.
     */
    public static void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
    	if(listeners == null || listeners.size() ==0)
        	return;
        Iterator<KonyActivityLifeCycleListener> it = listeners.iterator();
        while(it.hasNext())
        {
        	KonyActivityLifeCycleListener listener = it.next();
        	listener.onActivityResult(requestCode, resultCode, data);
        }
    }
}

package com.solvavo.ffi;

import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the activity's life cycle; subclasses override only the callbacks they need.
 */
public abstract class KonyActivityLifeCycleListener {
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onStart() {
	}

	public void onRestart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	/**
	 * Called when the running activity is handed a new intent.
	 */
	public void onNewIntent(Intent intent) {
	}

	/**
	 * requestCode is the one given when the result was asked for.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}

/*
 * Runnable posted by the metrics service constructor; when run, it posts message 14 carrying that
 * service to KonyAPMDispatcher.
 */
package com.solvavo.apm;

final class ServiceInitTask implements Runnable {
	private KonyAPMMetricsService owner;
	
	ServiceInitTask(KonyAPMMetricsService apmservice){
		owner = apmservice;
	}
	
	public void run() {
		KonyAPMDispatcher.postMessage(14, new Object[]{owner});
	}

}

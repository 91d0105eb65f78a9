package com.solvavo.apm;

/**
 * A metrics provider registered with KonyAPM.registerListener; KonyAPMMetricsService hands it the
 * user id and every dispatched event.
 */
public interface IKonyAPMProvider {

	void setUserId(String userId);

	/**
	 * Runs on the dispatcher thread, before the event goes back to the pool.
	 */
	void sendEvent(KonyAPMEvent event);
}

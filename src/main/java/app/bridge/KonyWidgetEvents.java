package app.bridge;

/**
 * A widget view that reports its user actions to the automation recorder.
 */
public interface KonyWidgetEvents {
	void setAutomationRecordEventListener(AutomationRecordEventListener listener);
}

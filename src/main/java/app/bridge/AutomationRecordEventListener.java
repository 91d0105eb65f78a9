package app.bridge;

import com.solvavo.vm.LuaTable;

import java.util.HashMap;

/**
 * Receives the user actions a widget view reports while automation recording is on (widget type, action
 * type and action data in eventParams; rowData for actions inside a row, else null).
 */
public interface AutomationRecordEventListener {
	void recordEvent(HashMap<String, Object> eventParams, LuaTable rowData);
}

package app.ar;

import com.solvavo.vm.LuaTable;

import java.util.HashMap;

//Fills the result table from the given parameters
public interface ResultFiller {
	/**
	 * Writes values from params into result; the result table is filled in place.
	 */
	public void fillTable(HashMap params, LuaTable result);
}

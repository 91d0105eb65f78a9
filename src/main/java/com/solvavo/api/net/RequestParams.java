package com.solvavo.api.net;

import com.solvavo.api.io.RawBytes;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.http.message.BasicNameValuePair;

/**
 * Pairs keep insertion order and may repeat a name; addPair appends a duplicate, while setPair
 * leaves exactly one pair for that name.
 */
public final class RequestParams {
	
	private ArrayList<NameValuePair> pairs = null;
	private Hashtable<String, RawBytes> files = null;
	private String fileName = null;
	
	public RequestParams() {
		pairs = new ArrayList<NameValuePair>();
		files = null;
	}
	
	/**
	 * Adds a NameValuePair and stores the given file name
	 * @param fieldName The key of the NameValuePair to be added
	 * @param value The value of the NameValuePair to be added
	 * @param filename the file name to store; replaces the previous one, even when null
	 */
	public final void addPair(String fieldName, String value, String filename) {
		// Every pair operation locks the list object itself; it is assigned once in the
		// constructor, so all callers share one monitor.
		synchronized (pairs) {
			if(fieldName != null) {
				pairs.add(new BasicNameValuePair(fieldName, value));
			}
			// Only one file name is held per instance, so each call overwrites the one before,
			// whatever field name was passed.
			fileName = filename;
		}
	}
	
	/**
	 * Adds a file to the request parameters with a specified field name.
	 *
	 * @param fieldName the name of the field associated with the file being added.
	 * @param file the file to be added, represented as a `RawBytes` object containing the raw byte content.
	 *
	 * <p>If the field name or file is null, this method will not add the file and will return without performing any operation.
	 * If the files map is null, it will be initialized to an empty map.
	 * The file will then be stored in the map using the provided field name.</p>
	 */
	public final void addFile(String fieldName, RawBytes file) {
		if(fieldName != null && file != null) {
			// The files map is created lazily and is not guarded by the pairs lock, so getFiles
			// returns null until the first file has been added.
			if(files == null) {
				files = new Hashtable<String, RawBytes>();
			}
			// A second file under the same field name replaces the first; Hashtable also holds no
			// null keys or values, which the null check above avoids.
			files.put(fieldName, file);
		}
	}
	
	/**
	 * Updates a NameValuePair
	 * @param fieldName The key of the NameValuePair to be updated
	 * @param value The value of the NameValuePair to be updated
	 * @param filename the file name to store; kept unchanged when null
	 */
	public final void setPair(String fieldName, String value, String filename) {
		synchronized (pairs) {
			if (fieldName != null) {
				// Removing first and then appending moves the pair to the end of the list, so name
				// order afterwards reflects the order of the most recent sets, not the first adds.
				removePairs(fieldName);	// cleanly remove all occurrences, then add one
				pairs.add(new BasicNameValuePair(fieldName, value));
			}
			if(filename != null){
				fileName = filename;
			}
		}
	}
	
	/**
	 * Retrieves the list of pairs.
	 *
	 * @return an ArrayList of NameValuePair objects representing the pairs.
	 *         The returned list is a reference to the internal list and should be used with care to avoid concurrent modification issues.
	 */
	public final ArrayList<NameValuePair> getPairs(){
		synchronized (pairs) {
			// The lock is released as soon as the reference is returned, so iterating the result
			// outside a synchronized (pairs) block is not covered by it.
			return pairs;
		}
	}

	/**
	 * Clears the collection of pairs.
	 * This method removes all elements from the internal pair list,
	 * ensuring that the collection is empty.
	 */
	public final void clear(){
		synchronized (pairs) {
			pairs.clear();
		}
	}
	
	/**
	 * Returns a reference to the Hashtable of files.
	 *
	 * @return the Hashtable containing the files associated with the request.
	 *         Each entry in the Hashtable maps a field name (String) to its corresponding file (RawBytes).
	 */
	public final Hashtable<String, RawBytes> getFiles() {
		return files;
	}
	
	/**
	 * Removes all pairs with the specified field name from the pairs list.
	 *
	 * @param fieldName the name of the field for which pairs should be removed.
	 *                  If the fieldName is null or the pairs list is empty, no action is taken.
	 */
	public final void removePairs(String fieldName){
		synchronized (pairs) {
			if(pairs.isEmpty() || fieldName == null)
				return;
			NameValuePair pair = null;
			// The explicit iterator is needed because removing from an ArrayList inside a for-each
			// loop would throw ConcurrentModificationException.
			for (final Iterator<NameValuePair> iterator = pairs.iterator(); iterator.hasNext();) {
				// A pair whose name is null would throw here; the add methods never store a null
				// name.
				if ((pair = iterator.next()).getName().equals(fieldName)) {
					iterator.remove();
				}
			}
		}
	}
	
	/**
	 * Checks if a specific field name exists within the pairs collection.
	 *
	 * @param fieldName the name of the field to check for existence in the pairs collection.
	 *                  If null, false is returned.
	 * @return true if the field name exists in the pairs collection, false otherwise.
	 */
	public final boolean containsName(String fieldName){
		synchronized (pairs) {
			if (pairs.isEmpty() || fieldName == null)
				return false;
			for(NameValuePair pair : pairs){
				if(pair.getName().equals(fieldName))
					return true;
			}
			return false;
		}
	}
	
	/**
	 * Converts the internal pairs data into a Lua table.
	 * The conversion involves transforming each NameValuePair into
	 * a key-value pair within a new LuaTable.
	 *
	 * @return a LuaTable containing the transformed pairs.
	 *         If the pairs collection is empty, an empty LuaTable is returned.
	 */
	public final LuaTable toLuaTable(){
		synchronized (pairs) {
			LuaTable table = new LuaTable();
			if(pairs.isEmpty()){
				return table;
			}
			LuaTable table1 = null;
			for(NameValuePair pair : pairs){
				// Each pair becomes its own one-entry table, so duplicate names survive; for
				// example a=1, a=2 turns into a list of two tables rather than one map where the
				// second value would overwrite the first.
				table1 = new LuaTable();
				table1.setTable(pair.getName(), pair.getValue());
				table.add(table1);
			}
			return table;
		}
	}
	
	/**
	 * Retrieves the value associated with the specified field name
	 * from the collection of pairs. If the field name is not found 
	 * or the pairs collection is empty, null is returned.
	 *
	 * @param fieldName The name of the field whose value is to be retrieved.
	 * @return The value associated with the specified field name, or null
	 *         if the field name is not found or the pairs collection is empty.
	 */
	public final String getValue(String fieldName) {
		synchronized (pairs) {
			if (pairs.isEmpty() || fieldName == null)
				return null;

			String value = null;
			// Only the first match in insertion order is returned; a null value and an absent name
			// both give null.
			for (final NameValuePair pair : pairs) {
				if (pair.getName().equals(fieldName)) {
					value = pair.getValue();
					break;
				}
			}
			return value;
		}
	}
	
	/**
	 * Retrieves all values associated with the specified field name.
	 *
	 * @param fieldName the name of the field whose associated values are to be retrieved.
	 * @return a LuaTable containing all values that correspond to the provided field name.
	 *         If no values are found or if the field name is null, an empty LuaTable is returned.
	 */
	public final LuaTable getValues(String fieldName) {
		synchronized (pairs) {
			LuaTable all = new LuaTable();
			if (pairs.isEmpty() || fieldName == null)
				return all;

			NameValuePair pair = null;
			for (final Iterator<NameValuePair> iterator = pairs.iterator(); iterator.hasNext();) {
				// Values come back in list order and may include nulls for pairs added with a null
				// value.
				if ((pair = iterator.next()).getName().equals(fieldName))
					all.add(pair.getValue());
			}
			return all;
		}
	}
	
	/**
	 * Retrieves the names of all pairs as a LuaTable.
	 *
	 * @return a LuaTable containing the names of all pairs.
	 *         If there are no pairs, an empty LuaTable is returned.
	 */
	public final LuaTable getNames() {
		synchronized (pairs) {
			LuaTable all = new LuaTable();
			if (pairs.isEmpty())
				return all;

			for (final NameValuePair pair : pairs) {
				all.add(pair.getName());
			}
			return all;
		}
	}
	
	/**
	 * Retrieves all values from the pairs and returns them in a LuaTable.
	 *
	 * @return a LuaTable containing all the values; returns an empty LuaTable if no pairs exist.
	 */
	public final LuaTable getAllValues() {
		synchronized (pairs) {
			LuaTable all = new LuaTable();
			if (pairs.isEmpty())
				return all;

			for (final NameValuePair pair : pairs) {
				all.add(pair.getValue());
			}
			return all;
		}
	}
	
}

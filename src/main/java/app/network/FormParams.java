package app.network;

import com.solvavo.api.io.RawBytes;

import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * This class represents the set of parameters that are sent as part of HTTP request, along with any file attachments
 */
public final class FormParams
{
	/**
	 * Ordered list of name/value pairs; duplicate names are allowed and keep insertion order. Also
	 * used as the lock for every pair operation.
	 */
	private ArrayList<NameValuePair> pairs;
	/**
	 * Created lazily by addFile, so getFiles returns null until a file has been added.
	 */
	private Hashtable<String, RawBytes> files;

	/**
	 * C'tor
	 */
	public FormParams()
	{
		pairs = new ArrayList<NameValuePair>();
		files = null;
	}

	/**
	 * Add parameter to this list
	 *
	 * @param name The name
	 * @param value The value
	 * @param encoding encoding type
	 */
	public final void add(String name, String value, String encoding)
	{
		// A null name is dropped without error; a null value is stored as given.
		synchronized(pairs)
		{
			if(name != null)
			{
				pairs.add(new BasicNameValuePair(name, value));
			}
		}
	}

	/**
	 * Add a file parameter to this list
	 *
	 * @param name The name
	 * @param fileData The object containing the attachment
	 */
	public final void addFile(String name, RawBytes fileData)
	{
		if(name != null && fileData != null)
		{
			// Not guarded by the pairs lock, so the lazy creation here is not synchronized with
			// pair updates.
			if(files == null)
				files = new Hashtable<String, RawBytes>();
			// A second file under the same name replaces the first.
			files.put(name, fileData);
		}
	}

	/**
	 * Set the parameter to this value
	 *
	 * @param name The name
	 * @param value The value
	 * @param encodingType The encoding type
	 */
	public final void set(String name, String value, String encodingType)
	{
		synchronized(pairs)
		{
			if(name != null)
			{
				// Every earlier pair with this name is removed, so afterwards the name occurs
				// exactly once, at the end of the list. The lock is reentrant, so calling delete
				// while holding it is fine.
				this.delete(name);
				pairs.add(new BasicNameValuePair(name, value));
			}
		}
	}

	/**
	 * Get all of the added parameters
	 *
	 * @return ArrayList of NameValuePair objects
	 */
	public final ArrayList<NameValuePair> getPairs()
	{
		// Returns the live list rather than a copy; callers that iterate it outside this lock can
		// race with add or delete.
		synchronized(pairs)
		{
			return pairs;
		}
	}

	/**
	 * Clear the parameter collection
	 */
	public final void clear()
	{
		synchronized(pairs)
		{
			pairs.clear();
		}
	}

	/**
	 * Get files collection
	 *
	 * @return The files collection
	 */
	public final Hashtable<String, RawBytes> getFiles()
	{
		return files;
	}

	/**
	 * Delete occurrences of name
	 *
	 * @param name The name
	 */
	public final void delete(String name)
	{
		synchronized(pairs)
		{
			if(pairs.isEmpty() || name == null)
				return;

			// Removal goes through the iterator so the loop can drop several matches without a
			// ConcurrentModificationException.
			for(Iterator<NameValuePair> it = pairs.iterator(); it.hasNext();)
			{
				if(it.next().getName().equals(name))
					it.remove();
			}
		}
	}

	/**
	 * Does this parameter collection have a given name
	 *
	 * @param name The name
	 * @return True if present
	 */
	public final boolean has(String name)
	{
		synchronized(pairs)
		{
			if(pairs.isEmpty() || name == null)
				return false;

			for(NameValuePair kvp : pairs)
			{
				if(kvp.getName().equals(name))
					return true;
			}
		}

		return false;
	}

	/**
	 * Convert this parameter collection to a LuaTable
	 *
	 * @return The LuaTable
	 */
	public final LuaTable toLuaTable()
	{
		synchronized(pairs)
		{
			LuaTable data = new LuaTable();
			if(pairs.isEmpty())
				return data;

			for(NameValuePair kvp : pairs)
			{
				LuaTable pair = new LuaTable();
				// Each pair becomes its own one-entry table, so duplicate names survive; a single
				// flat table would keep only the last value.
				pair.setTable(kvp.getName(), kvp.getValue());
				data.add(pair);
			}

			return data;
		}
	}

	/**
	 * Get a value for an associated key
	 *
	 * @param key The key of the value to retrieve
	 * @return The retrieved value
	 */
	public final String get(String key)
	{
		synchronized(pairs)
		{
			if(!pairs.isEmpty() && key != null)
			{
				for(NameValuePair kvp : pairs)
				{
					// Returns the first pair with this name; later duplicates are reachable only
					// through getValues.
					if(kvp.getName().equals(key))
						return kvp.getValue();
				}
			}
		}

		return null;
	}

	/**
	 * Get the list of values for an associated key
	 *
	 * @param key The key of values to retrieve
	 * @return List of values for the given key
	 */
	public final LuaTable getValues(String key)
	{
		synchronized(pairs)
		{
			LuaTable data = new LuaTable();
			if(pairs.isEmpty() || key == null)
				return data;

			for(NameValuePair kvp: pairs)
			{
				if(kvp.getName().equals(key))
					data.add(kvp.getValue());
			}

			return data;
		}
	}

	/**
	 * get names of all parameters
	 *
	 * @return list of all parameter names
	 */
	public final LuaTable getNames()
	{
		synchronized(pairs)
		{
			LuaTable data = new LuaTable();
			if(pairs.isEmpty())
				return data;

			for(NameValuePair kvp : pairs)
			{
				data.add(kvp.getName());
			}

			return data;
		}
	}

	/**
	 * get values of all parameters
	 *
	 * @return list of all values
	 */
	public final LuaTable getAllValues()
	{
		synchronized(pairs)
		{
			LuaTable data = new LuaTable();
			if(pairs.isEmpty())
				return data;

			for(NameValuePair kvp : pairs)
			{
				data.add(kvp.getValue());
			}

			return data;
		}
	}
}

/*
 * Exposes database operations to script code under the voltmx.db namespace, and execute picks the
 * branch by operation name. Opening a database creates at most one DbSession per derived key and
 * stores it in the static handle table. The numeric handle returned to the script is what later
 * transaction calls pass back as their first argument to find that session. executeSql and
 * sqlResultsetRowItem work through DbSession's own static state instead, and reset clears the
 * table and DbSession.current together.
 */
package com.solvavo.js.api;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.db.DbSession;
import com.solvavo.api.db.IKonySQLException;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

import java.util.Hashtable;

public final class DatabaseLib extends JSLibrary
{
	// Open databases keyed by the numeric handle returned to script code
	private static Hashtable<Double, DbSession> handles = new Hashtable<Double, DbSession>();

	public final String getNameSpace()
	{
		return "voltmx.db";
	}

	/**
	 * Returns null for operations that yield no value and for any unrecognised operation name;
	 * only the open calls, executeSql on a sync statement and sqlResultsetRowItem fill the result
	 * array.
	 */
	public final Object[] execute(final String operation, final Object[] args)
	{
		Object[] list = null;
		String s;

		// intern() makes the == comparisons against string literals valid, because literals are
		// interned; an equal but distinct String would otherwise match no branch.
		if ((s = operation.intern()) == "openDatabase")
		{
			KonyApplication.getKonyLoggerInstance().log(1, "JSDatabaseLib" ," ENTER voltmx.db.openDatabase");
			list = openAsyncDatabase(args);
		}
		else if (s == "transaction")
		{
			KonyApplication.getKonyLoggerInstance().log(1, "JSDatabaseLib" ," ENTER voltmx.db.transaction");

			// Null and LuaNil.nil both count as missing; the handle and the second argument must
			// both be present, or error code 201 is thrown to the script.
			if (args == null || args.length < 2 || args[0] == null || args[0] == LuaNil.nil || (args[1] == null || args[1] == LuaNil.nil))
			{
				KonyApplication.getKonyLoggerInstance().log(1, "JSDatabaseLib", " EXIT voltmx.db.performTransaction via invalid args");
				throw new LuaError("Invalid arguments for voltmx.db.transaction()", 201);
			}
			// The handle must be a Double equal to a value returned by registerHandle.
			final DbSession db = handles.get((Double) args[0]);
			// false runs a read-write transaction; the readTransaction branch passes true.
			db.runTransaction(args, false);

			KonyApplication.getKonyLoggerInstance().log(1, "JSDatabaseLib", " EXIT voltmx.db.performTransaction");

		}
		else if (s == "readTransaction")
		{
			KonyApplication.getKonyLoggerInstance().log(1, "JSDatabaseLib" ," ENTER voltmx.db.readTransaction");

			if (args == null || args.length < 2 || args[0] == null || args[0] == LuaNil.nil || (args[1] == null || args[1] == LuaNil.nil))
			{
				KonyApplication.getKonyLoggerInstance().log(1, "JSDatabaseLib" ," EXIT voltmx.db.performReadTransaction invalid args");
				throw new LuaError("Invalid arguments for voltmx.db.readTransaction()", 201);
			}
			final DbSession db = handles.get((Double) args[0]);
			db.runTransaction(args, true);

			KonyApplication.getKonyLoggerInstance().log(1, "JSDatabaseLib" ," EXIT voltmx.db.performReadTransaction");
		}
		else if (s == "executeSql")
		{
			KonyApplication.getKonyLoggerInstance().log(1, "JSDatabaseLib" ," ENTER voltmx.db.executeSql");

			if (args == null || args.length < 2 || args[0] == null || args[0] == LuaNil.nil || (args[1] == null || args[1] == LuaNil.nil))
			{
				KonyApplication.getKonyLoggerInstance().log(1, "JSDatabaseLib", " EXIT voltmx.db.executeSql :: via inavalid args");
				throw new LuaError("Invalid arguments for voltmx.db.executeSql()", 201);
			}

			// Here args[0] is looked up in DbSession.transactions rather than in the handle table;
			// if it maps to no SqlStatement, nothing runs and null is returned.
			Object stmtObject = DbSession.transactions.get(args[0]);
			if (stmtObject instanceof DbSession.SqlStatement)
			{
				DbSession.SqlStatement statement = (DbSession.SqlStatement) stmtObject;
				// A sync statement's result is wrapped in a one-element array, while an async
				// statement leaves the result null.
				if (statement.isSync())
				{
					list = new Object[] { statement.executeSync(args) };
					KonyApplication.getKonyLoggerInstance().log(1, "JSDatabaseLib", " EXIT voltmx.db.executeSql ");
				}
				else
				{
					statement.executeAsync(args);
					KonyApplication.getKonyLoggerInstance().log(1, "JSDatabaseLib", " EXIT voltmx.db.executeSql ");

				}
			}

		}
		else if (s == "sqlResultsetRowItem")
		{
			KonyApplication.getKonyLoggerInstance().log(1, "JSDatabaseLib", " ENTER voltmx.db.sqlResultsetRowItem");
			// Needs three present arguments; unlike the other branches, bad arguments only log and
			// return null instead of throwing.
			if (args != null && args.length >= 3 && args[0] != null && args[0] != LuaNil.nil && (args[1] != null && args[1] != LuaNil.nil) && (args[2] != null && args[2] != LuaNil.nil))
			{
				list = DbSession.getRowItem(args);
				KonyApplication.getKonyLoggerInstance().log(1, "JSDatabaseLib", " EXIT voltmx.db.getSQLResultSetRowItem ");
			}
			else
			{
				KonyApplication.getKonyLoggerInstance().log(1, "JSDatabaseLib", " EXIT voltmx.db.getSQLResultSetRowItem :: invalid args ");

			}
		}
		else if (s == "changeVersion")
		{
			KonyApplication.getKonyLoggerInstance().log(1, "JSDatabaseLib", " ENTER voltmx.db.changeVersion");

			if (args == null || args.length < 3 || args[0] == null || args[0] == LuaNil.nil || (args[1] == null || args[1] == LuaNil.nil) || (args[2] == null || args[2] == LuaNil.nil))
			{
				KonyApplication.getKonyLoggerInstance().log(1, "JSDatabaseLib", " EXIT voltmx.db.changeVersion via invalid args");
				throw new LuaError("Invalid arguments for voltmx.db.changeVersion()", 201);
			}
			final DbSession db = handles.get((Double) args[0]);

			KonyApplication.getKonyLoggerInstance().log(1, "JSDatabaseLib", " EXIT voltmx.db.changeVersion");
		}
		else if (s == "openDatabaseSync")
		{
			KonyApplication.getKonyLoggerInstance().log(1, "JSDatabaseLib", " ENTER voltmx.db.openDatabaseSync");
			list = openSyncDatabase(args);
		}

		return list;
	}

	// The handle is the hash of the database name, the optional fifth argument and the sync mode
	private static double registerHandle(final Object[] aobj, final boolean sync)
	{
		// Example: name "app" with no fifth argument and sync true gives key "appSync"; with fifth
		// argument "x" the key is "app" followed by the decimal hashCode of "x", then "Sync". The
		// key's int hashCode, widened to double, becomes the handle.
		String key = (String) aobj[0];
		if (aobj.length > 4 && aobj[4] != LuaNil.nil && aobj[4] != null)
			key += aobj[4].toString().hashCode();
		if (sync)
			key += "Sync";
		else
			key += "ASync";

		final double d = key.hashCode();
		// Opening again with the same key returns the existing handle and keeps the first session,
		// so later constructor arguments are ignored.
		if (handles.get(d) == null)
		{
			final DbSession db = new DbSession(aobj);
			if (sync)
				db.sync = true;

			handles.put(d, db);
		}

		return d;
	}

	private Object[] openAsyncDatabase(final Object[] aobj)
	{
		// The first three arguments are required; a fifth, if present, only changes the handle
		// key.
		if (aobj == null || aobj.length < 3 || aobj[0] == null || aobj[0] == LuaNil.nil || (aobj[1] == null || aobj[1] == LuaNil.nil) || (aobj[2] == null || aobj[2] == LuaNil.nil))
		{
			KonyApplication.getKonyLoggerInstance().log(1, "JSDatabaseLib" ," EXIT  voltmx.db.opendatabase via invalid  params");

			throw new LuaError("Invalid arguments for for voltmx.db.openDatabase()", 201);
		}

		try
		{
			// An IKonySQLException thrown while registering is logged and turned into a null
			// result rather than an error for the script.
			final double d = registerHandle(aobj, false);
			final Object[] arg = { d };
			KonyApplication.getKonyLoggerInstance().log(1, "JSDatabaseLib", " EXIT  voltmx.db.opendatabase ");
			return arg;
		}
		catch (IKonySQLException e)
		{
			KonyApplication.getKonyLoggerInstance().log(1, "JSDatabaseLib" ," EXIT  voltmx.db.opendatabase via sqliteexception");

			KonyApplication.getKonyLoggerInstance().log(2, "JSDatabaseLib", Log.getStackTraceString(e));
			return null;
		}

	}

	private Object[] openSyncDatabase(final Object[] aobj)
	{
		if (aobj == null || aobj.length < 3 || aobj[0] == null || aobj[0] == LuaNil.nil || (aobj[1] == null || aobj[1] == LuaNil.nil) || (aobj[2] == null || aobj[2] == LuaNil.nil))
		{
			KonyApplication.getKonyLoggerInstance().log(1, "JSDatabaseLib" ," EXIT  voltmx.db.opendatabaseSync via invalid number of params");
			throw new LuaError("Invalid arguments for for voltmx.db.openDatabaseSync()", 201);
		}
		try
		{
			// true marks the session as sync and gives a key distinct from the async open of the
			// same name.
			final double d = registerHandle(aobj, true);

			final Object[] arg = { d };
			KonyApplication.getKonyLoggerInstance().log(1, "JSDatabaseLib", " EXIT  voltmx.db.opendatabase ");
			return arg;
		}
		catch (IKonySQLException _ex)
		{
			KonyApplication.getKonyLoggerInstance().log(2, "JSDatabaseLib", Log.getStackTraceString(_ex));
			KonyApplication.getKonyLoggerInstance().log(1, "JSDatabaseLib" ," EXIT  voltmx.db.opendatabase via sqlite exception");

			return null;
		}
	}

	/**
	 * Afterwards every previously issued handle maps to nothing, so callers must reopen databases
	 * before using them again.
	 */
	public static void reset()
	{
		handles.clear();
		DbSession.current = null;
	}

}

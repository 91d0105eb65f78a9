package com.solvavo.api.db;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.db.sqlcipher.KonySQLDatabase;
import com.solvavo.vm.Function;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * One database opened through the script's voltmx.db API (Web SQL style). A transaction calls the
 * script's callback with a transaction key; executeSql on that key runs the statement at once on a
 * sync database, or queues it on an async one, where the queue runs after the callback returns
 * (on the script thread) and each statement's callbacks get the key and a result set
 * {insertId, rowsAffected, rows}. Any failure rolls the whole transaction back.
 */
public class DbSession {
    /** The live transactions, by the key handed to the script. */
    public static Hashtable<Object, SqlStatement> transactions = new Hashtable<Object, SqlStatement>();
    /** The session that ran the latest transaction. */
    public static DbSession current;
    /**
     * Incremented under the DbSession.class lock, so keys run 1.0, 2.0, and so on, and are never
     * reused in a process.
     */
    private static double lastKey;

    public boolean sync;
    private final IKonySQLDatabase database;

    /** args: name, version, display name, estimated size[, encryption key]. */
    public DbSession(Object[] args) {
        // With no fifth argument, or when it is not a string, the key passed is "".
        String key = args.length > 4 && args[4] instanceof String ? (String) args[4] : "";
        // The name must be a string, or the cast throws ClassCastException.
        database = new KonySQLDatabase().openOrCreateDatabase((String) args[0], key);
    }

    /** args: database handle, callback(tx)[, error callback(error)[, success callback()]]. */
    public void runTransaction(Object[] args, boolean readOnly) {
        // Set before the transaction runs, even when the run is posted for later.
        current = this;
        final SqlStatement transaction = new SqlStatement(readOnly, functionAt(args, 1), functionAt(args, 2),
                functionAt(args, 3));
        // A sync database runs on the calling thread. An async one runs later on the main handler.
        if (sync) {
            transaction.run();
        } else {
            KonyMain.getHandler().post(new Runnable() {
                public void run() {
                    transaction.run();
                }
            });
        }
    }

    /** args: transaction key, result set, row index from 0: the row as a table, or null. */
    public static Object[] getRowItem(Object[] args) {
        if (!(args[1] instanceof LuaTable) || !(args[2] instanceof Number)) {
            return null;
        }
        Object rows = ((LuaTable) args[1]).getTable("rows");
        if (!(rows instanceof LuaTable)) {
            return null;
        }
        // Script indices start at 0 and table keys at 1: row 0 is key 1.0, and 1.9 truncates to
        // row 1.
        Object row = ((LuaTable) rows).getTable(Double.valueOf(((Number) args[2]).intValue() + 1));
        return row == LuaNil.nil ? null : new Object[] {row};
    }

    private static Function functionAt(Object[] args, int index) {
        return args != null && args.length > index && args[index] instanceof Function ? (Function) args[index] : null;
    }

    private static boolean isAbsent(Object value) {
        return value == null || value == LuaNil.nil || value == JSNull.jsNull
                || value instanceof com.solvavo.vm.JSUndefined;
    }

    /** A SQL parameter as the database binds it: whole numbers as long, booleans as 1/0, absent as null. */
    private static Object toParameter(Object value) {
        if (isAbsent(value)) {
            return null;
        }
        if (value instanceof Double) {
            double d = (Double) value;
            // Whole doubles under 9e15 are exact as long: 3.0 binds as 3L, while 3.5 and 1e16 stay
            // doubles.
            return d == Math.rint(d) && Math.abs(d) < 9.0E15 ? (Object) Long.valueOf((long) d) : value;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1L : 0L;
        }
        // Any other object is bound as its toString text.
        return value instanceof String || value instanceof Number || value instanceof byte[] ? value : value.toString();
    }

    private static LuaTable errorTable(int code, Throwable cause) {
        LuaTable error = new LuaTable();
        error.setTable("code", Double.valueOf(code));
        // A null message becomes the text "null".
        error.setTable("message", String.valueOf(cause.getMessage()));
        return error;
    }

    /**
     * The statements of one transaction; the script reaches it through its key.
     */
    public class SqlStatement {
        private final Double key;
        private final boolean readOnly;
        private final Function callback;
        private final Function errorCallback;
        private final Function successCallback;
        private final Vector<Object[]> queue = new Vector<Object[]>();

        SqlStatement(boolean readOnly, Function callback, Function errorCallback, Function successCallback) {
            synchronized (DbSession.class) {
                key = Double.valueOf(++lastKey);
            }
            this.readOnly = readOnly;
            this.callback = callback;
            this.errorCallback = errorCallback;
            this.successCallback = successCallback;
        }

        public boolean isSync() {
            return sync;
        }

        /** args: key, sql[, parameters]: the result set now; a failing statement raises a LuaError. */
        public Object executeSync(Object[] args) {
            try {
                return execute(args);
            } catch (RuntimeException e) {
                throw new LuaError("executeSql failed: " + e.getMessage(), 1);
            }
        }

        /** args: key, sql[, parameters[, success callback(tx, resultSet)[, error callback(tx, error)]]]. */
        public void executeAsync(Object[] args) {
            // Only queued here. run() executes the queue after the transaction callback returns,
            // and statements queued by success callbacks run too.
            queue.add(args);
        }

        void run() {
            // Registered before the callback so executeSql can find the transaction by its key.
            // The finally block removes it.
            transactions.put(key, this);
            LuaTable error = null;
            database.beginTransaction();
            try {
                if (callback != null) {
                    callback.execute(new Object[] {key});
                }
                // Stops at the first error. The clear in the finally block drops the statements
                // left over.
                while (error == null && !queue.isEmpty()) {
                    error = runQueued(queue.remove(0));
                }
                if (error == null) {
                    // Marked successful only when nothing failed, so a failure anywhere leaves the
                    // transaction unmarked.
                    database.setTransactionSuccessful();
                }
            } catch (Exception e) {
                // Code 0 covers failures in the transaction or success callbacks. Statement
                // failures use code 1.
                error = errorTable(0, e);
            } finally {
                database.endTransaction();
                transactions.remove(key);
                queue.clear();
            }
            // Callbacks run after endTransaction. Their exceptions are only logged.
            try {
                if (error != null) {
                    if (errorCallback != null) {
                        errorCallback.execute(new Object[] {error});
                    }
                } else if (successCallback != null) {
                    successCallback.execute(new Object[0]);
                }
            } catch (Exception e) {
                KonyApplication.getKonyLoggerInstance().log(2, "DbSession", "transaction callback failed: " + e);
            }
        }

        /** Runs one queued statement; the error that ends the transaction, or null to go on. */
        private LuaTable runQueued(Object[] args) throws Exception {
            Function success = functionAt(args, 3);
            Function failure = functionAt(args, 4);
            Object resultSet;
            try {
                resultSet = execute(args);
            } catch (RuntimeException e) {
                LuaTable error = errorTable(1, e);
                if (failure == null) {
                    return error;
                }
                // Only an error callback that returns false lets the transaction go on.
                Object[] answer = failure.execute(new Object[] {key, error});
                // Only a returned false continues. true, null or no return value ends the
                // transaction with this error.
                return answer != null && answer.length > 0 && Boolean.FALSE.equals(answer[0]) ? null : error;
            }
            if (success != null) {
                success.execute(new Object[] {key, resultSet});
            }
            return null;
        }

        private LuaTable execute(Object[] args) {
            String sql = ((String) args[1]).trim();
            Object[] params = null;
            if (args.length > 2 && args[2] instanceof LuaTable) {
                Object[] values = ((LuaTable) args[2]).getArrayValues();
                params = new Object[values.length];
                for (int i = 0; i < values.length; i++) {
                    params[i] = toParameter(values[i]);
                }
            }
            // The first word decides the path: " select * from t" gives "SELECT".
            String verb = sql.split("\\s+", 2)[0].toUpperCase(Locale.ROOT);
            boolean query = verb.equals("SELECT") || verb.equals("PRAGMA") || verb.equals("WITH")
                    || verb.equals("EXPLAIN") || verb.equals("VALUES");
            // A read transaction rejects every statement outside the query verbs above.
            if (readOnly && !query) {
                throw new IKonySQLException("not allowed in a read transaction: " + sql);
            }
            LuaTable resultSet = new LuaTable();
            LuaTable rows = new LuaTable();
            int affected = 0;
            if (query) {
                readRows(sql, params, rows);
            } else if (verb.equals("INSERT") || verb.equals("REPLACE")) {
                IKonySQLStatement statement = database.compileStatement(sql);
                for (int i = 0; params != null && i < params.length; i++) {
                    statement.bindObjectToProgram(i + 1, params[i]);
                }
                long id = statement.executeInsert();
                // -1 means no row was inserted, leaving insertId unset and rowsAffected at 0.
                if (id != -1) {
                    resultSet.setTable("insertId", Double.valueOf(id));
                    affected = 1;
                }
            } else if (verb.equals("UPDATE") || verb.equals("DELETE")) {
                affected = database.compileStatement(sql).executeUpdateDelete(database, sql, params);
            } else if (params != null) {
                database.execSQL(sql, params);
            } else {
                database.execSQL(sql);
            }
            resultSet.setTable("rowsAffected", Double.valueOf(affected));
            resultSet.setTable("rows", rows);
            return resultSet;
        }

        private void readRows(String sql, Object[] params, LuaTable rows) {
            String[] texts = null;
            if (params != null) {
                texts = new String[params.length];
                for (int i = 0; i < params.length; i++) {
                    // Query parameters are bound as text: 3L becomes "3", and a null stays null.
                    texts[i] = params[i] == null ? null : String.valueOf(params[i]);
                }
            }
            IKonySQLCursor cursor = database.rawQuery(sql, texts);
            try {
                // An empty result leaves rows empty, and the loop never runs.
                for (boolean more = cursor.moveToFirst(); more; more = cursor.moveToNext()) {
                    LuaTable row = new LuaTable();
                    for (int column = 0; column < cursor.getColumnCount(); column++) {
                        Object value;
                        if (cursor.isNull(column)) {
                            // SQL NULL is checked first and comes back as JSNull.
                            value = JSNull.jsNull;
                        } else if (cursor.isLong(column)) {
                            value = cursor.getLong(column);
                        } else if (cursor.isFloat(column)) {
                            value = cursor.getFloat(column);
                        } else if (cursor.isBlob(column)) {
                            value = cursor.getBlob(column);
                        } else {
                            value = cursor.getString(column);
                        }
                        // Columns are keyed by name, so of two columns with the same name only the
                        // later one is kept.
                        row.setTable(cursor.getColumnName(column), value);
                    }
                    rows.add(row);
                }
            } finally {
                // Closed even when reading a row fails.
                cursor.close();
            }
        }
    }
}

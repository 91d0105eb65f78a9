package com.solvavo.notification;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Each instance opens its own handle on konynotification.db. Callers must call close() when done,
 * and after that every method becomes a no-op or returns null.
 */
public final class LocalNotificationDatabase {
	private SQLiteDatabase database = null;

	private static String TAG = "KonyLocalNotificationDB";
	
	/**
	 * Creates a Database if doesn't exists and opens it.
	 */
	public LocalNotificationDatabase() {
		
		try {
			database  = KonyMain.getAppContext().openOrCreateDatabase("konynotification.db",Context.MODE_PRIVATE,null);
		}
		catch(SQLException e) {
		}
	}
	/**
	 * Stores Notification Details in DB (Table_Name : 'LOCALNOTIFICATIONS')
	 * 
	 * @param notificationId
	 *            {Object} notificationId - object representing an identifier for notification
	 * @param message
	 *            {Object} message - object representing the message to be shown in the
	 *            notification
	 * @param title
	 *            {Object} title - object representing optional title of notification to be
	 *            shown
	 * @param categoryId
	 *            {Object} categoryId - object representing an id associated with notification
	 * @param format
	 *            {Object} format - object representing dateTime format of notification
	 * @param alarmTime
	 *            {long} alarmTime - value representing time(in milli seconds)
	 *            corresponding to the notification.
	 * @param alarmId
	 *            {int} alarmId - value stored in the ALARMID column
	 * @param priority
	 *            {Object} priority
	 * @param visibility
	 *            {Object} visibility
	 * @param backgroundColor
	 *            {Object} background color
	 * @param vibrate
	 *            {Object} vibrate
	 */

	public final void saveNotification(final Object notificationId,final Object message,final Object title,
									   final Object categoryId,final long alarmTime,final Object format,final int alarmId,final Object priority,final Object visibility,final Object backgroundColor,final Object vibrate) {

		if(database != null ) {
			try {
				// The table is created with all 11 columns. A table made earlier by one of the
				// shorter CREATE statements in this class only gets PRIORITY, VISIBILITY,
				// BACKGROUND_COLOR and VIBRATE added when PRIORITY is missing.
				database.execSQL("CREATE TABLE IF NOT EXISTS LOCALNOTIFICATIONS(NOTIFICATIONID VARCHAR PRIMARY KEY, MESSAGE VARCHAR, TITLE VARCHAR, CATEGORYID VARCHAR, ALARMTIME INTEGER, FORMAT VARCHAR, ALARMID INTEGER, PRIORITY VARCHAR, VISIBILITY VARCHAR, BACKGROUND_COLOR VARCHAR, VIBRATE VARCHAR);");

				Cursor cursor = database.rawQuery("SELECT * FROM LOCALNOTIFICATIONS",null);

				int priorityColumnIndex = cursor.getColumnIndex("PRIORITY") ;
				cursor.close();
				if(priorityColumnIndex < 0){
					database.execSQL("ALTER TABLE LOCALNOTIFICATIONS ADD COLUMN PRIORITY VARCHAR null");
					database.execSQL("ALTER TABLE LOCALNOTIFICATIONS ADD COLUMN VISIBILITY VARCHAR null");
					database.execSQL("ALTER TABLE LOCALNOTIFICATIONS ADD COLUMN BACKGROUND_COLOR VARCHAR null");
					database.execSQL("ALTER TABLE LOCALNOTIFICATIONS ADD COLUMN VIBRATE VARCHAR null");
				}

				// notificationId must be a String, or the cast throws ClassCastException, which is not
				// caught. Deleting an existing row before the insert makes saving the same id
				// replace it.
				cursor = database.rawQuery("SELECT * FROM LOCALNOTIFICATIONS WHERE NOTIFICATIONID = ?;", new String[]{(String) notificationId});

				boolean exists = cursor.getCount() > 0;
				cursor.close();
				if(exists) {
					database.execSQL("DELETE FROM LOCALNOTIFICATIONS WHERE NOTIFICATIONID = ?;", new Object[]{notificationId});
				}

				database.execSQL("INSERT INTO LOCALNOTIFICATIONS(NOTIFICATIONID, MESSAGE, TITLE, CATEGORYID, ALARMTIME, FORMAT, ALARMID , PRIORITY , VISIBILITY , BACKGROUND_COLOR , VIBRATE) VALUES (?,?,?,?,?,?,?,?,?,?,?);", new Object[]{notificationId, message,title, categoryId, Long.valueOf(alarmTime), format, Integer.valueOf(alarmId), priority, visibility, backgroundColor, vibrate});

			}
			catch(SQLException e) {
			}
		}
	}

	/**
	 * 
	 * @return {Array of Notification Objects} where each notification contains following fields
	 *         (id, dateTime, message, title, categoryId)
	 */

	public final LuaTable getAllNotifications() {

		LuaTable table = null;

		if(database != null) {

			Cursor cursor = null;
			try {
				// This statement has no effect if the table already exists. On a fresh database it
				// makes a table with REPEATINTERVALDURATION in column 7, unlike the schema
				// saveNotification expects.
				database.execSQL("CREATE TABLE IF NOT EXISTS LOCALNOTIFICATIONS(NOTIFICATIONID VARCHAR PRIMARY KEY, MESSAGE VARCHAR, TITLE VARCHAR, CATEGORYID VARCHAR, ALARMTIME INTEGER, FORMAT VARCHAR, ALARMID INTEGER, REPEATINTERVALDURATION INTEGER);");

				cursor = database.rawQuery("SELECT * FROM LOCALNOTIFICATIONS",null);

				if(cursor.getCount() > 0) {
					table = new LuaTable();
					while(cursor.moveToNext()) {
						LuaTable notificationTable = new LuaTable();
						// Columns are read by position, following the NOTIFICATIONID, MESSAGE,
						// TITLE, CATEGORYID, ALARMTIME, FORMAT order of the CREATE statements.
						notificationTable.setTable("id", cursor.getString(0));
						LuaTable dateTime = new LuaTable();
						long timeInMilliSeconds = cursor.getLong(4);
						Date date = new Date(timeInMilliSeconds);
						// A notification made without a dateTime has no format; its date is left out like it.
						if (cursor.getString(5) != null) {
							dateTime.setTable("date", new SimpleDateFormat(cursor.getString(5)).format(date));
						}
						dateTime.setTable("format", cursor.getString(5));
						notificationTable.setTable("dateTime",dateTime);
						notificationTable.setTable("message", cursor.getString(1));
						notificationTable.setTable("title", cursor.getString(2));
						notificationTable.setTable("categoryId", cursor.getString(3));

						table.add(notificationTable);

					}
				}
			}
			catch(SQLException e) {
				if(KonyMain.DEBUG) {
					Log.d(TAG, "Exception while reading Notifications from DB : " + e.toString());
				}
			}
			finally {
				if(cursor != null) {
					cursor.close();
				}
			}

		}

		return table;
	}

	/**
	 * 
	 * return Array of notificationIds
	 */

	public final String[] getNotificationIds() {

		if(database != null) {

			Cursor cursor = null;
			try {

				database.execSQL("CREATE TABLE IF NOT EXISTS LOCALNOTIFICATIONS(NOTIFICATIONID VARCHAR PRIMARY KEY, MESSAGE VARCHAR, TITLE VARCHAR, CATEGORYID VARCHAR, ALARMTIME INTEGER, FORMAT VARCHAR, ALARMID INTEGER);");

				cursor = database.rawQuery("SELECT NOTIFICATIONID FROM LOCALNOTIFICATIONS",null);

				// Returns null, never an empty array, when no rows exist or the query fails, so
				// callers must check for null.
				if(cursor.getCount() <= 0) {

					return null;

				}
				String[] notificationIds = new String[cursor.getCount()];
				int index = 0;
				while(cursor.moveToNext()) {

					notificationIds[index++] = cursor.getString(0);
				}

				return notificationIds;

			}
			catch(SQLException e) {
				return null;
			}
			finally {
				if(cursor != null) {
					cursor.close();
				}
			}
		}

		return null;

	}

	/**
	 * 
	 * @param id
	 * @return String Array { message, title, categoryId, dateTime, format, alarmId }, followed by
	 *         { priority, visibility, backgroundColor, vibrate } when those columns exist
	 */

	public final String[] getNotification(String id) {

		if(database != null) {
			Cursor cursor = null;
			try {

				cursor = database.rawQuery("SELECT * FROM LOCALNOTIFICATIONS WHERE NOTIFICATIONID = ?;",new String[]{id});

				if(cursor.getCount() <= 0) {
					return null;
				}
				if(cursor.moveToNext()) {
					int priorityColumnIndex = cursor.getColumnIndex("PRIORITY") ;
					String[] array;
					// A column index above 0 means the extra columns were added, giving a 10-field
					// result. Otherwise the result has 6 fields.
					if(priorityColumnIndex > 0)
						array = new String[10];
					else
						array = new String[6];
					array[0] = cursor.getString(1);
					array[1] = cursor.getString(2);
					array[2] = cursor.getString(3);
					long timeInMilliSeconds = cursor.getLong(4);
					array[4] = cursor.getString(5);
					// The value at position 6 is returned as text. The boot handler parses it as a
					// repeat interval, even though the column is named ALARMID.
					array[5] = String.valueOf(cursor.getInt(6));
					if(priorityColumnIndex > 0){
						array[6] = cursor.getString(priorityColumnIndex);
						array[7] = cursor.getString(cursor.getColumnIndex("VISIBILITY"));
						array[8] = cursor.getString(cursor.getColumnIndex("BACKGROUND_COLOR"));
						array[9] = cursor.getString(cursor.getColumnIndex("VIBRATE"));
					}
					Date date = new Date(timeInMilliSeconds);
					// The time is rendered as text in the stored FORMAT. The boot handler parses
					// it back with the same format to recover the milliseconds. Without a
					// FORMAT (no dateTime was given) the text stays null.
					if (array[4] != null) {
						array[3] = new SimpleDateFormat(array[4]).format(date);
					}

					return array;
				}
			}
			catch(SQLException e) {
				return null;
			}
			finally {
				if(cursor != null) {
					cursor.close();
				}
			}
		}

		return null;
	}

	/**
	 * Removes Notification from Db
	 * @param id
	 */

	public final void deleteNotification(String id) {

		if(database != null) {

			try {
				database.execSQL("DELETE FROM LOCALNOTIFICATIONS WHERE NOTIFICATIONID = ?;", new String[]{id});
			}
			catch(SQLException e) {
			}
		}
	}

	/**
	 * Closes the Database
	 */

	public final void close() {
		if(database != null) {
			database.close();
			// Setting the field to null makes close() safe to call twice and turns later calls on
			// this instance into no-ops.
			database = null;
		}

	}
}

package com.solvavo.notification;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.solvavo.android.KonyMain;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;

/**
 * Thin wrapper over the app-private konynotification.db. If the open fails, db stays null and
 * every method becomes a no-op returning null or defaults.
 */
public final class NotificationDatabase {

  private SQLiteDatabase db = null;

  public NotificationDatabase() {
    try {
      db = KonyMain.getAppContext().openOrCreateDatabase("konynotification.db", Context.MODE_PRIVATE, null);
    } catch (android.database.SQLException e) {
      return;
    }
  }

  /*
   *
   * method will save action into ACTIONS table, replacing the row that already exists
   * with passed in actionId
   *
   */
  public final void saveAction(Object actionId, Object label, Object image, Double visibleOn) {
    if (this.db != null) {
      try {
        // Each table is created lazily on first write, so readers can hit a missing table; that
        // surfaces as SQLException and is caught.
        this.db.execSQL("CREATE TABLE IF NOT EXISTS ACTIONS(ACTIONID VARCHAR PRIMARY KEY, LABEL VARCHAR,IMAGE VARCHAR, VISIBLEON INTEGER);");
        Cursor actionCur = db.rawQuery("SELECT * FROM ACTIONS WHERE ACTIONID = ?;",
            new String[]{ (String)actionId });

        // The existing row is deleted and then reinserted, so a repeated actionId replaces the old
        // row instead of breaking the primary key.
        if (actionCur != null && actionCur.getCount() > 0) {
          this.db.execSQL("DELETE FROM ACTIONS WHERE ACTIONID = ?;", new Object[]{ actionId });
        }

        this.db.execSQL("INSERT INTO ACTIONS(ACTIONID, LABEL, IMAGE, VISIBLEON) VALUES (?,?,?,?);",
            new Object[]{ actionId, label, image, visibleOn });
      } catch (SQLException sqle) {
        return;
      }
    }
  }

  /*
   *
   * method is used to save category id, and actions associated with it, into CATEGORIES table.
   * If category id already existed in the table, it will be delete first
   *
   */
  public final void saveCategory(Object categoryId, String actionIds) {
    if (this.db != null) {
      try {
        // CATEGORIES has no primary key, so the delete-before-insert step is the only thing
        // keeping one row per category.
        this.db.execSQL("CREATE TABLE IF NOT EXISTS CATEGORIES(CATEGORYID VARCHAR, ACTIONIDS VARCHAR);");
        Cursor categoryCur = this.db.rawQuery("SELECT * FROM CATEGORIES WHERE CATEGORYID = ?;",
            new String[]{ (String)categoryId });

        if (categoryCur != null && categoryCur.getCount() > 0) {
          this.db.execSQL("DELETE FROM CATEGORIES WHERE CATEGORYID = ?;", new Object[]{ categoryId });
        }
        this.db.execSQL("INSERT INTO CATEGORIES (CATEGORYID, ACTIONIDS) VALUES (?,?);",
            new Object[]{ categoryId, actionIds });
      } catch (SQLException e) {
        return;
      }
    }
  }

  /*
   *
   * method is used to insert categoryId, specified as registered category, into REGISTERS table,
   * if categoryId is not already existed in the table
   *
   */
  public final void registerCategory(Object categoryId) {
    if (this.db != null) {
      try {
        this.db.execSQL("CREATE TABLE IF NOT EXISTS REGISTERS(CATEGORYID VARCHAR PRIMARY KEY);");
        Cursor registrationCur = this.db.rawQuery("SELECT * FROM REGISTERS WHERE CATEGORYID = ?;",
            new String[]{ (String)categoryId });

        // Insertion is idempotent: registering a category twice leaves a single row.
        if (registrationCur == null || registrationCur.getCount() == 0) {
          this.db.execSQL("INSERT INTO REGISTERS (CATEGORYID) VALUES (?);",
              new Object[]{ categoryId });
        }
      } catch (SQLException e) {
        return;
      }
    }
  }

  /*
   *
   * method is used to save the metadata(Key-Value pairs) associated with given category id.
   * A pair whose key already exists for the category id is deleted first
   *
   */
  public final void saveProperties(Hashtable<String, Object> properties, Object categoryId) {
    if (this.db != null) {
      Set<String> k = properties.keySet();

      try {
        this.db.execSQL("CREATE TABLE IF NOT EXISTS PROPERTIES(CATEGORYID VARCHAR, KEY VARCHAR, VALUE VARCHAR,"
            + "PRIMARY KEY(CATEGORYID, KEY));");
        // Each key is replaced on its own; keys already stored but absent from the new map are
        // kept.
        for (String key : k) {
          Object value = properties.get(key);
          Cursor propertyCur = this.db.rawQuery("SELECT * FROM PROPERTIES WHERE CATEGORYID = ? AND KEY = ?;",
              new String[]{ (String)categoryId, key });

          int existing = propertyCur.getCount();
          propertyCur.close();
          if (existing > 0) {
            this.db.execSQL("DELETE FROM PROPERTIES WHERE CATEGORYID = ? AND KEY = ?;",
                new Object[]{ categoryId, key });
          }

          this.db.execSQL("INSERT INTO PROPERTIES (CATEGORYID, KEY, VALUE) VALUES (?,?,?);",
              new Object[]{ categoryId, key, value });
        }
      } catch (SQLException e) {
        return;
      }
    }
  }

  /*
   *
   * this method is used to retrieve the action ids associated with given registered category id
   * from CATEGORIES table.
   *
   */
  public final String[] getCategoryActionIds(String categoryId) {
    // Returns null unless the category is both registered and saved. The stored value uses ':' as
    // a terminator, for example "a:b:" splits to ["a","b"].
    String actionIds[] = null;
    if (this.db != null) {
      Cursor registrationCur;
      try {
        registrationCur = this.db.rawQuery("SELECT * FROM REGISTERS WHERE CATEGORYID = ?;",
            new String[]{ categoryId });

        if (registrationCur.getCount() > 0) {
          Cursor categoryCur = this.db.rawQuery("SELECT * FROM CATEGORIES WHERE CATEGORYID = ?;",
              new String[]{ categoryId });

          if (categoryCur.moveToNext()) {
            actionIds = categoryCur.getString(1).split(":");
          }
        }
      } catch (SQLException e) {
        return actionIds;
      }
    }
    return actionIds;
  }

  /* LABEL, IMAGE, VISIBLEON */
  public final String[] getAction(String actionId) {
    // Returns a 3-element array of empty slots when no row matches, and null only when the
    // database is unavailable. VISIBLEON is read back as an int string.
    String action[] = null;

    if (this.db != null) {

      action = new String[3];
      try {
        Cursor actionCur = this.db.rawQuery("SELECT * FROM ACTIONS WHERE ACTIONID = ?;",
            new String[]{ actionId });
        if (actionCur.getCount() > 0 && actionCur.moveToNext()) {

          action[0] = actionCur.getString(1);
          action[1] = actionCur.getString(2);
          action[2] = String.valueOf(actionCur.getInt(3));

        }
      } catch (SQLException e) {
      }
    }
    return action;
  }

  /*
   *
   * method is used to retrieve all the Key-Value pairs, metadata, saved for given category id
   * from PROPERTIES table
   *
   */
  public final HashMap<String, Object> getProperties(String categoryId) {
    // Column 1 is KEY and column 2 is VALUE. Values always come back as strings.
    HashMap<String, Object> properties = null;

    if (this.db != null) {

      properties = new HashMap<String, Object>();

      try {

        Cursor propertyCur = this.db.rawQuery("SELECT * FROM PROPERTIES WHERE CATEGORYID = ?;",
            new String[]{ categoryId });
        if (propertyCur.getCount() > 0) {
          while (propertyCur.moveToNext()) {
            properties.put(propertyCur.getString(1), propertyCur.getString(2));
          }

        }
      } catch (SQLException e) {
      }
    }
    return properties;
  }

  /**
   * After close() the instance is unusable, because db is null.
   */
  public final void close() {
    if (this.db != null) {
      this.db.close();
      this.db = null;
    }
  }
}

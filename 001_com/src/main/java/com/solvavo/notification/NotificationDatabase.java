/*
 * Stores notification actions, category-to-action lists, registered categories and per-category
 * user properties in a private SQLite database, and reads them back. The database is opened once
 * in the constructor from the application context. Each save method creates its table if it is
 * absent, then replaces any row with the same key by deleting it and inserting anew.
 * getCategoryActions returns actions only for a category that registerCategory has recorded,
 * splitting the colon-separated list stored by saveCategory. An SQLException is swallowed
 * everywhere, so a failed call simply leaves partial or empty results.
 */
package com.solvavo.notification;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.solvavo.android.KonyMain;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;

public final class NotificationDatabase {
	/**
	 * Stays null if opening failed, and is set back to null by close(); every method checks it
	 * first and does nothing or returns null.
	 */
	private SQLiteDatabase database = null;

	public NotificationDatabase() {
		try {
			database = KonyMain.getAppContext().openOrCreateDatabase("konynotification.db", Context.MODE_PRIVATE, null);
		} catch (SQLException e) {
			//No implementation required
		}
		
	}

	/**
	 * actionID must be a String because it is cast for the lookup. Deleting an existing row first
	 * keeps the insert from breaking the ACTIONID primary key.
	 */
	public final void saveAction(final Object actionID, final Object label, final Object image, final Double visibleOn) {
		if (database != null) {
			try {
				database.execSQL("CREATE TABLE IF NOT EXISTS ACTIONS(ACTIONID VARCHAR PRIMARY KEY, LABEL VARCHAR,IMAGE VARCHAR, VISIBLEON INTEGER);");
				final Cursor counts = database.rawQuery("SELECT * FROM ACTIONS WHERE ACTIONID = ?;", new String[] { (String)actionID });
				if (counts != null && counts.getCount() > 0) {
					database.execSQL("DELETE FROM ACTIONS WHERE ACTIONID = ?;", new Object[] { actionID });
				}
				database.execSQL("INSERT INTO ACTIONS(ACTIONID, LABEL, IMAGE, VISIBLEON) VALUES (?,?,?,?);", new Object[] { actionID, label, image, visibleOn });
			} catch (SQLException e) {
				//No implementation required
			}
		}
	}

	/**
	 * CATEGORIES has no primary key, so the delete before the insert is what keeps a single row
	 * per category ID.
	 */
	public final void saveCategory(final Object actionID, final String categories) {
		if (database != null) {
			try {
				database.execSQL("CREATE TABLE IF NOT EXISTS CATEGORIES(CATEGORYID VARCHAR, ACTIONIDS VARCHAR);");
				final Cursor counts = database.rawQuery("SELECT * FROM CATEGORIES WHERE CATEGORYID = ?;", new String[] { (String)actionID });
				if (counts != null && counts.getCount() > 0) {
					database.execSQL("DELETE FROM CATEGORIES WHERE CATEGORYID = ?;", new Object[] { actionID });
				}
				database.execSQL("INSERT INTO CATEGORIES (CATEGORYID, ACTIONIDS) VALUES (?,?);", new Object[] { actionID, categories });
			} catch (SQLException e) {
				//No implementation required
			}
		}
	}

	/**
	 * Records a category as registered at most once; repeated calls find the row and insert
	 * nothing.
	 */
	public final void registerCategory(final Object actionID) {
		if (database != null) {
			try {
				database.execSQL("CREATE TABLE IF NOT EXISTS REGISTERS(CATEGORYID VARCHAR PRIMARY KEY);");
				final Cursor counts = database.rawQuery("SELECT * FROM REGISTERS WHERE CATEGORYID = ?;", new String[] { (String)actionID });
				if (counts == null || counts.getCount() == 0) {
					database.execSQL("INSERT INTO REGISTERS (CATEGORYID) VALUES (?);", new Object[] { actionID });
				}
			} catch (SQLException e) {
				//No implementation required
			}
		}
	}

	/**
	 * Each property becomes its own row under (category, key), and an existing pair is replaced
	 * with the new value. An SQLException ends the loop, so keys handled before the error stay
	 * written.
	 */
	public final void saveProperties(final Hashtable<String, Object> userProperties, final Object category) {
		if (database != null) {
			final Set<String> properties = userProperties.keySet();
			try {
				database.execSQL("CREATE TABLE IF NOT EXISTS PROPERTIES(CATEGORYID VARCHAR, KEY VARCHAR, VALUE VARCHAR,PRIMARY KEY(CATEGORYID, KEY));");
				for (String propertyAndValue : properties) {
					final Object value = userProperties.get(propertyAndValue);
					final Cursor counts = database.rawQuery("SELECT * FROM PROPERTIES WHERE CATEGORYID = ? AND KEY = ?;", new String[] { (String)category,
							propertyAndValue });
					if (counts.getCount() > 0) {
						database.execSQL("DELETE FROM PROPERTIES WHERE CATEGORYID = ? AND KEY = ?;", new Object[] { category, propertyAndValue });
					}
					counts.close();
					database.execSQL("INSERT INTO PROPERTIES (CATEGORYID, KEY, VALUE) VALUES (?,?,?);", new Object[] { category, propertyAndValue, value });
				}
			} catch (SQLException e) {
				//No implementation required
			}

		}
	}

	/**
	 * Returns null when the category is not registered, has no CATEGORIES row, or an error occurs;
	 * for example, a stored "reply:dismiss" yields {"reply", "dismiss"}.
	 */
	public final String[] getCategoryActions(final String category) {
		if (database != null) {
			String[] actioNs = null;
			try {
				Cursor resultSet = database.rawQuery("SELECT * FROM REGISTERS WHERE CATEGORYID = ?;", new String[] { category });
				if (resultSet.getCount() > 0) {
					resultSet = database.rawQuery("SELECT * FROM CATEGORIES WHERE CATEGORYID = ?;", new String[] { category });
					if (resultSet.moveToNext()) {
						// Column 1 is ACTIONIDS, because SELECT * returns columns in table order:
						// CATEGORYID, then ACTIONIDS.
						String actionStringFromResultSet = resultSet.getString(1);
						actioNs = actionStringFromResultSet.split(":");
					}
				}
			} catch (SQLException e) {
				//No implementation required
			}
			return actioNs;
		} else {
			return null;
		}

	}

	/**
	 * While open, returns a three-element array of label, image and visibleOn as text; every
	 * element stays null when no action matches.
	 */
	public final String[] getAction(final String action) {
		if (database != null) {
			final String[] parameters = new String[3];
			try {
				final Cursor resultSet = database.rawQuery("SELECT * FROM ACTIONS WHERE ACTIONID = ?;", new String[] { action });
				if (resultSet.getCount() > 0 && resultSet.moveToNext()) {
					parameters[0] = resultSet.getString(1); // label
					parameters[1] = resultSet.getString(2); // image
					// visibleOn is read as an int and turned into decimal text, so an action saved
					// with 1.0 gives "1".
					parameters[2] = String.valueOf(resultSet.getInt(3)); // visibleon
				}
			} catch (SQLException e) {
				//No implementation required
			}
			return parameters;
		} else {
			return null;
		}
	}

	/**
	 * Maps KEY (column 1) to VALUE (column 2) for the category; the map is empty when nothing is
	 * stored.
	 */
	public final HashMap<String, Object> getProperties(final String category) {
		if (database != null) {
			final HashMap<String, Object> properties = new HashMap<String, Object>();
			try {
				final Cursor resultSet = database.rawQuery("SELECT * FROM PROPERTIES WHERE CATEGORYID = ?;", new String[] { category });
				if (resultSet.getCount() > 0) {
					while (resultSet.moveToNext()) {
						properties.put(resultSet.getString(1), resultSet.getString(2));
					}
				}
			} catch (SQLException E) {
				//No implementation required
			}
			return properties;
		} else {
			return null;
		}
	}

	/**
	 * No method reopens the database, so after this the instance stays inert and a new one must be
	 * created.
	 */
	public final void close() {
		if (database != null) {
			database.close();
			database = null;
		}
	}
}

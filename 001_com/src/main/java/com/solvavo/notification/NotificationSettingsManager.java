/*
 * Static entry points take script argument arrays and validate them as Lua tables. They store
 * notification actions, categories, category registrations and per-category properties through
 * NotificationDatabase, and store badge and push-payload flags in ScrollContainer.preferences.
 * Each method checks the argument count first (LuaError 101), then the argument type (100), then
 * nested inputs (102, or 103 for an unknown notification type), and many paths log an exit message
 * before throwing. Every database write opens a fresh NotificationDatabase and closes it
 * afterwards. The table returned by createAction carries the "actionId" key that createCategory
 * reads from each entry of its "actions" list.
 */
package com.solvavo.notification;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.ScrollContainer;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

import app.recycler.ValueConverter;

public final class NotificationSettingsManager {


	public static final Boolean trueFlag = Boolean.valueOf(true);
	/**
	 * Static and mutable, false until pickTitleAndDescriptionFromPushPayload receives a value that
	 * converts to a Boolean; that call also stores it in the preferences.
	 */
	public static Boolean respectDefaultPushKeys = Boolean.valueOf(false);
	
	/**
	 * Expects objArr[0] to be a table with String "id" and "label" and an optional "pspConfig"
	 * table supplying "image" and a numeric "visibleOn". It saves the action and returns a
	 * one-element array holding a new table {actionId = id}.
	 */
	public static final Object[] createAction(Object[] objArr) {

		if (objArr == null || objArr.length <= 0) {
			KonyApplication
					.getLogger()
					.log(
							1,
							"KonyNotificationSettingsManager",
							" EXIT "
									+ "kony.notificationSettings.createAction  via invalid no of args");
			throw new LuaError(101, "Error",
					"Invalid number of arguments for "
							+ "kony.notificationsettings.createAction()");
		}
		Object obj = objArr[0];
		// Used as visibleOn whenever pspConfig is nil or its visibleOn is not a Double.
		Double PSP_STYLE_DEFAULT = Double.valueOf(1.0D);

		if (obj instanceof LuaTable) {
			LuaTable params = (LuaTable) objArr[0];

			Object actionIdObject = params.getTable("id");
			Object labelObject = params.getTable("label");
			
			// Both values must already be Java Strings, so a numeric id such as 5 is rejected here
			// with error 100.
			if ((!(actionIdObject instanceof String)) || (!(labelObject instanceof String))) {
				KonyApplication
						.getLogger()
						.log(
								1,
								"KonyNotificationSettingsManager",
								" EXIT "
										+ "kony.notificationSettings.createAction  via invalid notification id");
				throw new LuaError(100, "Error",
						"Invalid type of arguments for "
								+ "kony.notificationsettings.createAction()");
			}
		
			// Stays Java null when pspConfig is absent or its image is LuaNil.nil, so the database
			// never receives the Lua nil marker.
			Object image = null;
			Double visibleOnValue = PSP_STYLE_DEFAULT;
			
			Object obj3 = params.getTable("pspConfig");

			// pspConfig has three cases: a table is read, LuaNil.nil keeps the defaults, and any
			// other value throws 102.
			if ((obj3 instanceof LuaTable)) {
			
				// params is reused for the nested table; id and label were read out already, so
				// the outer table is no longer needed.
				params = (LuaTable) obj3;
				Object value = params.getTable("image");
				if (value != LuaNil.nil) {
					image = value;
				}
				
				// A non-Double visibleOn, for example a String, is silently ignored and the
				// default 1.0 stays.
				if (params.getTable("visibleOn") instanceof Double) {
					visibleOnValue = (Double) params
							.getTable("visibleOn");
				}

			} else if (obj3 != LuaNil.nil) {
				KonyApplication
						.getLogger()
						.log(
								1,
								"KonyNotificationSettingsManager",
								" EXIT "
										+ "kony.notificationSettings.createAction  via invalid pspConfig");
				throw new LuaError(102, "Error",
						"Invalid pspConfig input for "
								+ "kony.notificationsettings.createAction()");
			}

			NotificationDatabase database = new NotificationDatabase();
			database.saveAction(actionIdObject, labelObject,
					image, visibleOnValue);
			database.close();

			// params is reused again for the result, which carries only the actionId key.
			params = new LuaTable();
			params.setTable("actionId", actionIdObject);

			KonyApplication
					.getLogger()
					.log(1,
							"KonyNotificationSettingsManager",
							" EXIT "
									+ "kony.notificationSettings.createAction  ");
			return new Object[] { params };
		} else {
			KonyApplication
					.getLogger()
					.log(
							1,
							"KonyNotificationSettingsManager",
							" EXIT "
									+ "kony.notificationSettings.createAction  via invalid luatable");
			throw new LuaError(100, "Error",
					"Invalid type of arguments for "
							+ "kony.notificationsettings.createAction()");
		}
	}

	/**
	 * Expects a table with a String "categoryId" and an optional "actions" list of tables, each
	 * with a String "actionId". It saves the distinct ids as one colon-terminated string, for
	 * example ids a, b, a become "a:b:". It returns {categoryId = id} even when nothing was saved.
	 */
	public static final Object[] createCategory(Object[] objArr) {

		if (objArr == null || objArr.length <= 0) {
			KonyApplication
					.getLogger()
					.log(
							1,
							"KonyNotificationSettingsManager",
							" EXIT "
									+ "kony.notificationSettings.createCategory  via invalid args");
			throw new LuaError(101, "Error",
					"Invalid number of arguments for "
							+ "kony.notificationsettings.createCategory()");
		}
		Object obj = objArr[0];

		if (obj instanceof LuaTable) {

			String categoryDelimiter = ":";
			LuaTable params = (LuaTable) objArr[0];
			Object categoryIdObject = params.getTable("categoryId");
		
			if ((categoryIdObject instanceof String) == false) {
				KonyApplication
						.getLogger()
						.log(
								1,
								"KonyNotificationSettingsManager",
								" EXIT "
										+ "kony.notificationSettings.createCategory  via invalid category id");
				throw new LuaError(100, "Error",
						"Invalid type of arguments for "
								+ "kony.notificationsettings.createCategory()");
			}

			Object actionTableObject = params.getTable("actions");

			if (actionTableObject instanceof LuaTable) {

				params = (LuaTable) actionTableObject;
				// Only the list part of actions is read; a null or empty list skips the save but
				// still returns the categoryId table.
				if (params.list != null && params.list.size() > 0) {

					int maxCategories = 4;

					// At most maxCategories - 1 = 3 entries pass; 4 entries throw 102 without
					// logging. The count is taken before duplicates are removed, so three entries
					// of which two repeat still pass and only two ids are stored.
					if (params.list.size() > (maxCategories -1)) {
						throw new LuaError(102, "Error",
								"Invalid number of actions for "
										+ "kony.notificationsettings.createCategory()");
					}

					// Accumulates each kept id followed by the delimiter, so the string always
					// ends with ":" once an id is added.
					StringBuffer actionIdBuffer = new StringBuffer();

					for (int i = 0; i < params.list.size(); i++) {

						Object resultTable = params.list.get(i);

						if (!(resultTable instanceof LuaTable)) {
							throw new LuaError(102, "Error",
									"Invalid actions input for "
											+ "kony.notificationsettings.createCategory()");
						}

						Object resultTableId = ((LuaTable) resultTable)
								.getTable("actionId");
						if (!(resultTableId instanceof String)) {
							throw new LuaError(102, "Error",
									"Invalid actions input for "
											+ "kony.notificationsettings.createCategory()");
						}

						String resultTableIdStr = resultTableId.toString();
						// An id counts as already present if ":id:" occurs, which matches every id
						// after the first, or if the buffer starts with "id:", which matches the
						// first id because it has no leading colon. With buffer "a:b:", id "b"
						// finds ":b:" and id "a" matches the prefix "a:", so both are skipped,
						// while "c" is appended to give "a:b:c:".
						boolean isUniqueAction = (actionIdBuffer
								.indexOf(categoryDelimiter + resultTableIdStr
										+ categoryDelimiter) != -1 ? false
								: actionIdBuffer.toString().startsWith(
										resultTableIdStr + categoryDelimiter) ? false
										: true);
						if (isUniqueAction) {
							actionIdBuffer.append(resultTableId
									+ categoryDelimiter);
						}
					}

					// Runs only when at least one valid action was processed, so the stored string
					// is never empty.
					NotificationDatabase notificationDatabase = new NotificationDatabase();
					notificationDatabase.saveCategory(categoryIdObject,
							actionIdBuffer.toString());
					notificationDatabase.close();
				}
			} else if (actionTableObject != LuaNil.nil) {
				// An actions value that is neither a table nor nil is rejected; nil leaves the
				// category unsaved but still returned.
				KonyApplication
						.getLogger()
						.log(
								1,
								"KonyNotificationSettingsManager",
								" EXIT "
										+ "kony.notificationSettings.createCategory  via invalid actions input");
				throw new LuaError(102, "Error",
						"Invalid actions input for "
								+ "kony.notificationsettings.createCategory()");
			}

			params = new LuaTable();
			params.setTable("categoryId", categoryIdObject);

			KonyApplication
					.getLogger()
					.log(1,
							"KonyNotificationSettingsManager",
							" EXIT "
									+ "kony.notificationSettings.createCategory ");
			return new Object[] { params };
		} else {
			KonyApplication
					.getLogger()
					.log(
							1,
							"KonyNotificationSettingsManager",
							" EXIT "
									+ "kony.notificationSettings.createCategory  via invalid luatable");
			throw new LuaError(100, "Error",
					"Invalid type of arguments for "
							+ "kony.notificationsettings.createCategory()");
		}
	}

	/**
	 * Registers every categoryId found in the non-empty "categories" list of objArr[0], in list
	 * order, and returns nothing.
	 */
	public static final void registerCategory(Object[] objArr) {

		if (objArr == null || objArr.length <= 0) {
			KonyApplication
					.getLogger()
					.log(
							1,
							"KonyNotificationSettingsManager",
							" EXIT "
									+ "kony.notificationSettings.registerCategory  via invalid args");
			throw new LuaError(101, "Error",
					"Invalid number of arguments for "
							+ "kony.notificationsettings.registerCategory()");
		}

		Object obj = objArr[0];
		if ((obj instanceof LuaTable) == false) {
			KonyApplication
					.getLogger()
					.log(
							1,
							"KonyNotificationSettingsManager",
							" EXIT "
									+ "kony.notificationSettings.registerCategory  via invalid LuaTable");
			throw new LuaError(100, "Error",
					"Invalid type of arguments for "
							+ "kony.notificationsettings.registerCategory()");
		}

		LuaTable params = (LuaTable) objArr[0];
		Object categoriesTable = params.getTable("categories");

		if ((categoriesTable instanceof LuaTable) == false) {
			throw new LuaError(102, "Error",
					"Invalid categories input for "
							+ "kony.notificationsettings.registerCategory()");
		}

		params = (LuaTable) categoriesTable;

		// Unlike createCategory, an empty or missing list here is an error (102) rather than a
		// silent no-op.
		if (params.list == null || params.list.size() <= 0) {
			throw new LuaError(102, "Error",
					"Invalid categories input for "
							+ "kony.notificationsettings.registerCategory()");
		}

		// One database instance serves the whole loop and is closed before each throw. A bad entry
		// at index i therefore leaves the entries before i already registered.
		NotificationDatabase database = new NotificationDatabase();

		for (int i = 0; i < params.list.size(); i++) {
			Object categoryObject = params.list.get(i);
			if ((categoryObject instanceof LuaTable) == false) {
				database.close();
				throw new LuaError(102, "Error",
						"Invalid categories input for "
								+ "kony.notificationsettings.registerCategory()");
			}
			Object categoryIdObject = ((LuaTable) categoryObject)
					.getTable("categoryId");
			if ((categoryIdObject instanceof String) == false) {
				database.close();
				throw new LuaError(102, "Error",
						"Invalid categories input for "
								+ "kony.notificationsettings.registerCategory()");
			}
			database.registerCategory(categoryIdObject);
		}

		database.close();

		KonyApplication
				.getLogger()
				.log(1, "KonyNotificationSettingsManager",
						" EXIT "
								+ "kony.notificationSettings.registerCategory  ");
	}

	/**
	 * Requires a String "categoryId"; the optional "properties" table has its hash part stored for
	 * that category, and nil properties simply skip the save.
	 */
	public static final void setProperties(Object[] objArr) {

		if (objArr == null || objArr.length <= 0) {
			KonyApplication
					.getLogger()
					.log(
							1,
							"KonyNotificationSettingsManager",
							" EXIT "
									+ "kony.notificationSettings.setProperties  via invalid args");
			throw new LuaError(101, "Error",
					"Invalid number of arguments for "
							+ "kony.notificationsettings.setProperties()");
		}

		Object obj = objArr[0];

		if ((obj instanceof LuaTable) == false) {
			KonyApplication
					.getLogger()
					.log(
							1,
							"KonyNotificationSettingsManager",
							" EXIT "
									+ "kony.notificationSettings.setProperties  via invalid LuaTable");
			throw new LuaError(100, "Error",
					"Invalid type of arguments for "
							+ "kony.notificationsettings.setProperties()");
		}

		LuaTable params = (LuaTable) objArr[0];

		Object categoryIdObject = params.getTable("categoryId");
		if ((categoryIdObject instanceof String) == false) {
			KonyApplication
					.getLogger()
					.log(
							1,
							"KonyNotificationSettingsManager",
							" EXIT "
									+ "kony.notificationSettings.setProperties  via categoryId");
			throw new LuaError(100, "Error",
					"Invalid type of arguments for "
							+ "kony.notificationsettings.setProperties()");
		}

		Object propertiesObject = params.getTable("properties");

		if (propertiesObject instanceof LuaTable) {

			LuaTable properties = (LuaTable) propertiesObject;

			// the size is checked on the argument table itself
			if (properties.map != null && params.map.size() > 0) {

				// A properties table whose map is null saves nothing and raises no error.
				NotificationDatabase database = new NotificationDatabase();
				// The cast requires the hash part to be a Hashtable at runtime, otherwise a
				// ClassCastException escapes.
				database.saveProperties((Hashtable) properties.map, categoryIdObject);
				database.close();
			}
		} else if (propertiesObject != LuaNil.nil) {
			KonyApplication
					.getLogger()
					.log(
							1,
							"KonyNotificationSettingsManager",
							" EXIT "
									+ "kony.notificationSettings.setProperties  via invalid properties Values");
			throw new LuaError(102, "Error",
					"Invalid properties input for "
							+ "kony.notificationsettings.setProperties()");
		}

		KonyApplication.getLogger().log(1, "KonyNotificationSettingsManager",
				" EXIT " + "kony.notificationSettings.setProperties ");
	}

	/**
	 * Needs two arguments: the notification type String and a value that ValueConverter.toBoolean
	 * turns into a non-null result. The type selects which badge preference receives that Boolean.
	 */
	public static final void setShowBadge(Object[] objArr) {

		if (objArr == null || objArr.length < 2) {
			KonyApplication
					.getLogger()
					.log(
							1,
							"KonyNotificationSettingsManager",
							" EXIT "
									+ "kony.notificationSettings.setShowBadge  via invalid args");
			throw new LuaError(101, "Error",
					"Invalid number of arguments for "
							+ "kony.notificationsettings.setShowBadge()");
		}

		// The conversion happens before the type check on objArr[0], and either failure produces
		// the same error 102.
		Object value = ValueConverter.toBoolean(objArr[1]);

		if ((objArr[0] instanceof String) == false || value == null) {
			throw new LuaError(102, "Error",
					"Invalid arguments input for "
							+ "kony.notificationsettings.setShowBadge()");
		}

		String keyString = ((String) ValueConverter.convert(objArr[0], 2));
		Boolean valBoolean = (Boolean)value;

		// The match is exact and case-sensitive; any other String, "PushNotification" included,
		// logs and throws 103.
		if (keyString.equals("pushNotification")) {
			ScrollContainer.preferences.put("key_push_notification_show_badge", valBoolean);
		} else if (keyString.equals("localNotification")) {
			ScrollContainer.preferences.put("key_local_notification_show_badge", valBoolean);
		} else {
			KonyApplication
					.getLogger()
					.log(1, "KonyNotificationSettingsManager",
							" EXIT " + "kony.notificationSettings.setShowBadge "+" invalid ");
			throw new LuaError(103, "Error",
					"Invalid Notificationtype for "
							+ "kony.notificationsettings.setShowBadge()");
		}
	}
	
	/**
	 * Only objArr[0] is read. A value that does not convert to a Boolean is ignored silently,
	 * leaving both the static flag and the stored preference unchanged.
	 */
	public static void pickTitleAndDescriptionFromPushPayload(Object[] objArr) {
		if (objArr == null || objArr.length <= 0) {
			throw new LuaError(101, "Error",
					"Invalid number of arguments for "
							+ "kony.notificationsettings.pickTitleAndDescriptionFromPushPayload()");
		}
		Object value = ValueConverter.toBoolean(objArr[0]);
		if (value != null) {
			respectDefaultPushKeys = (Boolean)value;
			ScrollContainer.preferences.put("respect_default_push_title_and_description_keys", respectDefaultPushKeys);
		}
	}
}

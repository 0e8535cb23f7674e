/*
 * Implements kony.contact over the contacts provider: execute checks that an argument exists, then
 * dispatches by method index to add, find or delete. add creates a raw contact and writes its
 * name, phone and email data rows through insertData. find matches name rows by a LIKE query and,
 * on request, reads phone and email rows through details. delete removes the raw contact whose id
 * contactId extracts, and ids reach JS as strings.
 */
package com.solvavo.api;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

/**
 * kony.contact over the device's contacts provider. A contact is a table: id, firstname, lastname, displayname,
 * phone (a list of {name, number}) and email (a list of {name, id}).
 */
public final class ContactsLib implements Library {

	private static final String[] methods = {"add", "find", "delete"};
	private final ContentResolver resolver;

	public ContactsLib(Context context) {
		resolver = context.getContentResolver();
	}

	@Override
	public String getNameSpace() {
		return "kony.contact";
	}

	@Override
	public String[] getMethods() {
		return methods;
	}

	@Override
	public Object[] execute(int methodIndex, Object[] params) {
		// One check serves all three methods, so each of them needs at least its first argument.
		if (params == null || params.length == 0) {
			throw new LuaError(101, "Error", "Invalid number of arguments for kony.contact." + methods[methodIndex] + "()");
		}
		switch (methodIndex) {
			case 0:
				return new Object[]{add(params[0])};
			case 1:
				return new Object[]{find(params)};
			case 2:
				resolver.delete(ContentUris.withAppendedId(RawContacts.CONTENT_URI, contactId(params[0])), null, null);
				return new Object[0];
			default:
				return null;
		}
	}

	/** add(contact): the new contact's id. */
	private String add(Object param) {
		if (!(param instanceof LuaTable)) {
			throw new LuaError(100, "Error", "Invalid type of arguments for kony.contact.add()");
		}
		LuaTable contact = (LuaTable) param;
		// An empty raw contact row is inserted first, only to obtain the id that every data row
		// below must reference.
		long rawContactId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
		String first = text(contact.getTable("firstname"));
		String last = text(contact.getTable("lastname"));
		// Without a string displayname, the name is built from the parts and trimmed: firstname
		// Ann with no lastname gives Ann, with no trailing space.
		String display = contact.getTable("displayname") instanceof String ? (String) contact.getTable("displayname")
				: (first + " " + last).trim();
		// For a structured name, DATA1, DATA2 and DATA3 are the display, given and family names,
		// in the order insertData writes them.
		insertData(rawContactId, StructuredName.CONTENT_ITEM_TYPE, display, first, last);
		for (Object phone : list(contact.getTable("phone"))) {
			// Each phone entry is read as a table: its number goes to DATA1, the custom type to
			// DATA2 and its name to DATA3 as the label.
			insertData(rawContactId, Phone.CONTENT_ITEM_TYPE, text(((LuaTable) phone).getTable("number")),
					String.valueOf(Phone.TYPE_CUSTOM), text(((LuaTable) phone).getTable("name")));
		}
		for (Object email : list(contact.getTable("email"))) {
			insertData(rawContactId, Email.CONTENT_ITEM_TYPE, text(((LuaTable) email).getTable("id")),
					String.valueOf(Email.TYPE_CUSTOM), text(((LuaTable) email).getTable("name")));
		}
		return String.valueOf(rawContactId);
	}

	/** find(text, includeDetails): the contacts whose display name holds the text, with phones and emails if asked. */
	private LuaTable find(Object[] params) {
		if (!(params[0] instanceof String)) {
			throw new LuaError(100, "Error", "Invalid type of arguments for kony.contact.find()");
		}
		// Details are included only for a real Boolean true; a missing or other value returns the
		// names alone.
		boolean details = params.length > 1 && Boolean.TRUE.equals(params[1]);
		LuaTable found = new LuaTable();
		// The search text is wrapped in % so that it matches anywhere in the display name; any %
		// or _ inside the text also act as LIKE wildcards.
		try (Cursor names = resolver.query(Data.CONTENT_URI,
				new String[]{Data.RAW_CONTACT_ID, StructuredName.DISPLAY_NAME, StructuredName.GIVEN_NAME, StructuredName.FAMILY_NAME},
				Data.MIMETYPE + "=? AND " + StructuredName.DISPLAY_NAME + " LIKE ?",
				new String[]{StructuredName.CONTENT_ITEM_TYPE, "%" + params[0] + "%"}, null)) {
			// A null cursor from the provider counts as no matches, so the empty table is
			// returned.
			while (names != null && names.moveToNext()) {
				LuaTable contact = new LuaTable();
				String id = names.getString(0);
				contact.setTable("id", id);
				contact.setTable("displayname", names.getString(1));
				contact.setTable("firstname", names.getString(2));
				contact.setTable("lastname", names.getString(3));
				if (details) {
					contact.setTable("phone", details(id, Phone.CONTENT_ITEM_TYPE, "number"));
					contact.setTable("email", details(id, Email.CONTENT_ITEM_TYPE, "id"));
				}
				found.add(contact);
			}
		}
		return found;
	}

	private LuaTable details(String rawContactId, String mimeType, String valueKey) {
		LuaTable items = new LuaTable();
		try (Cursor rows = resolver.query(Data.CONTENT_URI, new String[]{Data.DATA1, Data.DATA3},
				Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?", new String[]{rawContactId, mimeType}, null)) {
			while (rows != null && rows.moveToNext()) {
				LuaTable item = new LuaTable();
				// DATA1 holds the number or address and DATA3 the label, the same columns that add
				// writes.
				item.setTable(valueKey, rows.getString(0));
				item.setTable("name", rows.getString(1));
				items.add(item);
			}
		}
		return items;
	}

	private void insertData(long rawContactId, String mimeType, String data1, String data2, String data3) {
		ContentValues values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, rawContactId);
		values.put(Data.MIMETYPE, mimeType);
		values.put(Data.DATA1, data1);
		values.put(Data.DATA2, data2);
		values.put(Data.DATA3, data3);
		resolver.insert(Data.CONTENT_URI, values);
	}

	/** The id of a contact table, or an id given as it is. */
	private static long contactId(Object contact) {
		Object id = contact instanceof LuaTable ? ((LuaTable) contact).getTable("id") : contact;
		try {
			// A JS number arrives as a Double and is cut to a long first, so 42.0 becomes 42. Text
			// such as "42" parses directly, and anything else raises error 100.
			return Long.parseLong(String.valueOf(id instanceof Double ? ((Double) id).longValue() : id));
		} catch (NumberFormatException e) {
			throw new LuaError(100, "Error", "Invalid type of arguments for kony.contact.delete()");
		}
	}

	private static Iterable<Object> list(Object value) {
		// A missing or non-table value yields an empty list, so add skips an absent phone or email
		// section.
		return value instanceof LuaTable ? ((LuaTable) value).list : new LuaTable().list;
	}

	private static String text(Object value) {
		// A non-string value becomes an empty string in the written columns, never null.
		return value instanceof String ? (String) value : "";
	}
}

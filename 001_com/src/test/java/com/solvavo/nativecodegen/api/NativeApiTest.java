/*
 * Checks native API libraries that script calls with Object[] arguments. Contacts runs against an
 * in-memory contacts provider, DataStore across two initializations, and Camera releases the
 * bitmap of a RawBytes. Calendar clears a CalendarField, and Chart2D3D changes a chart table in
 * place. Each test also checks the LuaError codes: 101 where arguments are missing and 100 where
 * one is of the wrong kind.
 */
package com.solvavo.nativecodegen.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.CalendarField;
import com.solvavo.api.ui.Skin;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeApiTest {

	/** The device's contacts provider, as far as its raw_contacts and data tables go. */
	public static class ContactsProvider extends ContentProvider {
		/**
		 * In-memory database created in onCreate, so its content lasts only as long as this
		 * provider instance.
		 */
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY)");
			db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype, data1, data2, data3)");
			// Deleting a raw contact also deletes its data rows, as deleting a contact on a device
			// would.
			db.execSQL("CREATE TRIGGER cascade AFTER DELETE ON raw_contacts BEGIN DELETE FROM data WHERE raw_contact_id = old._id; END");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The first path segment names the table, so .../raw_contacts queries raw_contacts.
			// Selection, arguments and order pass through with no grouping.
			return db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, sortOrder);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Passing "_id" as the null column lets an empty ContentValues still insert a row. The
			// returned URI has the new row id appended.
			return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), "_id", values));
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// The selection is ignored: the row id is taken from the last path segment, so
			// .../raw_contacts/5 deletes row 5 and, through the trigger, its data rows.
			return db.delete(uri.getPathSegments().get(0), "_id=?", new String[]{uri.getLastPathSegment()});
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	/**
	 * Takes alternating keys and values; an odd count throws ArrayIndexOutOfBoundsException at the
	 * last key.
	 */
	private static LuaTable table(Object... keysAndValues) {
		LuaTable table = new LuaTable();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			table.setTable(keysAndValues[i], keysAndValues[i + 1]);
		}
		return table;
	}

	/**
	 * Passes only on a LuaError with exactly that code. fail throws an AssertionError, which is no
	 * LuaError, so a call that returns normally fails the test.
	 */
	private static void assertLuaError(int code, Runnable call) {
		try {
			call.run();
			fail("no LuaError");
		} catch (LuaError e) {
			assertEquals(code, e.getErrorCode());
		}
	}

	@Test
	public void contactsAreAddedFoundAndDeletedThroughTheContactsProvider() {
		// The provider has to be registered under the contacts authority before the activity
		// starts and Contacts is initialized.
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		Robolectric.buildActivity(KonyMain.class).setup();
		Contacts.initialize();

		LuaTable phones = new LuaTable();
		phones.add(table("name", "home", "number", "555-0100"));
		LuaTable emails = new LuaTable();
		emails.add(table("name", "work", "id", "ada@example.com"));
		Object adaId = Contacts.add(new Object[]{table("firstname", "Ada", "lastname", "Lovelace", "phone", phones, "email", emails)});
		Contacts.add(new Object[]{table("firstname", "Alan", "lastname", "Turing")});

		// "Love" matches only Ada, through her last name.
		LuaTable found = (LuaTable) Contacts.find(new Object[]{"Love", true});
		assertEquals(1, found.size());
		LuaTable ada = (LuaTable) found.list.get(0);
		assertEquals(adaId, ada.getTable("id"));
		// The display name joins first and last name with a space.
		assertEquals("Ada Lovelace", ada.getTable("displayname"));
		assertEquals("Lovelace", ada.getTable("lastname"));
		LuaTable phone = (LuaTable) ((LuaTable) ada.getTable("phone")).list.get(0);
		assertEquals("555-0100", phone.getTable("number"));
		assertEquals("home", phone.getTable("name"));
		assertEquals("ada@example.com", ((LuaTable) ((LuaTable) ada.getTable("email")).list.get(0)).getTable("id"));
		// A contact saved without phones reports phone as LuaNil.nil, not as an empty table.
		assertSame(LuaNil.nil, ((LuaTable) ((LuaTable) Contacts.find(new Object[]{"Turing"})).list.get(0)).getTable("phone"));

		// Delete takes a contact table as find returned it, with its id, and answers nil.
		assertSame(LuaNil.nil, Contacts.delete(new Object[]{ada}));
		assertEquals(0, ((LuaTable) Contacts.find(new Object[]{"Love", true})).size());
		// Only Alan is left to match "A".
		assertEquals(1, ((LuaTable) Contacts.find(new Object[]{"A"})).size());

		assertLuaError(101, () -> Contacts.add(new Object[0]));
		assertLuaError(100, () -> Contacts.add(new Object[]{"Ada"}));
		assertLuaError(100, () -> Contacts.find(new Object[]{1.0}));
		// A table without an id cannot be deleted.
		assertLuaError(100, () -> Contacts.delete(new Object[]{table("firstname", "Ada")}));
	}

	@Test
	public void dataStoreSavesReadsAndDeletesItems() {
		Robolectric.buildActivity(KonyMain.class).setup();
		DataStore.initialize();
		LuaTable list = new LuaTable();
		list.add("a");
		list.add(2.0);
		// Save accepts an explicit nil third argument as well as two arguments. Keys may contain
		// "/".
		assertTrue(DataStore.save(new Object[]{table("user", "ada", "age", 36.0), "profile", LuaNil.nil}));
		assertTrue(DataStore.save(new Object[]{table("items", list), "cart/1"}));

		// a new library over the same storage reads what was saved
		DataStore.initialize();
		assertEquals("ada", ((LuaTable) DataStore.read(new Object[]{"profile"})).getTable("user"));
		// List values come back with the same contents, the number included.
		assertEquals(list.list, ((LuaTable) ((LuaTable) DataStore.read(new Object[]{"cart/1"})).getTable("items")).list);

		assertTrue(DataStore.delete(new Object[]{"profile"}));
		assertSame(LuaNil.nil, DataStore.read(new Object[]{"profile"}));
		// Deleting an absent key answers false instead of raising an error.
		assertEquals(false, DataStore.delete(new Object[]{"profile"}));
		assertTrue(DataStore.read(new Object[]{"cart/1"}) instanceof LuaTable);
		assertTrue(DataStore.delete(new Object[]{"cart/1"}));
		assertSame(LuaNil.nil, DataStore.read(new Object[]{"cart/1"}));

		assertLuaError(101, () -> DataStore.save(new Object[]{table()}));
		assertLuaError(100, () -> DataStore.save(new Object[]{"not a table", "profile"}));
		assertLuaError(100, () -> DataStore.read(new Object[]{LuaNil.nil}));
	}

	@Test
	public void cameraReleasesTheBitmapOfARawBytes() {
		Robolectric.buildActivity(KonyMain.class).setup();
		Camera.initialize();
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// The bitmap goes in wrapped in a kony.types.RawBytes; the bare bitmap is refused with
		// code 100.
		Camera.releaseRawBytes(new Object[]{KonyJSVM.createJSObject("kony.types.RawBytes", new Object[]{bitmap})});
		assertTrue(bitmap.isRecycled());
		assertLuaError(100, () -> Camera.releaseRawBytes(new Object[]{bitmap}));
	}

	@Test
	public void calendarClearTakesTheDateOffTheCalendarWidget() {
		KonyMain main = Robolectric.buildActivity(KonyMain.class).setup().get();
		Calendar.initialize();
		CalendarField field = new CalendarField(main);
		field.setNormalStyle(new Skin());
		field.attachLayout();
		// Month 1 shows as 02, so setDate takes a zero-based month: (28, 1, 2026) is 28 February
		// 2026.
		field.setDate(28, 1, 2026);
		assertEquals("28/02/2026", field.getText2());
		Calendar.clear(new Object[]{field});
		// The main looper is idled before checking, so work the clear posts there has run.
		org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
		// After clearing, the day reads -1 and the field shows its format pattern instead of a
		// date.
		assertEquals(-1, field.getDay());
		assertEquals("dd/MM/yyyy", field.getText().toString());
		assertLuaError(100, () -> Calendar.clear(new Object[]{"calendar"}));
	}

	@Test
	public void chartOperationsChangeTheChartTheyAreGiven() {
		// No activity is needed: the chart is a plain table.
		Chart2D3D.initialize();
		LuaTable chart = table("title", "old");
		LuaTable data = new LuaTable();
		data.add(1.0);
		Chart2D3D.setdata(new Object[]{chart, data});
		Chart2D3D.update(new Object[]{chart, table("title", "new")});
		// setdata stores the given data table itself under "data", and update copies the new title
		// into the same chart.
		assertSame(data, chart.getTable("data"));
		assertEquals("new", chart.getTable("title"));
		assertLuaError(100, () -> Chart2D3D.setdatamap(new Object[]{chart, "map"}));
	}
}

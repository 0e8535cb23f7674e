/*
 * Checks value rules of the VM types and of the converter. LuaTable gives LuaNil.nil for a missing
 * key, and writing nil or null removes the key. LuaError keeps its code and message whichever
 * constructor order is used. ValueConverter.convert turns a value into a boolean (code 0), a
 * number (code 1) or a string (code 2), and gives null when it cannot.
 */
package com.solvavo.vm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import app.recycler.ValueConverter;

import org.junit.Test;

public class ValueTypesTest {

	@Test
	public void tableGivesNilForMissingKeysAndSettingNilRemoves() {
		LuaTable table = new LuaTable();
		assertSame(LuaNil.nil, table.getTable("absent"));
		table.setTable("k", 3.0);
		assertEquals(3.0, table.getTable("k"));
		table.setTable("k", LuaNil.nil);
		assertSame(LuaNil.nil, table.getTable("k"));
		table.setTable("k", "v");
		// Java null on write acts like LuaNil.nil and removes the key.
		table.setTable("k", null);
		assertSame(LuaNil.nil, table.getTable("k"));
	}

	@Test
	public void errorCarriesCodeNameAndMessage() {
		LuaError error = new LuaError(100, "Error", "Invalid parameter");
		assertEquals(100, error.getErrorCode());
		assertEquals("Invalid parameter", error.getErrorMessage());
		assertEquals(101, new LuaError("Invalid number of arguments", 101).getErrorCode());
	}

	@Test
	public void converterTypeCodes() {
		assertEquals(Boolean.TRUE, ValueConverter.convert("TRUE", 0));
		assertEquals(Boolean.FALSE, ValueConverter.convert(Boolean.FALSE, 0));
		// Number conversion trims surrounding spaces and widens an int to Double. String
		// conversion drops ".0" from whole numbers, so 3.0 gives "3" while 2.5 stays "2.5".
		assertEquals(12.5, ValueConverter.convert(" 12.5 ", 1));
		assertEquals(3.0, ValueConverter.convert(3, 1));
		assertEquals("3", ValueConverter.convert(3.0, 2));
		assertEquals("2.5", ValueConverter.convert(2.5, 2));
		assertEquals("true", ValueConverter.convert(true, 2));

		assertNull(ValueConverter.convert("twelve", 1));
		// Boolean text is read without regard to case ("TRUE" works), but a word such as "yes"
		// gives null.
		assertNull(ValueConverter.convert("yes", 0));
		assertNull(ValueConverter.convert(LuaNil.nil, 2));
		assertNull(ValueConverter.convert(new LuaTable(), 1));
	}
}

/*
 * Exposes the calendar library through static calls. initialize creates it once via LibraryFactory
 * and caches its function-name-to-id table, and clear looks up the "clear" id and passes the
 * caller's arguments through unchanged.
 */
package com.solvavo.nativecodegen.api;

import com.solvavo.api.LibraryFactory;
import com.solvavo.libintf.Library;

import java.util.HashMap;

import runtime.RuntimeUtils;

public class Calendar {

    private static HashMap functionIds = null;
    private static Library calendarLibrary = null;

    private Calendar() {
    }

    public static void initialize() {
        if (calendarLibrary != null) {
            return;
        }

        calendarLibrary = LibraryFactory.createCalendarLibrary();
        functionIds = RuntimeUtils.getFunctionIds(calendarLibrary);
    }

    public static void clear(final Object[] inputArray) {
        final Library CalendarLibrary = calendarLibrary;
        // Throws NullPointerException if initialize has not run yet or the table has no "clear"
        // entry.
        final int functionId_clear =  (Integer) functionIds.get("clear");
        CalendarLibrary.execute(functionId_clear,inputArray);
    }

}

/*
 * Exposes the chart library from LibraryFactory as static calls. initialize creates it once and
 * caches its function-name-to-id table. update, setdata and setdatamap each resolve their own id
 * by name and pass the caller's array through, discarding any result.
 */
package com.solvavo.nativecodegen.api;

import com.solvavo.api.LibraryFactory;
import com.solvavo.libintf.Library;

import java.util.HashMap;

import runtime.RuntimeUtils;

public class Chart2D3D {

    private static HashMap functionIds = null;
    private static Library chartLibrary = null;

    private Chart2D3D() {
    }

    public static void initialize() {
        if (chartLibrary != null) {
            return;
        }

        chartLibrary = LibraryFactory.createChartLibrary();
        // Every dispatch method depends on this table, so initialize must run before any of them.
        functionIds = RuntimeUtils.getFunctionIds(chartLibrary);
    }

    public static void update(final Object[] inputArray) {
        final Library ChartLibrary = chartLibrary;
        // A name missing from the table makes the Integer unboxing throw NullPointerException.
        final int functionId_update =  (Integer) functionIds.get("update");
        ChartLibrary.execute(functionId_update,inputArray);
    }

    public static void setdata(final Object[] inputArray) {
        final Library ChartLibrary = chartLibrary;
        final int functionId_setdata =  (Integer) functionIds.get("setdata");
        ChartLibrary.execute(functionId_setdata,inputArray);
    }

    public static void setdatamap(final Object[] inputArray) {
        final Library ChartLibrary = chartLibrary;
        final int functionId_setdatamap =  (Integer) functionIds.get("setdatamap");
        ChartLibrary.execute(functionId_setdatamap,inputArray);
    }

}

/*
 * Builds two libraries as anonymous implementations, one for kony.calendar and one for
 * kony.chart2D3D. Each validates its arguments by count (error 101) and by type (error 100) before
 * acting. The calendar library hands its work to the UI thread, and the chart library edits the
 * chart's table in place.
 */
package com.solvavo.api;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.DateInput;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.Map;

/** Makes the libraries behind the generated JS-API wrappers that don't construct theirs. */
public final class LibraryFactory {

	private LibraryFactory() {
	}

	/** kony.calendar: clear(calendar) takes the date off the calendar widget's view, on the UI thread. */
	public static Library createCalendarLibrary() {
		return new Library() {
			@Override
			public String getNameSpace() {
				return "kony.calendar";
			}

			@Override
			public String[] getMethods() {
				return new String[]{"clear"};
			}

			@Override
			public Object[] execute(int methodIndex, Object[] params) {
				if (params == null || params.length < 1) {
					throw new LuaError(101, "Error", "Invalid number of arguments for kony.calendar.clear()");
				}
				if (!(params[0] instanceof DateInput)) {
					throw new LuaError(100, "Error", "Invalid type of arguments for kony.calendar.clear()");
				}
				final DateInput calendar = (DateInput) params[0];
				// A widget's view may only be changed on the UI thread, and this call returns
				// before clear has run.
				KonyMain.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						calendar.clear();
					}
				});
				return new Object[0];
			}
		};
	}

	/** kony.chart2D3D: update(chart, properties), setdata(chart, data), setdatamap(chart, dataMap) on the chart's table. */
	public static Library createChartLibrary() {
		return new Library() {
			private final String[] methods = {"update", "setdata", "setdatamap"};

			@Override
			public String getNameSpace() {
				return "kony.chart2D3D";
			}

			@Override
			public String[] getMethods() {
				return methods;
			}

			@Override
			public Object[] execute(int methodIndex, Object[] params) {
				if (params == null || params.length < 2) {
					// The error text names the method by the same index used for dispatch, for
					// example kony.chart2D3D.setdata() for index 1.
					throw new LuaError(101, "Error", "Invalid number of arguments for kony.chart2D3D." + methods[methodIndex] + "()");
				}
				if (!(params[0] instanceof LuaTable) || !(params[1] instanceof LuaTable)) {
					throw new LuaError(100, "Error", "Invalid type of arguments for kony.chart2D3D." + methods[methodIndex] + "()");
				}
				LuaTable chart = (LuaTable) params[0];
				if (methodIndex == 0) {
					// update copies each key in the map part of the properties table onto the
					// chart, overwriting any keys that already exist.
					for (Map.Entry<Object, Object> property : ((LuaTable) params[1]).map.entrySet()) {
						chart.setTable(property.getKey(), property.getValue());
					}
				} else {
					// Index 1 stores the table under data and index 2 under dataMap, replacing any
					// earlier value.
					chart.setTable(methodIndex == 1 ? "data" : "dataMap", params[1]);
				}
				return new Object[0];
			}
		};
	}
}

package com.solvavo.api;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.Map;

/** Makes the libraries behind the generated JS-API wrappers that don't construct theirs. */
public final class LibraryFactory {

	private LibraryFactory() {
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
					throw new LuaError(101, "Error", "Invalid number of arguments for kony.chart2D3D." + methods[methodIndex] + "()");
				}
				if (!(params[0] instanceof LuaTable) || !(params[1] instanceof LuaTable)) {
					throw new LuaError(100, "Error", "Invalid type of arguments for kony.chart2D3D." + methods[methodIndex] + "()");
				}
				LuaTable chart = (LuaTable) params[0];
				if (methodIndex == 0) {
					for (Map.Entry<Object, Object> property : ((LuaTable) params[1]).map.entrySet()) {
						chart.setTable(property.getKey(), property.getValue());
					}
				} else {
					chart.setTable(methodIndex == 1 ? "data" : "dataMap", params[1]);
				}
				return new Object[0];
			}
		};
	}
}

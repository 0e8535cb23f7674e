package com.wellato.logger.LogUtils;

/** Converts values as JS hands them (numbers as Double, booleans as Boolean) to the types the logger uses. */
public final class CustomClassTypeConvertor {

	private CustomClassTypeConvertor() {}

	public static boolean IsBool(Object value) {
		return value instanceof Boolean;
	}

	public static boolean setBool(Object value) {
		return (Boolean) value;
	}

	/** The value as an Integer when it is a number; null otherwise. */
	public static Integer getInteger(Object value) {
		if (value instanceof Number)
			return ((Number) value).intValue();
		return null;
	}
}

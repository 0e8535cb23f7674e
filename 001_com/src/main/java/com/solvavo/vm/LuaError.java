package com.solvavo.vm;

/** An error raised to the app's JS: a code, a name and a message. */
public class LuaError extends RuntimeException {

	private final int errorCode;
	private final String name;

	public LuaError(int errorCode, String name, String message) {
		super(message);
		this.errorCode = errorCode;
		this.name = name;
	}

	public LuaError(String message, int errorCode) {
		this(errorCode, null, message);
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getName() {
		return name;
	}

	public String getErrorMessage() {
		return getMessage();
	}
}

package com.solvavo.js.api;

/** The app's cookie setting: whether web views get only the session cookies of the service calls (else all, kept). */
public final class CookieSettings {

	public static boolean useSessionCookies;

	private CookieSettings() {
	}
}

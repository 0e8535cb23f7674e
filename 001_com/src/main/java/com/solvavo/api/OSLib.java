package com.solvavo.api;

import android.os.Build;

/** The JS kony.os library's device facts: what native code reads of it. */
public final class OSLib {

	/** [0] the OS version. */
	public static Object[] versionInfo() {
		// Build.VERSION.RELEASE is the user-visible version text, such as "13".
		return new Object[]{Build.VERSION.RELEASE};
	}
}

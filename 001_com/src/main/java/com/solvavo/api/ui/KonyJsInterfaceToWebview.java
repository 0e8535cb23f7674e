package com.solvavo.api.ui;

/** The "kony" object that a browser widget with enableNativeCommunication gives its page's scripts. */
final class KonyJsInterfaceToWebview {
}

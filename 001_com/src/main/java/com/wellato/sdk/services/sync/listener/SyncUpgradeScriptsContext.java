/*
 * Adds a list of update scripts, held as strings, to the common context.
 */
package com.wellato.sdk.services.sync.listener;

import java.util.List;

public interface SyncUpgradeScriptsContext extends SyncContext {

    List<String> getUpdateScripts();
}

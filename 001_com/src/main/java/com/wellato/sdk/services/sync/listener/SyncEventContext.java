/*
 * Declares no methods, so implementing it adds no members to a class.
 */
package com.wellato.sdk.services.sync.listener;

public interface SyncEventContext {
}

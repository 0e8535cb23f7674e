/*
 * Describes one upload error: its error information, a list of intermediate error strings and the
 * primary key of the row.
 */
package com.wellato.sdk.services.sync.listener;

import com.wellato.sdk.services.sync.model.PrimaryKey;

import java.util.List;

public interface UploadError {
    ErrorInfo getErrorInfo();

    List<String> getIntermediateErrors();

    PrimaryKey getPrimaryKey();
}

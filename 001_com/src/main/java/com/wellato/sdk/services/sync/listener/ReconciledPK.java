package com.wellato.sdk.services.sync.listener;

import com.wellato.sdk.services.sync.model.PrimaryKey;

public interface ReconciledPK {

    /**
     * Retrieves the primary key before reconciliation
     * @return
     */
    PrimaryKey getOldKey();

    /**
     * Retrieves the primary key after reconciliation
     * @return
     */
    PrimaryKey getNewKey();
}

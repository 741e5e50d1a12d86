package com.garnelix.harmonyhub.sdk.imp;

import com.garnelix.harmonyhub.ui.MetaDataHandler;

/**
 * Interface to listen to MetaData callbacks in the Harmony SDK.
 */
public interface IMetaDataListener {
    /**
     * Called when metadata changes.
     *
     * @param handler handler which contains the metadata.
     */
    void onMetaDataChanged(MetaDataHandler handler);
}

package com.solravia.api.rms;

/**
 * Thrown when a record store is used after it has been closed.
 */
public class RecordStoreNotOpenException extends RecordStoreException {

    private static final long serialVersionUID = 1L;

    public RecordStoreNotOpenException() {
        super();
    }
}

package com.solravia.api.rms;

/**
 * Thrown when a record store operation fails. Unchecked: {@code RecordStore} throws it without a
 * {@code throws} clause.
 */
public class RecordStoreException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public RecordStoreException() {
        super();
    }

    public RecordStoreException(String detailMessage) {
        super(detailMessage);
    }
}

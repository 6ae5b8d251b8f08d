package com.solravia.api.rms;

/**
 * Thrown when a record id is not present in the record store.
 */
public final class InvalidRecordIdException extends RecordStoreException {

    /**
     * Version number for serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a new {@code InvalidRecordIdException} with {@code null} as its detail message.
     */
    public InvalidRecordIdException() {
        super();
    }
    
    /**
     * Constructs a new {@code InvalidRecordIdException} with the current stack trace and the
     * specified detail message.
     * 
     * @param detailMessage the detail message for this exception.
     */
    public InvalidRecordIdException(String detailMessage) {
        super(detailMessage);
    }
}

package org.ixbefen.models.error;

/**
 * One error held by an {@link ErrorMessage}.
 */
public class Error {
}

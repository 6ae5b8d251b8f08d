package org.ixbefen.models;

/**
 * Base of the data holders.
 */
public class Model {
}

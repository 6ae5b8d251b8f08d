/*
 * Extends Model with one private map from String keys to String values, created empty.
 */
package org.ixbefen.models;

import java.util.HashMap;

public class AppData extends Model {

	private HashMap<String, String> values = new HashMap<String, String>();
}

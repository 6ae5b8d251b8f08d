/*
 * Holds one private list of Error objects, which starts as an empty ArrayList.
 */
package org.ixbefen.models.error;

import java.util.ArrayList;
import java.util.List;

public class ErrorMessage {

	private List<org.ixbefen.models.error.Error> errors = new ArrayList<org.ixbefen.models.error.Error>();
}

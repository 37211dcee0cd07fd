/* Stands in for the xtom base library (xtom.frame): a small working replacement written from its callers. */
package xtom.frame.exception;

/** A reply could not be read into the app's objects. */
public class DataParseException extends Exception {
	private static final long serialVersionUID = 1L;

	public DataParseException(Throwable cause) {
		super(cause);
	}
}

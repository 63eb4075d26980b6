/*
 * Checked exception for JavaFX failures; it always carries both a message and the underlying
 * cause, both passed straight to Exception.
 */
package ro.dalvetec.jfx;

/**
 * Exception thrown when JavaFX is not available or a JavaFX operation fails.
 */
public class JFXException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 * 
	 * @param message The message.
	 * @param cause The cause.
	 */
	public JFXException(String message, Throwable cause) {
		super(message, cause);
	}
}

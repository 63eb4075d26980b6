package ro.dalvetec.jfx.media;

/**
 * Receives the errors of a JFX component.
 */
public interface ErrorHandler {

	/**
	 * An error occurred.
	 * 
	 * @param message The error message.
	 */
	void error(String message);
}

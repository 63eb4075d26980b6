package ro.dalvetec.jfx.media.browser;

import java.util.Map;

import ro.dalvetec.jfx.JFXException;

/**
 * Access to the JavaScript of the loaded page.
 */
public interface IWebEngine {

	/**
	 * Set a global JavaScript variable.
	 * 
	 * @param name The variable name.
	 * @param value The value.
	 * @throws JFXException When the value cannot be set.
	 */
	void setMember(String name, Object value) throws JFXException;

	/**
	 * Call a global JavaScript function.
	 * 
	 * @param methodName The function name.
	 * @param args The arguments.
	 * @return The result of the function.
	 * @throws JFXException When the function fails.
	 */
	Object call(String methodName, Object... args) throws JFXException;

	/**
	 * Convert a JavaScript array into a Java array.
	 * 
	 * @param jsArray The JavaScript array.
	 * @return The array elements.
	 * @throws JFXException When the array cannot be converted.
	 */
	Object[] convertToArray(Object jsArray) throws JFXException;

	/**
	 * Set global JavaScript variables.
	 * 
	 * @param members The values, by variable name.
	 */
	void setMembers(Map<String, Object> members);
}

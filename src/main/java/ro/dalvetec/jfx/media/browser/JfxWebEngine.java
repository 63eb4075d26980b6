/*
 * Adapts a JavaFX WebEngine to the IWebEngine interface by exchanging values with the loaded
 * page's JavaScript through its global window object. setMember, call and setMembers each look up
 * window by evaluating "window" and then set properties on it or invoke its functions.
 * convertToArray copies a JavaScript array into a Java array, slot by slot. JSException from
 * setMember and call is wrapped in JFXException, but setMembers lets it escape unwrapped.
 */
package ro.dalvetec.jfx.media.browser;

import java.util.Map;

import javafx.scene.web.WebEngine;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ro.dalvetec.jfx.JFXException;

/**
 * JFX implementation for the {@link IWebEngine} interface.
 */
public class JfxWebEngine implements IWebEngine {

	/**
	 * Logger.
	 */
	private static final Logger LOGGER = LogManager.getLogger(JfxWebEngine.class.getName());

	/**
	 * The web engine.
	 */
	private final WebEngine engine;

	/**
	 * Constructor.
	 * 
	 * @param engine The web engine.
	 */
	public JfxWebEngine(WebEngine engine) {
		this.engine = engine;
	}

	@Override
	public void setMember(String name, Object value) throws JFXException {
		try {
			JSObject window = (JSObject) engine.executeScript("window");
			window.setMember(name, value);
		} catch (JSException e) {
			throw new JFXException("Exception encountered while setting member: " + name, e);
		}

	}

	@Override
	public Object call(String methodName, Object... args) throws JFXException {
		try {
			JSObject window = (JSObject) engine.executeScript("window");
			// The method is looked up on window by name, so only global functions of the page can
			// be called this way.
			return window.call(methodName, args);
		} catch (JSException e) {
			throw new JFXException("Exception encountered while calling Javascript function: " + methodName, e);
		}
	}

	@Override
	public Object[] convertToArray(Object jsArray) throws JFXException {
		// Stays null when jsArray is null or reports no usable length, so callers must handle a
		// null result rather than an empty array.
		Object parameters[] = null;

		if (jsArray != null) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Array received from JS");
			}

			JSObject jsObj = (JSObject) jsArray;
			Object length = jsObj.eval("this.length");

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Array length: " + length);
			}

			// The bridge returns the text "undefined" when the object has no length.
			if (length != null && !"undefined".equals(length)) {
				// A reported length of 3 gives the text "3", so a three-slot array is filled from
				// indexes 0 to 2.
				int size = Integer.parseInt(length.toString());
				parameters = new Object[size];

				for (int i = 0; i < size; i++) {
					Object slot = jsObj.getSlot(i);
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("Slot: " + slot + " class: " + (slot != null ? slot.getClass() : null));
					}

					parameters[i] = slot;
				}
			}
		} else {
			LOGGER.warn("The received parameter is not an array.");
		}

		return parameters;
	}

	@Override
	public void setMembers(Map<String, Object> members) {
		JSObject window = (JSObject) engine.executeScript("window");

		// Members are set in the map's iteration order.
		for (String name : members.keySet()) {
			window.setMember(name, members.get(name));
		}
	}

}

package ro.dalvetec.jfx.media.browser;

/**
 * Receives the events of a browser panel.
 */
public interface BrowserEventHandler {

	/**
	 * A page is about to load.
	 * 
	 * @param engine The web engine.
	 */
	void pageAboutToLoad(IWebEngine engine);

	/**
	 * A page was loaded.
	 * 
	 * @param engine The web engine.
	 */
	void pageLoaded(IWebEngine engine);

	/**
	 * An error occurred in the page.
	 * 
	 * @param message The error message.
	 * @param exception The error.
	 */
	void error(String message, Throwable exception);

	/**
	 * The page shows an alert.
	 * 
	 * @param message The alert message.
	 */
	void alert(String message);

	/**
	 * A link was clicked in the page.
	 * 
	 * @param url The URL of the link.
	 */
	void linkClicked(String url);
}

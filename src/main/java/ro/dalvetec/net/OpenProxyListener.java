/*
 * Bridge from page script to Java: listen forwards to the OpenProxyHandler given at construction,
 * which opens the proxy settings.
 */
package ro.dalvetec.net;

/**
 * Called from a page to open the proxy settings.
 */
public class OpenProxyListener {

	/**
	 * The proxy handler.
	 */
	private final OpenProxyHandler handler;

	/**
	 * Constructor.
	 * 
	 * @param handler The proxy handler.
	 */
	public OpenProxyListener(OpenProxyHandler handler) {
		this.handler = handler;
	}

	/**
	 * Open the proxy settings.
	 */
	public void listen() {
		handler.openProxySettings();
	}
}

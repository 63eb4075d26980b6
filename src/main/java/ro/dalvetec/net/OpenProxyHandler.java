package ro.dalvetec.net;

/**
 * Opens the proxy settings.
 */
public interface OpenProxyHandler {

	/**
	 * Open the proxy settings dialog.
	 */
	void openProxySettings();
}

/*
 * Bridge from page script to Java: hyperlink hands the clicked URL unchanged to the
 * BrowserEventHandler given at construction, which decides what the click does.
 */
package ro.dalvetec.jfx.media.browser;

/**
 * Called by the page's link script when a link is clicked.
 */
public class HyperlinkCallback {

	/**
	 * The browser event handler.
	 */
	private final BrowserEventHandler handler;

	/**
	 * Constructor.
	 * 
	 * @param handler The browser event handler.
	 */
	public HyperlinkCallback(BrowserEventHandler handler) {
		this.handler = handler;
	}

	/**
	 * A link was clicked.
	 * 
	 * @param url The URL of the link.
	 */
	public void hyperlink(String url) {
		handler.linkClicked(url);
	}
}

package ro.dalvetec.exml.componentinfo.help;

import java.awt.BorderLayout;
import java.text.MessageFormat;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.web.WebView;

import javax.swing.JComponent;
import javax.swing.JPanel;

import netscape.javascript.JSObject;

import ro.dalvetec.net.InternetConnectionChecker;
import ro.dalvetec.net.OpenProxyHandler;
import ro.dalvetec.net.OpenProxyListener;

/**
 * Shows the help page for component using JFX WebView.
 *
 */
public class JFXHelpPresenter extends JPanel implements HelpPresenter {

	/**
	 * The fake user agent.
	 */
	public static final String OXYGEN_DYNAMIC_HELP_USER_AGENT = "oxygen_dynamic_help_user_agent";

	/**
	 * The JavaFX WebView used to presents the help page.
	 */
	private WebView jfxBrowser;
	/**
	 * The Proxy handler.
	 */
	private final OpenProxyHandler handler;
	
	/**
	 * The page id.
	 */
	private String pageId;
	/**
	 * Flag that signals if the scene was created and the WebView inserted into the GUI.
	 */
	private boolean created;
	/**
	 * The optional page ID that must be loaded into the WebView after the scene creation. 
	 */
	private String pageIdToLoadAfterCreation;
	/**
	 * The unable to connect message.
	 */
	private final String unableToConnect;
	/**
	 * The no network message.
	 */
	private final String noNetwork;
	/**
	 * The proxy settings message.
	 */
	private final String proxySettings;
	/**
	 * The custom scale factor to apply to help page.
	 */
	private final float scaleFactor;
	/**
	 * Checker used for detecting if the machine is connected to the network.
	 */
	private final InternetConnectionChecker internetConnectionChecker;
	/**
	 * Provides the URL of the help page.
	 */
	private final HelpURLProvider urlProvider;
	/**
	 * The object the offline page calls to open the proxy settings. The WebView bridge holds it
	 * only weakly, so it is kept here.
	 */
	private final OpenProxyListener proxyListener;
	/**
	 * Flag that signals if the listener that prepares the offline page was added.
	 */
	private boolean offlineListenerAdded;
	
	/**
	 * Constructor.
	 * 
	 * @param urlProvider Provides the URL of the help page.
	 * @param internetConnectionChecker Checker used for detecting if the machine is connected to the network.
	 * @param handler Used for open proxy settings dialog .
	 * @param unableToConnect The unable to connect message.
	 * @param noNetwork The no network message.
	 * @param proxySettings The proxy settings message.
	 * @param scaleFactor The custom scale factor to apply to help page.
	 */
	public JFXHelpPresenter(
			HelpURLProvider urlProvider, 
			InternetConnectionChecker internetConnectionChecker,
			OpenProxyHandler handler, 
			String unableToConnect, 
			String noNetwork,
			String proxySettings,
			float scaleFactor) {
		super(new BorderLayout());
		this.urlProvider = urlProvider;
		this.internetConnectionChecker = internetConnectionChecker;
		this.handler = handler;
		this.proxyListener = new OpenProxyListener(handler);
		this.unableToConnect = unableToConnect;
		this.noNetwork = noNetwork;
		this.proxySettings = proxySettings;
		this.scaleFactor = scaleFactor;
	}
	
	/**
	 * Create the JFX scene to render the web view. 
	 */
	private void createScene() {
		// Creating a JFXPanel starts the JavaFX runtime, so the Platform.runLater below has a
		// running FX thread to post to.
		final JFXPanel jfxPanel = new JFXPanel();
		add(jfxPanel, BorderLayout.CENTER);
		// The WebView and its Scene are built on the JavaFX application thread, while the JFXPanel
		// is added on the caller's thread.
		Platform.runLater(() -> {
			// Keeps the JavaFX runtime alive after its last window closes, so later runLater calls
			// for this panel still run.
			Platform.setImplicitExit(false);
			jfxBrowser = new WebView();
			jfxBrowser.getEngine().setUserAgent(OXYGEN_DYNAMIC_HELP_USER_AGENT);
			jfxPanel.setScene(new Scene(jfxBrowser));
			// Must be set before the call below, or setCurrentPageID would take the creation
			// branch and build a second scene.
			created = true;
			setCurrentPageID(pageIdToLoadAfterCreation);
			jfxBrowser.setFontScale(scaleFactor);
		});
		
	}
	
	@Override
	public void setCurrentPageID(final String pageId) {
		// A null page id is ignored and leaves the current page as is.
		if (pageId != null) {
			this.pageId = pageId;
			// Calls before the scene exists only record the id, and the first builds the scene; the
			// page is loaded later from the scene creation task.
			if (!created) {
				// A scene creation already queued loads the latest id.
				boolean creationQueued = pageIdToLoadAfterCreation != null;
				this.pageIdToLoadAfterCreation = pageId;
				if (!creationQueued) {
					createScene();
				}
			} else {
				// The URL is resolved on the calling thread; the connectivity check and loading
				// happen on the JavaFX thread.
				final String fullPath = urlProvider.getURL(pageId);
				Platform.runLater(() -> {
					if (internetConnectionChecker.isEthernetReachable()) {
						jfxBrowser.getEngine().load(fullPath);
						// Clears the pending id once a real load was started; the offline page
						// keeps it.
						pageIdToLoadAfterCreation = null;
					} else {
						// unableToConnect is a MessageFormat pattern whose {0} receives a line
						// break and an opened link to the URL. For "Cannot reach {0}" this gives
						// "Cannot reach <br> <a href=URL>URL", and the "</a>" appended next closes
						// that link.
						final StringBuilder htmlMessage = new StringBuilder("<html><body>");
						final String message = MessageFormat.format(unableToConnect, 
								"<br> <a href="
										+ fullPath
										+ ">"
										+ fullPath);
						htmlMessage.append(message)
						.append("</a><br><br>")
						.append(noNetwork)
						.append("<a href='link' type=\"text\" id='oxygen_set_proxy'")
						.append("><br><br><u>")
						.append(proxySettings)
						.append("</u></a></body></html>");
						jfxBrowser.getEngine().loadContent(htmlMessage.toString());
						// The script runs only after the load SUCCEEDED, because getElementById
						// needs the parsed document. The listener serves every later offline page.
						if (!offlineListenerAdded) {
							offlineListenerAdded = true;
							jfxBrowser.getEngine().getLoadWorker().stateProperty().addListener((ov, oldState, newState) -> {
					        if (newState == Worker.State.SUCCEEDED) {
									String script = "setProxy = function() { window.proxySet.listen(); }; "
											+ "var a = document.getElementById('oxygen_set_proxy'); "
											+ "if (a != null) { a.addEventListener('click', setProxy); }";
									JSObject window = (JSObject) jfxBrowser.getEngine().executeScript("window");
									// proxySet must be exposed on window before the script runs, since
									// the click handler calls window.proxySet.listen().
									window.setMember("proxySet", proxyListener);
									window.eval(script);
					        }
					    });
						}
					}
				});
			}
		}
	}

	@Override
	public String getCurrentPageID() {
		return pageId;
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	/**
	 * 
	 * @return The Web View component
	 */
	public WebView getFXBrowserForTests(){
	    return jfxBrowser;
	}
}

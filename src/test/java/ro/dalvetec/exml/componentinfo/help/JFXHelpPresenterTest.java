/*
 * Tests the help presenter against pages written to a temporary folder, with the network check
 * forced on or off. Online, pages load from their file URLs with the help user agent and font
 * scale. Offline, a message page is shown instead, and its proxy button reaches the handler.
 */
package ro.dalvetec.exml.componentinfo.help;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ro.dalvetec.jfx.FxTestSupport.onFx;
import static ro.dalvetec.jfx.FxTestSupport.waitFor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.concurrent.Worker;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.jfx.FxTestSupport;
import ro.dalvetec.net.InternetConnectionChecker;

class JFXHelpPresenterTest {

	@TempDir
	Path dir;

	private final AtomicInteger proxyDialogs = new AtomicInteger();
	private JFXHelpPresenter presenter;
	private JFrame frame;

	private JFXHelpPresenter createPresenter(boolean online) throws Exception {
		presenter = new JFXHelpPresenter(
				pageId -> dir.resolve(pageId + ".html").toUri().toString(),
				new InternetConnectionChecker() {
					@Override
					public boolean isEthernetReachable() {
						return online;
					}
				},
				proxyDialogs::incrementAndGet, "Cannot reach {0}", "No network.", "Proxy settings", 1.5f);
		frame = FxTestSupport.show(presenter.getComponent());
		return presenter;
	}

	private WebEngine show(String pageId) throws Exception {
		SwingUtilities.invokeAndWait(() -> presenter.setCurrentPageID(pageId));
		waitFor("view", () -> presenter.getFXBrowserForTests() != null);
		WebEngine engine = presenter.getFXBrowserForTests().getEngine();
		String url = dir.resolve(pageId + ".html").toUri().toString();
		// Online, the engine's location equals the page URL. Offline, the message page has another
		// location but embeds the URL in its body. Either match means this page, and not the
		// previous one, has finished loading.
		waitFor("page " + pageId, () -> engine.getLoadWorker().getState() == Worker.State.SUCCEEDED
				&& (url.equals(engine.getLocation())
						|| ((String) engine.executeScript("document.body.innerHTML")).contains(url)));
		return engine;
	}

	@AfterEach
	void tearDown() throws Exception {
		FxTestSupport.close(frame);
	}

	@Test
	void loadsTheHelpPagesOnline() throws Exception {
		Files.writeString(dir.resolve("a.html"), "<html><body>Page A</body></html>");
		Files.writeString(dir.resolve("b.html"), "<html><body>Page B</body></html>");
		createPresenter(true);
		show("a");
		WebView view = presenter.getFXBrowserForTests();
		// The user agent is the presenter's own constant, and the font scale 1.5 comes straight
		// from the constructor argument.
		assertEquals(JFXHelpPresenter.OXYGEN_DYNAMIC_HELP_USER_AGENT, onFx(() -> view.getEngine().getUserAgent()));
		assertEquals(1.5, onFx(view::getFontScale), 0.001);
		assertEquals("a", presenter.getCurrentPageID());

		WebEngine engine = show("b");
		assertEquals("b", presenter.getCurrentPageID());
		assertEquals("Page B", onFx(() -> engine.executeScript("document.body.innerText")));

		// A null page ID is ignored: the current ID stays b and the engine keeps showing the b
		// page.
		SwingUtilities.invokeAndWait(() -> presenter.setCurrentPageID(null));
		assertEquals("b", presenter.getCurrentPageID());
		assertEquals(dir.resolve("b.html").toUri().toString(), onFx(engine::getLocation));
	}

	@Test
	void offlinePageOpensTheProxySettingsOncePerClick() throws Exception {
		createPresenter(false);
		// Two pages in a row check that each offline page wires the proxy button afresh and that
		// one click counts once, not once per page shown.
		for (String pageId : new String[] {"a", "b"}) {
			WebEngine engine = show(pageId);
			String text = onFx(() -> (String) engine.executeScript("document.body.innerText"));
			assertTrue(text.contains("Cannot reach"), text);
			assertTrue(text.contains(dir.resolve(pageId + ".html").toUri().toString()), text);
			assertTrue(text.contains("No network."), text);
			assertTrue(text.contains("Proxy settings"), text);

			int before = proxyDialogs.get();
			// Collecting garbage before the click checks that the bridge from the page to the
			// proxy handler is still held.
			System.gc();
			onFx(() -> engine.executeScript("document.getElementById('oxygen_set_proxy').click()"));
			assertEquals(before + 1, proxyDialogs.get());
		}
	}
}

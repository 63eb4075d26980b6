/*
 * Tests the Swing browser panel with real pages written to a temporary folder. A recording
 * BrowserEventHandler turns every callback into a string in events, and the tests assert on that
 * list: load order, link hand-off versus anchor scrolling, alerts, script calls through
 * IWebEngine, and disposal without errors. One panel is created lazily, reused for every load in a
 * test and disposed after it.
 */
package ro.dalvetec.jfx.media.browser;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ro.dalvetec.jfx.FxTestSupport.onFx;
import static ro.dalvetec.jfx.FxTestSupport.waitFor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.embed.swing.JFXPanel;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.web.WebEngine;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import netscape.javascript.JSException;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.jfx.FxTestSupport;
import ro.dalvetec.jfx.JFXException;
import ro.dalvetec.jfx.JFXUtil;
import ro.dalvetec.jfx.RetinaInfo;

class SwingBrowserPanelTest {

  /**
   * Links plain and slash point to another page, while sec is an in-page anchor placed 3000 pixels
   * down, so following it must scroll. The script functions read the globals greeting and count,
   * which the tests set from Java.
   */
  private static final String PAGE = "<html><body>"
      + "<a id='plain' href='other.html'>plain</a> <a id='slash' href='other.html#/'>slash</a>"
      + " <a id='sec' href='#sec'>section</a><div style='height:3000px'></div><h2 id='sec'>Section</h2>"
      + "<script>function sum(a, b) { return a + b; }"
      + "function describe() { return greeting + ' ' + count; }"
      + "function list() { return [1, 'two', greeting]; }"
      + "function boom() { throw new Error('boom'); }"
      + "function shout(message) { alert(message); }</script></body></html>";

  @TempDir
  Path dir;

  /**
   * The handler runs on the JavaFX thread while the test thread reads its results, hence a
   * concurrent list and a volatile engine field.
   */
  private final List<String> events = new CopyOnWriteArrayList<>();
  private volatile IWebEngine loadedEngine;
  private SwingBrowserPanel panel;
  private JFrame frame;

  private final BrowserEventHandler handler = new BrowserEventHandler() {
    @Override
    public void pageAboutToLoad(IWebEngine engine) {
      events.add("aboutToLoad");
    }

    @Override
    public void pageLoaded(IWebEngine engine) {
      loadedEngine = engine;
      events.add("loaded");
    }

    @Override
    public void error(String message, Throwable exception) {
      events.add("error " + message);
    }

    @Override
    public void alert(String message) {
      events.add("alert " + message);
    }

    @Override
    public void linkClicked(String url) {
      events.add("link " + url);
    }
  };

  private SwingBrowserPanel createPanel() throws Exception {
    SwingBrowserPanel newPanel = new SwingBrowserPanel(false, handler);
    // The engine may not exist yet when the constructor returns, so callers wait until it does.
    waitFor("engine", () -> newPanel.getEngineForTests() != null);
    return newPanel;
  }

  private WebEngine load(String name, String content) throws Exception {
    if (panel == null) {
      panel = createPanel();
      frame = FxTestSupport.show(panel);
    }
    Path page = Files.writeString(dir.resolve(name), content);
    // Clearing before loadURL makes the wait below see only this load's loaded event.
    events.clear();
    panel.loadURL(page.toUri().toURL());
    waitFor("loaded", () -> events.contains("loaded"));
    return panel.getEngineForTests();
  }

  private void click(WebEngine engine, String id) throws Exception {
    // dispatchEvent with a bubbling, cancelable MouseEvent runs the page's click handling as a
    // user click would, including any handler that cancels navigation.
    onFx(() -> engine.executeScript("document.getElementById('" + id + "').dispatchEvent("
        + "new MouseEvent('click', {bubbles: true, cancelable: true}))"));
  }

  @AfterEach
  void tearDown() throws Exception {
    if (panel != null) {
      SwingUtilities.invokeAndWait(panel::dispose);
      FxTestSupport.close(frame);
    }
  }

  @Test
  void loadsThePage() throws Exception {
    load("main.html", PAGE);
    // Exactly one aboutToLoad and then one loaded, with no error or other event.
    assertEquals(List.of("aboutToLoad", "loaded"), events);
    // call returns the script result as a Java Integer: sum(1, 2) gives 3.
    assertEquals(3, onFx(() -> loadedEngine.call("sum", 1, 2)));
  }

  @Test
  void handsClickedLinksOnAndFollowsAnchors() throws Exception {
    WebEngine engine = load("main.html", PAGE);
    String location = engine.getLocation();
    events.clear();
    click(engine, "plain");
    click(engine, "slash");
    String other = dir.resolve("other.html").toUri().toString();
    waitFor("links", () -> events.size() == 2);
    // Both links are reported with absolute URLs resolved against the page, and the location is
    // unchanged, so the panel hands the links on instead of navigating.
    assertEquals(List.of("link " + other, "link " + other + "#/"), events);
    assertEquals(location, onFx(engine::getLocation));

    click(engine, "sec");
    waitFor("scrolled to the anchor", () -> (Integer) engine.executeScript("window.scrollY") > 0);
    // The anchor click scrolls but adds no event, so same-page anchors are followed, not handed
    // on.
    assertEquals(2, events.size());

    WebEngine svg = load("image.svg", "<svg xmlns='http://www.w3.org/2000/svg'"
        + " xmlns:xlink='http://www.w3.org/1999/xlink' width='200' height='200'>"
        + "<a xlink:href='target.html'><rect id='r' width='100' height='100'/></a></svg>");
    click(svg, "r");
    // In SVG the xlink href is reported as written, target.html, not resolved against the page.
    waitFor("svg link", () -> events.contains("link target.html"));
  }

  @Test
  void reportsAlerts() throws Exception {
    load("main.html", PAGE);
    // The script's alert reaches the handler as alert Hello.
    onFx(() -> loadedEngine.call("shout", "Hello"));
    waitFor("alert", () -> events.contains("alert Hello"));
  }

  @Test
  void webEngineTalksToThePageScript() throws Exception {
    load("main.html", PAGE);
    assertEquals("hi 2", onFx(() -> {
      // setMember and setMembers set the globals that describe reads: greeting hi and count 2 give
      // hi 2.
      loadedEngine.setMember("greeting", "hi");
      loadedEngine.setMembers(Map.of("count", 2));
      return loadedEngine.call("describe");
    }));
    assertArrayEquals(new Object[] {1, "two", "hi"},
        onFx(() -> loadedEngine.convertToArray(loadedEngine.call("list"))));
    // A script throw comes back as a JFXException wrapping the JSException. assertThrows runs
    // inside onFx because the web engine must be used on the JavaFX thread.
    JFXException error = onFx(() -> assertThrows(JFXException.class, () -> loadedEngine.call("boom")));
    assertInstanceOf(JSException.class, error.getCause());
  }

  @Test
  void disposeUnloadsThePageWithoutErrors() throws Exception {
    List<LogEvent> logged = new CopyOnWriteArrayList<>();
    AbstractAppender appender = new AbstractAppender("errors", null, null, true, Property.EMPTY_ARRAY) {
      @Override
      public void append(LogEvent event) {
        logged.add(event.toImmutable());
      }
    };
    appender.start();
    LoggerContext context = (LoggerContext) LogManager.getContext(false);
    // The appender collects ERROR events from the root logger during load and dispose, and it is
    // removed afterwards so other tests are unaffected.
    context.getConfiguration().getRootLogger().addAppender(appender, Level.ERROR, null);
    context.updateLoggers();
    try {
      WebEngine engine = load("main.html", PAGE);
      SwingUtilities.invokeAndWait(panel::dispose);
      // Dispose unloads the page to about:blank. No error may be logged, and no further handler
      // event, such as a second aboutToLoad, may fire.
      waitFor("unloaded", () -> engine.getLocation().equals("about:blank"));
      assertEquals(List.of(), logged);
      assertEquals(List.of("aboutToLoad", "loaded"), events);
    } finally {
      context.getConfiguration().getRootLogger().removeAppender("errors");
      context.updateLoggers();
    }
  }

  @Test
  void disposeBeforeAnyLoadEndsTheTimerThread() throws Exception {
    Set<Thread> before = Thread.getAllStackTraces().keySet();
    SwingBrowserPanel unloaded = createPanel();
    Set<Thread> started = new HashSet<>(Thread.getAllStackTraces().keySet());
    started.removeAll(before);
    // Timer- is the default name of java.util.Timer threads, so this isolates the one timer thread
    // the new panel started.
    started.removeIf(thread -> !thread.getName().startsWith("Timer-"));
    assertEquals(1, started.size());
    SwingUtilities.invokeAndWait(unloaded::dispose);
    Thread timerThread = started.iterator().next();
    // Dispose must end the timer even though no page was ever loaded, and the join waits up to 20
    // seconds for it to finish.
    timerThread.join(20000);
    assertFalse(timerThread.isAlive());
  }

  @Test
  void progressIndicatorIsScaledOncePerPanelOnRetina() throws Exception {
    RetinaInfo defaultInfo = JFXUtil.getRetinaInfo();
    JFXUtil.setRetinaInfo(new RetinaInfo(2, 2.0));
    try {
      // Three panels in a row must each give 160, because scaling that accumulated across panels
      // would make later values larger.
      for (int i = 0; i < 3; i++) {
        SwingBrowserPanel retinaPanel = createPanel();
        JFXPanel jfxPanel = (JFXPanel) retinaPanel.getComponent(0);
        ProgressIndicator indicator = onFx(() -> (ProgressIndicator) jfxPanel.getScene().lookup(".progress-indicator"));
        assertEquals(160, indicator.getPrefWidth());
        assertEquals(160, indicator.getPrefHeight());
        SwingUtilities.invokeAndWait(retinaPanel::dispose);
      }
    } finally {
      JFXUtil.setRetinaInfo(defaultInfo);
    }
  }

  @Test
  void wheelListenerIsAddedOnce() throws Exception {
    load("main.html", PAGE);
    load("second.html", PAGE);
    load("third.html", PAGE);
    // Three loads still leave one wheel listener on the embedded JFXPanel, so the listener is not
    // added again for each page.
    assertEquals(1, panel.getComponent(0).getMouseWheelListeners().length);
  }
}

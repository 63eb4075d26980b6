/*
 * Embeds a JavaFX WebView in a Swing panel and reports page loads and link clicks to a
 * BrowserEventHandler. The constructor only queues scene creation on the JavaFX thread, so the
 * engine and view are set later. loadURL and dispose queue their own work on the same thread;
 * because Platform.runLater runs tasks in the order they were posted, that work runs after the
 * engine exists. A load-state listener notifies the handler, hides a delayed progress indicator,
 * installs a wheel-forwarding listener and injects a click-capturing script that sends links to
 * HyperlinkCallback. A static counter starts the JavaFX pulse timer when the first engine is
 * created and stops it after the last one is disposed.
 */
package ro.dalvetec.jfx.media.browser;

import com.sun.javafx.tk.TKPulseListener;
import com.sun.javafx.tk.Toolkit;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.lang.reflect.Field;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.concurrent.Worker.State;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.ScrollBar;
import javafx.scene.layout.StackPane;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import netscape.javascript.JSObject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ro.dalvetec.jfx.JFXUtil;
import ro.dalvetec.jfx.media.ClosableJFXPanel;
import ro.dalvetec.jfx.media.util.JFXComponentsInternalUtils;

/**
 * Generic WebBrowser panel. Shows a web page.
 *
 */
public class SwingBrowserPanel extends JPanel {

  /**
   * Counts live engines across all panels. The pulse timer starts only on the step from 0 to 1 and
   * stops only on the return to 0. For example, two panels give a count of 2, disposing one leaves
   * 1 with the timer still running, and disposing the second stops it. A null engine is logged
   * with a stack trace and the count is left unchanged.
   */
  private static class InstanceCounter {
    private int counter;
    private void increase(WebEngine engine) {
      if (engine != null) {
        // Locking on the shared counter makes the increment and the start decision one atomic step
        // when several panels are created or disposed at once.
        synchronized (InstanceCounter.this) {
          counter++;
          
          if (counter == 1) {
            JFXComponentsInternalUtils.startJavaFxPulseTimer(engine);
          }
        }
      } else {
        // The exception is created only so the log carries the caller's stack trace.
        LOGGER.error("No engine!", new Exception());
      }
    }
    private void decrease(WebEngine engine) {
      if (engine != null) {
        synchronized (InstanceCounter.this) {
          counter--;
          
          if (counter == 0) {
            JFXComponentsInternalUtils.stopJavaFxPulseTimer(engine);
          }
        }
      } else {
        LOGGER.error("No engine!", new Exception());
      }
    }
  }

  /**
   * Progress size (default 80x80). This value is accordingly to scale factor in case of Retina display
   */
  private int progressHeight = 80;

  /**
   * Progress size (default 80x80). This value is accordingly to scale factor in case of Retina display
   */
  private int progressWidth = 80;

  /**
   * We use this value to test if a url can be loaded so fast that a progress indicator is not required. Time is expressed
   * in milliseconds.
   */
  private static final int PAGE_LOADING_TIME = 200;

  /** Class logger. */
  private static final Logger LOGGER = LogManager.getLogger(SwingBrowserPanel.class.getName());

  /** Web Engine. */
  private WebEngine engine;

  /** JFX panel */
  private final ClosableJFXPanel jfxPanel;

  /** The current URL. */
  private URL url;

  /** The browser event handler. */
  private final BrowserEventHandler handler;

  /** JFX Progress indicator. */
  private ProgressIndicator indicator;

  /** Timer used for creating a TimerTask for showing the progress indicator */
  private final Timer timer = new Timer(false);

  /** ChangeListener used when page is loading */
  private ChangeListener<State> changeListener;

  /** The hyperlink callback */
  private final HyperlinkCallback hyperlinkCallback;

  /**
   * The WebView
   */
  private WebView view;

  /**
   * Constructor
   *
   * @param showUrlAndStatus Not used.
   * @param handler The browser event handler.
   */
  public SwingBrowserPanel(final boolean showUrlAndStatus, final BrowserEventHandler handler) {
    // The callback wraps the same handler, so link clicks from the page reach the handler that
    // also receives load events.
    this.handler = handler;
    this.hyperlinkCallback = new HyperlinkCallback(handler);

    jfxPanel = new ClosableJFXPanel();

    // Adjust progress indicator for Retina display
    if (JFXUtil.getRetinaInfo().getRetinaType() == 2) {
      // The scale factor is rounded up to a whole number: 1.5 becomes 2, so the 80x80 indicator
      // becomes 160x160. The int compound assignment casts the product back to int.
      double scaleFactor = Math.ceil(JFXUtil.getRetinaInfo().getScaleFactor());
      progressHeight *= scaleFactor;
      progressWidth *= scaleFactor;
    }

    // createScene only posts a runnable, so engine, view and indicator are still null when the
    // constructor returns.
    initComponents();
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("Create browser");
    }
  }

  /**
   * Create the GUI and show it. For thread safety, this method should be invoked from the
   * event-dispatching thread.
   */
  private void initComponents() {
    // Init the JavaFX UI.
    createScene();

    // The JFXPanel is added to the layout at once; its scene is attached later from the JavaFX
    // thread.
    setLayout(new BorderLayout());
    add(jfxPanel, BorderLayout.CENTER);

  }

  /**
   * Static, so every panel in the process shares one pulse-timer reference count.
   */
  private static final InstanceCounter COUNTER = new InstanceCounter();

  /**
   * The script registers a capture-phase click listener that climbs from the target to the nearest
   * ancestor whose tagName matches HREF_TAG and reads its link through HREF_ATTR. When the link
   * goes to Java, default navigation and propagation are stopped. Links without '#' or with an
   * empty anchor go to Java. An anchor containing '/' goes to Java only if it is empty after
   * trailing slashes, %20 and one space are stripped: "page#/" goes to Java, while "page#/x" and
   * "#top" stay in the page.
   */
  private static final String HREF_SCRIPT_TEMPLATE = "document.addEventListener(\"click\", function (e) {\n" +
                                                     "    var currentTag = null;\n" +
                                                     "    var isLink = false;\n" +
                                                     "    var currentElement = e.target;\n" +
                                                     "    while (currentElement) {\n" +
                                                     "        currentTag = currentElement.tagName;\n" +
                                                     "        if (currentTag == '<HREF_TAG>') {\n" +
                                                     "            isLink = true;\n" +
                                                     "            break;\n" +
                                                     "        }\n" +
                                                     "        currentElement = currentElement.parentNode;\n" +
                                                     "    }\n" +
                                                     "    if (isLink) {\n" +
                                                     "        var hr = currentElement.<HREF_ATTR>;\n" +
                                                     "        var index = hr.indexOf(\"#\");\n" +
                                                     "        /*nu am link cu # */\n" +
                                                     "        if(index === -1){\n" +
                                                     "             hyperlinkCallback.hyperlink(hr); \n" +
                                                     "             e.preventDefault();\n" +
                                                     "             e.stopPropagation();\n" +
                                                     "        } else {\n" +
                                                     "            /* Aici am un #, daca e la sfarsitul link-ului */\n" +
                                                     "            /* daca e #scroll-to, permite-l */\n" +
                                                     "            /* Daca e #blank_space, deschide in system app */\n" +
                                                     "            /* Daca e #/ sa fac remove slashes  */\n" +
                                                     "            /*  Scapa de # */\n" +
                                                     "            index += 1;\n" +
                                                     "            /* sa vedem ancora */\n" +
                                                     "            var anc = hr.substr(index);\n" +
                                                     "            var ancLen = anc.trim().length;\n" +
                                                     "            /* am ancora */\n" +
                                                     "            if(ancLen > 0){\n" +
                                                     "            /* Si ancora are slash-uri in ea in ea */\n" +
                                                     "                /* Pot sa pun slash ca sa ocolesc scriptul */\n" +
                                                     "                if(anc.indexOf(\"/\") !== -1){\n" +
                                                     "                    /* Scap de slash-uri */\n" +
                                                     "                    anc = anc.replace(/\\/+$/, \"\");\n" +
                                                     "                    anc = anc.replace(/%20/g, \"\");\n" +
                                                     "                    anc = anc.replace(\" \", \"\");\n" +
                                                     "                    /* Daca slash-ul era pus \"de forma\" */\n" +
                                                     "                    if(anc.trim().length === 0){\n" +
                                                     "                    /* System app scrie pe tine */\n" +
                                                     "                        hyperlinkCallback.hyperlink(hr);\n" +
                                                     "                        e.preventDefault();\n" +
                                                     "                        e.stopPropagation();\n" +
                                                     "                    }\n" +
                                                     "                }\n" +
                                                     "            } else {\n" +
                                                     "                hyperlinkCallback.hyperlink(hr); e.preventDefault(); e.stopPropagation(); \n" +
                                                     "            }\n" +
                                                     "        }\n" +
                                                     "    }\n" +
                                                     "},\n" +
                                                     "true);";

  /**
   * All scene building runs on the JavaFX thread. progressPresentTask is kept in the runnable so
   * the listener created below can cancel it.
   */
  private void createScene() {
    Platform.runLater(new Runnable() {
      private TimerTask progressPresentTask;

      @Override
      public void run() {
        view = new WebView();
        engine = view.getEngine();
        // Counted as soon as the engine exists; dispose makes the matching decrease.
        COUNTER.increase(engine);
        indicator = new ProgressIndicator();


        // Setting both the preferred and the maximum size keeps the StackPane from stretching the
        // indicator over the whole view.
        indicator.setPrefSize(progressWidth, progressHeight);
        indicator.setMaxWidth(progressWidth);
        indicator.setMaxHeight(progressHeight);

        final StackPane stackPane = new StackPane();

        changeListener = new ChangeListener<State>() {
          private ScrollInfo scrollInfo = new ScrollInfo();
          private boolean wheelListenerAdded;

          // Searches the WebView's nodes by the scroll-bar style class and returns the first
          // vertical ScrollBar, or null if none is found.
          private ScrollBar getVScrollBar(WebView webView) {
            Set<Node> scrolls = webView.lookupAll(".scroll-bar");
            for (Node scrollNode : scrolls) {
              if (scrollNode instanceof ScrollBar) {
                ScrollBar scroll = (ScrollBar) scrollNode;
                if (scroll.getOrientation() == Orientation.VERTICAL) {
                  return scroll;
                }
              }
            }
            return null;
          }

          // Forwards a wheel event only when shouldScroll returns non-null, which happens when the
          // vertical position has not changed since the previous event. The event is converted to
          // the coordinates of the nearest JScrollPane ancestor and dispatched there on the Swing
          // thread; without such an ancestor nothing happens.
          private void forwardScrollEventToParent(final MouseWheelEvent e) {
            final ScrollBar vScrollBar = getVScrollBar(view);
            if (vScrollBar != null) {
              Boolean shouldScroll = scrollInfo.shouldScroll(vScrollBar.getMin(), vScrollBar.getMax(), vScrollBar.getValue());
              if (shouldScroll != null) {
                SwingUtilities.invokeLater(() -> {
                  Container parent = null;
                  // The loop body is empty on purpose: the header alone climbs the Swing parents
                  // until it reaches a JScrollPane or runs out of parents.
                  for (parent = jfxPanel.getParent(); !(parent instanceof JScrollPane) && parent != null;
                      parent = parent.getParent()) {

                  }
                  if (parent != null) {
                    MouseEvent convertMouseEvent = SwingUtilities.convertMouseEvent(jfxPanel, e, parent);

                    parent.dispatchEvent(convertMouseEvent);
                  }
                });

              }
            }
          }

          @Override
          public void changed(final ObservableValue observable, final State oldState, final State newState) {
            // SCHEDULED marks the start of each load, before any content arrives.
            if (newState == State.SCHEDULED) {
              handler.pageAboutToLoad(new JfxWebEngine(engine));
            } else if (newState == State.SUCCEEDED) {
              handler.pageLoaded(new JfxWebEngine(engine));
              // The first success cancels the task and ends the timer thread, and the indicator is
              // removed from the pane for good. It therefore covers only the first load; repeated
              // cancels on later successes have no effect.
              progressPresentTask.cancel();
              timer.cancel();
              stackPane.getChildren().remove(indicator);

              // The flag keeps later successful loads from stacking more wheel listeners on the
              // same panel.
              if (!wheelListenerAdded) {
                wheelListenerAdded = true;
                jfxPanel.addMouseWheelListener(e -> {
                  // Forward unconsumed wheel events to the parent scroll pane.
                  if (!e.isConsumed()) {
                    // The scroll bar is looked up and read on the JavaFX thread.
                    Platform.runLater(() -> forwardScrollEventToParent(e));
                  }
                });
              }

              // The hooks are skipped when the engine reports no location.
              if (engine.getLocation() != null) {
                // Installed on every success; each setOn call replaces the previous handler rather
                // than adding one.
                engine.setOnError(event -> handler.error(event.getMessage(), event.getException()));

                engine.setOnAlert(event -> handler.alert(event.getData()));

                // Each loaded document has a fresh window object, so the Java callback is bound
                // and the script injected again after every successful load.
                final JSObject window = (JSObject) engine.executeScript("window");
                try {
                  window.setMember("hyperlinkCallback", hyperlinkCallback);
                  // The SVG variant is chosen only from the location suffix, compared in lower
                  // case, so "map.SVG" also counts as SVG.
                  window.eval(getScriptForHrefs(engine.getLocation().toLowerCase().endsWith(".svg")));
                } catch (Exception ex) {
                  // On failure the load is cancelled and the same location reloaded; that reload
                  // reaches SUCCEEDED again and retries the injection.
                  LOGGER.error(ex, ex);
                  // Stop page
                  engine.getLoadWorker().cancel();
                  engine.load(engine.getLocation());
                }
              }

            }

          }

          // Remembers the last vertical scroll value and the direction of the last real movement.
          class ScrollInfo {
            private boolean up;
            private double lastPosition;

            /**
             * Returns null and records the direction when the value moved, and returns the stored
             * direction when it did not. Example: last is 0 and value is 120, so up becomes false
             * (0 - 120 < 0), last becomes 120 and the result is null. A next event still at 120
             * returns false, meaning the page is held at its lower edge.
             */
            private Boolean shouldScroll(double min, double max, double value) {
              if (lastPosition == value) {
                return up;
              } else {
                up = lastPosition - value > 0;
                lastPosition = value;
                return null;
              }
            }
          }
        };

        // Add listener for load change
        engine.getLoadWorker().stateProperty().addListener(changeListener);

        // Stop page
        engine.getLoadWorker().cancel();

        // Runs once, 200 ms after scheduling, on the Timer thread. It moves back to the JavaFX
        // thread to read the load state and change the indicator.
        progressPresentTask = new TimerTask() {
          @Override
          public void run() {
            Platform.runLater(() -> {
              // If the page has already loaded, the indicator stays hidden.
              if (engine.getLoadWorker().getState() != Worker.State.SUCCEEDED) {
                indicator.setVisible(true);
              }
            });
          }
        };
        // If page is not loaded in 200 milliseconds, we present a progress indicator
        timer.schedule(progressPresentTask, PAGE_LOADING_TIME);

        // Hidden by default, so loads that finish within 200 ms never flash the indicator.
        indicator.setVisible(false);

        // The indicator is added after the view, so the StackPane draws it on top and centred.
        stackPane.getChildren().addAll(view, indicator);

        jfxPanel.setScene(new Scene(stackPane));
      }
    });
  }

  /**
   * Return the loaded URL in browser
   *
   * @return the loaded URL in browser
   */
  public URL getLoadedUrl() {
    // Returns the URL last passed to loadURL, not the engine's current location after the user
    // follows links.
    return url;
  }

  /**
   * Load the given URL.
   *
   * @param url
   *          The URL to load.
   */
  public void loadURL(final URL url) {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("Load URL " + url);
    }
    this.url = url;
    // The load runs on the JavaFX thread, after createScene's runnable, so the engine is already
    // assigned. The url field is set at once on the caller's thread.
    Platform.runLater(() -> {
      String tmp = toURL(url.toExternalForm());
      if (tmp == null) {
        tmp = toURL("http://" + url.toExternalForm());
      }
      engine.load(tmp);
    });
  }

  private static String toURL(final String str) {
    try {
      return new URL(str).toExternalForm();
    } catch (MalformedURLException exception) {
      return null;
    }
  }

  private static void debug(String message) {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug(message);
    }
  }

  private static void debug(Object message, Throwable t) {
    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug(message, t);
    }
  }

  /** Try to remove the WebView stagePulseListener from the JavaFX toolkit. */
  private void removeStagePulseListener() {
    // Reads the private field through reflection. Any failure, such as a missing field or denied
    // access, is logged at debug level and the method returns normally. Removing the listener
    // stops the toolkit from calling back into this view after disposal.
    try {
      // The field is private, so it is read through reflection.
      final Field stagePulseListener = view.getClass().getDeclaredField("stagePulseListener");
      stagePulseListener.setAccessible(true);
      final Object value = stagePulseListener.get(view);
      if (value != null) {
        Toolkit.getToolkit().removeStageTkPulseListener((TKPulseListener) value);
      }
      // Logged even when the field held null and nothing was removed.
      debug("WebView stagePulseListener was removed");
    } catch (Exception e) {
      debug(e, e);
    }
  }

  /**
   * Dispose the web panel
   */
  public void dispose() {
    // Ends the timer thread when no load has cancelled it.
    timer.cancel();

    // The Swing side is released on the caller's thread; the engine cleanup below is queued on the
    // JavaFX thread.
    if (jfxPanel != null) {
      // Release the JFX panel.
      jfxPanel.dispose();
    }

    Platform.runLater(() -> {
      // The listener is removed first, so the empty load that follows sends no page events to the
      // handler.
      engine.getLoadWorker().stateProperty().removeListener(changeListener);
      engine.load(null);

      // Replace the default cookie handler, dropping the session cookies.
      CookieManager manager = new CookieManager();
      // setDefault is process-wide, so the new empty manager also drops cookies for every other
      // browser panel.
      CookieHandler.setDefault(manager);
      
      removeStagePulseListener();
      // Stop the pulse timer when no engine is left
      COUNTER.decrease(engine);
      // Log the "instanceCount" member of WebEngine
      try {
        // Reflection is used only for the debug log; if the field cannot be read, only a debug
        // entry is written.
        Field instanceCountWebEngine = engine.getClass().getDeclaredField("instanceCount");
        instanceCountWebEngine.setAccessible(true);
        Object instanceCountValue = instanceCountWebEngine.get(engine);
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug("engine instance count = " + instanceCountValue);
        }
      } catch (Exception e) {
        if (LOGGER.isDebugEnabled()) {
          LOGGER.debug(e, e);
        }
      }

      if (LOGGER.isDebugEnabled()) {
        // The thread dump is built only at debug level and helps confirm that JavaFX threads end
        // after disposal.
        LOGGER.debug(JFXComponentsInternalUtils.dumpThreads(Thread.currentThread()));
      }
    });
  }

  /**
   * Get the WebEngine, used internally for testing.
   *
   * @return the WebEngine, used internally for testing.
   */
  public WebEngine getEngineForTests() {
    // Returns null until createScene's runnable has run on the JavaFX thread.
    return engine;
  }

  private static final Pattern HREF_TAG_PATTERN = Pattern.compile("<HREF_TAG>");
  private static final Pattern HREF_ATTR_PATTERN = Pattern.compile("<HREF_ATTR>");

  /**
   * Returns the script to be evaluated for the hrefs
   * @param isSVG <code>true</code> if the loaded document is an SVG image.
   * @return the script handling link clicks.
   */
  private static String getScriptForHrefs(boolean isSVG) {
    // In HTML documents the DOM reports tagName in upper case, so "A" is used with the href
    // property. SVG keeps the lowercase "a", and its xlink:href is read with getAttribute.
    String hrefTag = "A";
    String hrefAttr = "href";
    if (isSVG) {
      // Support for links in SVG images.
      hrefTag = "a";
      hrefAttr = "getAttribute(\"xlink:href\")";
    }
    // Fills both placeholders. For SVG the script then compares with 'a' and calls
    // currentElement.getAttribute("xlink:href").
    final String replacedHrefTag =
        HREF_TAG_PATTERN.matcher(HREF_SCRIPT_TEMPLATE).replaceAll(hrefTag);
    return HREF_ATTR_PATTERN.matcher(replacedHrefTag).replaceAll(hrefAttr);

  }
}

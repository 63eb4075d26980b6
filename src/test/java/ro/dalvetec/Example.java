/*
 * Demo entry point that starts JavaFX, then builds a frame on the Swing thread with three tabs: a
 * browser panel that logs every event to standard output, a video player on the media URL, and a
 * help presenter on a folder URL. Closing the frame disposes the browser and the video before
 * exiting.
 */
package ro.dalvetec;

import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import ro.dalvetec.exml.componentinfo.help.JFXHelpPresenter;
import ro.dalvetec.jfx.JFXUtil;
import ro.dalvetec.jfx.media.browser.BrowserEventHandler;
import ro.dalvetec.jfx.media.browser.IWebEngine;
import ro.dalvetec.jfx.media.browser.SwingBrowserPanel;
import ro.dalvetec.jfx.media.player.video.VideoMediaPlayerComponent;
import ro.dalvetec.net.InternetConnectionChecker;

/**
 * Example of the library: a frame whose tabs hold a browser panel, a video player and a help
 * presenter. Arguments: the page URL, the media URL, the help folder URL and the help page ID.
 */
public class Example {

  public static void main(String[] args) throws Exception {
    // JavaFX is started before any JFX-backed component is created, and both URLs are parsed
    // before the Swing work is queued, so a malformed argument fails before any frame appears.
    JFXUtil.preloadJavaFx();
    URL pageURL = new URL(args[0]);
    URL mediaURL = new URL(args[1]);
    SwingUtilities.invokeLater(() -> {
      JFrame frame = new JFrame("Example");
      SwingBrowserPanel browser = new SwingBrowserPanel(false, new BrowserEventHandler() {
        @Override
        public void pageAboutToLoad(IWebEngine engine) {
          System.out.println("Page about to load");
        }

        @Override
        public void pageLoaded(IWebEngine engine) {
          System.out.println("Page loaded");
        }

        @Override
        public void error(String message, Throwable exception) {
          System.out.println("Page error: " + message);
        }

        @Override
        public void alert(String message) {
          System.out.println("Alert: " + message);
        }

        @Override
        public void linkClicked(String url) {
          System.out.println("Link clicked: " + url);
        }
      });
      browser.loadURL(pageURL);

      VideoMediaPlayerComponent video = new VideoMediaPlayerComponent(mediaURL,
          message -> System.out.println("Video error: " + message));

      // The URL provider simply concatenates, so args[2] needs its trailing separator: folder
      // file:/help/ and page intro give file:/help/intro.html. The proxy handler posts its dialog
      // to the Swing thread because it is called from the page. {0} in the first message receives
      // the page URL on the offline page, and the last argument is the font scale.
      JFXHelpPresenter help = new JFXHelpPresenter(pageId -> args[2] + pageId + ".html",
          new InternetConnectionChecker(),
          () -> SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(frame, "Proxy settings")),
          "Unable to connect to {0}", "The machine is not connected to a network. ", "Proxy settings", 1.0f);
      help.setCurrentPageID(args[3]);

      JTabbedPane tabs = new JTabbedPane();
      tabs.addTab("Browser", browser);
      tabs.addTab("Video", video.getSwingComponent(new Rectangle(0, 0, 640, 400)));
      tabs.addTab("Help", help.getComponent());
      frame.add(tabs);
      frame.setSize(680, 480);
      frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      frame.addWindowListener(new WindowAdapter() {
        @Override
        public void windowClosed(WindowEvent e) {
          // The JFX components are disposed before System.exit ends the JVM.
          browser.dispose();
          video.dispose();
          System.exit(0);
        }
      });
      frame.setVisible(true);
    });
  }
}

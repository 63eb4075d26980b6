package ro.dalvetec.jfx.media.player;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.net.URL;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.media.MediaException;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ro.dalvetec.jfx.JFXUtil;
import ro.dalvetec.jfx.media.ClosableJFXPanel;
import ro.dalvetec.jfx.media.ErrorHandler;
import ro.dalvetec.jfx.media.JFXComponent;

/**
 * Swing component hosting a JFX media player.
 * 
 */
public abstract class AbstractMediaPlayerComponent implements JFXComponent {
  
  private static final Logger LOGGER = LogManager.getLogger(AbstractMediaPlayerComponent.class.getName());
 
  /**
   * Minimum value for the width of the fx player.
   */
  protected static final int MIN_WIDTH = 480;
  
  protected ClosableJFXPanel jfxPanel;
  
  protected URL toPlayURL;
  /**
   * The player instance.
   */
  private AbstractMediaPlayer abstractPlayer;
  
  protected ErrorHandler errorHandler;
  
  /**
   * The construction of the media player.
   * 
   * @param toPlayURL The URL to play to display.
   * @param errorHandler Error handler.
   */
  public AbstractMediaPlayerComponent(URL toPlayURL, ErrorHandler errorHandler) {
    this.toPlayURL = toPlayURL;
    this.errorHandler = errorHandler;
  }
  
  @Override
  public JComponent getSwingComponent(final Rectangle allocation) {
    // Unconsumed wheel events are forwarded to the nearest enclosing JScrollPane, so scrolling
    // over the player still scrolls the surrounding view.
    jfxPanel = new ClosableJFXPanel() {
      @Override
      protected void processMouseWheelEvent(MouseWheelEvent e) {
        super.processMouseWheelEvent(e);
        
        if(!e.isConsumed()) {
          //We are not interested in scrolling
          SwingUtilities.invokeLater(() -> {
                // Walk up to the first JScrollPane ancestor; with none, the event is dropped. The
                // event is converted to the scroll pane's coordinates before dispatch.
                Container parent = jfxPanel.getParent();
                while (!(parent instanceof JScrollPane) && parent != null) {
                  parent = parent.getParent();
                }
                if (parent != null) {
                  MouseEvent converted = SwingUtilities.convertMouseEvent(jfxPanel, e, parent);
                  parent.dispatchEvent(converted);
                }
          });
        }
      }
    };
    // The player and scene are built on the FX thread, so abstractPlayer stays null until this
    // runs. A scene is only created if the panel has none yet.
    Platform.runLater(() -> {
      if (jfxPanel.getScene() == null) {
        try {
          Dimension allocationSize = new Dimension(allocation.width, allocation.height);
          abstractPlayer = createPlayer(allocationSize);
          jfxPanel.setScene(new Scene(abstractPlayer.getPlayerView()));
        
        } catch (MediaException e) {
          // A media failure leaves an error scene in the panel instead of the player, and notifies
          // the handler when one was given.
          if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(e, e);
          }
          jfxPanel.setScene(JFXUtil.createErrorScene(e.getMessage()));
          if(errorHandler != null){
            errorHandler.error(e.getMessage());
          }
        }
      }
    });
    return jfxPanel;
  }
  
  /**
   * Creates a new media player to display, given the size to impose if none is found in media source.
   * 
   * @param playerSize The size to impose in display (if none is found in media source).
   * 
   * @return The new created media player.
   */
  protected abstract AbstractMediaPlayer createPlayer(Dimension playerSize);
  
  /**
   * The panel is disposed at once on the calling thread. The player is stopped later on the FX
   * thread, which runs after any pending creation task, because runLater tasks run in order.
   */
  @Override
  public void dispose() {
    if(jfxPanel != null){
      jfxPanel.dispose();
    }
    Platform.runLater(() -> {
      if (abstractPlayer != null) {
        abstractPlayer.stop();
        abstractPlayer.dispose();
      }
    });
  }

  /**
   * Return the abstract player.
   * 
   * @return The abstract player.
   */
  public AbstractMediaPlayer getFxPlayerForTest(){
    return abstractPlayer;
  }
    
  /**
   * Returns the internal JFX panel, for testing purposes.
   * 
   * @return The internal JFX panel.
   */
  public JFXPanel getJfxPanelForTests(){
    return jfxPanel;
  }
  
  /**
   * This only pauses; the player keeps its resources until dispose.
   */
  @Override
  public void deactivate() {
    Platform.runLater(() -> {
      if(abstractPlayer != null){
        abstractPlayer.pause();
      }
    });
  }
}

/*
 * Static helpers shared by the media player panes, for pinning a control's width and reading a
 * player's error text.
 */
package ro.dalvetec.jfx.media.player;

import javafx.scene.control.Control;
import javafx.scene.media.MediaException;
import javafx.scene.media.MediaPlayer;

/**
 * Utility methods for the media player panes.
 */
public final class MediaPlayerPaneUtil {

  /**
   * Utility class.
   */
  private MediaPlayerPaneUtil() {
    // Throwing here means that even reflective instantiation cannot produce an instance.
    throw new UnsupportedOperationException("Instantiation of this utility class is not allowed!");
  }

  /**
   * Fix the width of a control.
   * 
   * @param control The control.
   * @param width The width.
   */
  public static void setControlFixedSize(Control control, double width) {
    // Setting min, preferred and max to one value stops the layout from growing or shrinking the
    // control; width 60 makes it exactly 60 wide.
    control.setMinWidth(width);
    control.setPrefWidth(width);
    control.setMaxWidth(width);
  }

  /**
   * Get the error message of a player.
   * 
   * @param mp The media player.
   * @return The error message, <code>null</code> when the player has no error.
   */
  public static String getErrorMessage(MediaPlayer mp) {
    MediaException error = mp.getError();
    return error != null ? error.getMessage() : null;
  }
}

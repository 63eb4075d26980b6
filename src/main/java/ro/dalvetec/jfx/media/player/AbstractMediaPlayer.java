/*
 * Pairs a JavaFX MediaPlayer with the view that shows it, and subclasses supply only
 * getPlayerView. pause, stop and dispose delegate straight to the player, and dispose releases the
 * player's resources, so it is the last call.
 */
package ro.dalvetec.jfx.media.player;

import javafx.scene.Parent;
import javafx.scene.media.MediaPlayer;

/**
 * A JFX media player with its view.
 */
public abstract class AbstractMediaPlayer {

  /**
   * The media player.
   */
  protected final MediaPlayer mp;

  /**
   * Constructor.
   * 
   * @param mp The media player.
   */
  protected AbstractMediaPlayer(MediaPlayer mp) {
    this.mp = mp;
  }

  /**
   * @return The view that shows the player.
   */
  public abstract Parent getPlayerView();

  /**
   * Pause the player.
   */
  public void pause() {
    mp.pause();
  }

  /**
   * Stop the player.
   */
  public void stop() {
    mp.stop();
  }

  /**
   * Release the player.
   */
  public void dispose() {
    mp.dispose();
  }
}

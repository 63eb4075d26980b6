/*
 * Video variant of the media player component: the superclass asks createPlayer for a player of a
 * given size, and this class builds a MediaPlayer for the URL together with its
 * VideoMediaPlayerPane view.
 */
package ro.dalvetec.jfx.media.player.video;

import java.awt.Dimension;
import java.net.URL;

import javafx.scene.Parent;
import javafx.scene.media.Media;
import javafx.scene.media.MediaPlayer;

import ro.dalvetec.jfx.media.ErrorHandler;
import ro.dalvetec.jfx.media.player.AbstractMediaPlayer;
import ro.dalvetec.jfx.media.player.AbstractMediaPlayerComponent;

/**
 * Swing component hosting a JFX video player.
 */
public class VideoMediaPlayerComponent extends AbstractMediaPlayerComponent {

  /**
   * Constructor.
   * 
   * @param toPlayURL The URL of the video to play.
   * @param errorHandler Error handler.
   */
  public VideoMediaPlayerComponent(URL toPlayURL, ErrorHandler errorHandler) {
    super(toPlayURL, errorHandler);
  }

  @Override
  protected AbstractMediaPlayer createPlayer(Dimension playerSize) {
    MediaPlayer mp = new MediaPlayer(new Media(toPlayURL.toExternalForm()));
    VideoMediaPlayerPane view = new VideoMediaPlayerPane(mp, playerSize, errorHandler);
    // The anonymous player returns the same pane on every call, so the view and the player stay
    // paired for the player's whole life.
    return new AbstractMediaPlayer(mp) {
      @Override
      public Parent getPlayerView() {
        return view;
      }
    };
  }
}

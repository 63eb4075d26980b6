/*
 * Shows a JavaFX MediaPlayer's video in a MediaView, together with a translucent bar holding a
 * play button, time slider, elapsed/total label, mute toggle and volume slider. Player events
 * (ready, end of media, time changes) feed updateValues, which refreshes the label and sliders on
 * the FX thread. User drags and clicks flow the other way, into seek, volume, mute and play/pause
 * calls on the same player. The duration field stays null until the player reports ready; until
 * then, refreshes do nothing and seeks are skipped.
 */
package ro.dalvetec.jfx.media.player;

import java.awt.Dimension;

import javafx.application.Platform;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.media.MediaPlayer;
import javafx.scene.media.MediaView;
import javafx.scene.paint.Color;
import javafx.util.Duration;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ro.dalvetec.jfx.JFXUtil;

/**
 * JFX Media player.
 * 
 */
public abstract class AbstractMediaPlayerPane extends Pane{
  
  private static final Logger LOGGER = LogManager.getLogger(AbstractMediaPlayerPane.class.getName());
  
  /**
   * The icons to use for mute.
   */
  private ImageView mute;
  /**
   * The icons to use for unmute.
   */
  private ImageView unmute;
  
  /**
   * The icons to use for play.
   */
  private ImageView play;
  /**
   * The icons to use for pause.
   */
  protected ImageView pause;
  /**
   * The media player element.
   */
  protected MediaPlayer mp;
  
  /**
   * Sizes to impose.
   */
  protected Dimension size;
  
  private Button playButton;
  
  private ToggleButton muteButton;
  
  private Label playTime;
  
  private Slider volumeSlider;
  
  protected HBox mediaBottomBar;
  
  /**
   * Null until onReady fires; updateValues and the time-slider seek both check it before use.
   */
  private Duration duration;
  
  private Slider timeSlider;
  
  private MediaView mediaView;
  
  /**
   * The constructor.
   * 
   * @param mp The media player.
   * @param size The size to impose in display.
   */
  public AbstractMediaPlayerPane(MediaPlayer mp, Dimension size) {
    this.mp = mp;
    this.size = size;
    // mp must already be assigned here, because the view and every listener built by
    // initializePlayer read it.
    initializePlayer();
  }
  /**
   * Init player elements.
   * 
   */
  protected void initializePlayer(){
     mediaView = new MediaView(mp);
     playButton = new Button();
     muteButton = new ToggleButton();
     playTime = new Label();
     volumeSlider = new Slider();
     mediaBottomBar = new HBox();
     timeSlider = new Slider();
     mediaBottomBar.setSpacing(5);
     HBox.setHgrow(timeSlider, Priority.ALWAYS);
     
     mute = new ImageView(JFXMediaPlayerIcons.getImage(JFXMediaPlayerIcons.MUTE));
     unmute = new ImageView(JFXMediaPlayerIcons.getImage(JFXMediaPlayerIcons.UNMUTE));
     
     play = new ImageView(JFXMediaPlayerIcons.getImage(JFXMediaPlayerIcons.PLAY));
     pause = new ImageView(JFXMediaPlayerIcons.getImage(JFXMediaPlayerIcons.PAUSE));
     
     playButton.setStyle("-fx-background-color: transparent;");
     muteButton.setStyle("-fx-background-color: transparent;");
     playButton.setGraphic(play);
     muteButton.setGraphic(unmute);
     
     if(LOGGER.isDebugEnabled()){
       LOGGER.debug("Impose play width " + play.getImage().getRequestedWidth());
     }
     // Each button gets a fixed size equal to its icon's requested width: 24, or 48 when an @2x
     // image was loaded on a retina type 2 display.
     MediaPlayerPaneUtil.setControlFixedSize(playButton, play.getImage().getRequestedWidth());
     MediaPlayerPaneUtil.setControlFixedSize(muteButton, mute.getImage().getRequestedWidth());
     
     playTime.setMinWidth(150);
     playTime.setPrefWidth(150);
     
     playButton.setCursor(Cursor.HAND);
     timeSlider.setCursor(Cursor.HAND);
     volumeSlider.setCursor(Cursor.HAND);
     muteButton.setCursor(Cursor.HAND);
     
     playTime.setTextFill(Color.WHITE);
     mediaBottomBar.setAlignment(Pos.CENTER);
     mediaBottomBar.setOpacity(1.0);
     mediaBottomBar.getChildren().add(playButton);
     mediaBottomBar.getChildren().add(timeSlider);
     mediaBottomBar.getChildren().add(playTime);
     mediaBottomBar.getChildren().add(muteButton);
     mediaBottomBar.getChildren().add(volumeSlider);
     mediaBottomBar.setStyle("-fx-background-color: rgb(0, 0, 0, 0.5);");
     
     // Put all together
     this.getChildren().addAll(mediaView, mediaBottomBar);  
     
     // Wiring comes last because the handlers reference the controls and icons created above.
     initActionsAndListeners();
  }
  
  private void initActionsAndListeners(){
    //Play-mute-slider handlers.
    mp.currentTimeProperty().addListener((observable, oldValue, newValue) -> updateValues());

    // Ready is the first point where the media duration is known. A volume of 0.7 later shows as
    // 70 on the volume slider.
    mp.setOnReady(() -> {
            duration = mp.getMedia().getDuration();
            mp.setVolume(0.7);
            updateValues();
            updateSizes();
          });
    // Rewinding and pausing leaves the player PAUSED, so togglePlay can restart it from the
    // beginning.
    mp.setOnEndOfMedia(() -> {
            mp.seek(Duration.ZERO);
            mp.pause();
            playButton.setGraphic(play);
            updateValues();
          });

    timeSlider.valueProperty().addListener(ov -> {
            // Only drags or presses seek. updateValues also sets this value in code, and without
            // the check every progress update would seek again. Example: a value of 25 on 200 s of
            // media seeks to 50 s.
            if (timeSlider.isValueChanging() || timeSlider.isPressed()) {
                // multiply duration by percentage calculated by slider position
                if (duration != null) {
                    mp.seek(duration.multiply(timeSlider.getValue() / 100.0));
                }
                updateValues();
            }
          });

    volumeSlider.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (volumeSlider.isValueChanging() || volumeSlider.isPressed()) {
                // The slider's 0–100 value maps to the player's 0–1 volume. Moving it while muted
                // also clears the mute state and its icon.
                mp.setVolume(volumeSlider.getValue() / 100.0);
                if (muteButton.isSelected()) {
                  muteButton.setGraphic(unmute);
                  muteButton.setSelected(false);
                  mp.setMute(false);
                }
            }
          });
    playButton.setOnAction(event -> togglePlay());
    muteButton.setOnAction(event -> {
            boolean isMute = muteButton.isSelected();
            muteButton.setGraphic(isMute ? mute : unmute);
            mp.setMute(isMute);
          });
  }
  
  /**
   * Does nothing until all controls exist and the duration is known. Otherwise it posts the
   * refresh to the FX thread.
   */
  private void updateValues() {
    if (playTime != null && timeSlider != null && volumeSlider != null && duration != null) {
      Platform.runLater(() -> {
              Duration currentTime = mp.getCurrentTime();
              playTime.setText(formatTime(currentTime, duration) + "/"
                    + formatTime(duration, duration));
              timeSlider.setDisable(duration.isUnknown());
              if (!timeSlider.isDisabled() && duration.greaterThan(Duration.ZERO)
                  && !timeSlider.isValueChanging()) {
                // Dividing the two durations gives their ratio in milliseconds, so 30 s of 120 s
                // gives 0.25, which becomes 25. The zero check avoids dividing by a zero duration,
                // and the value-changing check keeps a drag in progress from being overwritten.
                timeSlider.setValue(currentTime.divide(duration).toMillis() * 100.0);
              }
              if (!volumeSlider.isValueChanging()) {
                // Player volume 0.7 becomes slider value 70.
                volumeSlider.setValue(Math.round(mp.getVolume() * 100));
              }
            });
    }
  }

  /**
   * Fits the view to the imposed size and widens the bar to match. On a retina type 2 display the
   * 23 px volume-slider minimum is multiplied by the rounded-up scale factor, so a factor of 2.0
   * gives 46.
   */
  protected void updateSizes() {
    mediaView.relocate(0, 0);
    mediaView.setFitWidth(size.width);
    mediaView.setFitHeight(size.height);
    mediaBottomBar.setPrefWidth(size.width);
    // Also consider retina
    int volumeSliderWidth = 23;
    
    if (JFXUtil.getRetinaInfo().getRetinaType() == 2) {
      // Consider only x2 retina
      volumeSliderWidth *= Math.ceil(JFXUtil.getRetinaInfo().getScaleFactor());
    }
    
    volumeSlider.setMinWidth(volumeSliderWidth);
    if(LOGGER.isDebugEnabled()){
      LOGGER.debug("time slider width: " + timeSlider.getWidth());
      LOGGER.debug("time slider height: " + timeSlider.getHeight());
      
      LOGGER.debug("vol slider width: " + volumeSlider.getWidth());
      LOGGER.debug("vol slider height: " + volumeSlider.getHeight());
    }
  }

  /**
   * Whole hours are removed from the elapsed seconds before splitting out minutes and seconds.
   * Example: 3725 s gives 1 h with 125 s left, that is 2 min 5 s, printed as "1:02:05". A duration
   * of an hour or more forces the hour form, so 30 s prints "0:00:30". When the duration is not
   * positive, the form is chosen from the elapsed time alone.
   */
  private static String formatTime(Duration elapsed, Duration duration) {

    int intElapsed = (int)Math.floor(elapsed.toSeconds());
    int elapsedHours = (int)Math.floor(elapsed.toHours());
    if (elapsedHours > 0) {
      intElapsed -= elapsedHours * 3600;
    }
    int elapsedMinutes = intElapsed / 60;
    int elapsedSeconds = intElapsed % 60;

    String formatElem = null;
    Integer[] formatArgs = null;
    if (duration.greaterThan(Duration.ZERO)) {
      int durationHours = (int)Math.floor(duration.toHours());
      if (durationHours > 0) {
        formatElem = "%d:%02d:%02d";
        formatArgs = new Integer[] { elapsedHours, elapsedMinutes, elapsedSeconds };
      } else {
        formatElem = "%02d:%02d";
        formatArgs = new Integer[] { elapsedMinutes, elapsedSeconds };
      }
    } else {
      if(elapsedHours > 0){
        formatElem = "%d:%02d:%02d";
        formatArgs = new Integer[] { elapsedHours, elapsedMinutes, elapsedSeconds };
      } else{
        formatElem = "%02d:%02d";
        formatArgs = new Integer[] { elapsedMinutes, elapsedSeconds };
      }
    }
    return String.format(formatElem, formatArgs);
  }
  
  /**
   * Do action play if we are paused, do action pause if we are in play.
   */
  public void togglePlay(){
    // Only READY and PAUSED start playback, and only PLAYING pauses. Any other status leaves both
    // the player and the icon unchanged.
    if (mp.getStatus() == MediaPlayer.Status.READY 
        || mp.getStatus() == MediaPlayer.Status.PAUSED) {
      mp.play();
      playButton.setGraphic(pause);
    }else if(mp.getStatus() == MediaPlayer.Status.PLAYING){
      mp.pause();
      playButton.setGraphic(play);
    }
  }
}

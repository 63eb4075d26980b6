/*
 * Video player pane that fades its bottom control bar in while the mouse is over the pane and out
 * when it leaves. It passes player error messages to an optional handler. On resize it places the
 * bar along the bottom edge of the video, scaled to fit the pane size. Both mouse handlers share
 * one transition field, so each new fade first stops the running one.
 */
package ro.dalvetec.jfx.media.player.video;

import java.awt.Dimension;

import javafx.animation.FadeTransition;
import javafx.animation.Interpolator;
import javafx.animation.ParallelTransition;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;
import javafx.scene.media.MediaPlayer;
import javafx.util.Duration;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ro.dalvetec.jfx.media.ErrorHandler;
import ro.dalvetec.jfx.media.player.AbstractMediaPlayerPane;
import ro.dalvetec.jfx.media.player.MediaPlayerPaneUtil;

@SuppressWarnings("restriction")
public class VideoMediaPlayerPane extends AbstractMediaPlayerPane {

	/**
	 * Logger for logging.
	 */
	private static final Logger LOGGER = LogManager.getLogger(VideoMediaPlayerPane.class.getName());

	/**
	 * Running fade, kept so the next hover event can stop it.
	 */
	private ParallelTransition transition;

	/**
	 * Fades the bar from its current opacity to value over duration milliseconds; stopping first
	 * keeps two fades from fighting over opacity.
	 */
	private void stopTransitionAndPlayAnother(double value, double duration) {
		if(transition != null) {
			transition.stop();
		}
		
		FadeTransition bottomBarFadeTransition = new FadeTransition();
		bottomBarFadeTransition.setNode(mediaBottomBar);
		bottomBarFadeTransition.setToValue(value);
		bottomBarFadeTransition.setDuration(Duration.millis(duration));
		bottomBarFadeTransition.setInterpolator(Interpolator.EASE_OUT);
		
		transition = new ParallelTransition(bottomBarFadeTransition);
		transition.play();
	}

	public VideoMediaPlayerPane(MediaPlayer mp, Dimension size, ErrorHandler errorHandler) {
		super(mp, size);
		
		setOnMouseEntered(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent t) {
				stopTransitionAndPlayAnother(1d, 200);
			}
		});


		setOnMouseExited(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent t) {
				// Fading out (800 ms) is slower than fading in (200 ms).
				stopTransitionAndPlayAnother(0d, 800);
			}
		});
		
		mp.setOnError(() -> {
			// Errors are dropped when there is no handler or no message.
			if (errorHandler != null) {
				String error = MediaPlayerPaneUtil.getErrorMessage(mp);
				if (error != null) {
					errorHandler.error(error);
				} 
			} 
		});
	}


	@Override
	protected void initializePlayer() {
		super.initializePlayer();
		mediaBottomBar.setSpacing(5);
	}
	

	@Override
	protected void updateSizes() {
		double extractedWidth = mp.getMedia().getWidth();
		double extractedHeight = mp.getMedia().getHeight();
		
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("media width: " + extractedWidth);
			LOGGER.debug("media height: " + extractedHeight);
		}

		// A zero size means the media dimensions are not known yet, so the bar is left where it
		// is.
		if (extractedWidth > 0 && extractedHeight > 0) {
			// For example, 1920x1080 media in an 800x600 pane gives max(2.4, 1.8) = 2.4, so the
			// video is 800x450 and the bar's top sits at 450 minus its preferred height.
			double videoScaleFactor = Math.max(extractedWidth / size.width, extractedHeight / size.height);
			double videoWidth = extractedWidth / videoScaleFactor;
			double videoHeight = extractedHeight / videoScaleFactor;
			
			double prefHeight = mediaBottomBar.prefHeight(videoWidth);
			mediaBottomBar.relocate(0, videoHeight - prefHeight);
			
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("video width " + videoWidth);
				LOGGER.debug("video height:" + videoHeight);
				LOGGER.debug("scaleFactor: " + videoScaleFactor);
			}
		}
		
		super.updateSizes();
	}
}

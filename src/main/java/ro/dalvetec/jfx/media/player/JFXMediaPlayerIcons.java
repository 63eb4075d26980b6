package ro.dalvetec.jfx.media.player;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import javafx.scene.image.Image;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ro.dalvetec.jfx.JFXUtil;

/**
 * Media player icons.
 *
 */
public final class JFXMediaPlayerIcons {
  
  private static final Logger LOGGER = LogManager.getLogger(JFXMediaPlayerIcons.class.getName());
  
  /**
   * Icon size.
   */
  public static final int ICON_SIZE = 24;
  
  /**
   * Resource for play button.
   */
  public static final String PLAY = "/images/Play24.png";
  
  /**
   * Resource for pause/stop button.
   */
  public static final String PAUSE = "/images/Pause24.png";
  
  /**
   * Resource for unmuted button.
   */
  public static final String UNMUTE = "/images/Audio_on.png";
  
  /**
   * Resource for muted button.
   */
  public static final String MUTE = "/images/Audio_off.png";
  
  /**
   * Resource for audio load failed.
   */
  public static final String AUDIO_FAILED = "/images/Audio_Failed.png";
  
  /**
   * Resource for video load failed.
   */
  public static final String VIDEO_FAILED = "/images/Video_Failed.png";
  
  /**
   * Resource for embed load failed.
   */
  public static final String FAILED = "/images/Embed_Failed.png";
  
  /**
   * Utility class.
   */
  private JFXMediaPlayerIcons() {
    // Throwing here also blocks instantiation through reflection.
    throw new UnsupportedOperationException("Instantiation of this utility class is not allowed!");
  }
  
  private static void debug(String message){
    if(LOGGER.isDebugEnabled()){
      LOGGER.debug(message);
    }
  }
  
  /**
   * Returns a retina optimized image.
   * 
   * @param imagePath The image path, always gather default image 
   * (on retina display the image will ends with @2x suffix)
   * 
   * @return The image.
   */
  public static Image getImage(String imagePath){
    if(LOGGER.isDebugEnabled()){
      debug("Load image " + imagePath);
    }
    
    int retinaType = JFXUtil.getRetinaInfo().getRetinaType();
    int width = ICON_SIZE;
    
    // A @2x resource is requested at 48 pixels only for retina type 2. Other nonzero types load it
    // at 24. Without one, the default resource is used at 24.
    InputStream imageStream = getRetinaImageStream(imagePath, retinaType);
    if (imageStream != null) {
      if (retinaType == 2) {
        // Request the retina image at double the icon size
        width *= 2;
      }
    } else {
      // No retina image available
      // Start work with default image
      imageStream = JFXMediaPlayerIcons.class.getResourceAsStream(imagePath);
    }
    if(LOGGER.isDebugEnabled()){
      LOGGER.debug("Create image, requested width " + width);
    }
    
    // The width is used as a bounding box for both sides, keeping the aspect ratio and smoothing
    // when scaled.
    try (InputStream stream = imageStream) {
      return new Image(stream, width, width, true, true);
    } catch (IOException e) {
      // Only closing the stream throws it, after the image was read.
      throw new UncheckedIOException(e);
    }
  }

  /**
   * Gather an image input stream.
   * 
   * @param imagePath The image path.
   * @param retinaType The retina type.
   * 
   * @return The extracted image stream.
   */
  private static InputStream getRetinaImageStream(String imagePath, int retinaType) {
    InputStream imageStream = null;
    // Type 0 never looks for a retina resource.
    if (retinaType != 0) {
      // Try first to see if retina icon exists
      // Build the retina icon
      int lastDot = imagePath.lastIndexOf('.');
      String toLoadRetina = imagePath.subSequence(0, lastDot) + "@2x" + imagePath.substring(lastDot, imagePath.length());
      imageStream = JFXMediaPlayerIcons.class.getResourceAsStream(toLoadRetina);
      if(LOGGER.isDebugEnabled()){
        LOGGER.debug("Retina icon " + toLoadRetina + " exists? " + (imageStream != null));
      }
    }
    return imageStream;
  }
}

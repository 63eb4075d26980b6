package ro.dalvetec.jfx;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ro.dalvetec.jfx.media.player.JFXMediaPlayerIcons;

/**
 * Common utility methods on JFX context.
 */
public final class JFXUtil {
	
	/**
	 * Logger for logging.
	 */
	private static final Logger LOGGER = LogManager.getLogger(JFXUtil.class.getName());
	
	/**
	 * Private constructor to ensure the utility class cannot be instantiated.
	 */
	private JFXUtil(){
		throw new UnsupportedOperationException("Instantiation of this utility class is not allowed!");
	}

	
	/**
	 * Information about Retina screen displays.
	 */
	private static RetinaInfo retinaInfo = new RetinaInfo(0, 1.0);
	
	/**
	 * Create a scene that shows the error message.
	 * @param errorMessage The error message.
	 * @return The error scene.
	 */
	public static Scene createErrorScene(String errorMessage) {
			final Pane pane = new Pane();
			// The box is placed in a plain Pane, which keeps it at its preferred size and
			// position.
			final HBox errorBox = createErrorBox(errorMessage, JFXMediaPlayerIcons.FAILED);
			pane.getChildren().add(errorBox);
			return new Scene(pane);
	}

	/**
	 * Create the error box.
	 * @param errorMessage The error message.
	 * @param imagePath The path of the error image.
	 * @return The error box.
	 */
	public static HBox createErrorBox(String errorMessage, String imagePath) {
	    final Label label = new Label(errorMessage);
	    label.setWrapText(true);
	    // The tooltip repeats the whole message, so the text stays readable if the wrapped label
	    // gets clipped.
	    label.setTooltip(new Tooltip(errorMessage));
	    // There are 12 pixels between icon and label. The Insets order is top, right, bottom,
	    // left, so the box gets 5 above and below and 15 on each side.
	    final HBox errorBox = new HBox(12);
	    errorBox.setPadding(new Insets(5,15,5,15));
	    errorBox.setAlignment(Pos.CENTER);
	    errorBox.getChildren().add(new ImageView(JFXMediaPlayerIcons.getImage(imagePath)));
	    errorBox.getChildren().add(label);
	    return errorBox;
	}
	
	/**
	 * Get the Retina information
	 */
	public static RetinaInfo getRetinaInfo(){
		return retinaInfo;
	}
	
	/**
	 * Sets the Retina information 
	 */
	public static void setRetinaInfo(RetinaInfo retinaInfo) {
		// Until this is called, the default info created with the class is returned.
		JFXUtil.retinaInfo = retinaInfo;
	}
	
	/**
	 * Run later on the JavaFX application thread.
	 */
  public static void runLater(Runnable r){
    Platform.runLater(r);
  }

	/**
	 * Run either now if executed on application thread or later otherwise.
	 */
  public static void runNowOrLater(Runnable r){
    // On the FX thread the task runs before this method returns. Elsewhere it is only queued, so
    // callers cannot expect it to have run.
    if (Platform.isFxApplicationThread()){
      r.run();
    } else {
      Platform.runLater(r);
    }
  }
	
	/**
	 * Preload the JavaFX platform.
	 * <p>
	 * The initialization is done without throwing any exception.
	 */
  public static void preloadJavaFx() {
    try {
      // Throws JFXException when JavaFX is missing; the catch below handles it.
      JFXPlatformInitializer.lazyInitJFXIfAvailableAndNotInitialized();
      // The panel is created only to start the JavaFX runtime; it is logged and then dropped.
      JFXPanel jfxPanel = new JFXPanel();
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("Java FX preloaded succesfully...creating dummy object: " + jfxPanel);
      }
    } catch (Throwable e) {
      JFXPlatformStatus javaFXPlatformStatus = JavaFXPlatformStatusProvider.getJFXPlatformStatus();
      // This changes the shared cached status, so later lazyInitJFXIfAvailableAndNotInitialized
      // calls throw with this cause.
      javaFXPlatformStatus.setAvailable(Boolean.FALSE);
      javaFXPlatformStatus.setAdditionalLoadingInfo(e);
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("Unable to load and preload Java FX...", e);
      }
    }
  }

}

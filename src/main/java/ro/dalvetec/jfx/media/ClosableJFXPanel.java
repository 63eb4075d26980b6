/*
 * JFXPanel with a dispose step: dispose detaches the JavaFX scene by setting it to null, so the
 * panel no longer holds it.
 */
package ro.dalvetec.jfx.media;

import javafx.embed.swing.JFXPanel;

/**
 * JFX panel that can release its scene.
 */
public class ClosableJFXPanel extends JFXPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Release the scene of this panel. Called on the event-dispatching thread, which waits until
	 * the JavaFX thread has released the scene.
	 */
	public void dispose() {
		setScene(null);
	}
}

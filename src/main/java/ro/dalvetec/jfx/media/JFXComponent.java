package ro.dalvetec.jfx.media;

import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * A JFX component hosted in Swing.
 */
public interface JFXComponent {

	/**
	 * Get the Swing component that shows the JFX content.
	 * 
	 * @param allocation The area allocated to the component.
	 * @return The Swing component.
	 */
	JComponent getSwingComponent(Rectangle allocation);

	/**
	 * Release the resources of the component.
	 */
	void dispose();

	/**
	 * Called when the component is no longer active.
	 */
	void deactivate();
}

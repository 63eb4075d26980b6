/*
 * Immutable description of the display: a retina type, where 0 means a normal display and 2 a
 * double-density one, and a scale factor. Both values are set once in the constructor and never
 * change afterwards.
 */
package ro.dalvetec.jfx;

/**
 * Information about the Retina display.
 */
public class RetinaInfo {

	/**
	 * The retina type, 0 for a normal display, 2 for a x2 display.
	 */
	private final int retinaType;

	/**
	 * The display scale factor.
	 */
	private final double scaleFactor;

	/**
	 * Constructor.
	 * 
	 * @param retinaType The retina type, 0 for a normal display, 2 for a x2 display.
	 * @param scaleFactor The display scale factor.
	 */
	public RetinaInfo(int retinaType, double scaleFactor) {
		this.retinaType = retinaType;
		this.scaleFactor = scaleFactor;
	}

	/**
	 * @return The retina type, 0 for a normal display, 2 for a x2 display.
	 */
	public int getRetinaType() {
		return retinaType;
	}

	/**
	 * @return The display scale factor.
	 */
	public double getScaleFactor() {
		return scaleFactor;
	}
}

package ro.dalvetec.jfx;

/**
 * Info about JavaFX platform.
 */
public class JFXPlatformStatus {	
	/** 
	 * True if JavaFX is available on the underlying system.
	 */
	private boolean jfxAvailable;
	
	/**
	 * Additional loading information set when JavaFX is not available.
	 */
	private Throwable additionalLoadingInfo = null;
	
	/**
	 * Create a JavaFX status info.
	 * @param jfxAvailable <code>true</code> if JavaFX is available.
	 * @param additionalLoadingInfo JavaFX loading info.
	 */
	public JFXPlatformStatus(Boolean jfxAvailable, Throwable additionalLoadingInfo){
		// A null argument counts as not available.
		this.jfxAvailable = Boolean.TRUE.equals(jfxAvailable);
		// Null when the JavaFX class was found.
		this.additionalLoadingInfo = additionalLoadingInfo;
	}

	/**
	 * The JavaFX platform status.
	 * @return   <code>true</code> if JavaFx is available.
	 */
	public boolean isAvailable() {
		return jfxAvailable;
	}

	/**
	 * Sets the local JavaFX platform status.
	 * @param jfxAvailable <code>true</code> if JavaFX is available.
	 */
	public void setAvailable(Boolean jfxAvailable) {
		// Lets a status that first reported JavaFX as available be turned to false later, as
		// preloadJavaFx does when starting JavaFX fails.
		this.jfxAvailable = jfxAvailable;
	}

	/**
	 * @return Additional loading information set when JavaFX is not available.
	 */
	public Throwable getAdditionalLoadingInfo() {
		return additionalLoadingInfo;
	}

	/**
	 * Set additional loading information when JavaFX is not available.
	 * @param additionalLoadingInfo    JavaFX loading info.
	 */
	public void setAdditionalLoadingInfo(Throwable additionalLoadingInfo) {
		this.additionalLoadingInfo = additionalLoadingInfo;
	}
}

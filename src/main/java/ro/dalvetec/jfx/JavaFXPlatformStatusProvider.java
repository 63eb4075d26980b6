package ro.dalvetec.jfx;

/**
 * Provider for the JavaFX Platform status information.
 */
public class JavaFXPlatformStatusProvider {
	
	/**
	 * Private constructor to ensure the utility class cannot be instantiated.
	 */
	private JavaFXPlatformStatusProvider(){
		throw new UnsupportedOperationException("Instantiation of this utility class is not allowed!");
	}

	/**
	 * <code>true</code> if JavaFX is available on the underlying system.
	 * Wrap object that allows null value to detect if cache did no take place.
	 */
	private static Boolean jfxAvailable;
		
	/**
	 * The error set when JavaFX is not available.
	 */
	private static Throwable jfxNotAvailableException;
	
	/**
	 * The JavaFX platform status.
	 */
	private static JFXPlatformStatus jfxPlatformStatus = null;
	
	
	/**
	 * 
	 * @return   The JavaFX platform status.
	 */
	public static JFXPlatformStatus getJFXPlatformStatus() {
		// Null means JavaFX has not been probed yet; the probe runs once and its result is cached.
		if(jfxAvailable == null){		
			// Set to false before probing so that a failed probe is also cached and not retried.
			jfxAvailable = Boolean.FALSE;
			
			try
	    {
	    	// Try to load the FX platform class.
				Class.forName("javafx.application.Platform");


				jfxAvailable = Boolean.TRUE;

			}
	    catch (Throwable e)
	    {
	    	// Throwable also covers NoClassDefFoundError and other linkage errors raised while
	    	// loading the class.
	    	jfxNotAvailableException = e;
	    }		
			
			jfxPlatformStatus = new JFXPlatformStatus(jfxAvailable, jfxNotAvailableException);	
		}		

		// Every caller gets this same instance, so setters called on it affect all later callers.
		return jfxPlatformStatus;
	}	
	
}

package ro.dalvetec.jfx;

import javafx.application.Platform;

/**
 * Utility methods to init JFX.
 */
public class JFXPlatformInitializer {
	
	
	/**
	 * Private constructor to ensure the utility class cannot be instantiated.
	 */
	private JFXPlatformInitializer(){
		throw new UnsupportedOperationException("Instantiation of this utility class is not allowed!");
	}

	
	private static boolean fxInit;
	
	
	
	/**
	 * Initializes JFX if it is available and not yet initialized.
	 * 
	 * @throws JFXException  thrown if JFX is not available on the underlying system.
	 */
	public static void lazyInitJFXIfAvailableAndNotInitialized() throws JFXException {
		JFXPlatformStatus jfxPlatformStatus = JavaFXPlatformStatusProvider.getJFXPlatformStatus();
		
		// When JavaFX is missing, the probe's Throwable goes into the exception as extra detail.
		if(jfxPlatformStatus.isAvailable()){
			init();
		}else{
			throw new JFXException("Java FX not installed on the system.", jfxPlatformStatus.getAdditionalLoadingInfo());
		}
	}
	
	/**
	 * 
	 * Init the JFX platform, only if this method was not called before.
	 */
	public static void init(){
		// Only the first call has an effect; later calls return at once.
		if(!fxInit){
			fxInit = true;
			// Stops JavaFX from shutting down when its last window closes. Once shut down, the
			// platform cannot be started again in this JVM.
			Platform.setImplicitExit(false);
		}
	}
}

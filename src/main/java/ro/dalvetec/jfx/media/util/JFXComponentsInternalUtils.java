package ro.dalvetec.jfx.media.util;

import java.lang.reflect.Field;

import javafx.animation.AnimationTimer;
import javafx.scene.web.WebEngine;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class JFXComponentsInternalUtils {

	/**
	 * Private constructor.
	 * 
	 * This is a utility class that cannot be instantiated
	 */
	private JFXComponentsInternalUtils() {
		throw new UnsupportedOperationException(
				"Instantiation of this utility class is not allowed!");
	}

	  /**
   * Logger for logging.
   */
  private static final Logger LOGGER =
          LogManager.getLogger(JFXComponentsInternalUtils.class.getName());
  
  /**
   * Get the JFX PulseTimer.
   * 
   * @param engine Web engine.
   * @return JFX PulseTimer.
   * @throws Exception If the pulse timer cannot be accessed through reflection.
   */
	private static AnimationTimer getJavaFxPulseTimer(WebEngine engine) throws Exception {
		// The nested class name is built from the engine's runtime class.
		Class<?> pulseTimerClass = Class.forName(engine.getClass().getName() + "$PulseTimer");
		Field animationField = pulseTimerClass.getDeclaredField("animation");
		animationField.setAccessible(true);
		// The field is static: the object argument of get() is ignored.
		Object value = animationField.get(pulseTimerClass);
		// A missing class or field, a denied access, or a wrong field type throws. The public
		// start and stop methods log this and never rethrow.
		return (AnimationTimer) value;
	}
	
	
	/**
	 * Start the JFX pulse timer.
	 * 
	 * @param engine Web engine.
	 */
	public static void startJavaFxPulseTimer(WebEngine engine) {
		// Failures are logged, so the timer may stay in its previous state.
		try {
			getJavaFxPulseTimer(engine).start();
		} catch (Exception e) {
			LOGGER.error(e, e);
		}
	}

	/**
	 * Stop the JFX pulse timer.
	 * 
	 * @param engine Web engine.
	 */
	public static void stopJavaFxPulseTimer(WebEngine engine) {
		try {
			getJavaFxPulseTimer(engine).stop();
		} catch (Exception e) {
			LOGGER.error(e, e);
		}
	}
	
	 /**
   * Dump the thread states.
   * 
   * @param currentThread Thread whose root thread group is dumped.
   * @return The dump.
   */
	public static String dumpThreads(Thread currentThread) {
		// Locate the root group
		ThreadGroup group = currentThread.getThreadGroup();
		ThreadGroup parent = null;
		// Walks up to the topmost group so every thread in the JVM is included.
		while (group != null) {
			parent = group;
			group = parent.getParent();
		}
		StringBuilder buf = new StringBuilder(500);
		buf.append("========================\n")
				.append("  Group: ").append(parent.getName())
				.append("\n========================\n\n");
		// Enumerate each thread in 'parent'
		Thread[] threads = new Thread[100];
		// At most 100 threads are listed; enumerate silently drops any beyond the array length.
		// Recursion includes threads of subgroups.
		int cnt = parent.enumerate(threads, true);
		for (int i = 0; i < cnt; i++) {
			buf.append("======================\n");
				if (threads[i] != null) {
					buf.append(i).append(" - Thread \"").append(threads[i].getName()).append("\" [");
					ThreadGroup threadGroup = threads[i].getThreadGroup();
					// A thread that has terminated can have no group, so the placeholder text
					// keeps the dump readable.
					buf.append(threadGroup != null ? threadGroup.getName() : "NULL Thread group, thread probably STOPPED")
					.append("] - state: ").append(threads[i].getState()).append('\n');
				}
				buf.append("----------------------\n");
				// Append each stack element on its own line
				StackTraceElement[] ste = threads[i].getStackTrace();
				for(int j = 0; j < ste.length; j++) {
					buf.append(' ').append(ste[j]).append('\n');
				}
		}
		
		return buf.toString();
	}
}

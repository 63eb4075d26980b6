/*
 * Test helpers that run work on the JavaFX thread and wait for it, poll conditions there, and open
 * and close Swing frames on the event-dispatching thread. The static block starts JavaFX as soon
 * as the class loads.
 */
package ro.dalvetec.jfx;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Helpers for the tests that run JavaFX content under Xvfb. JavaFX starts once per JVM.
 */
public final class FxTestSupport {

	static {
		JFXUtil.preloadJavaFx();
	}

	private FxTestSupport() {
	}

	/**
	 * Run on the JavaFX thread and wait for the result.
	 */
	public static <T> T onFx(Callable<T> task) throws Exception {
		FutureTask<T> future = new FutureTask<>(task);
		Platform.runLater(future);
		// A task that throws surfaces as ExecutionException, and one that does not finish within
		// 20 seconds surfaces as TimeoutException.
		return future.get(20, TimeUnit.SECONDS);
	}

	/**
	 * Wait until the condition, checked on the JavaFX thread, holds.
	 */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		// Each check runs on the JavaFX thread, polling every 50 ms until it is true, or until 20
		// seconds pass and the test fails.
		while (!onFx(condition)) {
			if (System.currentTimeMillis() > end) {
				fail("Timed out waiting for: " + what);
			}
			Thread.sleep(50);
		}
	}

	/**
	 * Show the component in a JFrame.
	 */
	public static JFrame show(Component component) throws Exception {
		// A one-element array carries the frame out of the lambda.
		JFrame[] frame = new JFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			frame[0] = new JFrame();
			frame[0].add(component);
			frame[0].setSize(640, 480);
			frame[0].setVisible(true);
		});
		return frame[0];
	}

	/**
	 * Close the frame.
	 */
	public static void close(JFrame frame) throws Exception {
		SwingUtilities.invokeAndWait(frame::dispose);
	}
}

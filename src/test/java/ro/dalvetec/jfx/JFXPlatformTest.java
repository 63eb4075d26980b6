/*
 * Tests the JavaFX platform helpers: startup, the unavailable path, the error scene, retina-sized
 * icons and the thread dump. Tests that change shared state, either the platform status or the
 * retina info, restore it in finally blocks so later tests again see JavaFX available and a normal
 * display.
 */
package ro.dalvetec.jfx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ro.dalvetec.jfx.FxTestSupport.onFx;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

import org.junit.jupiter.api.Test;

import ro.dalvetec.jfx.media.player.JFXMediaPlayerIcons;
import ro.dalvetec.jfx.media.util.JFXComponentsInternalUtils;

class JFXPlatformTest {

	@Test
	void startsJavaFx() throws Exception {
		assertTrue(JavaFXPlatformStatusProvider.getJFXPlatformStatus().isAvailable());
		// Initializing and preloading again on an already running platform must leave it
		// available.
		JFXPlatformInitializer.lazyInitJFXIfAvailableAndNotInitialized();
		JFXUtil.preloadJavaFx();
		assertTrue(JavaFXPlatformStatusProvider.getJFXPlatformStatus().isAvailable());
		assertTrue(onFx(Platform::isFxApplicationThread));
	}

	@Test
	void unavailableJavaFxThrowsWithTheProbeCauseAndPreloadMarksIt() {
		JFXPlatformStatus status = JavaFXPlatformStatusProvider.getJFXPlatformStatus();
		Throwable cause = new ClassNotFoundException("javafx.application.Platform");
		// Marking the shared status unavailable makes initialization throw without really removing
		// JavaFX.
		status.setAvailable(false);
		status.setAdditionalLoadingInfo(cause);
		try {
			JFXException e = assertThrows(JFXException.class,
					JFXPlatformInitializer::lazyInitJFXIfAvailableAndNotInitialized);
			assertSame(cause, e.getCause());

			// Preloading on an unavailable platform keeps it unavailable and stores new loading
			// info whose cause is the original probe cause.
			JFXUtil.preloadJavaFx();
			assertEquals(false, status.isAvailable());
			assertSame(cause, status.getAdditionalLoadingInfo().getCause());
		} finally {
			status.setAvailable(true);
			status.setAdditionalLoadingInfo(null);
		}
	}

	@Test
	void errorSceneShowsIconAndMessage() throws Exception {
		String message = "The media could not be loaded because its file is missing.";
		HBox box = onFx(() -> {
			Scene scene = JFXUtil.createErrorScene(message);
			// The error scene's root holds an HBox whose first child is the icon and whose second
			// is the wrapping label, with the message repeated as its tooltip.
			return (HBox) scene.getRoot().getChildrenUnmodifiable().get(0);
		});
		assertInstanceOf(ImageView.class, box.getChildren().get(0));
		Label label = (Label) box.getChildren().get(1);
		assertEquals(message, label.getText());
		assertTrue(label.isWrapText());
		assertEquals(message, label.getTooltip().getText());
	}

	@Test
	void iconsAreTwiceAsLargeOnRetina() {
		Image icon = JFXMediaPlayerIcons.getImage(JFXMediaPlayerIcons.PLAY);
		assertEquals(24, icon.getWidth());
		RetinaInfo defaultInfo = JFXUtil.getRetinaInfo();
		JFXUtil.setRetinaInfo(new RetinaInfo(2, 2.0));
		try {
			Image retina = JFXMediaPlayerIcons.getImage(JFXMediaPlayerIcons.PAUSE);
			// With retina type 2, the 24-pixel icon is requested and loaded at 48, twice its
			// normal width.
			assertEquals(48, retina.getRequestedWidth());
			assertEquals(48, retina.getWidth());
		} finally {
			JFXUtil.setRetinaInfo(defaultInfo);
		}
	}

	@Test
	void dumpsThreadsWithStacks() {
		String dump = JFXComponentsInternalUtils.dumpThreads(Thread.currentThread());
		// The dump names each thread, includes its stack frames and lists the thread group.
		assertTrue(dump.contains("Thread \"" + Thread.currentThread().getName() + "\""), dump);
		assertTrue(dump.contains("JFXPlatformTest.dumpsThreadsWithStacks"), dump);
		assertTrue(dump.contains("Group: system"), dump);
	}
}

/*
 * Tests the video player component end to end on a bundled three-second clip: the ready state of
 * the control bar; play, pause, deactivate and dispose; mute and the rewind at the end; and the
 * error scene for unusable URLs. Player errors are collected through the ErrorHandler into errors,
 * and the tests reach the JavaFX player through the component's test accessors.
 */
package ro.dalvetec.jfx.media.player.video;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ro.dalvetec.jfx.FxTestSupport.onFx;
import static ro.dalvetec.jfx.FxTestSupport.waitFor;

import java.awt.Rectangle;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.HBox;
import javafx.scene.media.MediaPlayer;
import javafx.scene.media.MediaPlayer.Status;
import javafx.scene.media.MediaView;
import javafx.util.Duration;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.jfx.FxTestSupport;
import ro.dalvetec.jfx.media.player.AbstractMediaPlayerComponent;

class VideoMediaPlayerComponentTest {

  private final List<String> errors = new ArrayList<>();
  private AbstractMediaPlayerComponent component;
  private JFrame frame;

  private Parent showPlayer(URL url) throws Exception {
    component = new VideoMediaPlayerComponent(url, errors::add);
    frame = FxTestSupport.show(component.getSwingComponent(new Rectangle(0, 0, 320, 240)));
    // The JFX scene may appear later than the Swing component, so the wait comes before reading
    // its root on the JavaFX thread.
    waitFor("scene", () -> component.getJfxPanelForTests().getScene() != null);
    return onFx(() -> component.getJfxPanelForTests().getScene().getRoot());
  }

  private VideoMediaPlayerPane showClip() throws Exception {
    Parent root = showPlayer(getClass().getResource("/clip.mp4"));
    assertInstanceOf(VideoMediaPlayerPane.class, root);
    // Waiting for READY means every test starts from a player whose media has been read.
    waitFor("ready", () -> player().getStatus() == Status.READY);
    return (VideoMediaPlayerPane) root;
  }

  private MediaPlayer player() {
    // The MediaPlayer is found through the MediaView, which is the first child of the player view.
    return ((MediaView) component.getFxPlayerForTest().getPlayerView().getChildrenUnmodifiable().get(0)).getMediaPlayer();
  }

  private static Node barChild(Parent pane, int index) {
    // The control bar is the pane's second child, an HBox, and index 2 in it is the time label.
    return ((HBox) pane.getChildrenUnmodifiable().get(1)).getChildren().get(index);
  }

  private static Label timeLabel(Parent pane) {
    return (Label) barChild(pane, 2);
  }

  @AfterEach
  void tearDown() throws Exception {
    SwingUtilities.invokeAndWait(component::dispose);
    FxTestSupport.close(frame);
  }

  @Test
  void showsThePlayerReadyToPlay() throws Exception {
    VideoMediaPlayerPane pane = showClip();
    // The label shows current over total time as mm:ss, here 00:00 of the 3-second clip.
    waitFor("time label", () -> "00:00/00:03".equals(timeLabel(pane).getText()));
    // The slider at index 4 of the bar starts at 70, and a ready clip reports no error.
    assertEquals(70, onFx(() -> ((Slider) barChild(pane, 4)).getValue()));
    assertTrue(errors.isEmpty());
  }

  @Test
  void playsPausesDeactivatesAndDisposes() throws Exception {
    VideoMediaPlayerPane pane = showClip();
    onFx(() -> { pane.togglePlay(); return null; });
    waitFor("playing", () -> player().getStatus() == Status.PLAYING);
    waitFor("time moves", () -> "00:01/00:03".equals(timeLabel(pane).getText()));
    onFx(() -> { pane.togglePlay(); return null; });
    waitFor("paused", () -> player().getStatus() == Status.PAUSED);

    onFx(() -> { pane.togglePlay(); return null; });
    waitFor("playing again", () -> player().getStatus() == Status.PLAYING);
    // Deactivating a playing component pauses it rather than stopping it.
    component.deactivate();
    waitFor("deactivated", () -> player().getStatus() == Status.PAUSED);

    // Disposing leaves the MediaPlayer in DISPOSED, which is checked through the player the view
    // still holds.
    SwingUtilities.invokeAndWait(component::dispose);
    waitFor("disposed", () -> player().getStatus() == Status.DISPOSED);
  }

  @Test
  void mutesAndRewindsAtTheEnd() throws Exception {
    VideoMediaPlayerPane pane = showClip();
    ToggleButton mute = onFx(() -> (ToggleButton) pane.lookup(".toggle-button"));
    // Each fire flips the player's mute: first on, then off.
    assertTrue(onFx(() -> { mute.fire(); return player().isMute(); }));
    assertTrue(onFx(() -> { mute.fire(); return !player().isMute(); }));

    // Seeking to 2.7 s of 3 s and then playing reaches the end quickly. The pane then rewinds to 0
    // and pauses instead of staying at the end.
    onFx(() -> { player().seek(Duration.millis(2700)); pane.togglePlay(); return null; });
    waitFor("rewound and paused", () -> player().getStatus() == Status.PAUSED
        && player().getCurrentTime().toMillis() == 0);
  }

  @Test
  void showsTheErrorSceneForNoMediaAndMissingFiles(@TempDir Path dir) throws Exception {
    Path html = Files.writeString(dir.resolve("page.html"), "<html><body>no video</body></html>");
    // An HTML page, which is not media, and a file that does not exist must each report a non-null
    // error whose text the error scene's label shows.
    for (URL url : new URL[] {html.toUri().toURL(), new File(dir.toFile(), "missing.mp4").toURI().toURL()}) {
      errors.clear();
      Parent root = showPlayer(url);
      waitFor("error", () -> !errors.isEmpty());
      Label label = onFx(() -> (Label) root.lookup(".label"));
      assertNotEquals(null, errors.get(0));
      assertEquals(errors.get(0), onFx(label::getText));
      // Each iteration builds a new component and frame, so the previous ones are torn down before
      // the next iteration.
      tearDown();
    }
  }
}

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class GameMIDletTest {
  @Test
  public void startsAndDrawsLevel0() throws Exception {
    TestHost.start("GameMIDlet");
    // The canvas of MicroEmulator's default device.
    final Image shown = Image.createImage(176, 176);
    // The host shows Screen and the loop draws on threads of their own; wait for a flushed frame.
    for (int tries = 0; tries < 100 && TestHost.rgb(shown, 12, 12) != SceneRendererTest.GRASS; ++tries) {
      Thread.sleep(50);
      final GameCanvas screen = (GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
      if (screen != null) {
        // paint copies what the canvas last flushed into shown.
        screen.paint(shown.getGraphics());
      }
    }
    assertEquals(SceneRendererTest.GRASS, TestHost.rgb(shown, 12, 12));
    assertEquals(SceneRendererTest.BACKGROUND, TestHost.rgb(shown, 108, 60));
    assertEquals("player", 0xffe000, TestHost.rgb(shown, 84, 90));
    assertEquals("enemy", SceneRendererTest.ENEMY, TestHost.rgb(shown, 138, 100));
  }
}

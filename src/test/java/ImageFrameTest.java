/*
 * Checks ImageFrame against plain MIDP drawing on MicroEmulator's headless device. host starts the
 * device and builds one 4 x 2 source image that every drawing test reads from. Each test then
 * reads pixels back, either with pixels for a whole image or with TestHost.rgb for one point. The
 * first test loads a PNG instead and follows its state flags until the image is dropped and loaded
 * again.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

public class ImageFrameTest {
  /** 4 x 2, every pixel its own colour, so any misplaced pixel shows. */
  private static Image source;

  @BeforeClass
  public static void host() {
    TestHost.start();
    final int[] px = new int[8];
    for (int i = 0; i < 8; ++i) {
      // Pixel i gets (i + 1) * 0x1f1f1f at full alpha, so index 0 is 0x1f1f1f and index 7 is
      // 0xf8f8f8.
      px[i] = 0xff000000 | (i + 1) * 0x1f1f1f;
    }
    source = Image.createRGBImage(px, 4, 2, true);
  }

  private static int[] pixels(final Image img) {
    final int[] px = new int[img.getWidth() * img.getHeight()];
    img.getRGB(px, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
    return px;
  }

  @Test
  public void keepsTheImageWhileAStateFlagIsSet() throws Exception {
    final byte[] png = ImageFrameTest.class.getResourceAsStream("/3.png").readAllBytes();
    assertTrue(new ImageFrame(png, 0).isEmpty());
    // 0x22 has bits 1 and 5 set, so the frame holds two flags; clearing 5 leaves 1 keeping the
    // image, and clearing 1 as well empties it.
    final ImageFrame frame = new ImageFrame(png, 0x22);
    assertEquals(36, frame.getWidth());
    assertEquals(12, frame.getHeight());
    assertTrue(frame.isFlagSet(1) && frame.isFlagSet(5) && !frame.isFlagSet(0));
    frame.clearFlag(5);
    assertFalse(frame.isEmpty());
    frame.clearFlag(1);
    assertTrue(frame.isEmpty());
    frame.load(png, 2);
    assertFalse(frame.isEmpty());
  }

  @Test
  public void drawsEachTransformAsMidpDoes() {
    final ImageFrame frame = new ImageFrame(source);
    for (int t = 1; t < 8; ++t) {
      final Image expected = Image.createImage(12, 12);
      // Centred at (6, 6); transforms 4 to 7 turn the 4 x 2 image into 2 x 4.
      final int halfW = t > 3 ? 1 : 2;
      // For transforms 0 to 3, halfW 2 puts the 4 x 2 result at (4, 5), covering x 4 to 7 and y 5
      // to 6; for 4 to 7, halfW 1 puts the 2 x 4 result at (5, 4).
      expected.getGraphics().drawRegion(source, 0, 0, 4, 2, t, 6 - halfW, 6 - (3 - halfW), Graphics.TOP | Graphics.LEFT);
      final Image drawn = Image.createImage(12, 12);
      frame.drawTransformed(drawn.getGraphics(), 6, 6, Graphics.VCENTER | Graphics.HCENTER, t);
      assertArrayEquals("transform " + t, pixels(expected), pixels(drawn));
    }
  }

  @Test
  public void drawsAStripInsideTheClipAndRestoresIt() {
    final Image drawn = Image.createImage(6, 4);
    final Graphics g = drawn.getGraphics();
    g.setColor(0);
    g.fillRect(0, 0, 6, 4);
    g.setClip(0, 0, 3, 4);
    // Source columns 1 and 2 land at x 2 and 3, rows 1 and 2, but the clip ends at x 3, so only x
    // 2 is drawn: (2, 1) is source index 1 and (2, 2) index 5.
    new ImageFrame(source).drawRegion(g, 1, 2, 2, 2, 1);
    assertEquals(0, TestHost.rgb(drawn, 1, 1));
    assertEquals(2 * 0x1f1f1f, TestHost.rgb(drawn, 2, 1));
    assertEquals(6 * 0x1f1f1f, TestHost.rgb(drawn, 2, 2));
    assertEquals(0, TestHost.rgb(drawn, 3, 1));
    assertEquals(3, g.getClipWidth());
  }

  @Test
  public void copiesTheTopLeftPart() {
    // The copy is 3 x 1; anchored bottom right at (4, 2) it fills x 1 to 3 of row 1, showing
    // source indices 0 to 2, while row 0 keeps the white of a new mutable image.
    final ImageFrame copy = new ImageFrame(new ImageFrame(source), 0, 3, 1);
    final Image drawn = Image.createImage(4, 2);
    copy.drawAnchored(drawn.getGraphics(), 4, 2, Graphics.BOTTOM | Graphics.RIGHT);
    assertEquals(3, copy.getWidth());
    assertEquals(0x1f1f1f, TestHost.rgb(drawn, 1, 1));
    assertEquals(3 * 0x1f1f1f, TestHost.rgb(drawn, 3, 1));
    assertEquals(0xffffff, TestHost.rgb(drawn, 1, 0));
  }
}

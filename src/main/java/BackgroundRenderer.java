import javax.microedition.lcdui.Graphics;

public final class BackgroundRenderer {
  /** Colour of each layer; only layer 0 is asked for. */
  private static final int[] colours = { 0x203040 };

  /** Fills the screen, so cells without a tile show the background. */
  public static final void draw(final Graphics g, final int layer) {
    // Layer must be 0, since any other index falls outside colours.
    g.setColor(colours[layer]);
    g.fillRect(0, 0, Screen.width, Screen.height);
  }
}

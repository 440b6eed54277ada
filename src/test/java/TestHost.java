import javax.microedition.lcdui.Image;

/** Starts MicroEmulator's headless device, whose javax.microedition classes the tests draw with. */
final class TestHost {
  static void start(final String... midlet) {
    // start() with no name passes only the option.
    final String[] args = new String[midlet.length + 1];
    args[0] = "--usesystemclassloader";
    System.arraycopy(midlet, 0, args, 1, midlet.length);
    org.microemu.app.Headless.main(args);
  }

  static int rgb(final Image img, final int x, final int y) {
    final int[] px = new int[1];
    img.getRGB(px, 0, 1, x, y, 1, 1);
    // The alpha is dropped, so colours compare as 0xRRGGBB.
    return px[0] & 0xffffff;
  }
}

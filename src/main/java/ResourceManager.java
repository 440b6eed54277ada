import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Keeps one ImageFrame per sheet id, read from /ID.png. Each user prepares a sheet under a state
 * of its own and releases that state when done, so the image is dropped only when no state holds
 * it.
 */
public final class ResourceManager {
  /**
   * Sheet ids run from 0 to 255; a greater id falls outside these arrays.
   */
  public static final ImageFrame[] images = new ImageFrame[256];
  public static final short[] frameCounts = new short[256];
  /** Two shorts a frame: the frame that follows it, and after how many ms. */
  public static final short[][] frameData = new short[256][];

  static {
    for (int id = 0; id < images.length; ++id) {
      images[id] = new ImageFrame();
    }
    // Per sheet: its id, its frame count, then the follow-on pair of each frame.
    final int[] d = readInts("/sheets.txt");
    // Each entry must be complete. A count larger than the pairs that follow runs past the end of
    // d.
    for (int p = 0; p < d.length;) {
      final int id = d[p++];
      frameCounts[id] = (short) d[p++];
      // A sheet of 3 frames gets 6 shorts: frame i's next frame is at 2i and its time at 2i + 1.
      frameData[id] = new short[frameCounts[id] * 2];
      for (int i = 0; i < frameData[id].length; ++i) {
        frameData[id][i] = (short) d[p++];
      }
    }
  }

  /**
   * Only the first state reads and decodes the image; later ones only add their flag, and load
   * does not look at the bytes then.
   */
  public static final void prepare(final int id, final int state) {
    images[id].load(images[id].isEmpty() ? readAll("/" + id + ".png") : null, state);
  }

  public static final void release(final int id, final int state) {
    images[id].clearFlag(state);
  }

  /** The whole numbers of a text resource in order; a # starts a comment to the end of its line. */
  public static final int[] readInts(final String name) {
    final byte[] text = readAll(name);
    // Every number takes at least one byte, so text.length is always enough room.
    final int[] found = new int[text.length];
    int count = 0;
    for (int i = 0; i < text.length; ++i) {
      if (text[i] == '#') {
        while (i < text.length && text[i] != '\n') {
          ++i;
        }
      }
      else if (text[i] == '-' || (text[i] >= '0' && text[i] <= '9')) {
        final boolean negative = text[i] == '-';
        int value = 0;
        // The outer ++i passes over the byte that ends a number, so a # or - right after a digit
        // is not seen. A lone - gives 0, and more than ten digits wrap past the int range.
        for (i += negative ? 1 : 0; i < text.length && text[i] >= '0' && text[i] <= '9'; ++i) {
          value = value * 10 + text[i] - '0';
        }
        found[count++] = negative ? -value : value;
      }
    }
    final int[] ints = new int[count];
    System.arraycopy(found, 0, ints, 0, count);
    return ints;
  }

  private static byte[] readAll(final String name) {
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      // getResourceAsStream gives null for a name that is not there. in.read then throws
      // NullPointerException, which this catch does not wrap.
      final InputStream in = ResourceManager.class.getResourceAsStream(name);
      for (int b; (b = in.read()) >= 0;) {
        out.write(b);
      }
      in.close();
    }
    catch (IOException ex) {
      throw new RuntimeException(name + ": " + ex);
    }
    return out.toByteArray();
  }
}

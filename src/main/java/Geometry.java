public final class Geometry {
  /**
   * The direction of the vector {x, y}, with a full turn of 32768 starting at +x and turning
   * towards +y: on a screen whose y grows downward, 8192 is straight down and 24576 straight up.
   * CLDC 1.1 has Math.tan but no atan, so the angle within the quarter turn is found by bisection.
   */
  public static final int angleOf(final int[] v) {
    final int ax = Math.abs(v[0]);
    final int ay = Math.abs(v[1]);
    int lo = 0;
    int hi = 8192;
    while (lo < hi) {
      // Rounding mid up makes lo = mid always progress. Rounded down, lo and hi one apart would
      // loop forever.
      final int mid = (lo + hi + 1) >> 1;
      // With ax 0 this always holds, so {0, 5} and even {0, 0} give 8192.
      if (Math.tan(mid * Math.PI / 16384) * ax <= ay) {
        lo = mid;
      }
      else {
        hi = mid - 1;
      }
    }
    if (v[0] < 0) {
      lo = 16384 - lo;
    }
    return v[1] < 0 ? (32768 - lo) & 32767 : lo;
  }
}

// Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: only the member that
// ImageFrame calls, handed on to MIDP's Graphics.drawRegion.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DirectGraphics {
  /**
   * Nokia manipulation values indexed by the MIDP Sprite transform that draws the same: 16384 is
   * a vertical flip, 8192 a horizontal one, 90/180/270 are turns against the clock, sums combine
   * a flip with a turn.
   */
  private static final int[] MANIPULATIONS = { 0, 16384, 8192, 180, 8462, 270, 90, 8282 };
  private final Graphics graphics;

  DirectGraphics(final Graphics graphics) {
    this.graphics = graphics;
  }

  /** Draws the whole image flipped and turned by manipulation, placed at the anchor. */
  public void drawImage(final Image img, final int x, final int y, final int anchor, final int manipulation) {
    int transform = 0;
    // Values not listed, like both flips together, throw here; Nokia's class accepts them.
    while (MANIPULATIONS[transform] != manipulation) {
      ++transform;
    }
    this.graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
  }
}

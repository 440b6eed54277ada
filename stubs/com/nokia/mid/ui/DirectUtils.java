// Stand-in for the Nokia UI API's DirectUtils, which no registry serves: only the member that
// ImageFrame calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public final class DirectUtils {
  public static DirectGraphics getDirectGraphics(final Graphics g) {
    return new DirectGraphics(g);
  }
}

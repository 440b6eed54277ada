import javax.microedition.lcdui.Graphics;

/**
 * One frame at a time of a sheet, drawn with its bottom centre at (x, y) from the origin given. A
 * sheet's frames are equal-width strips side by side in one image.
 */
public final class Sprite {
  public int x;
  public int y;
  public final int sheetId;
  private int frame;
  /** How long the current frame has been shown, in ms. */
  private int time;

  /**
   * The sheet is read from ResourceManager at each use, so a sprite of a released sheet is empty
   * until the sheet is prepared again. The state it was prepared under is not needed here.
   */
  public Sprite(final int sheetId, final int state) {
    this.sheetId = sheetId;
  }

  public final void setFrame(final int frame, final boolean restart) {
    this.frame = frame;
    if (restart) {
      this.time = 0;
    }
  }

  /** Moves on to the frame that follows once this one's time is up; a still frame follows itself. */
  public final void update(final int dt) {
    final short[] next = ResourceManager.frameData[this.sheetId];
    this.time += dt;
    // One long dt can pass several frames. With a 400 ms frame, 399 ms and then 1 ms moves on at
    // exactly 400, leaving time 0. A cycle of frames all timed 0 ms would never leave this loop.
    while (next[this.frame * 2] != this.frame && this.time >= next[this.frame * 2 + 1]) {
      this.time -= next[this.frame * 2 + 1];
      this.frame = next[this.frame * 2];
    }
  }

  public final void draw(final Graphics g, final int originX, final int originY) {
    final ImageFrame sheet = ResourceManager.images[this.sheetId];
    // A sheet 36 px wide with 3 frames gives 12 px frames, with frame 2 starting at x 24.
    final int w = sheet.getWidth() / ResourceManager.frameCounts[this.sheetId];
    final int h = sheet.getHeight();
    // w >> 1 centres the frame on x, and taking off h puts its bottom on y.
    sheet.drawRegion(g, this.frame * w, w, h, originX + this.x - (w >> 1), originY + this.y - h);
  }

  public final boolean isEmpty() {
    return ResourceManager.images[this.sheetId].isEmpty();
  }
}

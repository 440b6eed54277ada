/** An actor's place, kept in 1/1024 px like its motion; x and y are its whole pixels. */
public final class Position {
  public int fineX;
  public int fineY;
  public int x;
  public int y;

  /** Brings x and y up to date after fineX or fineY changed. */
  public final void refresh() {
    // >> 10 rounds towards minus infinity, so fineX -1 gives x -1, not 0.
    this.x = this.fineX >> 10;
    this.y = this.fineY >> 10;
  }
}

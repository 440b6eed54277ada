import javax.microedition.lcdui.Graphics;

public final class Actor {
  /** State 1 with flags[6] set shows the marker above the actor. */
  public short state;
  public final boolean[] flags = new boolean[8];
  public final Position position = new Position();
  /** The id of the sheet the actor is drawn from. */
  public short type;
  /** Height above the ground, in 1/1024 px. */
  public int zOffset;
  /** [0] and [1] are the step in x and y, in 1/1024 px; the aim circle shows only while [6] is 0. */
  public final int[] motion = new int[7];
  /** Among actors in one row, the greater depth is drawn later. */
  public int depth;
  public final short[] attributes = new short[8];
  public Sprite sprite;

  public final void draw(final Graphics g, final int originX, final int originY) {
    this.sprite.x = this.position.x;
    // A zOffset of 5120 lifts the sprite 5 px. y grows downward, so a higher actor gets a smaller
    // y.
    this.sprite.y = this.position.y - (this.zOffset >> 10);
    this.sprite.draw(g, originX, originY);
  }

  /** The row the actor stands in, for rows unit high in 1/256 px. */
  public final int sortKey(final int unit) {
    // fineY >> 2 turns 1/1024 px into 1/256 px. At 60 px, 61440 >> 2 is 15360, and 15360 / 6144 is
    // row 2.
    return (this.position.fineY >> 2) / unit;
  }

  /** Orders by the 24 px row the actor stands in, then by depth, as SceneRenderer draws them. */
  public final int compareTo(final Actor other) {
    // 6144 is 24 px in 1/256 px.
    final int rows = this.sortKey(6144) - other.sortKey(6144);
    return rows != 0 ? rows : this.depth - other.depth;
  }
}

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The world state SceneRenderer draws: the level's map and actors, the scroll, and what is shown
 * over them. Positions are world pixels, tiles 24 px square.
 */
public final class GameWorld {
  public static final int[] scrollPos = new int[2];
  public static final int[] scrollOffset = new int[2];
  public static int viewHeight;
  public static int levelIndex;
  public static int mapRows;
  public static int mapCols;
  /** A tile id per cell, row by row; 255 is an empty cell. */
  public static byte[] tiles;
  /** Per cell; bit value 4 means the tile is drawn. */
  private static byte[] cellFlags;
  /** Per row: how many rows above it its tallest tile reaches. */
  public static byte[] rowFlags;
  /** -1 while no target is chosen. */
  public static int targetId = -1;
  public static Actor player;
  public static Actor enemy;
  public static ActorList actorList;
  public static boolean showHud;
  /** The alpha of the fade overlay, 0 to 255. */
  public static int fadeLevel;
  public static boolean showPaths;
  public static int stage;
  public static boolean showCursor;
  public static Sprite cursorSprite;
  /** Sheet 15 is prepared only by whoever wants this cursor shown; until then it is empty. */
  public static Sprite cursorAlt = new Sprite(15, 0);
  public static Actor cursorTarget;

  /** Screen x of world x 0. */
  public static final int originX() {
    // Screen x is world x plus originX(). With scrollPos[0] 100 and scrollOffset[0] 4, world x 104
    // lands at screen x 0.
    return -(scrollPos[0] + scrollOffset[0]);
  }

  public static final int originY() {
    return -(scrollPos[1] + scrollOffset[1]);
  }

  public static final int tileFlags(final int row, final int col) {
    // Row and col must each lie inside the map. A col of mapCols or more reads a cell of a later
    // row.
    return cellFlags[row * mapCols + col];
  }

  public static final int clampTo(final int limit, final int value) {
    // This is only an upper bound; a value below the limit passes unchanged.
    return Math.min(limit, value);
  }

  /** angle less ref, brought within half a turn (16384) either way. */
  public static final int normalizeAngle(final int angle, final int ref) {
    // The & 32767 wraps negatives too. Angle 44576 with ref 24576 gives 20000 + 16384 = 36384, &
    // 32767 is 3616, and less 16384 is -12768.
    return ((angle - ref + 16384) & 32767) - 16384;
  }

  /** The enemy's path line starts at its screen point and ends where its motion takes it. */
  public static final int lineStartX() {
    return originX() + enemy.position.x;
  }

  public static final int lineStartY() {
    // The height is taken off, as in Actor.draw, so the line starts where the enemy is drawn.
    return originY() + enemy.position.y - (enemy.zOffset >> 10);
  }

  public static final int lineEndX() {
    // motion[0] is in 1/1024 px, so the line covers one step of motion in whole pixels.
    return lineStartX() + (enemy.motion[0] >> 10);
  }

  public static final int lineEndY() {
    return lineStartY() + (enemy.motion[1] >> 10);
  }

  /**
   * Fills the rectangle in argb at the alpha of its top byte. MicroEmulator's drawRGB stores the
   * alpha rather than blending it, so the colour is drawn as an image with alpha instead.
   */
  public static final void drawOverlay(final Graphics g, final int argb, final int x, final int y, final int w, final int h) {
    // This is one int per pixel, so a 176 x 176 overlay builds 30976 ints on every call. A w or h
    // of 0 makes createRGBImage throw IllegalArgumentException.
    final int[] pixels = new int[w * h];
    for (int i = 0; i < pixels.length; ++i) {
      pixels[i] = argb;
    }
    // processAlpha is true, so the top byte of argb becomes the image's alpha.
    g.drawImage(Image.createRGBImage(pixels, w, h, true), x, y, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Reads /levelN.txt: the map, then the actors, the first of them the player and the second the
   * enemy. Actors prepare their sheets under state 1, so a scene sheet released under state 0
   * keeps its image while an actor still uses it.
   */
  public static final void load(final int level) {
    // Every count below comes from the file itself, so one number missing or extra shifts all that
    // follow.
    final int[] d = ResourceManager.readInts("/level" + level + ".txt");
    int p = 0;
    levelIndex = level;
    mapRows = d[p++];
    mapCols = d[p++];
    tiles = new byte[mapRows * mapCols];
    cellFlags = new byte[tiles.length];
    rowFlags = new byte[mapRows];
    for (int i = 0; i < tiles.length; ++i) {
      // (byte) 255 is -1, so an empty cell is stored as -1.
      tiles[i] = (byte) d[p++];
    }
    for (int i = 0; i < tiles.length; ++i) {
      cellFlags[i] = (byte) d[p++];
    }
    for (int i = 0; i < mapRows; ++i) {
      rowFlags[i] = (byte) d[p++];
    }
    actorList = new ActorList();
    actorList.count = (short) d[p++];
    actorList.actors = new Actor[actorList.count];
    for (int i = 0; i < actorList.count; ++i) {
      final Actor a = actorList.actors[i] = new Actor();
      a.type = (short) d[p++];
      // The file holds whole pixels, and << 10 turns them into 1/1024 px.
      a.position.fineX = d[p++] << 10;
      a.position.fineY = d[p++] << 10;
      a.position.refresh();
      a.zOffset = d[p++] << 10;
      a.depth = d[p++];
      a.state = (short) d[p++];
      // Only the value 1 sets the flag.
      a.flags[6] = d[p++] == 1;
      a.attributes[1] = (short) d[p++];
      a.attributes[2] = (short) d[p++];
      a.attributes[7] = (short) d[p++];
      // Motion is taken as it stands, already in 1/1024 px.
      a.motion[0] = d[p++];
      a.motion[1] = d[p++];
      ResourceManager.prepare(a.type, 1);
      a.sprite = new Sprite(a.type, 1);
    }
    // A level needs at least two actors, or this throws ArrayIndexOutOfBoundsException.
    player = actorList.actors[0];
    enemy = actorList.actors[1];
    ResourceManager.prepare(14, 0);
    cursorSprite = new Sprite(14, 0);
  }
}

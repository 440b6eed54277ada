/**
 * Five ints a level: [0] the tile sheet type handed to SceneRenderer.loadSpriteSheet, [1] 1 when
 * the level has the overlay. [2] to [4] are not read yet.
 */
public final class LevelData {
  /**
   * Level n's five entries start at index n * 5.
   */
  public static int[] entries = {
    0, 1, 0, 0, 0,
  };
}

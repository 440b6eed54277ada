/*
 * Renders level 0 through SceneRenderer into off-screen images and checks single pixels against
 * the colours of the level's tiles and sprites. The host and a Screen are made once, which sets
 * Screen.width, Screen.height and the view height. Before each test the level, tile sheet and
 * actors are loaded again and every display switch is reset, so no test depends on another's
 * changes. Each test then changes GameWorld state, renders with shot and reads pixels with
 * TestHost.rgb.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Level 0 as the program loads it; see level0.txt and sheets.txt for the places and colours. */
public class SceneRendererTest {
  static final int BACKGROUND = 0x203040, GRASS = 0x3c8c3c, WATER1 = 0x2060c0, WATER2 = 0x3080e0,
      TOWER = 0xa05020, ENEMY = 0xe00000, CURSOR = 0xff8000, OVERLAY = 0x0425cd;

  @BeforeClass
  public static void host() {
    TestHost.start();
    new Screen();
  }

  @Before
  public void loadLevel0() {
    SceneRenderer.initialize();
    GameWorld.load(0);
    // A fresh tile sheet, so that no test sees another's animation.
    SceneRenderer.loadSpriteSheet(3);
    SceneRenderer.loadSpriteSheet(0);
    SceneRenderer.loadActors(GameWorld.actorList);
    // These are the switches the tests turn on; a targetId of -1 means no target, so no aim circle
    // is drawn.
    GameWorld.showHud = GameWorld.showPaths = GameWorld.showCursor = false;
    GameWorld.fadeLevel = GameWorld.stage = 0;
    GameWorld.targetId = -1;
  }

  /**
   * A new image each time, so no pixel is left over from an earlier render.
   */
  private static Image shot() {
    final Image img = Image.createImage(Screen.width, Screen.height);
    SceneRenderer.render(img.getGraphics());
    return img;
  }

  @Test
  public void changingTheSheetReleasesTheOldOne() {
    SceneRenderer.loadSpriteSheet(3);
    assertTrue(ResourceManager.images[126].isEmpty());
    final Image s = shot();
    // (12, 12) is the centre of the 24 px cell at row 0, column 0.
    assertEquals(0xc0c000, TestHost.rgb(s, 12, 12));
    // Sheet 123 has one frame, so tile 1 is left undrawn.
    assertEquals(BACKGROUND, TestHost.rgb(s, 36, 36));
  }

  @Test
  public void animatedTilesMoveOnWhenTheirTimeIsUp() {
    // 399 ms is still short of the first water frame's time; the next 1 ms reaches 400 and moves
    // the tile on, while the cell at (60, 36) stays on its first frame.
    SceneRenderer.updateSprites(399);
    assertEquals(WATER1, TestHost.rgb(shot(), 36, 36));
    SceneRenderer.updateSprites(1);
    final Image s = shot();
    assertEquals(WATER2, TestHost.rgb(s, 36, 36));
    assertEquals(WATER1, TestHost.rgb(s, 60, 36));
    assertEquals(GRASS, TestHost.rgb(s, 12, 12));
  }

  @Test
  public void loadedActorsAreSortedByRowThenDepth() {
    final ActorList list = new ActorList();
    list.count = 2;
    list.actors = new Actor[] { GameWorld.actorList.actors[3], GameWorld.actorList.actors[2] };
    // Both actors stand at the same point, fineY 60 << 10 giving row (61440 >> 2) / 6144 = 2, so
    // only depth orders them; they are listed in the reverse of that order.
    for (int i = 0; i < 2; ++i) {
      list.actors[i].position.fineX = 36 << 10;
      list.actors[i].position.fineY = 60 << 10;
      list.actors[i].position.refresh();
      list.actors[i].zOffset = 0;
      list.actors[i].depth = 2 - i;
    }
    SceneRenderer.loadActors(list);
    // Type 13 has the greater depth, so it is drawn over type 3.
    assertEquals(0xff80ff, TestHost.rgb(shot(), 36, 54));
  }

  @Test
  public void tilesAndActorsAreDrawnInPaintersOrder() {
    Image s = shot();
    assertEquals(GRASS, TestHost.rgb(s, 12, 12));
    assertEquals(0x808080, TestHost.rgb(s, 132, 12));
    assertEquals("empty cell", BACKGROUND, TestHost.rgb(s, 108, 60));
    assertEquals("cell without flag 4", BACKGROUND, TestHost.rgb(s, 170, 12));
    assertEquals(ENEMY, TestHost.rgb(s, 138, 110));
    assertEquals("the tower a row below covers the enemy", TOWER, TestHost.rgb(s, 146, 110));
    assertEquals("row 9, below the view, reaches up", TOWER, TestHost.rgb(s, 84, 172));
    // With row 9 reaching no rows above it, its tile is no longer drawn up into the view, and the
    // water beneath shows.
    GameWorld.rowFlags[9] = 0;
    assertEquals(WATER1, TestHost.rgb(shot(), 84, 172));
  }

  @Test
  public void markerAndAimCircle() {
    Image s = shot();
    // The enemy is in state 1 with flags[6] set, so its marker is drawn above it.
    assertEquals(0xffffff, TestHost.rgb(s, 130, 114));
    assertEquals(GRASS, TestHost.rgb(s, 84, 104));
    GameWorld.enemy.flags[6] = false;
    GameWorld.targetId = 0;
    s = shot();
    assertEquals(GRASS, TestHost.rgb(s, 130, 114));
    // Moving straight down, half a turn from up: the circle is capped at 10 px below the player.
    assertEquals(0, TestHost.rgb(s, 84, 104));
    assertEquals(GRASS, TestHost.rgb(s, 84, 111));
  }

  @Test
  public void anglesTurnFromRightTowardsDown() {
    assertEquals(0, Geometry.angleOf(new int[] { 5, 0 }));
    // tan(4096 * PI / 16384) is 1, so 1 * 5 <= 5 holds at 4096 and the bisection stops there.
    assertEquals(4096, Geometry.angleOf(new int[] { 5, 5 }));
    assertEquals(16384, Geometry.angleOf(new int[] { -5, 0 }));
    assertEquals(24576, Geometry.angleOf(new int[] { 0, -5 }));
    // 20000 + 16384 = 36384, masked to 3616, less 16384 gives -12768.
    assertEquals(-12768, GameWorld.normalizeAngle(24576 + 20000, 24576));
  }

  @Test
  public void overlaySpritesAndFade() {
    GameWorld.showHud = true;
    Image s = shot();
    assertEquals("shadow", 0x004020, TestHost.rgb(s, 36, 145));
    assertEquals("indicator, raised", 0x402040, TestHost.rgb(s, 160, 30));
    GameWorld.fadeLevel = 255;
    s = shot();
    assertEquals(OVERLAY, TestHost.rgb(s, 12, 12));
    assertEquals(OVERLAY, TestHost.rgb(s, 36, 145));
    // At full fade the point shows OVERLAY, but with stage 3 it shows another colour, so what
    // stage 3 draws lies over the fade.
    GameWorld.stage = 3;
    assertEquals(0x00ff80, TestHost.rgb(shot(), 36, 145));
  }

  @Test
  public void pathLinesAndCursor() {
    GameWorld.showPaths = true;
    GameWorld.showCursor = true;
    GameWorld.cursorTarget = GameWorld.enemy;
    Image s = shot();
    assertEquals("enemy's motion", 0xaaaaaa, TestHost.rgb(s, 134, 115));
    assertEquals("on to the player", 0xcccccc, TestHost.rgb(s, 84, 97));
    assertEquals("attributes[7] 34: up and left", CURSOR, TestHost.rgb(s, 131, 98));
    GameWorld.enemy.attributes[7] = 36;
    s = shot();
    assertEquals(ENEMY, TestHost.rgb(s, 133, 98));
    assertEquals(CURSOR, TestHost.rgb(s, 143, 98));
    // cursorAlt's sheet stays empty until it is prepared here, and only then does its colour
    // replace the cursor's.
    ResourceManager.prepare(15, 0);
    assertEquals("cursorAlt", 0x00ffff, TestHost.rgb(shot(), 143, 98));
  }
}

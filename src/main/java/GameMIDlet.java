import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the program: shows Screen, loads level 0 and runs the game loop on a thread of its own,
 * since startApp must hand control back to the host.
 */
public final class GameMIDlet extends MIDlet implements Runnable {
  /**
   * Volatile, so the loop thread sees the false that destroyApp sets on another thread.
   */
  private static volatile boolean running;

  protected final void startApp() {
    // The host calls startApp again after a pause; the loop is already going then.
    if (running) {
      return;
    }
    Display.getDisplay(this).setCurrent(new Screen());
    running = true;
    new Thread(this).start();
  }

  public final void run() {
    SceneRenderer.initialize();
    GameWorld.load(0);
    // Level n's entries start at n * 5, and the entry at offset 0 is the tile sheet.
    SceneRenderer.loadSpriteSheet(LevelData.entries[GameWorld.levelIndex * 5]);
    SceneRenderer.loadActors(GameWorld.actorList);
    long last = System.currentTimeMillis();
    while (running) {
      final long now = System.currentTimeMillis();
      // Tiles move on by the time that really passed, however long the frame took.
      SceneRenderer.updateSprites((int) (now - last));
      last = now;
      SceneRenderer.render(Screen.graphics);
      Screen.flush();
      try {
        // The wait comes on top of the frame's own time, so there are at most about 25 frames a
        // second.
        Thread.sleep(40);
      }
      catch (InterruptedException ex) {
      }
    }
  }

  protected final void pauseApp() {
  }

  protected final void destroyApp(final boolean unconditional) {
    // The loop finishes the frame it is in, then ends.
    running = false;
  }
}

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The GameCanvas the program draws on. Its size is read once, when it is made, and sets the view
 * height of the world.
 */
public final class Screen extends GameCanvas {
  public static int width;
  public static int height;
  /** The overlay setting: on. */
  public static boolean showOverlay = true;
  /**
   * GameCanvas hands out a new Graphics on every call; one is kept so that ImageFrame's cached
   * DirectGraphics stays valid.
   */
  public static Graphics graphics;
  private static Screen canvas;

  public Screen() {
    // false leaves key events going to keyPressed and the other key methods.
    super(false);
    canvas = this;
    width = this.getWidth();
    height = this.getHeight();
    GameWorld.viewHeight = height;
    // The Graphics is taken once, here, so a Screen must exist before render or flush use it.
    graphics = this.getGraphics();
  }

  /** Shows what is drawn so far, also while a sheet loads. */
  public static final void flush() {
    // This throws NullPointerException until a Screen has been made.
    canvas.flushGraphics();
  }
}

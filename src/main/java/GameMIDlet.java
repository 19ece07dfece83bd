import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start of the game: it shows one GameCanvas, which opens level 0.
 */
public class GameMIDlet extends MIDlet
{
  public GameCanvas canvas;

  protected void startApp() {
    if (this.canvas == null)
      this.canvas = new GameCanvas();
    Display.getDisplay(this).setCurrent(this.canvas);
  }

  protected void pauseApp() {
  }

  protected void destroyApp(boolean unconditional) {
  }
}

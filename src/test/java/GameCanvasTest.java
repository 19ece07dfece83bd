/*
 * Drives the running game through a headless MicroEmulator device: the MIDlet is started once,
 * keys are fed in as the keypad would send them, and afterwards the canvas's player, level and
 * scroll fields or a painted image are checked. Every test shares the one canvas, so each begins
 * by pressing a number key, which reloads a level and puts the player back at (16, 16) whatever
 * earlier tests did.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class GameCanvasTest
{
  /**
   * Set once by startGame and shared with LevelMapTest and TileLayerTest, so the emulator starts
   * only once however many of these classes run.
   */
  static Display display;
  static GameCanvas canvas;

  /**
   * Starts GameMIDlet once in MicroEmulator's headless device and returns the canvas it shows.
   */
  static GameCanvas startGame() throws InterruptedException {
    if (canvas == null) {
      org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMIDlet"});
      display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
      // setCurrent takes effect on the device's event thread.
      waitForEvents();
      // The cast holds because GameMIDlet puts its one GameCanvas on the display.
      canvas = (GameCanvas) display.getCurrent();
    }
    return canvas;
  }

  static void waitForEvents() throws InterruptedException {
    final CountDownLatch done = new CountDownLatch(1);
    // callSerially runs this on the event thread after the events queued before it, so the count
    // reaching zero means they have been handled; the wait gives up after 10 s.
    display.callSerially(new Runnable() {
      public void run() {
        done.countDown();
      }
    });
    done.await(10, TimeUnit.SECONDS);
  }

  /**
   * Presses a key on the device, as the emulator's keypad does, and waits until the game has
   * handled it.
   */
  static void press(int keyCode, int times) throws InterruptedException {
    // All presses are sent before a single wait, which lets them finish in order before the test
    // reads the fields.
    for (int n = 0; n < times; n++)
      MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
    waitForEvents();
  }

  @BeforeClass
  public static void start() throws InterruptedException {
    assertNotNull(startGame());
  }

  @Test
  public void theStartShowsLevelZeroAndRightArrowsMoveThePlayerThenTheView() throws InterruptedException {
    press(Canvas.KEY_NUM0, 1);
    assertEquals(0, canvas.levelMap.levelId);
    press(canvas.getKeyCode(Canvas.RIGHT), 10);
    // Ten 4 px steps from 16 give 56; 78 - 56 = 22 is above 0, so the view stays at 0.
    assertEquals(56, canvas.player.x);
    assertEquals(0, canvas.levelMap.getScrollX());
    press(canvas.getKeyCode(Canvas.RIGHT), 10);
    assertEquals(96, canvas.player.x);
    // At 96 the view's place, 78 - 96 = -18, lies between the map's ends, so it is used, and level
    // 0's middle layer moves with it.
    assertEquals(78 - 96, canvas.levelMap.getScrollX());
    assertEquals(78 - 96, canvas.levelMap.middleLayer.getScrollX());
    press(canvas.getKeyCode(Canvas.RIGHT), 200);
    // Moves stop at 464, where the 16 px box meets the 480 px right edge; 78 - 464 = -386 is past
    // the far end, so the view clamps at -304.
    assertEquals(480 - 16, canvas.player.x);
    assertEquals(-480 + 176, canvas.levelMap.getScrollX());
  }

  @Test
  public void anArrowIntoASolidCellLeavesThePlayerWhereItWas() throws InterruptedException {
    press(Canvas.KEY_NUM0, 1);
    press(canvas.getKeyCode(Canvas.LEFT), 1);
    // The cell left of the start is solid, so that press changes nothing, while the cell below is
    // free and the player moves down 4 px.
    assertEquals(16, canvas.player.x);
    press(canvas.getKeyCode(Canvas.DOWN), 1);
    assertEquals(20, canvas.player.y);
  }

  @Test
  public void aNumberKeyStartsThatLevelWithThePlayerBackAtTheStart() throws InterruptedException {
    press(Canvas.KEY_NUM0, 1);
    press(canvas.getKeyCode(Canvas.RIGHT), 5);
    press(Canvas.KEY_NUM3, 1);
    assertEquals(3, canvas.levelMap.levelId);
    assertNotNull(canvas.levelMap.topLayer);
    assertEquals(16, canvas.player.x);
    assertEquals(16, canvas.player.y);
  }

  @Test
  public void paintShowsThePlayerAndTheCollisionLayerOnEachGroupOfLevels() throws InterruptedException {
    // Levels 0, 3 and 2 each take a different branch of GameCanvas.paint.
    int[] levelKeys = {Canvas.KEY_NUM0, Canvas.KEY_NUM3, Canvas.KEY_NUM2};
    for (int n = 0; n < levelKeys.length; n++) {
      press(levelKeys[n], 1);
      press(canvas.getKeyCode(Canvas.RIGHT), 30);
      Image screen = Image.createImage(176, GameCanvas.screenHeight);
      canvas.paint(screen.getGraphics());
      int screenX = canvas.player.x + canvas.levelMap.getScrollX();
      // (screenX + 8, y + 8) is the centre of the white 16 px box, and 30 px right of its left
      // edge lies past the box on the black fill.
      assertEquals(0xFFFFFF, rgb(screen, screenX + 8, canvas.player.y + 8));
      assertEquals(0x000000, rgb(screen, screenX + 30, canvas.player.y + 8));
      // the floor along the bottom row of the collision layer
      assertEquals(rgb(canvas.levelMap.tileImage, 0, 0), rgb(screen, 100, 200));
    }
  }

  /**
   * getRGB gives ARGB values; the mask drops the alpha byte so results compare with plain 0xRRGGBB
   * colours.
   */
  static int rgb(Image image, int x, int y) {
    int[] pixel = new int[1];
    image.getRGB(pixel, 0, 1, x, y, 1, 1);
    return pixel[0] & 0xFFFFFF;
  }
}

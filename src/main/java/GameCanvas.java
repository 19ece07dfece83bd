import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The full screen that shows the current level and the player, a 16 by 16 px white box. Keys 0 to
 * 9 start that level with the player at (16, 16), and the arrow keys move the player 4 px.
 */
public class GameCanvas extends Canvas
{
  /**
   * LevelMap is written for a 176 by 208 px screen.
   */
  public static int screenHeight = 208;

  public LevelMap levelMap = new LevelMap();
  public Unit player = new Unit();

  public GameCanvas()
  {
    setFullScreenMode(true);
    this.player.width = 16;
    this.player.height = 16;
    startLevel(0);
  }

  /**
   * An IOException reaches the caller.
   */
  public static Image loadImage(String path) throws IOException {
    return Image.createImage(path);
  }

  public void startLevel(int levelId) {
    this.player.x = 16;
    this.player.y = 16;
    this.levelMap.loadLevel(levelId, this.player.x, this.player.y);
    repaint();
  }

  protected void keyPressed(int keyCode) {
    if ((keyCode >= KEY_NUM0) && (keyCode <= KEY_NUM9))
      startLevel(keyCode - KEY_NUM0);
    else
      move(getGameAction(keyCode));
  }

  protected void keyRepeated(int keyCode) {
    keyPressed(keyCode);
  }

  /**
   * The player moves 4 px unless it would hit the collision layer or the map's edge. After a move
   * across, the view follows it as loadLevel places it: 78 px from the screen's left, never past
   * the map's ends. Where that place is where the view already is, no layer scrolls.
   */
  public void move(int action) {
    if (((action != LEFT) && (action != RIGHT) && (action != UP) && (action != DOWN))
        || this.levelMap.collidesWith(this.player, this.player.y, 0, 0, action, 4))
      return;
    this.player.x += (action == LEFT) ? -4 : (action == RIGHT) ? 4 : 0;
    this.player.y += (action == UP) ? -4 : (action == DOWN) ? 4 : 0;
    int scrollX = Math.min(0, Math.max(-this.levelMap.getPixelWidth() + 176, 78 - this.player.x));
    if (scrollX != this.levelMap.getScrollX())
      this.levelMap.scrollBy(scrollX - this.levelMap.getScrollX(), 0);
    repaint();
  }

  /**
   * Layers are painted farthest first by their depth, the collision layer last, then the player.
   */
  protected void paint(Graphics g) {
    g.setColor(0x000000);
    g.fillRect(0, 0, getWidth(), getHeight());
    int levelId = this.levelMap.levelId;
    if ((levelId == 0) || (levelId == 4) || (levelId == 5)) {
      this.levelMap.drawMiddle(g);
      this.levelMap.drawForeground(g);
    } else if ((levelId == 1) || (levelId == 3)) {
      this.levelMap.drawForeground(g);
      this.levelMap.drawTop(g);
      this.levelMap.drawDecor(g);
      this.levelMap.drawMiddle(g);
      this.levelMap.drawRear(g);
    } else {
      this.levelMap.drawForeground(g);
      this.levelMap.drawRear(g);
      this.levelMap.drawMiddle(g);
    }
    this.levelMap.drawCollision(g);
    g.setColor(0xFFFFFF);
    g.fillRect(this.player.x + this.levelMap.getScrollX(), this.player.y + this.levelMap.getScrollY(), this.player.width, this.player.height);
  }
}

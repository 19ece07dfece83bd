import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One grid of tiles drawn from a tileset image, with a collision type for each cell. Cells are
 * stored row by row, and every tile id and collision type is 0 until it is set.
 */
public class TileLayer
{
  public int columns;
  public int rows;
  public int tilesetColumns;
  public int tileWidth;
  public int tileHeight;

  /**
   * The collision layer has depth 1, and a larger depth lies farther back, so it is painted
   * earlier.
   */
  public int depth;

  /**
   * Where on the screen, in px, the layer's top-left corner is drawn.
   */
  public int scrollX;
  public int scrollY;

  /**
   * Ids count from 1 into the tileset, left to right then down, tilesetColumns to a row. An id of
   * 0 or less is an empty cell and draws nothing.
   */
  public int[] tileIds;

  /**
   * 0 is no collision. Any other type blocks a unit.
   */
  public int[] collisionTypes;

  public TileLayer(int columns, int rows, int tilesetColumns, int tileWidth, int tileHeight, int depth)
  {
    this.columns = columns;
    this.rows = rows;
    this.tilesetColumns = tilesetColumns;
    this.tileWidth = tileWidth;
    this.tileHeight = tileHeight;
    this.depth = depth;
    this.tileIds = new int[columns * rows];
    this.collisionTypes = new int[columns * rows];
  }

  public void setTile(int col, int row, int id) {
    this.tileIds[row * this.columns + col] = id;
  }

  public void setCollisionType(int col, int row, int type) {
    this.collisionTypes[row * this.columns + col] = type;
  }

  public void setScrollX(int scrollX) {
    this.scrollX = scrollX;
  }

  public void setScrollY(int scrollY) {
    this.scrollY = scrollY;
  }

  public int getScrollX() {
    return this.scrollX;
  }

  public int getScrollY() {
    return this.scrollY;
  }

  public void scrollBy(int dx, int dy) {
    this.scrollX += dx;
    this.scrollY += dy;
  }

  public int getPixelWidth() {
    return this.columns * this.tileWidth;
  }

  /**
   * The view is the 176 px wide screen, GameCanvas.screenHeight tall. These give how many px of
   * the layer lie on it at the current scroll, and 0 where it lies wholly off the screen.
   */
  public int getViewWidth() {
    return Math.max(0, Math.min(this.scrollX + getPixelWidth(), 176) - Math.max(this.scrollX, 0));
  }

  public int getViewHeight() {
    return Math.max(0, Math.min(this.scrollY + this.rows * this.tileHeight, GameCanvas.screenHeight) - Math.max(this.scrollY, 0));
  }

  /**
   * Each non-empty cell's tile is drawn at (scrollX + col * tileWidth, scrollY + row * tileHeight).
   * Cells that lie wholly outside g's clip are skipped.
   */
  public void paint(Graphics g, Image tiles) {
    for (int row = 0; row < this.rows; row++) {
      int y = this.scrollY + row * this.tileHeight;
      if ((y + this.tileHeight <= g.getClipY()) || (y >= g.getClipY() + g.getClipHeight()))
        continue;
      for (int col = 0; col < this.columns; col++) {
        int x = this.scrollX + col * this.tileWidth;
        int id = this.tileIds[row * this.columns + col];
        if ((id <= 0) || (x + this.tileWidth <= g.getClipX()) || (x >= g.getClipX() + g.getClipWidth()))
          continue;
        g.drawRegion(tiles, (id - 1) % this.tilesetColumns * this.tileWidth, (id - 1) / this.tilesetColumns * this.tileHeight,
            this.tileWidth, this.tileHeight, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
      }
    }
  }

  /**
   * The unit stands at unit.x across and unitTop down, in map px. Its collision box leaves out
   * collisionLeft px on its left and on its right side and collisionTop px at its top. This is
   * true when that box, moved distance px towards direction (Canvas.UP, DOWN, LEFT or RIGHT),
   * would reach outside the map or overlap a cell whose collision type is not 0.
   */
  public boolean collidesWith(Unit unit, int unitTop, int collisionLeft, int collisionTop, int direction, int distance)
  {
    int left = unit.x + collisionLeft;
    int right = unit.x + unit.width - collisionLeft;
    int top = unitTop + collisionTop;
    int bottom = unitTop + unit.height;
    if (direction == Canvas.LEFT) {
      left -= distance;
      right -= distance;
    } else if (direction == Canvas.RIGHT) {
      left += distance;
      right += distance;
    } else if (direction == Canvas.UP) {
      top -= distance;
      bottom -= distance;
    } else if (direction == Canvas.DOWN) {
      top += distance;
      bottom += distance;
    }
    if ((left < 0) || (top < 0) || (right > getPixelWidth()) || (bottom > this.rows * this.tileHeight))
      return true;
    for (int row = top / this.tileHeight; row <= (bottom - 1) / this.tileHeight; row++) {
      for (int col = left / this.tileWidth; col <= (right - 1) / this.tileWidth; col++) {
        if (this.collisionTypes[row * this.columns + col] != 0)
          return true;
      }
    }
    return false;
  }
}

/*
 * Checks the tile-grid behaviour through LevelMap: collision boxes against level 0's solid cells
 * and edges, where painted tiles land, how scrolling moves each group's layers at their own rates,
 * and how much of the map the view shows. The coordinates are hand-traced to pick cells whose
 * collision types LevelMapTest also reads.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class TileLayerTest
{
  @BeforeClass
  public static void start() throws InterruptedException {
    GameCanvasTest.startGame();
  }

  static Unit unit(int x, int y) {
    Unit unit = new Unit();
    unit.x = x;
    unit.y = y;
    unit.width = 16;
    unit.height = 16;
    return unit;
  }

  /**
   * The unit's own y is also passed as unitTop, so the box starts at the unit's top edge.
   */
  static boolean hits(LevelMap map, int x, int y, int left, int top, int direction, int distance) {
    return map.collidesWith(unit(x, y), y, left, top, direction, distance);
  }

  @Test
  public void collidesWithSolidCellsTheMapEdgeAndNotFreeCellsOrTheBoxInsets() {
    LevelMap map = LevelMapTest.load(0, 16);
    assertFalse(hits(map, 16, 16, 0, 0, Canvas.RIGHT, 4));
    // Moving left 4 px from x 16 puts the box's left at 12, in column 0, which is solid at row 1.
    assertTrue(hits(map, 16, 16, 0, 0, Canvas.LEFT, 4));
    assertTrue(hits(map, 32, 176, 0, 0, Canvas.DOWN, 4));
    // Left from 432 reaches x 428, column 26 of row 11, whose collision type is 3.
    assertTrue(hits(map, 432, 176, 0, 0, Canvas.LEFT, 4));
    // the box leaves out collisionLeft px on both sides and collisionTop px at its top
    assertTrue(hits(map, 20, 16, 0, 0, Canvas.LEFT, 5));
    // Left 5 px from x 20 puts the left edge at 15, in solid column 0; a 2 px inset moves it to
    // 17, in free column 1.
    assertFalse(hits(map, 20, 16, 2, 0, Canvas.LEFT, 5));
    assertTrue(hits(map, 204, 168, 0, 0, Canvas.RIGHT, 5));
    // Right 5 px from 204 puts the right edge at 225, so its last px, 224, is in column 14; the 2
    // px inset ends the box at 223, still in column 13.
    assertFalse(hits(map, 204, 168, 2, 0, Canvas.RIGHT, 5));
    assertTrue(hits(map, 112, 144, 0, 0, Canvas.UP, 2));
    // Up 2 px from 144 puts the top at 142, in row 8; a 4 px top inset keeps it at 146, in row 9.
    assertFalse(hits(map, 112, 144, 0, 4, Canvas.UP, 2));
    // 464 + 16 + 4 = 484 passes the 480 px right edge, and 0 - 4 is above the top, so both count
    // as hits before any cell is read.
    assertTrue(hits(map, 464, 16, 0, 0, Canvas.RIGHT, 4));
    assertTrue(hits(map, 16, 0, 0, 0, Canvas.UP, 4));
  }

  @Test
  public void paintDrawsEachTileAtItsPlaceAndNothingForEmptyAndNegativeIds() {
    // A 208 by 160 px tileset holds 13 by 10 tiles of 16 px; tile index k gets colour 0x10000 * (k
    // + 1) + 0x80, so when a layer reads 13 tiles to a row a pixel's red byte names the id drawn
    // there.
    Image tileset = Image.createImage(208, 160);
    Graphics g = tileset.getGraphics();
    for (int k = 0; k < 130; k++) {
      g.setColor(0x10000 * (k + 1) + 0x80);
      g.fillRect(k % 13 * 16, k / 13 * 16, 16, 16);
    }
    LevelMap map = LevelMapTest.load(2, 16);
    Image screen = Image.createImage(176, GameCanvas.screenHeight);
    // Shifting the collision layer 16 px left puts its column 2 at screen x 16.
    map.collisionLayer.setScrollX(-16);
    map.collisionLayer.paint(screen.getGraphics(), tileset);
    map.foregroundLayer.paint(screen.getGraphics(), tileset);
    // (16, 192) is column 2 of the bottom row, id 58; (32, 176) is foreground cell (2, 11), id 1,
    // painted over the collision layer.
    assertEquals(0x10000 * 58 + 0x80, GameCanvasTest.rgb(screen, 16, 192));
    assertEquals(0x10000 * 1 + 0x80, GameCanvasTest.rgb(screen, 32, 176));
    // A new mutable image starts white, so white means no layer drew a tile there.
    assertEquals(0xFFFFFF, GameCanvasTest.rgb(screen, 80, 176));
    assertEquals(0xFFFFFF, GameCanvasTest.rgb(screen, 24, 24));
  }

  @Test
  public void scrollByMovesEachGroupsLayersWithItsParallax() {
    LevelMap map = LevelMapTest.load(0, 16);
    // In level 0 every layer scrolls by the full amount.
    map.scrollBy(-10, 0);
    assertEquals(-10, map.collisionLayer.getScrollX());
    assertEquals(-10, map.foregroundLayer.getScrollX());
    assertEquals(-10, map.middleLayer.getScrollX());

    map = LevelMapTest.load(2, 200);
    map.scrollBy(-8, 0);
    // For level 2 starting at -122, a step of -8 moves the foreground by 2, the collision layer by
    // 8, and the middle and rear by 10.
    assertEquals(-122 - 2, map.foregroundLayer.getScrollX());
    assertEquals(-122 - 8, map.collisionLayer.getScrollX());
    assertEquals(-122 - 10, map.middleLayer.getScrollX());
    assertEquals(-122 - 10, map.rearLayer.getScrollX());
    map.scrollBy(3, 0);
    // A step of +3 then leaves the foreground where it was while the middle moves back by 5.
    assertEquals(-122 - 2, map.foregroundLayer.getScrollX());
    assertEquals(-122 - 5, map.middleLayer.getScrollX());
    // middle and rear wrap to the opposite bound once they pass either end
    map = LevelMapTest.load(2, 16);
    map.scrollBy(4, 0);
    // From 0, a step of +4 passes the near end, so middle and rear land on -304; -4 from there
    // passes the far end and brings them back to 0.
    assertEquals(-480 + 176, map.middleLayer.getScrollX());
    assertEquals(-480 + 176, map.rearLayer.getScrollX());
    map.scrollBy(-4, 0);
    assertEquals(0, map.middleLayer.getScrollX());
    assertEquals(0, map.rearLayer.getScrollX());

    map = LevelMapTest.load(3, 16);
    map.scrollBy(-8, 0);
    assertEquals(-8, map.collisionLayer.getScrollX());
    // Level 3 moves its rear layer by 1 for a step of 8, and its middle and decor layers not at
    // all.
    assertEquals(-1, map.rearLayer.getScrollX());
    assertEquals(0, map.middleLayer.getScrollX());
    assertEquals(0, map.decorLayer.getScrollX());
  }

  @Test
  public void setLayersScrollXWithoutAllLayersMovesOnlyTheLayersThatTrackTheView() {
    LevelMap map = LevelMapTest.load(0, 16);
    // With false, only the layers that follow the view take the value: both of level 0's, level
    // 2's collision layer but not its middle, and level 3's collision and rear but not its
    // foreground or top.
    map.setLayersScrollX(-40, false);
    assertEquals(-40, map.middleLayer.getScrollX());
    assertEquals(-40, map.foregroundLayer.getScrollX());
    map = LevelMapTest.load(2, 16);
    map.setLayersScrollX(-40, false);
    assertEquals(-40, map.collisionLayer.getScrollX());
    assertEquals(0, map.middleLayer.getScrollX());
    map = LevelMapTest.load(3, 16);
    map.setLayersScrollX(-40, false);
    assertEquals(-40, map.collisionLayer.getScrollX());
    assertEquals(-40, map.rearLayer.getScrollX());
    assertEquals(0, map.foregroundLayer.getScrollX());
    assertEquals(0, map.topLayer.getScrollX());
  }

  @Test
  public void theViewSizeCountsOnlyThePxOnTheScreen() {
    LevelMap map = LevelMapTest.load(0, 16);
    // The map's view size follows its collision layer: at scroll 0 the 480 by 208 px map covers
    // the whole 176 by 208 screen.
    assertEquals(176, map.getViewWidth());
    assertEquals(GameCanvas.screenHeight, map.getViewHeight());
    map.collisionLayer.setScrollX(-400);
    // At -400 the map's right end is at 80, so 80 px show; at 100 the map covers 100 to 176,
    // giving 76.
    assertEquals(80, map.getViewWidth());
    map.collisionLayer.setScrollX(100);
    assertEquals(76, map.getViewWidth());
    map.collisionLayer.setScrollX(200);
    // At 200 the map starts past the screen's right edge, and the negative width is held at 0.
    assertEquals(0, map.getViewWidth());
    map.collisionLayer.setScrollY(-200);
    // At -200 only 208 - 200 = 8 px of the map's height remain on the screen.
    assertEquals(8, map.getViewHeight());
  }
}

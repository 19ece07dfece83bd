/*
 * Loads levels into fresh LevelMap objects, apart from the canvas's own, and checks what each
 * group of levels reads: map size, which layers exist, chosen tile ids and collision types, spawn
 * points and the starting scroll. The groups are levels 0, 4 and 5, levels 1 and 3, and levels 2
 * and 6 to 9, the same ones GameCanvas.paint branches on.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

public class LevelMapTest
{
  @BeforeClass
  public static void start() throws InterruptedException {
    // The shared headless device is started before any level is loaded.
    GameCanvasTest.startGame();
  }

  /**
   * The player's y is fixed at 16, as startLevel sets it; only x changes the starting horizontal
   * scroll.
   */
  static LevelMap load(int levelId, int playerX) {
    LevelMap map = new LevelMap();
    map.loadLevel(levelId, playerX, 16);
    return map;
  }

  /**
   * Reads a cell by the same row-by-row index TileLayer uses for its arrays.
   */
  static int tile(TileLayer layer, int col, int row) {
    return layer.tileIds[row * layer.columns + col];
  }

  static int type(TileLayer layer, int col, int row) {
    return layer.collisionTypes[row * layer.columns + col];
  }

  /**
   * The count must match as well, so an extra or a missing spawn fails, and each spawn's values
   * are compared in order.
   */
  static void assertSpawns(LevelMap map, int[][] spawns) {
    assertEquals(spawns.length, map.spawnCount);
    for (int n = 0; n < spawns.length; n++)
      assertArrayEquals(spawns[n], map.spawnPoints[n]);
  }

  @Test
  public void levelsZeroFourAndFiveReadCollisionForegroundMiddleAndObjects() {
    LevelMap map = load(0, 16);
    assertEquals(30, map.mapWidth);
    assertEquals(13, map.mapHeight);
    assertNull(map.rearLayer);
    assertNull(map.decorLayer);
    assertNull(map.topLayer);
    assertEquals(1, tile(map.foregroundLayer, 2, 11));
    assertEquals(2, tile(map.middleLayer, 11, 2));
    assertEquals(0, type(map.collisionLayer, 1, 1));
    assertEquals(1, type(map.collisionLayer, 0, 12));
    assertEquals(2, type(map.collisionLayer, 25, 11));
    // Collision types other than 0 and 1 are kept as read, here 2 and 3 in neighbouring cells.
    assertEquals(3, type(map.collisionLayer, 26, 11));
    // collision ids 128 to 255 are blank: byte 243 is no tile and no collision
    assertEquals(0, type(map.collisionLayer, 5, 3));
    assertEquals(0, tile(map.collisionLayer, 5, 3));
    // 208 - 13 * 16 = 0: a 13-row map fills the screen height exactly, so the vertical scroll
    // starts at 0.
    assertEquals(GameCanvas.screenHeight - 13 * 16, map.getScrollY());
    assertSpawns(map, new int[][] {{12, 176, 192}, {16, 336, 192}});
    // Levels 4 and 5 share level 0's group but differ from it and from each other in their first
    // spawn values.
    assertSpawns(load(4, 16), new int[][] {{11, 144, 192}, {17, 304, 192}});
    assertSpawns(load(5, 16), new int[][] {{11, 144, 192}, {18, 304, 192}});
  }

  @Test
  public void levelsOneAndThreeReadSevenLayers() {
    LevelMap map = load(3, 16);
    assertEquals(2, tile(map.middleLayer, 11, 2));
    assertEquals(3, tile(map.rearLayer, 3, 4));
    assertEquals(1, tile(map.foregroundLayer, 2, 11));
    assertEquals(4, tile(map.decorLayer, 9, 6));
    assertEquals(5, tile(map.topLayer, 1, 0));
    assertEquals(0, tile(map.collisionLayer, 5, 3));
    assertEquals(0, type(map.collisionLayer, 1, 1));
    assertEquals(1, type(map.collisionLayer, 0, 12));
    assertEquals(GameCanvas.screenHeight - 13 * 16, map.getScrollY());
    assertSpawns(map, new int[][] {{13, 128, 192}, {13, 368, 192}});
  }

  @Test
  public void levelsTwoAndSixToNineReadFiveLayers() {
    LevelMap map = load(8, 16);
    assertNull(map.decorLayer);
    assertNull(map.topLayer);
    assertEquals(1, tile(map.foregroundLayer, 2, 11));
    assertEquals(2, tile(map.middleLayer, 11, 2));
    assertEquals(3, tile(map.rearLayer, 3, 4));
    assertEquals(0, tile(map.collisionLayer, 1, 1));
    assertEquals(0, type(map.collisionLayer, 1, 1));
    assertEquals(1, type(map.collisionLayer, 0, 12));
    assertEquals(GameCanvas.screenHeight - 13 * 16, map.getScrollY());
    assertSpawns(map, new int[][] {{12, 96, 192}, {15, 208, 192}, {14, 400, 192}});
    assertSpawns(load(6, 16), new int[][] {{12, 96, 192}, {15, 208, 192}, {12, 400, 192}});
  }

  @Test
  public void theStartOffsetFollowsPlayerXAndStopsAtTheMapEnds() {
    // 78 - 16 = 62 would show empty space left of the map, so it clamps to 0.
    assertEquals(0, load(0, 16).getScrollX());
    LevelMap map = load(2, 200);
    // 78 - 200 = -122 lies between 0 and -304, so it is used as is, on level 2's foreground and
    // rear layers too.
    assertEquals(78 - 200, map.getScrollX());
    assertEquals(78 - 200, map.foregroundLayer.getScrollX());
    assertEquals(78 - 200, map.rearLayer.getScrollX());
    map = load(3, 470);
    // 78 - 470 = -392 passes the far end, -480 + 176 = -304, so it clamps there; level 3's middle
    // layer does not follow and stays at 0.
    assertEquals(-480 + 176, map.getScrollX());
    assertEquals(-480 + 176, map.rearLayer.getScrollX());
    assertEquals(0, map.middleLayer.getScrollX());
  }

  @Test
  public void aLevelOutsideZeroToNineThrowsNothingAndLeavesTheLayersNull() {
    LevelMap map = load(0, 16);
    // Reloading with an id out of range drops the previous level's layers, image and spawns
    // instead of keeping them.
    map.loadLevel(10, 16, 16);
    assertNull(map.collisionLayer);
    assertNull(map.foregroundLayer);
    assertNull(map.middleLayer);
    assertNull(map.tileImage);
    assertEquals(0, map.spawnCount);
    // A negative id must not throw either.
    assertNotNull(load(-1, 16));
  }
}

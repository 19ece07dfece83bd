/*
 * Loads a tile-based level from a packed map resource and a tile sheet, then keeps its layers
 * scrolled and painted. loadLevel reads a width byte and a height byte, then one byte grid per
 * layer. It builds TileLayer objects from those grids, gives collision types to cells of the
 * collision grid, and turns marker ids in the object grid into spawnPoints entries. Level ids fall
 * into three groups (0, 4 and 5; 1 and 3; 2 and 6 to 9), which differ in which layers exist, the
 * order the grids are stored in and how each layer scrolls. The getters and collidesWith go
 * through the collision layer, which every group builds, and loadLevel must succeed before any
 * other method is used.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds one level at a time, and loadLevel replaces all of it. Layers a level's group does not
 * build stay null, so only the matching scroll and draw calls are valid for that level.
 */
public class LevelMap
{
  /**
   * Stream for the current map resource. It is read only inside loadLevel and closed in that
   * method's finally block.
   */
  public InputStream mapStream = null;
  /**
   * One tile sheet shared by every layer. Each layer is built with getWidth() / 16 tile columns,
   * so a 256-pixel-wide sheet gives 16 columns.
   */
  public Image tileImage;
  public TileLayer foregroundLayer;
  public TileLayer collisionLayer;
  public TileLayer middleLayer;
  public TileLayer rearLayer;
  public TileLayer decorLayer;
  public TileLayer topLayer;

  /**
   * Raw grids in row-major order, each mapWidth * mapHeight bytes long. The cell at column c, row
   * r is at index r * mapWidth + c.
   */
  public byte[] middleIds;
  public byte[] rearIds;
  public byte[] foregroundIds;
  public byte[] decorIds;
  public byte[] topIds;
  public byte[] collisionIds;
  /**
   * Marker grid read last in every group. It is never drawn; loadLevel only scans it for spawn
   * markers.
   */
  public byte[] objectIds;

  // each entry: {object type, x, y}
  public int[][] spawnPoints = new int[30][3];

  /**
   * Width and height in tiles, taken from the first two bytes of the map stream, so each is at
   * most 255.
   */
  public int mapWidth;
  public int mapHeight;

  /**
   * Chooses the map resource, the tile sheet, the set of layers and the scrolling rules. The
   * methods below branch on it in three groups: 0/4/5, 1/3 and 2/6/7/8/9.
   */
  public int levelId = 0;

  /**
   * Number of filled rows in spawnPoints. loadLevel resets it to 0 and stops adding rows once it
   * reaches 30.
   */
  public int spawnCount = 0;

  public LevelMap()
  {
    spawnCount = 0;
  }

  /**
   * Sets absolute horizontal offsets. Group 0/4/5 moves its three layers whatever allLayers is.
   * Group 2/6-9 moves four layers when allLayers is true, and only the collision layer otherwise.
   * Group 1/3 with allLayers pins middle and decor at 0, then moves rear, foreground, top and
   * collision.
   */
  public void setLayersScrollX(int xOffset, boolean allLayers) {
    if ((this.levelId == 4) || (this.levelId == 0) || (this.levelId == 5)) {
      this.middleLayer.setScrollX(xOffset);
      this.collisionLayer.setScrollX(xOffset);
      this.foregroundLayer.setScrollX(xOffset);
    }
    if ((this.levelId == 2) || (this.levelId == 6) || (this.levelId == 7) || (this.levelId == 8) || (this.levelId == 9)) {
      if (allLayers) {
        this.foregroundLayer.setScrollX(xOffset);
        this.collisionLayer.setScrollX(xOffset);
        this.middleLayer.setScrollX(xOffset);
        this.rearLayer.setScrollX(xOffset);
      } else {
        this.collisionLayer.setScrollX(xOffset);
      }
    }
    // The middle and decor layers are held at 0 here, so in levels 1 and 3 they never scroll
    // sideways.
    if ((this.levelId == 3) || (this.levelId == 1)) {
      if (allLayers) {
        this.middleLayer.setScrollX(0);
        this.rearLayer.setScrollX(xOffset);
        this.foregroundLayer.setScrollX(xOffset);
        this.topLayer.setScrollX(xOffset);
        this.collisionLayer.setScrollX(xOffset);
        this.decorLayer.setScrollX(0);
      }
      else {
        this.rearLayer.setScrollX(xOffset);
        this.collisionLayer.setScrollX(xOffset);
      }
    }
  }

  /**
   * Sets the vertical offset of the collision and foreground layers. The middle layer follows only
   * in levels 0 and 1, and every other layer keeps its vertical offset.
   */
  public void scrollLayers(int yOffset) {
    this.collisionLayer.setScrollY(yOffset);
    this.foregroundLayer.setScrollY(yOffset);
    if ((this.levelId == 1) || (this.levelId == 0))
      this.middleLayer.setScrollY(yOffset);
  }

  /**
   * This replaces the whole current level. Spawn points and every layer are rebuilt from the map
   * resource, and the view is placed around playerX. If an exception occurs, it is printed and
   * swallowed, so layers built after the failure stay null.
   */
  public void loadLevel(int levelId, int playerX, int playerY)
  {
    // Dropping every reference from the previous level before System.gc() lets its grids, layers
    // and image be reclaimed before the new ones are allocated.
    this.spawnPoints = null;
    this.spawnPoints = new int[30][3];
    this.levelId = levelId;
    this.spawnCount = 0;
    this.collisionIds = (this.rearIds = this.middleIds = this.foregroundIds = null);
    this.objectIds = null;
    this.topIds = (this.decorIds = null);
    this.rearLayer = (this.collisionLayer = this.foregroundLayer = this.middleLayer = this.decorLayer = this.topLayer = null);
    this.tileImage = null;
    System.gc();
    try {
      // Levels 1 and 3 load the same map and sheet, and levels 2 and 6 to 9 all share map2 and its
      // sheet. They then differ only in the spawn rules applied below.
      if (levelId == 0) {
        this.mapStream = getClass().getResourceAsStream("/map/map0.MAP");
        this.tileImage = GameCanvas.loadImage("/map/0guan.png");
      } else if (levelId == 1)
      {
        this.mapStream = getClass().getResourceAsStream("/map/map3.MAP");
        this.tileImage = GameCanvas.loadImage("/map/3guan.png");
      } else if (levelId == 2)
      {
        this.mapStream = getClass().getResourceAsStream("/map/map2.MAP");
        this.tileImage = GameCanvas.loadImage("/map/2guan.png");
      } else if (levelId == 3) {
        this.mapStream = getClass().getResourceAsStream("/map/map3.MAP");
        this.tileImage = GameCanvas.loadImage("/map/3guan.png");
      }else if (levelId == 4) {
        this.mapStream = getClass().getResourceAsStream("/map/map4.MAP");
        this.tileImage = GameCanvas.loadImage("/map/0guan.png");
      }
      else if (levelId == 5) {
        this.mapStream = getClass().getResourceAsStream("/map/map1.MAP");
        this.tileImage = GameCanvas.loadImage("/map/0guan.png");
      } else if (levelId == 6) {
        this.mapStream = getClass().getResourceAsStream("/map/map2.MAP");
        this.tileImage = GameCanvas.loadImage("/map/2guan.png");
      }else if (levelId == 7) {
        this.mapStream = getClass().getResourceAsStream("/map/map2.MAP");
        this.tileImage = GameCanvas.loadImage("/map/2guan.png");
      }else if (levelId == 8) {
        this.mapStream = getClass().getResourceAsStream("/map/map2.MAP");
        this.tileImage = GameCanvas.loadImage("/map/2guan.png");
      }else if (levelId == 9) {
        this.mapStream = getClass().getResourceAsStream("/map/map2.MAP");
        this.tileImage = GameCanvas.loadImage("/map/2guan.png");
      }
      // read() returns one unsigned byte, so a 20 followed by a 15 gives a 20 x 15 tile map of 300
      // cells per grid.
      this.mapWidth = this.mapStream.read();
      this.mapHeight = this.mapStream.read();
      // In this group the grids are stored as collision, foreground, middle, object. readFully
      // fills each array completely or throws, so the call order must match the file layout.
      if ((this.levelId == 0) || (this.levelId == 4) || (this.levelId == 5))
      {
        this.collisionIds = new byte[this.mapWidth * this.mapHeight];
        this.foregroundIds = new byte[this.mapWidth * this.mapHeight];
        this.middleIds = new byte[this.mapWidth * this.mapHeight];
        this.objectIds = new byte[this.mapWidth * this.mapHeight];
        new DataInputStream(this.mapStream).readFully(this.collisionIds);
        new DataInputStream(this.mapStream).readFully(this.foregroundIds);
        new DataInputStream(this.mapStream).readFully(this.middleIds);
        new DataInputStream(this.mapStream).readFully(this.objectIds);
        // The collision layer is always built, because getScrollX, getPixelWidth and the other
        // getters read from it.
        this.collisionLayer = new TileLayer(this.mapWidth, this.mapHeight, this.tileImage.getWidth() / 16, 16, 16, 1);
        this.foregroundLayer = new TileLayer(this.mapWidth, this.mapHeight, this.tileImage.getWidth() / 16, 16, 16, 2);
        this.middleLayer = new TileLayer(this.mapWidth, this.mapHeight, this.tileImage.getWidth() / 16, 16, 16, 3);
        // start offset follows the player, clamped to the map edges
        int offsetX = 0;
        // Example: with a 640-pixel-wide map, playerX 200 gives -122, and playerX 600 (at or past
        // 542) gives -464.
        if (playerX <= 88)
          offsetX = 0;
        else if (playerX >= getPixelWidth() - 98)
          offsetX = -getPixelWidth() + 176;
        else
          offsetX = -playerX + 78;
        setLayersScrollX(offsetX, true);
        // This aligns the bottom of the map with the bottom of the screen. For example,
        // screenHeight 208 and mapHeight 15 give 208 - 240 = -32; a map shorter than the screen
        // gives a positive offset.
        scrollLayers(GameCanvas.screenHeight - this.mapHeight * 16);
        // The loop visits every cell once. Example: index 45 with mapWidth 20 is column 5, row 2.
        for (int index = 0; index < this.collisionIds.length; index++) {
          this.foregroundLayer.setTile(index % this.mapWidth, index / this.mapWidth, this.foregroundIds[index]);
          this.middleLayer.setTile(index % this.mapWidth, index / this.mapWidth, this.middleIds[index]);
          // Bytes are signed, so stored values 128 to 255 read as negative. Masking with 0xFF
          // catches them, and those cells are drawn as tile 0.
          if ((this.collisionIds[index] & 0xFF) > 127)
            this.collisionLayer.setTile(index % this.mapWidth, index / this.mapWidth, 0);
          else
            this.collisionLayer.setTile(index % this.mapWidth, index / this.mapWidth, this.collisionIds[index]);
          // Only nonzero ids from 1 to 127 are classified. Zero and the masked high values fall to
          // the else branch and get collision type 0.
          if ((this.collisionIds[index] != 0) && ((this.collisionIds[index] & 0xFF) <= 127)) {
            if ((this.collisionIds[index] == 40) || (this.collisionIds[index] == 5) || (this.collisionIds[index] == 6)
                || (this.collisionIds[index] == 19) || (this.collisionIds[index] == 96) || (this.collisionIds[index] == 97)
                || (this.collisionIds[index] >= 53 && this.collisionIds[index] <= 58)
                || (this.collisionIds[index] >= 66 && this.collisionIds[index] <= 71)
                || (this.collisionIds[index] == 79 || this.collisionIds[index] == 80)
                || (this.collisionIds[index] == 92 || this.collisionIds[index] == 93)
                || (this.collisionIds[index] == 105 || this.collisionIds[index] == 106)
                || (this.collisionIds[index] == 118 || this.collisionIds[index] == 119)
                || (this.collisionIds[index] == 123 || this.collisionIds[index] == 91)
                || (this.collisionIds[index] == 104 || this.collisionIds[index] == 117)) {
              this.collisionLayer.setCollisionType(index % this.mapWidth, index / this.mapWidth, 1);
            } else if ((this.collisionIds[index] >= 81 && this.collisionIds[index] <= 85)
                || (this.collisionIds[index] >= 94 && this.collisionIds[index] <= 98)
                || (this.collisionIds[index] >= 108 && this.collisionIds[index] <= 115)
                || (this.collisionIds[index] >= 120 && this.collisionIds[index] <= 125)) {
              this.collisionLayer.setCollisionType(index % this.mapWidth, index / this.mapWidth, 2);
            } else if ((this.collisionIds[index] % 13 == 0) && (this.collisionIds[index] < 90)) {
              // This matches the multiples of 13 below 90 (13, 26 ... 78) that no earlier test
              // claimed. Ids matching none of the three tests get no setCollisionType call.
              this.collisionLayer.setCollisionType(index % this.mapWidth, index / this.mapWidth, 3);
            }
          }
          else {
            this.collisionLayer.setCollisionType(index % this.mapWidth, index / this.mapWidth, 0);
          }
          // Once 30 spawn rows are filled, any later markers are skipped.
          if (this.spawnCount < this.spawnPoints.length) {
            // Marker 25 or 38 becomes type 12 on level 0 and type 11 on levels 4 and 5. Marker 12
            // becomes type 16. Marker 51 gives type 17 on level 4, type 18 on level 5 and nothing
            // on level 0.
            if ((this.objectIds[index] == 25) || (this.objectIds[index] == 38)) {
              if (this.levelId == 0) {
                this.spawnPoints[this.spawnCount][0] = 12;
                // Spawn coordinates are (column + 1) * 16 and (row + 1) * 16. Cell column 5, row 2
                // gives x 96, y 48.
                this.spawnPoints[this.spawnCount][1] = (16 * (index % this.mapWidth) + 16);
                this.spawnPoints[this.spawnCount][2] = (16 * (index / this.mapWidth) + 16);
                this.spawnCount += 1;
              } else {
                this.spawnPoints[this.spawnCount][0] = 11;
                this.spawnPoints[this.spawnCount][1] = (16 * (index % this.mapWidth) + 16);
                this.spawnPoints[this.spawnCount][2] = (16 * (index / this.mapWidth) + 16);
                this.spawnCount += 1;
              }
            } else if (this.objectIds[index] == 12) {
              this.spawnPoints[this.spawnCount][0] = 16;
              this.spawnPoints[this.spawnCount][1] = (16 * (index % this.mapWidth) + 16);
              this.spawnPoints[this.spawnCount][2] = (16 * (index / this.mapWidth) + 16);
              this.spawnCount += 1;
            } else if (this.objectIds[index] == 51) {
              if (this.levelId == 4) {
                this.spawnPoints[this.spawnCount][0] = 17;
                this.spawnPoints[this.spawnCount][1] = (16 * (index % this.mapWidth) + 16);
                this.spawnPoints[this.spawnCount][2] = (16 * (index / this.mapWidth) + 16);
                this.spawnCount += 1;
              } else if (this.levelId == 5) {
                this.spawnPoints[this.spawnCount][0] = 18;
                this.spawnPoints[this.spawnCount][1] = (16 * (index % this.mapWidth) + 16);
                this.spawnPoints[this.spawnCount][2] = (16 * (index / this.mapWidth) + 16);
                this.spawnCount += 1;
              }
            }
          }
        }
      } else {
        // Any id outside 0 to 9 passes this test but fails the inner check for 1 or 3, so no grids
        // or layers are built for it.
        if ((this.levelId != 2) && (this.levelId != 6) && 
          (this.levelId != 7) && (this.levelId != 8) && (this.levelId != 9)) {
          if ((this.levelId == 3) || (this.levelId == 1)) {
            this.middleIds = new byte[this.mapWidth * this.mapHeight];
            this.rearIds = new byte[this.mapWidth * this.mapHeight];
            this.foregroundIds = new byte[this.mapWidth * this.mapHeight];
            this.decorIds = new byte[this.mapWidth * this.mapHeight];
            this.topIds = new byte[this.mapWidth * this.mapHeight];
            this.collisionIds = new byte[this.mapWidth * this.mapHeight];
            this.objectIds = new byte[this.mapWidth * this.mapHeight];
            // In this group the grids are stored as middle, rear, foreground, decor, top,
            // collision, object.
            new DataInputStream(this.mapStream).readFully(this.middleIds);
            new DataInputStream(this.mapStream).readFully(this.rearIds);
            new DataInputStream(this.mapStream).readFully(this.foregroundIds);
            new DataInputStream(this.mapStream).readFully(this.decorIds);
            new DataInputStream(this.mapStream).readFully(this.topIds);
            new DataInputStream(this.mapStream).readFully(this.collisionIds);
            new DataInputStream(this.mapStream).readFully(this.objectIds);

            this.middleLayer = new TileLayer(this.mapWidth, this.mapHeight, this.tileImage.getWidth() / 16, 16, 16, 6);
            this.rearLayer = new TileLayer(this.mapWidth, this.mapHeight, this.tileImage.getWidth() / 16, 16, 16, 4);
            this.foregroundLayer = new TileLayer(this.mapWidth, this.mapHeight, this.tileImage.getWidth() / 16, 16, 16, 9);
            this.decorLayer = new TileLayer(this.mapWidth, this.mapHeight, this.tileImage.getWidth() / 16, 16, 16, 7);
            this.topLayer = new TileLayer(this.mapWidth, this.mapHeight, this.tileImage.getWidth() / 16, 16, 16, 8);
            this.collisionLayer = new TileLayer(this.mapWidth, this.mapHeight, this.tileImage.getWidth() / 16, 16, 16, 1);
            int offsetX = 0;
            if (playerX <= 88)
              offsetX = 0;
            else if (playerX >= getPixelWidth() - 98)
              offsetX = -getPixelWidth() + 176;
            else
              offsetX = -playerX + 78;
            setLayersScrollX(offsetX, true);
            scrollLayers(GameCanvas.screenHeight - this.mapHeight * 16);
            for (int index = 0; index < this.collisionIds.length; index++) {
              this.foregroundLayer.setTile(index % this.mapWidth, index / this.mapWidth, this.foregroundIds[index]);
              this.middleLayer.setTile(index % this.mapWidth, index / this.mapWidth, this.middleIds[index]);
              this.rearLayer.setTile(index % this.mapWidth, index / this.mapWidth, this.rearIds[index]);
              this.decorLayer.setTile(index % this.mapWidth, index / this.mapWidth, this.decorIds[index]);
              this.topLayer.setTile(index % this.mapWidth, index / this.mapWidth, this.topIds[index]);
              // High-bit collision bytes draw as tile 0 and, just below, get collision type 0.
              if ((this.collisionIds[index] & 0xFF) > 127)
                this.collisionLayer.setTile(index % this.mapWidth, index / this.mapWidth, 0);
              else {
                this.collisionLayer.setTile(index % this.mapWidth, index / this.mapWidth, this.collisionIds[index]);
              }
              // Only the listed id ranges (22-26, 40-43, 49-53, 58-61, 67-70 and 73-79) receive
              // collision type 1. Other ids get no setCollisionType call.
              if ((this.collisionIds[index] & 0xFF) > 127) {
                this.collisionLayer.setCollisionType(index % this.mapWidth, index / this.mapWidth, 0);
              }
              else if (((this.collisionIds[index] >= 22) && (this.collisionIds[index] <= 26))
                  || ((this.collisionIds[index] >= 40) && (this.collisionIds[index] <= 43))
                  || ((this.collisionIds[index] >= 49) && (this.collisionIds[index] <= 53))
                  || ((this.collisionIds[index] >= 58) && (this.collisionIds[index] <= 61))
                  || ((this.collisionIds[index] >= 67) && (this.collisionIds[index] <= 70))
                  || ((this.collisionIds[index] >= 73) && (this.collisionIds[index] <= 79))) {
                this.collisionLayer.setCollisionType(index % this.mapWidth, index / this.mapWidth, 1);
              } else if ((this.collisionIds[index] % 13 == 0) && (this.collisionIds[index] < 90)) {
              }
              // levelId is 1 or 3 here, so the level test always passes. Marker 9 is the only
              // object id that adds a spawn row, with type 13.
              if ((levelId != 0) && 
                (this.spawnCount < this.spawnPoints.length)) {
                if (this.objectIds[index] == 9) {
                  this.spawnPoints[this.spawnCount][0] = 13;
                  this.spawnPoints[this.spawnCount][1] = (16 * (index % this.mapWidth) + 16);
                  this.spawnPoints[this.spawnCount][2] = (16 * (index / this.mapWidth) + 16);
                  this.spawnCount += 1;
                } else if (this.objectIds[index] == 12) {
                }
              }
            }
          }
        }
        else
        {
          // In this group the grids are stored as foreground, collision, middle, rear, object.
          this.foregroundIds = new byte[this.mapWidth * this.mapHeight];
          this.collisionIds = new byte[this.mapWidth * this.mapHeight];
          this.middleIds = new byte[this.mapWidth * this.mapHeight];
          this.rearIds = new byte[this.mapWidth * this.mapHeight];
          this.objectIds = new byte[this.mapWidth * this.mapHeight];
          new DataInputStream(this.mapStream).readFully(this.foregroundIds);
          new DataInputStream(this.mapStream).readFully(this.collisionIds);
          new DataInputStream(this.mapStream).readFully(this.middleIds);
          new DataInputStream(this.mapStream).readFully(this.rearIds);
          new DataInputStream(this.mapStream).readFully(this.objectIds);
          this.foregroundLayer = new TileLayer(this.mapWidth, this.mapHeight, this.tileImage.getWidth() / 16, 16, 16, 6);          
          this.collisionLayer = new TileLayer(this.mapWidth, this.mapHeight, this.tileImage.getWidth() / 16, 16, 16, 1);
          this.middleLayer = new TileLayer(this.mapWidth, this.mapHeight, this.tileImage.getWidth() / 16, 16, 16, 3);

          this.rearLayer = new TileLayer(this.mapWidth, this.mapHeight, this.tileImage.getWidth() / 16, 16, 16, 4);
          int offsetX = 0;
          if (playerX <= 88)
            offsetX = 0;
          else if (playerX >= getPixelWidth() - 98)
            offsetX = -getPixelWidth() + 176;
          else
            offsetX = -playerX + 78;
          setLayersScrollX(offsetX, true);
          scrollLayers(GameCanvas.screenHeight - this.mapHeight * 16);
          // These set the same offsetX on the foreground, middle and rear layers that
          // setLayersScrollX has just applied to this group.
          this.foregroundLayer.setScrollX(offsetX);
          this.middleLayer.setScrollX(offsetX);
          this.rearLayer.setScrollX(offsetX);
          for (int index = 0; index < this.collisionIds.length; index++) {
            this.foregroundLayer.setTile(index % this.mapWidth, index / this.mapWidth, this.foregroundIds[index]);
            this.middleLayer.setTile(index % this.mapWidth, index / this.mapWidth, this.middleIds[index]);
            this.rearLayer.setTile(index % this.mapWidth, index / this.mapWidth, this.rearIds[index]);
            if ((this.collisionIds[index] & 0xFF) > 127)
              this.collisionLayer.setTile(index % this.mapWidth, index / this.mapWidth, 0);
            else {
              this.collisionLayer.setTile(index % this.mapWidth, index / this.mapWidth, this.collisionIds[index]);
            }
            // Here id 0 is included in the set that gets collision type 1. Negative bytes get type
            // 0, and ids outside the list get no setCollisionType call.
            if ((this.collisionIds[index] & 0xFF) > 127) {
              this.collisionLayer.setCollisionType(index % this.mapWidth, index / this.mapWidth, 0);
            }
            else if ((this.collisionIds[index] == 57) || (this.collisionIds[index] == 58) || 
              ((this.collisionIds[index] >= 70) && 
              (this.collisionIds[index] <= 72)) || ((this.collisionIds[index] >= 83) && 
              (this.collisionIds[index] <= 85)) || (this.collisionIds[index] == 98) || 
              (this.collisionIds[index] == 0)) {
              this.collisionLayer.setCollisionType(index % this.mapWidth, index / this.mapWidth, 1);
            } else if ((this.collisionIds[index] % 13 == 0) && (this.collisionIds[index] < 90)) {
            }
            // Marker 13 becomes type 12 and marker 26 becomes type 15. Marker 52 becomes type 14
            // on level 8 and type 12 on the other levels in this group.
            if ((this.levelId != 0) && 
              (this.spawnCount < this.spawnPoints.length))
              if (this.objectIds[index] == 13) {
                this.spawnPoints[this.spawnCount][0] = 12;
                this.spawnPoints[this.spawnCount][1] = (16 * (index % this.mapWidth) + 16);
                this.spawnPoints[this.spawnCount][2] = (16 * (index / this.mapWidth) + 16);
                this.spawnCount += 1;
              } else if (this.objectIds[index] == 26) {
                this.spawnPoints[this.spawnCount][0] = 15;
                this.spawnPoints[this.spawnCount][1] = (16 * (index % this.mapWidth) + 16);
                this.spawnPoints[this.spawnCount][2] = (16 * (index / this.mapWidth) + 16);
                this.spawnCount += 1;
              } else if (this.objectIds[index] == 52) {
                if (this.levelId == 8) {
                  this.spawnPoints[this.spawnCount][0] = 14;
                  this.spawnPoints[this.spawnCount][1] = (16 * (index % this.mapWidth) + 16);
                  this.spawnPoints[this.spawnCount][2] = (16 * (index / this.mapWidth) + 16);
                  this.spawnCount += 1;
                } else {
                  this.spawnPoints[this.spawnCount][0] = 12;
                  this.spawnPoints[this.spawnCount][1] = (16 * (index % this.mapWidth) + 16);
                  this.spawnPoints[this.spawnCount][2] = (16 * (index / this.mapWidth) + 16);
                  this.spawnCount += 1;
                }
              }
          }
        }
      }
    }
    catch (Exception e)
    {
      // The exception is only printed. Fields already assigned keep their values, and later layers
      // stay null.
      System.out.println("map dat " + e);
    }
    finally {
      // The inner catch absorbs any exception from close, including one thrown when no stream is
      // set.
      try {
        this.mapStream.close();
      } catch (Exception ignored) {
      }
    }
  }

  /**
   * Moves the layers relative to their current offsets, applied once per frame of player movement.
   * Layers a group does not list keep their offsets.
   */
  public void scrollBy(int xOffset, int yOffset) {
    if ((this.levelId == 0) || (this.levelId == 4) || (this.levelId == 5)) {
      this.collisionLayer.scrollBy(xOffset, yOffset);
      this.foregroundLayer.scrollBy(xOffset, yOffset);
      this.middleLayer.scrollBy(xOffset, yOffset);
    }
    else if ((this.levelId == 2) || (this.levelId == 6) || (this.levelId == 7) || (this.levelId == 8) || (this.levelId == 9)) {
      // Integer division truncates toward zero, so the foreground moves a quarter as far, and
      // offsets of -3 to 3 leave it in place.
      this.foregroundLayer.scrollBy(xOffset / 4, yOffset);
      this.collisionLayer.scrollBy(xOffset, yOffset);
      // The middle and rear layers move 2 pixels further than the collision layer, away from zero.
      // xOffset 4 gives 6, -4 gives -6, and 0 gives 2.
      this.middleLayer.scrollBy(xOffset >= 0 ? xOffset + 2 : xOffset - 2, yOffset);
      this.rearLayer.scrollBy(xOffset >= 0 ? xOffset + 2 : xOffset - 2, yOffset);
      // These layers wrap around. Once a positive move brings the middle offset to 0 or above,
      // both jump to -pixelWidth + 176, the right-hand limit used for the start offset. A negative
      // move at or past that limit sends both back to 0.
      if ((this.middleLayer.getScrollX() >= 0) && (xOffset > 0)) {
        this.middleLayer.setScrollX(-this.middleLayer.getPixelWidth() + 176);
        this.rearLayer.setScrollX(-this.middleLayer.getPixelWidth() + 176);
        System.out.println("the layer move out when pro move left");
      }
      else if ((this.middleLayer.getScrollX() <= -this.middleLayer.getPixelWidth() + 176) && (xOffset < 0)) {
        this.middleLayer.setScrollX(0);
        this.rearLayer.setScrollX(0);
        System.out.println("the layer move out when pro move left");
      }
    }
    else if ((this.levelId == 3) || (this.levelId == 1))
    {
      // The middle and decor layers are reset to 0 on every call, so they stay fixed horizontally
      // while the collision layer moves by the full xOffset.
      this.middleLayer.setScrollX(0);
      // the rear layer only moves one pixel in the direction of travel
      this.rearLayer.scrollBy(xOffset == 0 ? 0 : xOffset / Math.abs(xOffset), yOffset);
      this.decorLayer.setScrollX(0);
      this.collisionLayer.scrollBy(xOffset, yOffset);
    }
  }

  /**
   * The collision layer is the reference for the map's position and size, so these getters
   * describe the whole map whatever level group is loaded.
   */
  public int getScrollX()
  {
    return this.collisionLayer.getScrollX();
  }

  public int getScrollY() {
    return this.collisionLayer.getScrollY();
  }

  public int getPixelWidth() {
    return this.collisionLayer.getPixelWidth();
  }

  public int getViewWidth() {
    return this.collisionLayer.getViewWidth();
  }

  public int getViewHeight() {
    return this.collisionLayer.getViewHeight();
  }

  /**
   * Collision tests are answered only by the collision layer, using the collision types loadLevel
   * assigned to its cells.
   */
  public boolean collidesWith(Unit unit, int unitTop, int collisionLeft, int collisionTop, int direction, int distance)
  {
    return this.collisionLayer.collidesWith(unit, unitTop, collisionLeft, collisionTop, direction, distance);
  }

  /**
   * Each draw method paints one layer from the shared tile sheet. Group 0/4/5 has foreground,
   * collision and middle. Group 2/6-9 adds rear. Only group 1/3 has decor and top, and a layer
   * that was not built throws NullPointerException.
   */
  public void drawForeground(Graphics g) {
    this.foregroundLayer.paint(g, this.tileImage);
  }

  public void drawCollision(Graphics g) {
    this.collisionLayer.paint(g, this.tileImage);
  }

  public void drawMiddle(Graphics g) {
    this.middleLayer.paint(g, this.tileImage);
  }

  public void drawRear(Graphics g) {
    this.rearLayer.paint(g, this.tileImage);
  }

  public void drawDecor(Graphics g) {
    this.decorLayer.paint(g, this.tileImage);
  }

  public void drawTop(Graphics g) {
    this.topLayer.paint(g, this.tileImage);
  }
}

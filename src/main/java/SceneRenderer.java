/*
 * Keeps a scrolling tile map in a back buffer that wraps around in both directions, and replays a
 * queue of drawing commands over it each frame. centerOn redraws the whole buffer. scrollTo moves
 * the camera one tile boundary at a time and redraws only the tiles that come into view, spreading
 * each new column or row across eight one-pixel steps. Game code fills the queue with six-short
 * records through the queue methods. renderCommands draws the buffer at the camera, then walks the
 * queue in order, subtracting the camera from level-pixel positions. Sprites come from packed
 * resource files and images load lazily by index, and these loads advance the canvas's loading
 * counter.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class SceneRenderer {
  private int tileCols;
  private int tileRows;
  private int bufferWidth;
  private int bufferHeight;
  public Image backBuffer;
  public Graphics backGraphics;
  /**
   * Level pixel at the buffer's left edge. It stays 8 pixels behind camX, except near level edges,
   * where the camera moves inside the margin tiles without scrolling.
   */
  private int scrollX;
  private int scrollY;
  /**
   * Level pixel at the screen's left edge; renderCommands subtracts it from every queued position.
   */
  public int camX;
  public int camY;
  public int mapNumber = 0;
  public Image tileSheet;
  public static int totalBlocks;
  /**
   * Per-sprite bytes; renderCommands reads entries 3 and 4 as the sprite's reference offsets in x
   * and y.
   */
  public byte[][] spriteData;
  public Image[] images;
  public static int imageCount;
  public byte[] mapData;
  public int mapWidth;
  public int mapHeight;
  public int levelWidth;
  public int levelHeight;
  public int spriteCount = 0, packCount = 0;
  /**
   * First sprite index held by each sprPng pack file, in ascending order; loadSprites searches it
   * to find the pack that contains a sprite.
   */
  public short[] frameStarts;
  public int fontFrameA;
  public int fontFrameB;
  public int glyphWidth;
  public int glyphHeight;
  public int glyphBaseFrame;
  char glyphChar;
  public int fontWidthA;
  public int fontHeightA;
  public int fontWidthB;
  public int fontHeightB;
  public Sprite[] sprites;
  /**
   * Flat queue of six-short records (x, y, two arguments, op, kind). 2056 shorts hold 342 whole
   * commands, and a 343rd queued before clearCommands throws ArrayIndexOutOfBoundsException.
   */
  private short[] commands;
  public int commandCount = 0;
  GameScreen2 canvas;

  public SceneRenderer(GameScreen2 gameScreen) {
    this.canvas = gameScreen;
  }

  public void allocateArrays() {
    // spriteData and imageCount must be set before this call.
    this.sprites = new Sprite[this.spriteData.length];
    this.commands = new short[2056];
    this.images = new Image[imageCount];
  }

  public void createBuffer(int width, int height) {
    // Two extra tiles each way give a one-tile margin on every side. + binds before <<, so a 30 by
    // 40 tile view gives a 256 by 336 pixel buffer.
    this.tileCols = width + 2;
    this.tileRows = height + 2;
    this.bufferWidth = width + 2 << 3;
    this.bufferHeight = height + 2 << 3;
    // Clearing the fields first leaves the old image unreachable while the new one is allocated.
    this.backBuffer = null;
    this.backGraphics = null;
    this.backBuffer = Image.createImage(this.bufferWidth, this.bufferHeight);
    this.backGraphics = this.backBuffer.getGraphics();
  }

  // Redraws a region of the wrap-around back buffer from the tile map; a non-zero
  // tileStep skips tiles equal to the tile at that offset in the map.
  private void drawTileRegion(int x, int y, int width, int height, int tileStep) {
    try {
      // startTileX is the buffer column that holds the tile at the scroll position. Buffer columns
      // to its left hold tiles one buffer width further on, so baseTileX is the map column for
      // buffer column 0 before that wrap.
      int startTileX = (this.scrollX >> 3) % this.tileCols;
      int startTileY = (this.scrollY >> 3) % this.tileRows;
      // subX counts how many tile rows of the seam column already show the next column, growing by
      // tileRows/8 per pixel of scroll. subY does the same for the seam row across columns. For
      // example, tileRows 42 with scrollX&7 at 3 gives subX 15.
      int subX = (this.scrollX & 7) * this.tileRows >> 3;
      int subY = (this.scrollY & 7) * this.tileCols >> 3;
      int baseTileX = (this.scrollX >> 3) - startTileX;
      int baseTileY = (this.scrollY >> 3) - startTileY;
      int rowY = y;
      while (height > 0) {
        // A region may start mid-tile, so each piece runs to the next 8-pixel boundary or to the
        // region's end.
        int rowH = 8 - (rowY & 7);
        if (rowH > height) {
          rowH = height;
        }
        int colX = x;
        int colsLeft = width;
        while (colsLeft > 0) {
          int colW = 8 - (colX & 7);
          if (colW > colsLeft) {
            colW = colsLeft;
          }
          int tileX = baseTileX + (colX >> 3);
          int tileY = baseTileY + (rowY >> 3);
          // Cells left of the seam, and the first subX rows of the seam column itself, already
          // hold the wrapped-in tiles one buffer width ahead.
          if ((colX >> 3 < startTileX) || ((colX >> 3 == startTileX) && (rowY >> 3 < subX))) {
            tileX += this.tileCols;
          }
          if ((rowY >> 3 < startTileY) || ((rowY >> 3 == startTileY) && (colX >> 3 < subY))) {
            tileY += this.tileRows;
          }
          int index = tileX + tileY * this.mapWidth;
          int value = this.mapData[index] & 0xFF;
          // With a non-zero tileStep, a cell is skipped when the tile it showed before, tileStep
          // map entries away, equals the new one, because its pixels are already right.
          if ((tileStep == 0) || (value != this.mapData[(index + tileStep)])) {
            this.backGraphics.setClip(colX, rowY, colW, rowH);
            // The sheet has 32 tiles of 8 pixels per row: the low five bits pick the column and
            // the next bits the row. For example, value 37 is column 5, row 1, at source 40,8.
            this.backGraphics.drawImage(this.tileSheet, colX - ((value & 0x1F) << 3) + (colX & 7), rowY - ((value & 0x1E0) >> 2) + (rowY & 7), Graphics.TOP | Graphics.LEFT);
          }
          colX += colW;
          // Buffer coordinates wrap, so a region can cross the right or bottom edge and continue
          // at zero.
          if (colX >= this.bufferWidth) {
            colX -= this.bufferWidth;
          }
          colsLeft -= colW;
        }
        rowY += rowH;
        if (rowY >= this.bufferHeight) {
          rowY -= this.bufferHeight;
        }
        height -= rowH;
      }
    }
    catch (Exception ex) {
    }
  }

  public int clamp(int value,int min,int max) {
    if (value < min) {
      return min;
    }
    if (value > max) {
      return max;
    }
    return value;
  }

  public void loadImage(int index) {
    try {
      System.gc();
      if (this.images[index] == null) {
        this.images[index] = Image.createImage(new StringBuffer().append("/").append(index).append(".png").toString());
      }
    }
    catch (Exception ex) {
    }
  }

  public void centerOn(int x, int y) {
    // levelWidth - bufferWidth + 16 is the level width minus the view width given to createBuffer,
    // so the view stays inside the level. Scroll sits 8 pixels behind, so x 100 gives camX 100 and
    // scrollX 92 on a wide enough level.
    this.camX = (short) clamp(x, 0, this.levelWidth - this.bufferWidth + 16);
    this.camY = (short) clamp(y, 0, this.levelHeight - this.bufferHeight + 16);
    this.scrollX = (short) clamp(x - 8, 0, this.levelWidth - this.bufferWidth);
    this.scrollY = (short) clamp(y - 8, 0, this.levelHeight - this.bufferHeight);
    drawTileRegion(0, 0, this.bufferWidth, this.bufferHeight, 0);
  }

  public void scrollTo(int x, int y) {
    int targetX = clamp(x, 0, this.levelWidth - this.bufferWidth + 16);
    while (this.camX > targetX) {
      // Steps back to the previous multiple of 8 below camX, so each pass crosses at most one tile
      // boundary. For example, camX 21 moves 5 to 16, then 8 to 8.
      int step = this.camX - (this.camX - 1 & 0xFFFFFFF8);
      if (step > this.camX - targetX) {
        step = this.camX - targetX;
      }
      this.camX -= step;
      // The buffer scrolls only while the camera is 8 or more pixels inside the level; nearer the
      // edges only camX changes.
      if ((this.camX >= 8) && (this.camX < this.levelWidth - this.bufferWidth + 8)) {
        this.scrollX -= step;
        // start and end are pixel rows of the seam column, so each pixel of scroll redraws
        // tileRows/8 tiles. With tileRows 42, scrollX dropping from 4 to 3 redraws rows 120 to
        // 167.
        int start = (this.scrollX & 7) * this.tileRows & 0xFFFFFFF8;
        int end = ((this.scrollX & 7) + step) * this.tileRows & 0xFFFFFFF8;
        // tileCols as the skip offset compares each cell with the tile one buffer width to the
        // right, which it showed before.
        drawTileRegion((this.scrollX & 0xFFFFFFF8) % this.bufferWidth, start, 8, end - start, this.tileCols);
      }
    }
    while (this.camX < targetX) {
      // Steps to the next multiple of 8 above camX, so 21 moves 3 to 24, then 8 at a time.
      int step = (this.camX + 8 & 0xFFFFFFF8) - this.camX;
      if (step > targetX - this.camX) {
        step = targetX - this.camX;
      }
      this.camX += step;
      if ((this.camX > 8) && (this.camX <= this.levelWidth - this.bufferWidth + 8)) {
        int start = (this.scrollX & 7) * this.tileRows & 0xFFFFFFF8;
        int end = ((this.scrollX & 7) + step) * this.tileRows & 0xFFFFFFF8;
        int oldX = this.scrollX;
        this.scrollX += step;
        // The old scroll position's buffer column becomes the incoming right-hand column, so it is
        // redrawn from values computed before scrollX advanced.
        drawTileRegion((oldX & 0xFFFFFFF8) % this.bufferWidth, start, 8, end - start, -this.tileCols);
      }
    }
    int targetY = clamp(y, 0, this.levelHeight - this.bufferHeight + 16);
    while (this.camY > targetY) {
      // The vertical passes mirror the horizontal ones with rows and columns swapped, and run
      // after the horizontal move has finished.
      int step = this.camY - (this.camY - 1 & 0xFFFFFFF8);
      if (step > this.camY - targetY) {
        step = this.camY - targetY;
      }
      this.camY -= step;
      if ((this.camY >= 8) && (this.camY < this.levelHeight - this.bufferHeight + 8)) {
        this.scrollY -= step;
        int start = (this.scrollY & 7) * this.tileCols & 0xFFFFFFF8;
        int end = ((this.scrollY & 7) + step) * this.tileCols & 0xFFFFFFF8;
        // mapWidth * tileRows as the skip offset compares each cell with the tile one buffer
        // height lower in the map.
        drawTileRegion(start, (this.scrollY & 0xFFFFFFF8) % this.bufferHeight, end - start, 8, this.mapWidth * this.tileRows);
      }
    }
    while (this.camY < targetY) {
      int step = (this.camY + 8 & 0xFFFFFFF8) - this.camY;
      if (step > targetY - this.camY) {
        step = targetY - this.camY;
      }
      this.camY += step;
      if ((this.camY > 8) && (this.camY <= this.levelHeight - this.bufferHeight + 8)) {
        int start = (this.scrollY & 7) * this.tileCols & 0xFFFFFFF8;
        int end = ((this.scrollY & 7) + step) * this.tileCols & 0xFFFFFFF8;
        int oldY = this.scrollY;
        this.scrollY += step;
        drawTileRegion(start, (oldY & 0xFFFFFFF8) % this.bufferHeight, end - start, 8, -this.mapWidth * this.tileRows);
      }
    }
  }

  public void loadSprites(int start, int end) {
    try {
      int index;
      // Finds the last pack whose first index is not above start. With frameStarts {0, 40, 90} and
      // start 50, the loop stops at 2 and the check steps back to pack 1.
      for (index = 0; (start > this.frameStarts[index]) && (index + 1 < this.frameStarts.length); index++) {
        }
      if (start < this.frameStarts[index]) {
        index--;
      }
      int fileIndex = index;
      DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(new StringBuffer().append("sprPng").append(fileIndex).toString()));
      // The pack begins with a table of 4-byte values, one per sprite. The entry for start tells
      // how many bytes to skip to reach that sprite's record.
      stream.skipBytes(4 * (start - this.frameStarts[index]));
      stream.skipBytes(stream.readInt());
      int spriteIndex = start;
      while (spriteIndex < end) {
        try {
          // Each record is a 4-byte length followed by that many bytes of PNG data.
          byte[] bytes = new byte[stream.readInt()];
          stream.readFully(bytes);
          this.sprites[spriteIndex] = new Sprite(Image.createImage(bytes, 0, bytes.length));
          System.gc();
           // Each loaded sprite advances the loading bar and repaints it synchronously.
           GameScreen2.loadProgress++;

           this.canvas.requestRepaint();

        }
        catch (Exception ex) {
          // current pack exhausted: continue with the next sprite file
          fileIndex++;
          stream.close();
          stream = new DataInputStream(getClass().getResourceAsStream(new StringBuffer().append("sprPng").append(fileIndex).toString()));
          // A fresh pack starts at its first sprite, so only its leading table entry is read and
          // skipped.
          stream.skipBytes(stream.readInt());

          // Undoing the increment below retries the same sprite from the new pack. If that pack
          // cannot be read, the exception reaches the outer catch and loading stops there.
          spriteIndex--;
        }

        spriteIndex++;
      }
      stream.close();
      System.gc();
    }
    catch (Exception ex) {
    }
  }

  public void removeSprite(int index) {
    this.sprites[index] = null;
    try {
       GameScreen2.loadProgress++;

       this.canvas.requestRepaint();

    }
    catch (Exception ex) {
    }
    System.gc();
  }

  public void unloadImage(int index) {
    // The counter moves only when a loaded image is actually dropped.
    if (this.images[index] != null) {
      this.images[index] = null;
      try {
         GameScreen2.loadProgress++;

         this.canvas.requestRepaint();

      }
      catch (Exception ex) { }
    }
    System.gc();
  }

  public synchronized void queueGraphicsOp(int x, int y, int arg1, int arg2, int op) {
    // Every value is cast to short, so numbers outside -32768 to 32767 wrap before they are
    // stored.
    this.commands[(this.commandCount++)] = ((short) x);
    this.commands[(this.commandCount++)] = ((short) y);
    this.commands[(this.commandCount++)] = ((short) arg1);
    this.commands[(this.commandCount++)] = ((short) arg2);
    this.commands[(this.commandCount++)] = ((short) op);
    this.commands[(this.commandCount++)] = 0;
  }

  public synchronized void queueSprite(int x, int y, int frame, int arg2, int op) {
    this.commands[(this.commandCount++)] = ((short) x);
    this.commands[(this.commandCount++)] = ((short) y);
    this.commands[(this.commandCount++)] = ((short) frame);
    this.commands[(this.commandCount++)] = ((short) arg2);
    this.commands[(this.commandCount++)] = ((short) op);
    this.commands[(this.commandCount++)] = 1;
  }

  public synchronized void queueImage(int x, int y, int image, int anchor, int op) {
    this.commands[(this.commandCount++)] = ((short) x);
    this.commands[(this.commandCount++)] = ((short) y);
    this.commands[(this.commandCount++)] = ((short) image);
    this.commands[(this.commandCount++)] = ((short) anchor);
    this.commands[(this.commandCount++)] = ((short) op);
    this.commands[(this.commandCount++)] = 2;
  }

  public synchronized void queueClip(int x, int y, int width, int height, int op) {
    this.commands[(this.commandCount++)] = ((short) x);
    this.commands[(this.commandCount++)] = ((short) y);
    this.commands[(this.commandCount++)] = ((short) width);
    this.commands[(this.commandCount++)] = ((short) height);
    this.commands[(this.commandCount++)] = ((short) op);
    this.commands[(this.commandCount++)] = 3;
  }

  /**
   * A font of 0 selects font A and any other value font B. A sheet of 0 draws from the font's base
   * image, and any other value from the image after it.
   */
  public synchronized void queueGlyph(int x, int y, int ch, int sheet, int font) {
    this.commands[(this.commandCount++)] = ((short) x);
    this.commands[(this.commandCount++)] = ((short) y);
    this.commands[(this.commandCount++)] = ((short) ch);
    this.commands[(this.commandCount++)] = ((short) sheet);
    this.commands[(this.commandCount++)] = ((short) font);
    this.commands[(this.commandCount++)] = 4;
  }

  public synchronized void clearCommands() {
    // Only the count resets. renderCommands never clears the queue, so commands replay every frame
    // until this is called.
    this.commandCount = 0;
  }

  public synchronized void renderCommands(Graphics graphics,int x, int y) {
    try {
      if (this.backBuffer == null) {
        return;
      }
      // Tiles the wrapping buffer at the camera. With a 256-pixel buffer and camX 300, copies go
      // at -44 and 212; a further copy is drawn only while its start is left of bufferWidth - 16.
      for (int tileY = -this.camY % this.bufferHeight; tileY < this.bufferHeight - 16; tileY += this.bufferHeight) {
        for (int tileX = -this.camX % this.bufferWidth; tileX < this.bufferWidth - 16; tileX += this.bufferWidth) {
          graphics.drawImage(this.backBuffer, x + tileX, y + tileY, Graphics.TOP | Graphics.LEFT);
        }
      }
      int savedClipX = 0, savedClipY = 0, savedClipW = 0, savedClipH = 0;
      int clipState = 0;
      int index = 0;
      // each queued command is six shorts: x, y, arg1, arg2, op, kind
      while (index < this.commandCount) {
        int cmdX = this.commands[(index++)];
        int cmdY = this.commands[(index++)];
        short arg1 = this.commands[(index++)];
        short arg2 = this.commands[(index++)];
        short op = this.commands[(index++)];
        short kind = this.commands[(index++)];
        if (kind == 0) {
          switch (op) {
            case 0:
              // Op 0 takes red, green and blue from y, arg1 and arg2; x is unused.
              graphics.setColor(cmdY, arg1, arg2);
              break;
            case 1:
              graphics.drawLine(cmdX - this.camX, cmdY - this.camY, arg1 - this.camX, arg2 - this.camY);
              break;
            case 2:
              // Arcs are centred on x,y, with arg1 and arg2 as the full width and height.
              graphics.drawArc(cmdX - this.camX - (arg1 >> 1), cmdY - this.camY - (arg2 >> 1), arg1, arg2, 0, 360);
              break;
            case 3:
              graphics.fillArc(cmdX - this.camX - (arg1 >> 1), cmdY - this.camY - (arg2 >> 1), arg1, arg2, 0, 360);
              break;
            case 4:
              graphics.drawRect(cmdX - this.camX, cmdY - this.camY, arg1, arg2);
              break;
            case 5:
              graphics.fillRect(cmdX - this.camX, cmdY - this.camY, arg1, arg2);
              break;
            case 6:
              graphics.drawRoundRect(cmdX - this.camX, cmdY - this.camY, arg1, arg2, 5, 5);
              break;
            case 7:
              graphics.fillRoundRect(cmdX - this.camX, cmdY - this.camY, arg1, arg2, 5, 5);
              break;
            case 9:
              // Op 9 falls through into op 8, which draws nothing, and unknown ops are ignored.
              graphics.setStrokeStyle(cmdX);
            case 8:
          }

        }
        else if (kind == 1) {
          byte[] spriteInfo = this.spriteData[arg1];
          // Ops above 7 act as 0. Only 0 and 4 set a transform and apply the offsets; other ops
          // keep the sprite's last transform and use the raw position.
          if (op > 7) {
            op = 0;
          }
          switch (op) {
            case 0:
              cmdX -= spriteInfo[3];
              cmdY -= spriteInfo[4];
              this.sprites[arg1].setTransform(Sprite.TRANS_NONE);
              break;
            case 4:
              // When mirrored, the x offset counts from the sprite's other side, hence adding the
              // offset minus one.
              cmdX += spriteInfo[3] - 1;
              cmdY -= spriteInfo[4];
              this.sprites[arg1].setTransform(Sprite.TRANS_MIRROR);
          }

          this.sprites[arg1].setRefPixelPosition(x + cmdX - this.camX, y + cmdY - this.camY);
          this.sprites[arg1].paint(graphics);
        }
        else if (kind == 2) {
          // If the load fails, the slot stays null, drawImage throws NullPointerException, and the
          // outer catch ends this pass.
          if (this.images[arg1] == null) {
            loadImage(arg1);
          }
          graphics.drawImage(this.images[arg1], cmdX - this.camX, cmdY - this.camY, arg2);
        }
        else if (kind == 3) {
          // Op 0 clips only the next command. Op 1 clips until an op 2 command, which restores the
          // clip saved by the latest op 0 or 1.
          if ((op == 0) || (op == 1)) {
            if (op == 0) {
              clipState = 1;
            }
            savedClipX = graphics.getClipX();
            savedClipY = graphics.getClipY();
            savedClipW = graphics.getClipWidth();
            savedClipH = graphics.getClipHeight();
            graphics.setClip(cmdX - this.camX, cmdY - this.camY, arg1, arg2);
          }
          else if (op == 2) {
            clipState = 2;
          }
        }
        else if (kind == 4) {
          if (op == 0) {
            this.glyphChar = ((char) arg1);
            this.glyphWidth = this.fontWidthA;
            this.glyphHeight = this.fontHeightA;
            this.glyphBaseFrame = this.fontFrameA;
          }
          else {
            this.glyphChar = ((char) arg1);
            this.glyphWidth = this.fontWidthB;
            this.glyphHeight = this.fontHeightB;
            this.glyphBaseFrame = this.fontFrameB;
          }
          // font sheets hold 13 glyphs per row, starting at the space character
          graphics.setClip(cmdX - this.camX, cmdY - this.camY, this.glyphWidth, this.glyphHeight);
          // For example, 'A' is 33 past space, so it sits in column 7, row 2. The sheet is shifted
          // left by 7 glyph widths and up by 2 glyph heights under the glyph-sized clip.
          graphics.drawImage(arg2 == 0 ? this.images[this.glyphBaseFrame] : this.images[(this.glyphBaseFrame + 1)], cmdX - this.camX - (this.glyphChar - ' ') % 13 * this.glyphWidth, cmdY - this.camY - (this.glyphChar - ' ') / 13 * this.glyphHeight, Graphics.TOP | Graphics.LEFT);


          // The clip becomes the buffer size, not any clip set earlier by a kind 3 command.
          graphics.setClip(0, 0, this.bufferWidth, this.bufferHeight);
        }
        // State 1 means this command set the clip, so it waits one more command. State 2 restores
        // the saved clip and goes back to 0.
        if (clipState == 1) {
          clipState = 2;
        }
        else if (clipState == 2) {
          graphics.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
          clipState = 0;
        }
      }
      // Leaves the clip at the full 240x320 screen for the caller.
      graphics.setClip(0, 0, 240, 320);
    }
    catch (Exception err) {
    }
  }
}

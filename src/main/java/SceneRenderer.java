/*
 * Draws one frame of the play scene: background, visible tile rows and actors interleaved row by
 * row, then an optional tinted overlay and a cursor sprite. initialize() must run before anything
 * else, since it allocates the actor array and the marker, shadow and indicator sprites.
 * loadSpriteSheet() fills the tile sprites that render() and updateSprites() read, and
 * loadActors() replaces the actor list and sorts it so render() can advance through it in one
 * pass.
 */
import javax.microedition.lcdui.Graphics;

public final class SceneRenderer {
  /**
   * Indexed by the type passed to loadSpriteSheet; the value is the sheet id handed to
   * ResourceManager.
   */
  private static int[] spriteIds = { 126, -1, -1, 123, 124, 125, 127, 129, 130, 132 };
  /**
   * Only slot 0 is ever filled, with one sprite per frame of the current tile sheet.
   */
  private static Sprite[][] spriteSheets;
  private static Sprite currentSheet;
  private static Sprite markerSprite;
  private static Sprite shadowSprite;
  private static Sprite indicatorSprite;
  private static Actor[] actors;
  
  public static final void initialize() {
    ResourceManager.prepare(98, 0);
    (markerSprite = new Sprite(98, 0)).setFrame(0, true);
    
    ResourceManager.prepare(3, 0);
    (shadowSprite = new Sprite(3, 0)).setFrame(2, true);
    
    ResourceManager.prepare(13, 0);
    (indicatorSprite = new Sprite(13, 0)).setFrame(2, true);
    
    actors = new Actor[100];
  }
  
  /**
   * Requires loadSpriteSheet to have run first, since spriteSheets is still null before that; null
   * slots are skipped.
   */
  public static final void updateSprites(final int dt) {
    for (int sset = 0; sset < spriteSheets.length; ++sset) {
      if (spriteSheets[sset] != null) {
        for (int spr = 0; spr < spriteSheets[sset].length; ++spr) {
          spriteSheets[sset][spr].update(dt);
        }
      }
    }
  }
  
  /**
   * Tiles are 24 pixels square; after each tile row, every actor whose sort key has reached that
   * row is drawn, so actors appear in front of rows above them and behind rows below. Any actors
   * left when the rows end are drawn last.
   */
  public static final void render(final Graphics g) {
    final int originX = GameWorld.originX();
    final int originY = GameWorld.originY();
    final int worldX = GameWorld.scrollPos[0] + GameWorld.scrollOffset[0];
    final int worldY = GameWorld.scrollPos[1] + GameWorld.scrollOffset[1];
    
    int actIdx = 0;
    BackgroundRenderer.draw(g, 0);
    
    // LevelData stores five entries per level, and the second of them switches on the overlay
    // handling below.
    boolean levelHasOverlay = LevelData.entries[GameWorld.levelIndex * 5 + 1] == 1;
    final int startRow = Math.max(0, worldY / 24);
    final int startCol = Math.max(0, worldX / 24);
    final int rowEnd = Math.min(GameWorld.mapRows, (worldY + GameWorld.viewHeight) / 24 + 1);
    
    // extend the drawn rows by up to six rows below the view
    int endVisible = rowEnd;
    // A row up to six below rowEnd extends the drawn range when its rowFlags value exceeds its
    // distance from rowEnd; with rowEnd 10 and rowFlags[12] = 3, row 12 qualifies because 3 > 2.
    for (int look = rowEnd + 1, bot = 0; bot < 6 && look < GameWorld.mapRows; ++bot, ++look) {
      if (GameWorld.rowFlags[look] > look - rowEnd) {
        endVisible = look;
      }
    }
    // The loop below stops before endVisible, so this increment lets the last chosen row be drawn
    // too.
    if (endVisible < GameWorld.mapRows) {
      ++endVisible;
    }
    
    final int colEnd = Math.min(GameWorld.mapCols - 1, (worldX + Screen.width) / 24 + 1);
    final int screenOffX = originX + 12;
    
    for (int row = startRow; row != endVisible; ++row) {
      final int ti = row * GameWorld.mapCols;
      // Each row is drawn 24 pixels lower than its own top, one tile height down.
      final int screenY = row * 24 + 24 + originY;
      
      for (int ci = startCol; ci <= colEnd; ++ci) {
        final int screenX = ci * 24 + screenOffX;
        
        int tid;
        // Id 255 marks an empty cell; a tile is drawn only if bit 4 of its tile flags is set and
        // the id has a frame in the current sheet.
        if ((tid = (GameWorld.tiles[ti + ci] & 0xff)) != 255
            && (GameWorld.tileFlags(row, ci) & 4) != 0
            && tid < spriteSheets[0].length) {
          spriteSheets[0][tid].draw(g, screenX, screenY);
        }
      }
      
      Actor obj;
      // actIdx carries over between rows, so each actor is drawn once, as soon as its sort key is
      // at or below the current row; a null entry ends the list.
      while (actIdx < actors.length && (obj = actors[actIdx]) != null && obj.sortKey(6144) <= row) {
        if (obj.state == 1 && obj.flags[6]) {
          markerSprite.x = obj.position.x;
          markerSprite.y = obj.position.y - 2;
          markerSprite.draw(g, originX, originY);
        }
        
        if (GameWorld.targetId != -1 && obj == GameWorld.player) {
          if (GameWorld.player.attributes[1] == 1 && GameWorld.player.motion[6] == 0) {
            g.setColor(0);
            
            // The circle's diameter comes from the angle of the player's motion vector, clamped
            // and converted from fixed point with 10 fractional bits (1024 stands for 1).
            final int ext = GameWorld.clampTo(10240,
                1024 - GameWorld.normalizeAngle(Geometry.angleOf(new int[]{
                GameWorld.player.motion[0],
                GameWorld.player.motion[1],
                    }),
                    24576)) >> 10;
            
            // The circle is centred on the player's position plus the motion offset, which is why
            // half the diameter is subtracted from each coordinate.
            g.fillArc(
                GameWorld.originX()  + GameWorld.player.position.x + (GameWorld.player.motion[0] >> 10) - (ext >> 1),
                GameWorld.originY()  + GameWorld.player.position.y + (GameWorld.player.motion[1] >> 10) - (ext >> 1),
                ext,
                ext,
                0,
                360);
          }
        }
        
        // While the overlay is active, actors of type 3 and 13 are replaced by the shadow or
        // indicator sprite, lifted by their height.
        if (levelHasOverlay && (GameWorld.showHud || GameWorld.fadeLevel > 0)
            && (obj.type == 3 || obj.type == 13)) {
          if (obj.type == 3) {
            shadowSprite.x = obj.position.x;
            shadowSprite.y = obj.position.y;
            shadowSprite.draw(g, originX, originY - (obj.zOffset >> 10));
          }
          else {
            indicatorSprite.x = obj.position.x;
            indicatorSprite.y = obj.position.y;
            indicatorSprite.draw(g, originX, originY - (obj.zOffset >> 10));
          }
        }
        else {
          obj.draw(g, originX, originY);
        }
        
        if (GameWorld.showPaths) {
          // The line is drawn when whichever of enemy and player has the greater or equal depth is
          // reached, so it lies above both; at equal depth it is drawn twice.
          if ((obj == GameWorld.enemy && GameWorld.enemy.depth >= GameWorld.player.depth)
              || (obj == GameWorld.player && GameWorld.player.depth >= GameWorld.enemy.depth)) {
            GameWorld.enemy.position.refresh();
            
            final int x1 = GameWorld.lineStartX();
            final int y1 = GameWorld.lineStartY();
            final int x2 = GameWorld.lineEndX();
            final int y2 = GameWorld.lineEndY();
            g.setColor(0xaaaaaa);
            g.drawLine(x1, y1, x2, y2);
            
            final int fx = GameWorld.originX()  + GameWorld.player.position.x;
            final int fy = GameWorld.originY()  + GameWorld.player.position.y - 3 - (GameWorld.player.zOffset >> 10);
            // The colour darkens as attribute 2 grows: a value of 1 gives 0xcccccc and 2 gives
            // 0x999999.
            g.setColor(0xffffff - GameWorld.player.attributes[2] * 0x333333);
            g.drawLine(x2, y2, fx, fy);
          }
        }
        
        ++actIdx;
      }
    }
    
    Actor obj;
    while (actIdx < actors.length && (obj = actors[actIdx]) != null) {
      obj.draw(g, originX, originY);
      ++actIdx;
    }
    
    if (levelHasOverlay && Screen.showOverlay) {
      if (GameWorld.showHud || GameWorld.fadeLevel > 0) {
        // fadeLevel goes into the top byte of the colour passed to drawOverlay.
        GameWorld.drawOverlay(g, GameWorld.fadeLevel << 24 | 0x425cd, 0, 0, Screen.width, Screen.height);
        
        // In stage 3, type 3 and type 13 actors are drawn again over the overlay so they stay
        // visible.
        if (GameWorld.stage == 3) {
          for (int i = 0; i < actors.length; ++i) {
            if ((obj = actors[i]) == null) {
              break;
            }
            
            if (obj.type == 3 || obj.type == 13) {
              obj.draw(g, originX, originY);
            }
          }
        }
      }
    }
    
    if (GameWorld.showCursor) {
      Sprite crs = GameWorld.cursorSprite;
      
      // The alternate cursor is used whenever it holds frames.
      if (!GameWorld.cursorAlt.isEmpty()) {
        crs = GameWorld.cursorAlt;
      }
      
      if (GameWorld.cursorTarget != null) {
        crs.x = GameWorld.cursorTarget.position.x;
        crs.y = GameWorld.cursorTarget.position.y - (GameWorld.cursorTarget.zOffset >> 10);
        
        // Targets whose attribute 7 is 34 or 36 lift the cursor by 15 pixels, and 34 also moves it
        // 5 pixels left.
        if (GameWorld.cursorTarget.attributes[7] == 34) {
          crs.x -= 5;
          crs.y -= 15;
        }
        else if (GameWorld.cursorTarget.attributes[7] == 36) {
          crs.y -= 15;
        }
      }
      
      crs.draw(g, originX, originY);
    }
  }
  
  /**
   * Reloads only when the requested sheet id differs from the current one, releasing the old sheet
   * before the new one is prepared.
   */
  public static final void loadSpriteSheet(final int type) {
    final int nextSheet = spriteIds[type];
    
    if (spriteSheets == null) {
      spriteSheets = new Sprite[2][];
    }
    
    if (currentSheet == null || currentSheet.sheetId != nextSheet) {
      if (currentSheet != null) {
        spriteSheets[0] = null;
        ResourceManager.release(currentSheet.sheetId, 0);
        currentSheet = null;
      }
      
      ResourceManager.prepare(nextSheet, 0);
      currentSheet = new Sprite(nextSheet, 0);
      Screen.flush();
      
      // One Sprite is created per frame of the sheet, each fixed to its own frame index, so a tile
      // id indexes its sprite directly.
      final short count = ResourceManager.frameCounts[nextSheet];
      spriteSheets[0] = new Sprite[count];
      for (int i = 0; i < count; ++i) {
        spriteSheets[0][i] = new Sprite(nextSheet, 0);
        spriteSheets[0][i].setFrame(i, true);
      }
      
      Screen.flush();
    }
  }
  
  /**
   * The array is reallocated only when the size changes; otherwise the entries are overwritten in
   * place and then sorted ascending by Actor.compareTo so render() can walk them in row order.
   */
  public static final void loadActors(final ActorList list) {
    if (actors.length != list.count) {
      actors = new Actor[list.count];
    }
    
    int count;
    for (count = 0; count < list.count; ++count) {
      actors[count] = list.actors[count];
    }
    
    if (count > 0) {
      quickSort(actors, 0, count - 1, count);
    }
  }
  
  /**
   * Partitions around the first element of the range, recurses on the left part and loops on the
   * right part instead of recursing.
   */
  private static final void quickSort(final Actor[] ai, int start, final int end, final int count) {
    while (true) {
      int pi = start;
      int ei = end + 1;
      final Actor pivot = ai[start];
      
      while (true) {
        // Once the upward scan stops at an element not below the pivot, or at the end of the
        // array, the downward scan looks for one not above it and the two are swapped.
        if (++pi >= count || ai[pi].compareTo(pivot) >= 0) {
          do {
            --ei;
          } while (ai[ei].compareTo(pivot) > 0);
          
          if (pi < ei) {
            final Actor tmp = ai[pi];
            ai[pi] = ai[ei];
            ai[ei] = tmp;
          }
          
          // When the scans cross, the pivot is swapped to position ei, the left part is sorted,
          // and sorting continues from pi until it reaches end.
          if (pi > ei) {
            final Actor tmp = ai[start];
            ai[start] = ai[ei];
            ai[ei] = tmp;
            
            if (start < ei) {
              quickSort(ai, start, ei, count);
            }
            
            if (pi >= end) {
              return;
            }
            
            start = pi;
            break;
          }
        }
      }
    }
  }
}

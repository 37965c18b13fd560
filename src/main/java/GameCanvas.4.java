import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public abstract class GameCanvas extends Canvas implements Runnable {
  public static byte mode;
  public static int[] buffer2;
  public static final int[] messageFrame;
  public static Font font;
  public static final int screenWidth;
  public static final int screenHeight;
  public static int frameCounter;
  public int cameraX2;
  public boolean paused;
  public static boolean soundOn2;
  public TextScreen board;
  public static String[] labels;
  public static int currentLevel;
  public static boolean editing;
  public String title;
  public byte animFrame;
  public String activeTrigger;
  public int actorSize;
  public GameObject player;
  public byte facing;
  public boolean dirty;
  public int pendingDx;
  public byte phase;
  public GameObject target;
  public int grabTimer;
  public int speed;
  public int timer;
  public boolean busy;
  public boolean dead;
  public int delay;
  public static int currentAction;
  public static int baseSpeed;
  public static int cameraX;
  public byte[][] tileMap2;
  public int tileWidth;
  public int tileHeight;
  public static int[] scoreValues;
  public static String[] scoreLabels;
  public static char[] nameChars;
  public int cursorPos;
  public int editIndex;
  public boolean inserting;
  public int pendingScore;
  public int messageTicks;
  public int messageDuration;
  private String pendingMessage;
  public static String[] imagePaths;
  public static String[] resourceNames;
  public static Object[] resourceCache;
  public int visibleRows;

  private static final String mimeTypeOf(String name) {
    String type = "audio/midi";
    if (name.toLowerCase().endsWith("wav")) {
      type = "audio/x-wav";
    } else if (name.toLowerCase().endsWith("mp3")) {
      type = "audio/mpeg";
    }
    return type;
  }

  public static DataInputStream openStream(String name) {
    StringBuffer sb = new StringBuffer("openStream ");
    sb.append(name);
    sb.toString();
    Class clazz = "QN".getClass();
    return new DataInputStream(clazz.getResourceAsStream(name));
  }
  
  public static void closeStream(DataInputStream is) {
		try {
			is.close();
			System.gc();
		} catch (Exception e) {
		}
	}

  public final void insertScore() {
    editIndex = -1;		// рейтинг набранных очков
    loadScores();

    for (int i = 0; i < scoreValues.length; i++) {
      if (pendingScore > scoreValues[i]) {
        inserting = true;
        editIndex = i;
        break;
      }
    }

    if (inserting) {
    	cursorPos = 0;

      int x = 0;

      for (int i = scoreValues.length - 1; i > editIndex; i--) {
        x = scoreValues[i];
        scoreValues[i] = scoreValues[i - 1];
        scoreValues[i - 1] = x;

        String name = scoreLabels[i];
        scoreLabels[i] = scoreLabels[i - 1];
        scoreLabels[i - 1] = name;
      }

      scoreValues[editIndex] = pendingScore;
    }
    setPhase(6);
  }

  public final void drawScoreTable(Graphics g, Image cellImg,
                              Image nameImg, Image digitImg, int color) {
    g.setFont(font);
    g.setColor(color);

    if (cellImg != null) {
      drawImageBox(g, cellImg, 120, cellImg.getHeight(), 0, 3);
    } else {
      drawText(g, imagePaths[1], 120, 4, 17);
    }

    int x = 60;
    x = x - font.charWidth('A') * nameChars.length;

    int y2 = 168 / scoreLabels.length;
    int x2 = 180;
    x2 = x2 - font.charWidth('0') * 6 / 2;

    int y = y2;

    for (byte i = 0; i < scoreLabels.length; i++) {
      if (i == editIndex) {
        for (byte j = 0; j < scoreLabels[i].length(); j++) {
          if (nameImg != null) {
            int ncw = nameImg.getWidth() / 26;

            int nch = nameImg.getHeight();

            int drawX = x + j * ncw;
            int drawY = 40 + y * i;

            // the letter under the cursor blinks
            if ((cursorPos != j) || ((animFrame++) % 3 != 0)) {
              drawImageText(nameImg, "" + nameChars[j], drawX, drawY, 0, g, ncw, nch, 1, -1);
            }
          } else {
            if ((cursorPos != j) || ((animFrame++) % 3 != 0)) {
              g.drawChar(nameChars[j], x + j * font.charWidth('A') * 2, 40 + y * i, 20);
            }
          }
        }
      } else {
        for (byte j = 0; j < scoreLabels[i].length(); j++) {
          if (nameImg != null) {
            int ncw = nameImg.getWidth() / 26;
            int nch = nameImg.getHeight();

            drawImageText(nameImg, "" + scoreLabels[i].charAt(j), x + ncw * j, 40 + y * i, 0, g, ncw, nch, 2, -1);
          } else {
            g.drawChar(scoreLabels[i].charAt(j), x + j * font.charWidth('A') * 2, 40 + y * i, 20);
          }
        }
      }

      if (digitImg != null) {
        int ncw = digitImg.getWidth() / 10;
        int nch = digitImg.getHeight();

        drawImageText(digitImg, "" + scoreValues[i], x2, 40 + y2 * i, 0, g, ncw, nch, 1, -1);
      } else {
        drawText(g, "" + scoreValues[i], x2, 40 + y2 * i, 20);
      }
    }
  }

  public final void handleKey2(int key) {
    if (isMenuActive() || isOptionMenu()) {
      key = 6;
    }
    switch (key) {

      case 1:
      case KEY_NUM2:
        if (nameChars[cursorPos] == 'A') nameChars[cursorPos] = 'Z';
        else nameChars[cursorPos]--;
        break;

      case 2:
      case KEY_NUM8:
        if (nameChars[cursorPos] == 'Z') nameChars[cursorPos] = 'A';
        else nameChars[cursorPos]++;
        break;

      case 3:
      case KEY_NUM4:
        if (cursorPos > 0) cursorPos--;
        break;

      case 4:
      case KEY_NUM6:
        if (cursorPos < nameChars.length - 1) cursorPos++;
        break;

      case 5:
      case 6:
      case 7:
      case KEY_NUM5:
        if (inserting) {
          StringBuffer sb = new StringBuffer();

          for (int i = 0; i < nameChars.length; i++) {
            sb.append(nameChars[i]);
          }

          scoreLabels[editIndex] = new String(sb);
          scoreValues[editIndex] = pendingScore;
          pendingScore = 0;

          saveScores();
          inserting = false;

        } else {
          inserting = false;
          pendingScore = 0;
        }

        setPhase(2);
        editing = false;
        stopMusic();
        break;

      default:
        break;
    }
  }

  /** Запись рейтинга в файл */
  public static void saveScores() {	
	try {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dout = new DataOutputStream(bos);
		
		RecordStore record = RecordStore.openRecordStore("break" + "Top", true);

		for (int i = 0; i < scoreValues.length; i++) {
			dout.writeInt(scoreValues[i]);
		}

		for (int i = 0; i < scoreLabels.length; i++) {
			dout.writeUTF(scoreLabels[i]);
		}

		if (record.getNumRecords() > 0) {
			record.setRecord(1, bos.toByteArray(), 0, bos.toByteArray().length);
		} else {
			record.addRecord(bos.toByteArray(), 0, bos.toByteArray().length);
		}

		record.closeRecordStore();
	} catch (Exception ex) {
	}
  }

  /** Чтение с файла */
  public static void loadScores() {
    try {
      RecordStore record;
      record = RecordStore.openRecordStore("break" + "Top", true);

      byte[] data = record.getRecord(1);

      ByteArrayInputStream bis = new ByteArrayInputStream(data);
      DataInputStream din = new DataInputStream(bis);

      for (int i = 0; i < scoreValues.length; i++) {
        scoreValues[i] = din.readInt();
      }

      for (int i = 0; i < scoreLabels.length; i++) {
        scoreLabels[i] = din.readUTF();
      }
    } 

    catch (Exception e) {
    }
  }

  public final void startMessage(String s, int t) {
    if (pendingMessage == null) {
      pendingMessage = s;
      paused = true;

      messageDuration = t;
      if (messageDuration == 0) messageDuration = 40;
    }
  }

  public final void drawMessage(Graphics g) {
    if (pendingMessage != null) {
      ObjectList q = wrapLines(pendingMessage, font, 240, '^');
      drawTextBox(g, 120, 104, 240, q.size * screenHeight + screenHeight, null, messageFrame, true, 8, 8, 3);
      g.setColor(0xFF00);
      for (int i = 0; i < q.size; i++) {
        drawText(g, q.elementAt(i).toString(), 120, 104 + i * screenHeight, 3);
      }

      if (messageTicks++ > messageDuration || isSelectKey(cameraX2)) {
        pendingMessage = null;
        messageTicks = 0;
        paused = false;
        restoreScriptState();
      }
    }
  }

  public static boolean isEqual(int a, int b) {
    if (a == b) return true;
    else return false;
  }

  public static final boolean isSelectKey(int keyCode) {
    if (isEqual(keyCode, 5) || isEqual(keyCode, KEY_NUM5) || isEqual(keyCode, 6)) {
      return true;
    } else {
      return false;
    }
  }

  public static final boolean isLeftKey(int keyCode) {
    if (isEqual(keyCode, 7) || isEqual(keyCode, 35)) {
      return true;
    } else {
      return false;
    }
  }

  public static final boolean isKeySix(int keyCode){
    return isEqual(keyCode, 6);
  }

  public static final boolean isUpKey(int keyCode){
    if (isEqual(keyCode, 1) || isEqual(keyCode, KEY_NUM2)) {
      return true;
    } else {
      return false;
    }
  }

  public static final boolean isDownKey(int keyCode) {
    if (isEqual(keyCode, 2) || isEqual(keyCode, KEY_NUM8)) {
      return true;
    } else {
      return false;
    }
  }

  public final void drawImageCentered(Graphics g, Image image, int x, int y, int align) {
    int width = image.getHeight();
    int height = image.getHeight();
    int[] pos = alignOffset(align, width, height);
    drawSprite(0, image, x + pos[0], y - (height >> 3) + pos[1], 0, g, width, height);
  }

  public static int getImageWidth(int fid) {
    return ((Image) loadResource(fid)).getWidth();
  }

  public static int getImageHeight(int fid) {
    return ((Image) loadResource(fid)).getHeight();
  }

  public static Image getImage(int fid) {
    return (Image) loadResource(fid);
  }
  /** <p>
   * Загрузка файлов ресурсов
   * </p> */
  public static Object loadResource(int fid) {
    String name = resourceNames[fid];
    if (resourceCache[fid] == null) {
      if (name.toLowerCase().endsWith("png")) {
        resourceCache[fid] = loadImage(name);
      } else if (name.toLowerCase().endsWith("ani")) {
          resourceCache[fid] = loadLevelData(name);
        } else if (name.toLowerCase().endsWith("pnc")) {
            // hex palette entries, then the image file name on the last line
            String[] as = readLines("/res/" + name, 2);
            String filename = as[as.length - 1];

            int[] pal = new int[as.length - 1];
            for (int i = 0; i < pal.length; i++) {
              pal[i] = Integer.parseInt(as[i].trim(), 0x10);
            }

            resourceCache[fid] = loadPaletteImage(filename, pal);
          } else if (name.toLowerCase().endsWith("txt")) {
              resourceCache[fid] = readLines("/res/" + name, 2);
            } else {
                	name.toLowerCase().endsWith("pak");
              }
    }
      return resourceCache[fid];
  }

  public static void preloadResource(String name) {
    for (int i = 0; i < resourceNames.length; i++) {
      if (resourceNames[i].compareTo(name) == 0) {
       loadResource(i);
        return;
      }
    }
  }

  public static void preloadResources(int[] ids) {
    for (int i = 0; i < ids.length; i++) {
      loadResource(ids[i]);
    }
  }

  public static void preloadResourceAt(int index) {
    loadResource(index);
  }

  public static void clearResources() {
      for (int i = 0; i < resourceCache.length; i++) {
        resourceCache[i] = null;
      }
      System.gc();
  }

  public static void releaseResource(int fid) {
    resourceCache[fid] = null;
    System.gc();
  }

  public static void releaseResourceNamed(String name) {
    for (int i = 0; i < resourceNames.length; i++) {
      if (resourceNames[i].toLowerCase().compareTo(name) == 0) {
        releaseResource(i);
        return;
      }
    }
  }
  
  public static void sortAscending(int[] a) {

    // Sort ascending
    for (int i = 0; i < a.length - 1; i++) {
      int min = a[i];
      int minIndex = i;

      for (int j = i + 1; j < a.length; j++) {
        if (a[j] < min) {
          min = a[j];
          minIndex = j;
        }
      }
      a[minIndex] = a[i];
      a[i] = min;
    }
  }  

  public final void sortPairs(int[] left, int[] right) {
    quickSortPairs(left, right, 0, left.length - 1);
  }

  private void quickSortPairs(int[] left, int[] right, int p, int r) {
    int q = (p + r) / 2;

    swapInts(left, q, r);
    swapInts(right, q, r);

    q = partitionPairs(left, right, p - 1, r, left[r]);

    swapInts(left, q, r);
    swapInts(right, q, r);

    if (q - p > 1) {
      quickSortPairs(left, right, p, q - 1);
    }

    if (r - q > 1) {
      quickSortPairs(left, right, q + 1, r);
    }
  }

  private int partitionPairs(int[] left, int[] right, int p, int r, int v) {
    while (true) {
      p++;

      while (left[p] < v) {
        p++;
      }

      do {
        if (r == 0) break;
        r--;
      } while (left[r] > v);

      swapInts(left, p, r);
      swapInts(right, p, r);

      if (p >= r) {
        swapInts(right, p, r);
        swapInts(left, p, r);
        return p;
      }
    }
  }

  private static void swapInts(int[] array, int i, int j) {
    int v = array[i];
    array[i] = array[j];
    array[j] = v;
  }

  public static boolean isOne(int a) {
    if (a == 1) return true;
    else return false;
  }

  public final boolean isValueOne(int a) {
    return isOne(a);
  }

  public final int[] toPixelPosition(int i, int j) {
    int[] a = new int[2];
    a[0] = (i << 4) + (tileWidth >> 1);
    a[1] = (j << 4) + (tileHeight >> 1);
    return a;
  }

  public static int[] toTilePosition(int i, int j) {
    int[] a = new int[2];
    a[0] = ((i + (currentAction >> 1)) >> 4);
    a[1] = ((j + (baseSpeed >> 1)) >> 4);
    return a;
  }

  public static int subtractTwo(int a, int b, int c) {
		return a - b - c;
  }

  public final int tileIndexAt(int px, int py) {
    if (px < 0 || py < 0 || px > tileMap2[0].length * tileWidth || py > tileMap2.length * tileHeight) {
      return -1;
    }
    int ty = py >> 4;
    int index = ty * tileMap2[0].length + (px >> 4);
    return index;
  }

  public final int tileIndexOf(GameObject a) {
    return tileIndexAt(a.x + a.attackPower, a.z + a.moveCount);
  }

  public final int tileValueAt(int px, int py) {
    return tileValueByIndex(tileIndexAt(px, py));
  }

  public final byte tileValueByIndex(int index) {
    try {
      int width = tileMap2[0].length;
      return tileMap2[index / width][index % width];
    } catch (Exception e) {
      return -1;
    }
  }

  /** * * * * *
   * Returns the first tile value in the range that differs from the tile
   * at (x1, y1), or that tile's value when none differs.
   * * * * * */
  public final int firstBlockedTile(int x1, int x2, int y1, int y2) {
    if (Math.abs(x1 + x2) < 16 &&
            Math.abs(y1 + y2) < 16) {
      return tileValueAt(x2, y2);
    }

    int s = tileValueAt(x1, y1);
    int scale = 1;

    if (x1 > x2 || y1 > y2) {
      scale = -1;
    }

    for (int y = y1; scale == 1 ? y <= y2 : y >= y2; y += scale) {
      for (int x = x1; scale == 1 ? x <= x2 : x >= x2; x += scale) {
        int v = tileValueAt(x, y);

        if (s != v) {
          return v;
        }
      }
    }
    return s;
  }

  /** Returns the collision flags in the high half and the tile index in the low half, or -1. */
  public final int resolveMove(GameObject o) {
    int chx, chy;
    chx = o.attackPower;
    chy = o.moveCount;

    int px, py;
    px = o.x;
    py = o.z;

    int hx = px + chx, hy = py + chy;
    int r = 0;
    // diagonal movement
    if (chx != 0 && chy != 0) {
      int slope = -1;

      boolean goR = chx > 0 ? true : false;
      boolean goD = chy > 0 ? true : false;
      int idxPY = firstBlockedTile(px, hx, py, py),

              idxPD = firstBlockedTile(px, px, py, hy),

              idxhC = tileIndexAt(hx, py),

              idxCh = tileIndexAt(px, hy),

              h = tileIndexOf(o);

      // left edge of the map
      if (hx <= (o.halfSize >> 1) && chx < 0) {
        if (idxPD == slope) {
          o.moveCount = 0;
        }
        return 1 << 16 | h & 65535;
      }
      // right edge of the map
      if (hx >= (tileMap2[0].length * tileWidth) - (o.halfSize >> 1) && chx > 0) {
        if (idxPD == slope) {
          o.moveCount = 0;
        }
        return 2 << 16 | h & 65535;
      }
      if (idxPY == slope) {
        if (goR) {
          r = 32;
        } else {
          r = 16;
        }
      }
      if (idxPD == slope || idxCh == slope || hy > tileMap2.length * baseSpeed) {
        if (goD) {
          r |= 128;
        } else {
          r |= 64;
        }
      }
      if ((isOne(idxPY) && isOne(idxPD)) || (idxhC == slope && idxCh == slope)) {
        if (goR) {
          r = 32;
        } else {
          r = 16;
        }
        if (goD) {
          r |= 128;
        } else {
          r |= 64;
        }
      } else if (isOne(idxPY) && (!isOne(idxPD) || idxPD != slope)) {
        if (goR) {
          r = 32;
        } else {
          r = 16;
        }
      } else if (isOne(idxPY) && idxPY == slope || !isOne(idxPD)) {
        // screen edges
        if (GameObject.toLocalX(hx) <= (o.halfSize >> 1)) {
          if (idxPD == slope) {
            o.moveCount = 0;
          }
          return 4 << 16 | h & 65535;
        }
        if (GameObject.toLocalX(hx) >= 240 - (o.halfSize >> 1)) {
          if (idxPD == slope) {
            o.moveCount = 0;
          }
          return 8 << 16 | h & 65535;
        }
      } else {
        if (goD) {
          r |= 128;
        } else {
          r |= 64;
        }
      }
      return r << 16 | h & 65535;
    }

    // horizontal movement
    if (chx != 0) {
      int simple = tileValueAt(px, py);

      boolean side = chx > 0 ? true : false;
      int sideY = firstBlockedTile(px, hx, py, hy);

      int h = tileIndexOf(o);
      if (hx <= (o.halfSize >> 1) && !isOne(sideY) && chx < 0) {
        return 1 << 16 | h & 65535;
      } else {
        if (hx >= (tileMap2[0].length * tileWidth) - (o.halfSize >> 1) && !isOne(sideY) && chx > 0) {
          return 2 << 16 | h & 65535;
        } else if (isOne(sideY) && simple < sideY && sideY > -1) {
          if (side) {
            return 32 << 16 | h & 65535;
          } else {
            return 16 << 16 | h & 65535;
          }
        } else if (GameObject.toLocalX(hx) <= (o.halfSize >> 1) && !isOne(sideY)) {
          return 4 << 16 | h & 65535;
        } else if (GameObject.toLocalX(hx) >= 240 - (o.halfSize >> 1) && !isOne(sideY)) {
          return 8 << 16 | h & 65535;
        }
      }
    } else // vertical movement
    if (chy != 0) {
      boolean goD = chy > 0 ? true : false;

      int below = tileValueAt(hx, hy);
      int h = tileIndexOf(o);
      if (below == -1 || isOne(below)) {
        if (goD) {
          o.moveCount = 0;
          return 128 << 16 | h & 65535;
        } else {
          return 64 << 16 | h & 65535;
        }
      }
    }
    return -1;
  }

  public static byte highByte(short s) {
    return (byte)((s >> 8) & 255);
  }

  /** * * * * * * *
   * Applies the attacker's damage to the target and adds it to the score.
   **/
  public final boolean applyDamage(GameObject target, GameObject pager) {
    if (target.delay > 0) {
      if (pager.mode != 0) {
        target.delay -= pager.attackValues[pager.state];
        pendingScore += pager.attackValues[pager.state];
      } else {
        final int jupmDmg = 20,
                whipDmg = 15;

        int pDmg = 0;

        if (pager.seedA == 531) {
          pDmg = jupmDmg;
        } else if (pager.seedA == 1542) {
          pDmg = whipDmg;
        } else if (pager.getFrameCount() == 4) {
          pDmg = jupmDmg;
        } else if (pager.getFrameCount() == 11) {
          pDmg = jupmDmg;
        } else {
          pDmg = pager.attackValues[pager.state];
        }

        target.delay -= pDmg;
        pendingScore += pDmg;
      }
    }

    if (target.delay <= 0 && target.seedA != 1538 && target.seedA != 770) {
      changeAction(target, pager, (short) 770);
      target.delay = 0;
      return true;
    }
    return false;
  }

  public final void updateTarget() {
    int unloaded = 0;
    ObjectList q = new ObjectList();
    for (int i = 1; i < getActorCount(); i++) {
      GameObject m = getActor(i);
      if (isPassive(m.mode)) {
        if (unloaded < visibleRows) {
          q.addElement(m);
          unloaded++;
        }
      } else {
        q.addElement(m);
      }
    }
    int size = q.size;
	  for (int i = 0; i < size; i++) {
      GameObject m = (GameObject) q.elementAt(i);

        if (interact(player, m)) {
          if (isPassive(m.mode)) {
            target = m;
            grabTimer = 0;
						}
       }
	  }
  }

  public final void moveActor(GameObject m, GameObject mover) {
		if (distance(m.x, mover.x) < (30)) {
			if ((m.offsetBase & 2) != 0) {
				mover.attackPower = 4;
			} else if ((m.offsetBase & 1) != 0) {
				mover.attackPower = -4;
			}

			if (isValueOne(firstBlockedTile(mover.x, mover.x + mover.attackPower, mover.z, mover.z + mover.moveCount))) {
				mover.moveCount = 0;
				mover.attackPower = 0;
			} else {
				int code = resolveMove(mover);
				short h = (short) (code >> 16);
				short t = (short) (code & 65535);
				if (h > -1) {
					int initX = (t % tileMap2[0].length) << 4;
					int ariseY = (t / tileMap2[0].length) << 4;

					int leastH = t == -1 ? mover.x : initX + tileWidth + 1;
					int leastY = t == -1 ? mover.x : initX - 2;
					int alignX = t == -1 ? mover.y : ariseY + tileHeight + 1;
					int alignY = t == -1 ? mover.y : ariseY - 2;

					switch (h) {
						case 1:
							mover.x = mover.halfSize >> 1;
							mover.attackPower = 0;
							break;

						case 2:
							mover.attackPower = 0;
							mover.x = (tileMap2[0].length * tileWidth) - 2 - (mover.halfSize >> 1);
							break;

						case 4:
							mover.setOffsetX(mover.halfSize >> 1);
							mover.attackPower = 0;
							break;

						case 8:
							mover.attackPower = 0;
							mover.setOffsetX(240 - (mover.halfSize >> 1));
							break;

						case 16:
							mover.attackPower = 0;
							mover.moveCount = 0;
							mover.x = leastH;
							break;

						case 32:
							mover.attackPower = 0;
							mover.moveCount = 0;
							mover.x = leastY;
							break;

						case 64:
							mover.attackPower = 0;
							mover.moveCount = 0;
							mover.z = alignX;
							break;

						case 65:
							mover.x = mover.halfSize >> 1;
							mover.attackPower = 0;
							mover.moveCount = 0;
							break;

						case 66:
							mover.attackPower = 0;
							mover.moveCount = 0;

							mover.x = (tileMap2[0].length * tileWidth) - 2 - (mover.halfSize >> 1);
							break;

						case 80:
							mover.attackPower = 0;
							mover.moveCount = 0;
							mover.x = leastH;
							mover.z = alignX;
							break;

						case 96:
							mover.attackPower = 0;
							mover.moveCount = 0;
							mover.x = leastY;
							mover.z = alignX;
							break;

						case 128:
							mover.attackPower = 0;
							mover.moveCount = 0;
							mover.z = alignY;
							break;

						case 129:
							mover.x = mover.halfSize >> 1;
							mover.attackPower = 0;
							mover.moveCount = 0;
							break;

						case 130:
							mover.attackPower = 0;
							mover.moveCount = 0;
							mover.x = (tileMap2[0].length * tileWidth) - 2 - (mover.halfSize >> 1);
							break;

						case 144:
							mover.attackPower = 0;
							mover.moveCount = 0;
							mover.x = leastH;
							mover.z = alignY;
							break;

						case 160:
							mover.attackPower = 0;
							mover.moveCount = 0;
							mover.x = leastY;
							mover.z = alignY;
							break;

						default:
							break;
					}
				}
				applyMove(mover);
			}
		}
  }
}

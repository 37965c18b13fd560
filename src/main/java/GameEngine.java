import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameEngine extends Canvas implements Runnable {

  public static byte mode;
  public static int[] buffer2;

  public static final int screenWidth, screenHeight;
  public static int frameCounter;
  public int cameraX2;
  public int cursorX;
  public boolean effectActive;
  public boolean paused;
  public int frameCounter2;
  public int counter;
  public int lives;
  public static int frameTime;
  public static int counter2;
  public static boolean soundOn2;
  public TextScreen board;
  public static String[] labels;
  public static int currentLevel;
  public static boolean editing;
  public String title;
  public String activeTrigger;
  public int actorSize;
  public GameObject player;
  public int pendingDx;
  public byte phase;
  public GameObject target;
  public int grabTimer;
  public boolean busy;

  public static int tilesPerRow;

  public static int tileWidth;

  public static int tileHeight;

  public static int cameraX;

  public static int cameraY;

  public static int mapPixelWidth;

  public static int mapPixelHeight;

  private static int bufferFlags;

  public static Image buffer;

  public static Graphics bufferGraphics;

  public static final int bufferWidth;

  public static final int bufferHeight;

  public short[][] tileMap;

  public byte[][] tileMap2;

  public Image tileSheet;

  public int gridX;

  public int gridY;

  public boolean waiting;

  private ObjectList actors;

  private int actorCursor;

  public byte shakeStep;

  public byte shakeMode;

  public byte shakeCount;

  public short fadeLevel;

  public byte fadeMode;

  public byte fadeStep;

  public boolean playerSpawned;

  public ObjectList pendingEvents;

  public static int gameMode;
  public static int scriptPos;
  private static ObjectList labelList;
  private static Hashtable labelTable;
  public int waitFrames;
  public boolean timedWait;
  public boolean flagSet;
  public ObjectList choiceOptions;
  public String choiceVariable;
  public int choiceIndex;
  public int eventState;

  public final void removeActor(int n) {
    new StringBuffer("del=").append(n).toString();
    if (n == -1) {
      for (int i = actors.size - 1; i >= 1; i--) {
        actors.remove(i);
      }
      actorCursor = 1;
    } else if (n == -2) {
      actors.clear();
      actorCursor = 0;
    } else {
      if (isModeFlagged(actorAt(n).category)) {
        eventState--;
      }
      new StringBuffer("delindex=").append(n).append(" max=")
          .append(actors.size).append(" cur").append(actorCursor).toString();
      actors.remove(n);
    }
  }

  public final void activateActor(int n) {
    GameObject gameobject;
    if (n == -1) {
      for (int i = 1; i < actors.size; i++) {
        actorAt(i).active = true;
      }

    } else {
      (gameobject = actorAt(n)).active = true;
      gameobject.stateTimer = 0;
      setAction(gameobject, (short) 32512);
    }
  }

  public final void deactivateActor(int n) {
    if (n == -1) {
      for (int i = 1; i < actors.size; i++) {
        actorAt(i).active = false;
      }

    } else {
      actorAt(n).active = false;
    }
  }

  public final void setActorSolid(int n, boolean flag) {
    if (n == -1) {
      for (int i = 1; i < actors.size; i++) {
        actorAt(i).ignoreCollision = flag;
      }

    } else {
      actorAt(n).ignoreCollision = flag;
    }
  }

  public final void setActorPassive(int n, boolean flag) {
    if (n == -1) {
      for (int i = 1; i < actors.size; i++) {
        actorAt(i).passive = flag;
      }

    } else {
      actorAt(n).passive = flag;
    }
  }

  public final GameObject findCollision(GameObject gameobject, int i, int j) {
    gameobject.positionX += i;
    gameobject.positionZ += j;
    for (int k = 0; k < actorCount(); k++) {
      GameObject gameobject1;
      if ((gameobject1 = actorAt(k)) != gameobject && gameobject1.overlaps(gameobject,
          gameobject1.sizeX >> 1, gameobject1.sizeY >> 1)) {
        gameobject.positionX -= i;
        gameobject.positionZ -= j;
        return gameobject1;
      }
    }

    gameobject.positionX -= i;
    gameobject.positionZ -= j;
    return null;
  }

  public static boolean canCollide(GameObject gameobject,
      GameObject gameobject1) {
    if (gameobject.ignoreCollision || gameobject1.ignoreCollision
        || gameobject.attackBoxes == null
        || gameobject1.hitBoxes == null || gameobject.passive || gameobject.passive) {
      return false;
    }
    if (Math.abs(gameobject.positionZ - gameobject1.positionZ) > gameobject1
        .sizeY) {
      return false;
    }
    if (!rectsOverlap(gameobject.attackBox(0) + gameobject.positionX,
        gameobject.attackBox(1) + gameobject.positionY,
        gameobject.attackBox(2) + gameobject.positionX,
        gameobject.attackBox(3) + gameobject.positionY,
        gameobject1.hitBox(0) + gameobject1.positionX,
        gameobject1.hitBox(1) + gameobject1.positionY,
        gameobject1.hitBox(2) + gameobject1.positionX,
        gameobject1.hitBox(3) + gameobject1.positionY)) {
      return false;
    } else {
      return true;
    }
  }

  public static boolean rectsOverlap(int i, int j, int k, int l, int k1, int l1,
      int i2, int j2) {
    if (k1 + 1 > k - 1) {
      return false;
    }
    if (i + 1 > i2 - 1) {
      return false;
    }
    if (l1 + 1 > l - 1) {
      return false;
    }
    if (j + 1 > j2 - 1) {
      return false;
    }
    if (i == k && j == l) {
      return false;
    }
    if (k1 == i2 && l1 == j2) {
      return false;
    } else {
      return true;
    }
  }

  public static int getFrameIndex(LevelData leveldata, int i, int j) {
    return leveldata.shortGridAlt[i][j << 1] & 0xff;
  }

  public final void playAnimation(GameObject gameobject, int i, int j,
      boolean flag) {
    playAnimationFrom(gameobject, i, -1, j, flag);
  }

  public final boolean playAnimationFrom(GameObject gameobject, int i, int j,
      int k, boolean flag) {
    LevelData leveldata = levelDataFor(gameobject.resourceId);
    if ((flag | i != gameobject.animState[1])) {
      gameobject.animState[1] = i;
      gameobject.animState[2] = 0;
      gameobject.animState[3] = 0;
      gameobject.animState[0] = getFrameIndex(leveldata, gameobject.animState[1],
          gameobject.animState[2]);
      gameobject.animFinished = false;
      gameobject.animEvent = -1;
      gameobject.loopFrame = gameobject.animState[1];
      gameobject.setDirection(k);
      gameobject.loopFrame = (byte) j;
    }
    return gameobject.animFinished;
  }

  public final boolean stepAnimation(GameObject gameobject) {
    boolean flag = false;
    LevelData leveldata = levelDataFor(gameobject.resourceId);
    gameobject.animState[3]++;
    if (gameobject.animState[3] < leveldata.shortGridAlt[gameobject.animState[1]]
        [(gameobject.animState[2] << 1) + 1]) {
      return false;
    }
    gameobject.animState[2]++;
    if (gameobject.animState[2] > leveldata.byteValues[gameobject.animState[1]] - 1) {
      gameobject.animState[2] = gameobject.loopFrame != -1 ? gameobject.loopFrame : 0;
      flag = true;
    }
    gameobject.animState[0] = getFrameIndex(leveldata, gameobject.animState[1],
        gameobject.animState[2]);
    gameobject.animState[3] = 0;
    return flag;
  }

  public static Image loadImage(String s) {
    try {
      new StringBuffer(String.valueOf(s)).append(" open").toString();
      Image image = Image.createImage((new StringBuffer()).append("/res/")
          .append(s).toString());
      return image;
    } catch (Exception exception) {
      logError(exception,
          (new StringBuffer()).append("fileName ").append(s).toString());
    }
    return null;
  }

  public final void startShake(int i, int j, boolean flag) {
    if (j < -1) {
      return;
    }
    if (shakeMode != i || flag) {
      shakeMode = (byte) i;
      shakeCount = (byte) j;
      shakeStep = 0;
    }
  }

  public final void resetShake() {
    shakeCount = 0;
    shakeStep = 0;
  }

  public final void stopShake() {
    resetShake();
    shakeMode = -1;
  }

  public final void applyShake(Graphics g) {
    if (shakeCount == 0) {
      return;
    }
    byte byte0 = 0;
    byte byte1 = 0;
    byte abyte0[] = {-4, 4, -2, 2, -1, 1};
    switch (shakeMode) {
      case 1:
        byte0 = abyte0[shakeStep];
        break;

      case 2:
        byte1 = (abyte0 = new byte[] {-4, 4, -2, 2, -1, 1})[shakeStep];
        break;

      case 3:
        byte abyte2[] = new byte[6];
        abyte2[0] = 1;
        abyte2[1] = -1;
        abyte2[2] = -1;
        abyte0 = abyte2;
        byte0 = abyte2[shakeStep];
        byte1 = abyte0[shakeStep];
        break;

      case 4:
        abyte0 = new byte[] {1, -1};
        break;

      case 5:
        byte abyte6[] = new byte[2];
        abyte6[0] = 1;
        abyte0 = abyte6;
        break;
    }
    g.translate(byte0, byte1);
    if (shakeStep++ > abyte0.length - 2) {
      shakeStep = 0;
      if (shakeCount != -1) {
        shakeCount--;
        if (shakeCount == 0) {
          shakeCount = 0;
        }
      }
      g.translate(0, 0);
    }
  }

  public final void startFade(int i) {
    fadeMode = (byte) i;
    effectActive = true;
    if (fadeMode == 1 || fadeMode == 3) {
      fadeStep = 6;
      if (fadeLevel > 0 && gameMode == 4) {
        fadeMode = 0;
        fadeStep = 0;
        restoreScriptState();
        effectActive = false;
      }
    } else if (fadeMode == 2 || fadeMode == 4) {
      fadeStep = -6;
    }
  }

  public final void resetFade() {
    fadeLevel = 0;
    fadeMode = 0;
    fadeStep = 0;
    effectActive = false;
  }

  public final void drawFade(Graphics g) {
    if (fadeMode > 0) {
      fadeLevel += fadeStep;
      if (fadeStep > 0) {
        int i = fadeMode > 2 ? 104 : 52;
        if (fadeLevel > i) {
          fadeMode = 0;
          fadeStep = 0;
          restoreScriptState();
          effectActive = false;
        }
      } else if (fadeLevel < fadeStep) {
        fadeMode = 0;
        fadeStep = 0;
        restoreScriptState();
        effectActive = false;
      }
    }
    if (fadeLevel > 0) {
      int j = g.getColor();
      g.setColor(0);
      g.fillRect(0, 0, 240, fadeLevel);
      g.fillRect(0, 208 - fadeLevel, 240, fadeLevel);
      g.setColor(j);
    }
  }

  public final void resetScene() {
    clearResources();
    removeTriggerById(-1);
    target = null;
    grabTimer = 0;
    phase = 0;
    eventState = 0;
    if (playerSpawned) {
      removeActor(-2);
      player = null;
      playerSpawned = false;
    } else {
      removeActor(-1);
    }
    clearPending();
    activeTrigger = null;
    actorSize = 0;
    resetState();
    resetLayout();
    stopShake();
    resetFade();
    System.gc();
  }

  public final void loadScene(String s, String s1) {
    int i = 0;
    resetScene();
    if (player == null) {
      createActor(0, 1, 10, 2, "\u73A9\u5BB6");
      player = actorAt(0);
    } else {
      resetActorFrame(player.resourceId);
    }
    new StringBuffer("player==null=").append(player == null).toString();
    try {
      DataInputStream datainputstream = openStream((new StringBuffer())
          .append("/res/").append(s).append(".dat").toString());
      datainputstream.readUnsignedByte();
      int j = datainputstream.readUnsignedShort();
      int l = datainputstream.readUnsignedShort();
      tileWidth = datainputstream.readUnsignedByte();
      tileHeight = datainputstream.readUnsignedByte();
      mapPixelWidth = l * tileWidth;
      mapPixelHeight = j * tileHeight;
      new StringBuffer("rowVal ").append(j).append(" map_tileH ")
          .append(tileHeight).toString();
      tileMap = new short[j][l];
      for (int k1 = 0; k1 < j; k1++) {
        for (int l1 = 0; l1 < l; l1++) {
          tileMap[k1][l1] = datainputstream.readShort();
        }

      }

      int k2;
      if ((k2 = datainputstream.readUnsignedShort()) != -1) {
        int i1 = datainputstream.readUnsignedShort();
        gridX = datainputstream.readUnsignedByte();
        gridY = datainputstream.readUnsignedByte();
        tileMap2 = new byte[k2][i1];
        for (int k1 = 0; k1 < k2; k1++) {
          for (int j1 = 0; j1 < i1; j1++) {
            tileMap2[k1][j1] = datainputstream.readByte();
          }

        }

      }
      closeStream(datainputstream);
    } catch (Exception exception) {
      logError(exception, "Lscene");
    }
    tileSheet = loadImage((new StringBuffer(String.valueOf(s1))).append(".png")
        .toString());
    buffer = Image.createImage(bufferWidth, bufferHeight);
    bufferGraphics = buffer.getGraphics();
    tilesPerRow = tileSheet.getWidth() >> 4;
    addVariable("px", String.valueOf(player.positionX));
    addVariable("pz", String.valueOf(player.positionZ));
    addVariable("mx", String.valueOf(cameraX));
    addVariable("mz", String.valueOf(cameraY));
    int ai[];
    preloadResources(ai = new int[] {
        19, 3, 20, 33, 32
    });

    scrollTo(i, i, i, i, true);

  }

  public final void drawMap(Graphics g) {
    int i = cameraX >> 4;
    int j;
    if ((j = cameraY >> 4) < 0) {
      j = 0;
    }
    if (i < 0) {
      i = 0;
    }
    int k = (i + 16) + 2;
    int l = (j + 11) + 2;
    g.setClip(0, 0, 240, 228);
    fillScreen(g, 0);
    for (int i1 = j; i1 < l && i1 < tileMap.length; i1++) {
      for (int k1 = i; k1 < k && k1 < tileMap[0].length; k1++) {
        short word0 = tileMap[i1][k1];
        int l1 = (k1 << 4) - cameraX;
        int i2 = (i1 << 4) - cameraY;
        short word1 = (short) (word0 & 0xff);
        byte byte0 = (byte) (word0 >> 12 & 0xff);
        int j2 = word1 % tilesPerRow << 4;
        int k2 = word1 / tilesPerRow << 4;
        drawTile(g, tileSheet, j2, k2, tileWidth, tileHeight, byte0, l1, i2, 0);
      }

    }

    g.setClip(0, 0, 240, 340);
  }

  public final void renderTiles(int i, int j, int k, int l) {
    bufferGraphics.setColor(0);
    for (int i1 = j; i1 <= l && i1 < tileMap.length; i1++) {
      for (int j1 = i; j1 <= k && j1 < tileMap[0].length; j1++) {
        short word0 = tileMap[i1][j1];
        int k1 = (j1 % 16) << 4;
        int i2 = (i1 % 11) << 4;
        int j2 = word0 & 0xff;
        int k2 = word0 >> 12 & 0xff;
        int l2 = j2 % tilesPerRow << 4;
        int i3 = j2 / tilesPerRow << 4;
        bufferGraphics.fillRect(k1, i2, tileWidth, tileHeight);
        drawTileAt(bufferGraphics, tileSheet, l2, i3, tileWidth, tileHeight, k2,
            k1, i2, 0);
      }

    }

  }

  public final void resumeScript() {
    setScriptState(3);
  }

  public final void setScriptState(int state) {
    if (state == 4) {
      pendingEvents.add(new Integer(state));
    }
    gameMode = state;
  }

  public final void restoreScriptState() {
    int state = pendingEvents.size - 1;
    for (; state >= 0; state--) {
      int x = ((Integer) pendingEvents.get(state)).intValue();
      if (x == 4) {
        pendingEvents.remove(state);
      }
    }
    if (pendingEvents.isEmpty()) {
      gameMode = 3;
    }
  }

  public static void clearScripts() {
    gameMode = 5;
    labelList.clear();
    labelTable.clear();
    scriptPos = 0;
  }

  // Each "[label]" starts a block; each following line is a command digit
  // followed by comma-separated arguments.
  public final String parseScript(String s) {
    gameMode = 5;
    labelList.clear();
    labelTable.clear();
    System.gc();
    scriptPos = 0;
    String s1 = readTextResource(s).toString();
    int start = 0;
    String label = null;
    String firstLabel = null;
    ObjectList arraylist = new ObjectList();
    for (int j = 0; j < s1.length(); j++) {
      if (s1.charAt(j) == ']') {
        String s2 = s1.substring(start, j + 1).trim();
        label = new String(s2);
        start = j + 1;
        j = s1.indexOf('\n', j);
      }
      if (s1.charAt(j) == '\n') {
        String s3 = new String(s1.substring(start, j).trim());
        start = j;
        if (s3.trim().length() > 0) {
          ObjectList arraylist1;
          (arraylist1 = splitToList(s3.substring(1), ",")).insert(
              (new StringBuffer(String.valueOf(s3.charAt(0) - 48))).toString(), 0);
          arraylist.add(arraylist1);
        }
      }
      if (s1.charAt(j) == '[' && j > 0
          || j == s1.length() - 1) {
        if (firstLabel == null) {
          firstLabel = label.substring(1, label.length() - 1);
        }
        labelTable.put(label, arraylist.copy());
        arraylist.clear();
      }

    }

    return firstLabel;
  }

  public final void callScript(String s) {
    try {
      ObjectList arraylist;
      if ((arraylist = findScript(s)) == null) {
        return;
      }
      if (scriptPos > 0) {
        scriptPos = 0;
      }
      labelList.clear();
      pendingEvents.clear();
      labelList = arraylist.copy();
      restoreScriptState();
      new StringBuffer("call[").append(s).toString();

    } catch (Exception exception) {
      labelList.clear();
      scriptPos = 0;
      return;
    }
  }

  public static ObjectList findScript(String s) {
    try {
      return (ObjectList) labelTable
          .get((new StringBuffer("[")).append(s).append("]").toString());
    } catch (Exception exception) {
      logError(exception, "");
    }
    return null;
  }

  public final void saveCameraPosition() {
    setVariableValue("px", player.positionX);
    setVariableValue("pz", player.positionZ);
  }

  public final void stepScript() {
    if (gameMode == 3) {
      if (scriptPos < labelList.size) {
        executeCommand((ObjectList) labelList.get(scriptPos));
        scriptPos++;
      } else {
        gameMode = 5;
        if (!labelList.isEmpty()) {
          labelList.clear();
        }
      }
    }
  }

  public final void executeCommand(ObjectList obj0) {
    int i = obj0.getInt(0);
    if (i == 13 || i == 9) {
    } else
      switch (i) {
        case 0:
          final String s2 = obj0.getString(1);
          obj0.getBool(2);
          startScript(s2, obj0.getBool(3));
          break;

        case 2:
          frameTime = 3;
          busy = false;
          break;

        case 3:
          scriptPos = -1;
          callScript(obj0.getString(1));
          break;

        case 4:
          addVariable(obj0.getString(1), obj0.getString(2));
          break;

        case 5:
          setVariable(obj0.getString(1), obj0.getString(2));
          break;

        case 6:
          removeVariable(obj0.getString(1));
          break;

        case 7:
          applyArithmetic(obj0.getString(1));
          break;

        case 8:
          if (checkCondition(obj0.getString(1), obj0.getString(2))) {
            break;
          }
          break;

        case 10:
          jumpToLabel(obj0.getString(1));
          break;

        case 11:
          gameMode = 5;
          scriptPos = labelList.size;
          break;

        case 12:
          gotoLabel(obj0.getString(1));
          break;

        case 14:
          setScriptState(4);
          waitFrames = obj0.getInt(1);
          timedWait = true;
          break;

        case 15:
          addTrigger(obj0.getString(1), obj0.getString(2), obj0.getString(3));
          break;

        case 16:
          removeTrigger(obj0.getString(1), obj0.getInt(2));
          break;

        case 17:
          loadScene(obj0.getString(1), obj0.getString(2));
          break;

        case 18:
          startChoice(obj0.getString(1), obj0.getString(2));
          break;

        case 19:
          playSound(obj0.getInt(1), obj0.getInt(2));
          break;

        case 20:
          stopPlayer(obj0.getInt(1));
          break;

        case 21:
          startTimedAction(obj0.getInt(1), obj0.getInt(2), obj0.getInt(3),
              isModeFlagged(obj0.getString(4)), obj0.getInt(5), obj0.getString(6));
          break;

        case 22:
          int j = actorIndexOf(obj0.getString(1));
          removeActor(j);
          break;

        case 23:
        case 24:
          setScriptState(4);
          GameObject gameobject = actorAt(actorIndexOf(obj0.getString(1)));
          final int ai[] = resolvePoint(obj0.getInt(2), obj0.getInt(3));
          gameobject.startX = ai[0];
          gameobject.startY = ai[1];
          if (i == 24) {
            setAction(gameobject, (short) 5);
          } else {
            setAction(gameobject, (short) 4);
          }
          break;

        case 25:
          int j1 = actorIndexOf(obj0.getString(1));
          setActorPosition(j1, obj0.getInt(2), obj0.getInt(3));
          break;

        case 26:
          final String s4 = obj0.getString(2);
          final int l1 = actorIndexOf(obj0.getString(1));
          actorAt(l1).setDirection(isModeFlagged(s4));
          break;

        case 27:
          int k1 = actorIndexOf(obj0.getString(1));
          configureActor(k1, obj0.getString(2), obj0.getString(3), obj0.getString(4),
              obj0.getString(5));
          break;

        case 28:
          int i1 = actorIndexOf(obj0.getString(1));
          activateActor(i1);
          break;

        case 29:
          int j2 = actorIndexOf(obj0.getString(1));
          deactivateActor(j2);
          break;

        case 30:
          setActorSolid(obj0.getInt(1), obj0.getBool(2));
          break;

        case 31:
          setActorPassive(obj0.getInt(1), obj0.getBool(2));
          break;

        case 32:
          int k2 = actorIndexOf(obj0.getString(1));
          GameObject gameobject1 = actorAt(k2);
          setAction(gameobject1, (short) obj0.getInt(2));
          final String s = obj0.getString(3);
          if (s != "") {
            playAnimation(gameobject1, parseIntSafe(s), gameobject1.direction, true);
          }
          break;

        case 33:
          break;

        case 34:
          break;

        case 35:
          waiting = true;
          setScriptState(4);
          scrollTo(obj0.getInt(1), obj0.getInt(2), obj0.getInt(3), obj0.getInt(4),
              obj0.getBool(5));
          break;

        case 36:
          setScriptState(4);
          waiting = true;
          int l2 = actorIndexOf(obj0.getString(1));
          setActorVisible(l2, obj0.getBool(2));
          break;

        case 37:
          setScriptState(4);
          beginSpeech(obj0.getString(1), obj0.getInt(2));
          break;

        case 38:
          setScriptState(4);
          playSoundFile(obj0.getString(1), obj0.getString(2));
          break;

        case 39:

        case 40:
          setScriptState(4);
          startFade(obj0.getInt(1));
          break;

        case 41:
          setStageMode((byte) obj0.getInt(1));
          break;

        case 42:
          setLayer(obj0.getInt(1));
          break;

        case 43:
          paused = !obj0.getBool(1);
          break;

        case 44:
          playMusic(obj0.getString(1));
          break;

        case 46:
          releaseResourceNamed(obj0.getString(1));
          break;

        case 47:
          setPulse(obj0.getInt(1), obj0.getInt(2), obj0.getInt(3));
          break;

        case 48:
          int i2;
          if ((i2 = obj0.getInt(1)) == 20) {
            title = obj0.getString(2);
            showScreen(i2);
            setScriptState(4);
            if(currentLevel<=2)
            {
            currentLevel++;
            }
            break;
          }
          final String s1 = obj0.getString(2);
          if (s1 != "") {
            setVisibleAt(i2, obj0.getBool(2));
          } else {
            showScreen(i2);
          }
          break;

        case 49:
          endSequence();
          break;

        case 50:
          flagSet = obj0.getInt(1) == 1;
          break;

        case 51:
          break;
      }
  }

  public final void gotoLabel(String s) {
    if (evaluateComparison(s)) {
      String s1 = null;
      int i = 0;

      for (int k = 0; k < "=!<>[]".length(); k++) {
        int l;
        if ((l = s.indexOf("=!<>[]".charAt(k))) == -1) {
          continue;
        }
        s1 = s.substring(0, l);
        String s2;
        if (indexOfVariable(s2 = s.substring(l + 1, s.length())) != -1) {
          i = getVariableValue(s2);
          break;
        }
        i = parseIntSafe(s2);
        break;
      }

      // Runs the following commands until the variable reaches the bound;
      // command 13 jumps back to the current script position.
      int i1 = scriptPos + 1;
      while (getVariableValue(s1) < i) {
        ObjectList arraylist;
        int l1 = (arraylist = (ObjectList) labelList.get(i1)).getInt(0);
        executeCommand(arraylist);
        if (l1 == 13) {
          i1 = scriptPos;
        } else {
          i1++;
        }
      }

      scriptPos = i1 - 1;
    }
  }

  public final void updateWait() {
    if (timedWait && waitFrames-- < 1) {
      restoreScriptState();
      timedWait = false;
    }
  }

  public final void startChoice(String s, String s1) {
    setScriptState(4);
    addVariable(s1, "0");
    choiceVariable = s1;
    choiceIndex = 0;
    choiceOptions = splitToList(s, "|");
  }

  public final void handleChoice(int i) {
    if (choiceOptions != null) {
      if (i == 1 || i == 50) {
        choiceIndex = wrapIndex(choiceIndex, choiceOptions.size - 1, -1);
      } else if (i == 2 || i == 56) {
        choiceIndex = wrapIndex(choiceIndex, choiceOptions.size - 1, 1);
      } else if (i == 5 || i == 53) {
        if (indexOfVariable(choiceVariable) >= 0) {
          setVariableValue(choiceVariable, choiceIndex);
        }
        new StringBuffer("select=").append(choiceIndex).toString();
        choiceOptions = null;
        restoreScriptState();
      }
    }
  }

  public static int wrapIndex(int i, int j, int k) {
    int l;
    if (k < 0) {
      if ((l = i + k) < 0) {
        l = j;
      }
    } else if ((l = i + k) > j) {
      l = 0;
    }
    return l;
  }
}

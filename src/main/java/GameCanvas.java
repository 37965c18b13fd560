import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

// GameCanvas: the game's one canvas class. It holds the shared static tables and fonts, the cheat-code
// input, the background task runner, HUD, box, text and animation drawing, RMS saves and scores,
// the resource cache, tile maps and collision, the actors' actions and AI, and the script engine.
public abstract class GameCanvas extends Canvas implements Runnable
{
  public static byte keyCount; //校验整体作弊码数值
  public static byte cheatLevel; //作弊级别 0=无作弊，1=初级作弊,2=高级作弊
  public static final int[] cheatCode;
  public static int[] cheatKeys;
  public static final int[] boxColors;
  public static Font font;
  public static final int charWidth;
  public static final int fontHeight;
  public static int menuIndex;
  public int heldKey;
  public int pressedKey;
  public boolean effectActive;
  public boolean inputLocked;
  public int doubleTapKey;
  public int pointerX;
  public int pointerY;
  public static int currentScreen;
  public static int previousScreen;     //上次画面
  public static boolean exitPromptShown;
  public TextScreen smsScreen;
  public static String[] levelScripts;
  public static int currentLevel;
  public static boolean firstRun;
  public String nextScript;
  public byte frameTick;
  public String activeTrigger;
  public int scriptLine;
  public GameObject hero;
  public byte idleFrames;
  public boolean blinking;
  public int blinkTimer;
  public byte grabStrikes;
  public GameObject target;
  public int targetTimer;
  public int comboTimer;
  private ObjectList eventList;
  public int loadProgress;
  public boolean busy;
  public boolean hideProgress;
  public int nextScreen;
  public Image loadingImage;
  public LoadTask pendingTask;
  public String statusText;
  public int selection;
  public byte tapFrames;
  public int firstTapKey;
  public static int tilesPerRow;
  public static int tileWidth;
  public static int tileHeight;
  public static int cameraX;
  public static int cameraY;
  public static int mapPixelWidth;
  public static int mapPixelHeight;
  private static int visibleLeft;
  private static int visibleTop;
  private static int visibleRight;
  private static int visibleBottom;
  public static Image tileBuffer;
  public static Graphics bufferGraphics;
  public static final int bufferWidth;
  public static final int bufferHeight;
  public short[][] mapTiles;                        //当前场景地图块
  public byte[][] mapFlags; //地图属性数据
  public Image tileImage;   //地图瓦块图片引用
  public int cellWidth;
  public int cellHeight;
  public static int focusX;
  public int focusY;
  public int speedX;
  public int speedY;
  public GameObject focusSprite;
  public boolean cameraWaiting;
  public static final int focusOffsetY;
  public byte accelX;
  public byte accelY;
  public boolean boundedScroll;
  public int dialogPage;
  public int linesPerPage;
  public String dialogSpeaker;
  public ObjectList dialogLines;
  public boolean dialogShown;
  /**
   * 对话文字颜色
   */
  public int textColor;
  /**
   * 对话框宽度
   */
  public int dialogWidth;
  private ObjectList actors;
  private int nextActorId;
  public byte shakeStep;
  public byte shakeMode;
  public byte shakeCount;
  public short fadeLevel;
  public byte fadeMode;
  public byte fadeStep;
  public boolean playerSpawned;
  public ObjectList waitStack;
  public static int scriptState;
  public static int scriptPos;
  private static ObjectList scriptBlock;
  private static Hashtable scriptBlocks;
  public static ObjectList variables;
  public int waitFrames;
  public boolean timedWait;
  public boolean slowMotion;
  public ObjectList choiceOptions;
  public String choiceVariable;
  public int choiceIndex;
  public ObjectList triggers;
  public int nextTriggerId;
  private static long fixedOne;
  // 按 2^24 定点缩放的 e 的幂次表
  private static long[] expTable;
  public static Random random;
  public static final String[] soundFiles;
  public static int soundOn;
  public static Player[] players;
  public static Player currentPlayer;
  public static int currentSoundIndex;
  public static int[] highScores;
  public static String[] highScoreNames;
  public static char[] nameInput;
  public int nameCursor;
  public int entryRank;
  public boolean inserting;
  public int score;
  public int messageTimer;
  public int messageDuration;
  private String pendingMessage;
  public static String[] textLines;
  public static String[] resourceNames;
  public static Object[] resources;
  public int actorLimit;
  public int enemyCount;
  public int scrollMinTile;
  public int scrollMaxTile;
  public boolean painting;

  static
  {
    byte[] digits = { 50, 56, 52, 54, 53, 49, 51, 48 };
    cheatCode = new int[] { 1, 1, 2, 2, 3, 4, 3, 4, 55, 57 };
    cheatKeys = new int[cheatCode.length];
    boxColors = new int[] { 0, 3729626, 0, 7171437 };
    font = Font.getFont(0, 0, 8);
    charWidth = textWidth("\u4e2d");
    fontHeight = font.getHeight();
    previousScreen = currentScreen;
    levelScripts = new String[] { "s/0.s", "s/zl.s", "s/dxs.s", "s/xsd.s" };
    currentLevel = 0;
    new StringBuffer();
    tileWidth = 16;
    tileHeight = 16;
    bufferWidth = 16 * tileWidth;
    bufferHeight = 11 * tileHeight;
    focusX = 120;
    focusOffsetY = 160 - (tileHeight << 1);
    scriptBlock = new ObjectList();
    scriptBlocks = new Hashtable();
    variables = new ObjectList();
    fixedOne = 16777216L;
    expTable = new long[] { fixedOne, 45605201L, 123967790L, 336979391L, 916004956L };
    random = new Random(System.currentTimeMillis());
    soundFiles = new String[] { "bgm.mid" };
    soundOn = 0;
    players = null;
    currentPlayer = null;
    currentSoundIndex = 0;
    highScores = new int[] { 5000, 4000, 3000, 2000, 1000 };
    highScoreNames = new String[] { "ABC", "ABC", "ABC", "ABC", "ABC" };
    nameInput = new char[] { 'A', 'A', 'A' };
    resourceNames = new String[] { "logo.png", "sign.png", "rim.png", "num.png", "phead.png", "pbody.png", "phand.png",
            "pcrura.png", "player.ani", "mt.png", "lei.png", "lei.ani", "eRed.png", "eRed.ani", "eBlue.pnc",
            "eBlue.ani", "eSword.ani", "sL.png", "sL.ani", "pUi.png", "num1.png", "goods.png", "goods.ani",
            "door.png", "door.ani", "fire.png", "fire.ani", "ja.png", "ja.ani", "eAi0.png", "eAi1.png", "eAi.ani",
            "head.png", "headBig.png", "cover.png", "title.png", "coverPlay.png", "mtUnlid.png", "eCai.pnc",
            "eCai.ani", "eJin.png", "eJin.ani", "end.png", "over.png", "newsHead.png", "newsTv.png", "news.txt",
            "hiNum.png", "e.png", "top.png", "titilBack.png", "money.png", "over2.png", "testItem.png", "001.png" };
    resources = new Object[resourceNames.length];
  }

  public GameCanvas()
  {
    String[] keyNames = { "\u4e0a", "\u4e0b", "\u5de6", "\u53f3", "\u653b\u51fb", "\u5de6\u8df3", "\u53f3\u8df3",
            "\u6280\u80fd", "\u9ed8\u8ba4" };
    activeTrigger = null;
    scriptLine = 0;
    eventList = new ObjectList();
    new ObjectList();
    nextScreen = -1;
    loadingImage = loadImage("loading"+".png");
    statusText = "";
    linesPerPage = 3;
    textColor = 0xffffff;
    dialogWidth = 240;
    actors = new ObjectList();
    nextActorId = 0;
    byte[] damageStages = { -4, 4, -2, 2, -1, 1 };
    //初始化个人属性
    shakeMode = -1;
    shakeCount = 0;
    fadeLevel = 0;
    fadeMode = 0;
    waitStack = new ObjectList();
    choiceIndex = 0;
    triggers = new ObjectList();
    inserting = false;
    score = 0;
    messageDuration = 40;
    pendingMessage = null;
    actorLimit = 4;
    scrollMinTile = 0;
    scrollMaxTile = 0;
  }

  /**
   * 绘制当前画面
   */
  public abstract void drawScene(Graphics g);

  /**
   * 加载指定画面
   */
  public abstract void setScene(int initID);

  public static boolean isCheatOn()
  {
    if (cheatLevel != 0) return true;
    else return false;
  }

  public final void recordKey(int key)
  {
    if (0 != key)
      {
        if ((!isCheatOn()))
          {
            cheatKeys[keyCount++] = key;
            byte matches = 0;
            for (byte i = 0; i < cheatKeys.length; i++)
              {
                if (cheatKeys[i] == cheatCode[i])
                  {
                    matches++;
                  }
              }
            if (matches > (cheatKeys.length - 1)
                    && (cheatLevel != 2))
              {
                cheatLevel = 2;//启动高级作弊
                blinking = true;
                blinkTimer = 50; //作弊成功提示
              }
            else if (matches > (cheatKeys.length - 3)
                    && (cheatLevel != 1))
              {
                cheatLevel = 1;//启动初级作弊
                blinking = true;
                blinkTimer = 50; //作弊成功提示
              }
            else
              {
                cheatLevel = 0;
              }
            if ((keyCount + 1 > cheatKeys.length) || (key == KEY_NUM0))
              { // 清空信息
                keyCount = 0;
                cheatKeys = new int[cheatCode.length];
              }
          }
      }
  }

  public static final int textWidth(String str)
  {
    return font.stringWidth(str);
  }

  /**
   * 点(px, py)是否落在给定矩形内
   */
  public static boolean overlaps(int px, int py, int x0, int y0, int w, int h)
  {
    if (
            (y0 + h < py)
            | (y0 > py + 0)
            | (x0 + w < px)
            | (x0 > px + 0)
            ) return false;
    else return true;
  }

  public final boolean isInArea(int x0, int y0, int w, int h)
  {
    return overlaps(pointerX, pointerY, x0, y0, w, h);
  }

  public final boolean isRightSoftHit()
  {
    return overlaps(pointerX, pointerY, 210, 290, 30, 30);
  }

  public final boolean isLeftSoftHit()
  {
    return overlaps(pointerX, pointerY, 0, 290, 30, 30);
  }

  public final void clearInput()
  {
    pressedKey = 0;
    doubleTapKey = 0;
    heldKey = 0;
  }

  public final void startTransition(int destID, boolean hideBar)
  {
    beginTask(destID, destID, hideBar);
  }

  /**
   * 后台任务：载入画面(21)启动它的线程，任务结束时清除busy
   */
  public abstract class LoadTask implements Runnable
  {
    public Thread worker;

    public abstract void start();
  }

  /**
   * 开启一个后台任务
   *
   * @param destID
   * @param toID
   * @param hideBar
   */
  public final void beginTask(final int destID, final int toID, final boolean hideBar)
  {
    pendingTask = new LoadTask()
    {
      public int taskId; //目标id

      {
        changeScreen(21);
        flushRepaints();
        GameCanvas.stopPlayer(currentSoundIndex);
        taskId = destID;
        busy = true;
        nextScreen = toID;
        hideProgress = hideBar;
        loadProgress = 0;
      }

      public final void start()
      {
        worker = new Thread(this);
        worker.start();
      }

      public final void run()
      {
        try
          {
            Thread.sleep(20L);
          }
        catch (Exception e)
          {
          }
        if (taskId == -1)
          {
            scriptState = 5;
            String script = parseScript(activeTrigger);
            callScript(script);
            setScriptState(3);
            while (scriptState != 5)
              {
                stepScript();
                flushRepaints();
              }
          }
        else
          {
            //读取对应页面与关卡
            setScene(taskId);
          }
        busy = false;
        loadProgress = 120;
      }
    };
    //切换时候，输入按键清空。
    clearInput();
    if (GameScreen.wide)
      {
        menuIndex = 7;
      }
    else
      {
        menuIndex = 0;
      }
    stopShake();
  }

  /**
   * 切换画面指令
   *
   * @param scr
   */
  public final void changeScreen(int scr)
  {
    if (currentScreen != previousScreen)
      previousScreen = currentScreen;    //记忆上次画面
    currentScreen = scr;
    if (GameScreen.wide)
      {
        menuIndex = 7;
      }
    else
      {
        menuIndex = 0;
      }
    stopShake();
    clearInput();//所有按键置空，切换画面的时候
  }

  /**
   * 错误输出
   *
   * @param e
   * @param msg
   */
  public static void logError(Exception e, String msg)
  {
    e.printStackTrace();
    System.out.println("!-------------\n" + msg);
    System.out.println(msg);
    System.out.println("--------------");
  }

  public final void drawHealthBar(Graphics g, GameObject object, int x0, int y0)
  {
    if (object.type == 0)
      {
        drawImageTransformed(g, getImage(19), x0, y0, 0, 0);
        int w, h;
        w = getImage(20).getWidth() / 4;
        h = getImage(20).getHeight();
        drawImageText(getImage(20), object.lives + "", x0 + 30, y0 + 15 + 8, 0, g, w, h, 0, 2);
        g.setColor(0xff0000);
        g.fillRect(x0 + 50, y0 + 10, 124 * object.hp / object.maxHp, 9);
        return;
      }
    if (isActorType(object.type))
      {
        g.setColor(0xffffff);
        g.fillRect(x0 - 1, y0 - 1, 46, 7);

        int layers = (object.hp / 44) + 1;

        int hpWidth = ((object.hp << 10) * 44 / object.maxHp);

        g.setColor(0x000000);
        g.fillRect(x0, y0, 44, 5);

        if (layers > 1)
          {
            g.setColor(0x3bfb00);
            g.fillRect(x0, y0, (hpWidth >> 10), 5);
            return;
          }
        g.setColor(0xff0000);
        g.fillRect(x0, y0, (hpWidth >> 10), 5);
      }
  }

  public static void scrollTitleMenu(int key, int len, int step)
  {
    if (isUpKey(key))
      {
        menuIndex = wrapIndex(menuIndex, len, -step);
        if (GameScreen.titleOffsetY > 0)
          {
            GameScreen.titleOffsetY -= 20;
          }
        else
          {
            GameScreen.titleOffsetY = len * 20;
          }
      }
    else if (isDownKey(key))
      {
        menuIndex = wrapIndex(menuIndex, len, step);
        if (GameScreen.titleOffsetY < len * 20)
          {
            GameScreen.titleOffsetY += 20;
          }
        else
          {
            GameScreen.titleOffsetY = 0;
          }
      }
  }

  /**
   * 卷轴滚动
   *
   * @param key
   * @param maxVal
   * @param step
   */
  public static void scrollIconMenu(int key, int maxVal, int step)
  {
    if (isUpKey(key))
      {
        GameScreen.menuChoice = wrapIndex(GameScreen.menuChoice, maxVal, -step);
        if (GameScreen.iconOffsetY > 0)
          {
            GameScreen.iconOffsetY -= 20;
          }
        else
          {
            GameScreen.iconOffsetY = maxVal * 20;
          }
      }
    else if (isDownKey(key))
      {
        GameScreen.menuChoice = wrapIndex(GameScreen.menuChoice, maxVal, step);
        if (GameScreen.iconOffsetY < maxVal * 20)
          {
            GameScreen.iconOffsetY += 20;
          }
        else
          {
            GameScreen.iconOffsetY = 0;
          }
      }
  }

  public final void queueEvent(int id)
  {
    eventList.add(new Integer(id));
  }

  public final void setEvent(int id)
  {
    if (id == -1)
      {
        eventList.clear();
      }
    else
      {
        for (int i = eventList.size - 1; i >= 0; i--)
          {
            if (((Integer) eventList.get(i)).intValue() == id)
              {
                eventList.remove(i);
              }
          }
      }
  }

  public static void drawFramedBox(Graphics g, int x, int y, int width, int height, Image img, int[] colors, boolean fill, int cornerW, int cornerH, int anchor)
  {
    int[] point = offsetFor(anchor, width, height);
    if (fill)
      {
        g.setColor(colors[colors.length - 1]);
        g.fillRect(x + 2 + point[0], y + 2 + point[1], width - 2 - 1, height - 2 - 1);
      }
    if (img == null)
      {
        for (int i = 0; i < colors.length - 1; i++)
          {
            g.setColor(colors[i]);
            g.drawRoundRect(x + i + point[0], y + i + point[1], width - (i * 2 + 1), height - (i * 2 + 1), 5, 5);
          }
        return;
      }

    for (int i = 0; i < colors.length - 1; i++)
      {
        g.setColor(colors[i]);
        g.drawRoundRect(x + i + point[0], y + i + point[1], width - (i * 2 + 1), height - (i * 2 + 1), 5, 5);
      }

    drawRegionFlipped(g, img, 0, 0, cornerW, cornerH, 0, x + point[0], y + point[1], 0);
    drawRegionFlipped(g, img, cornerW * 1, 0, cornerW, cornerH, 0, x + width - cornerW + point[0], y + point[1], 0);
    drawRegionFlipped(g, img, cornerW * 2, 0, cornerW, cornerH, 0, x + point[0], y + height - cornerW + point[1], 0);
    drawRegionFlipped(g, img, cornerW * 3, 0, cornerW, cornerH, 0, x + width - cornerW + point[0], y + height - cornerH + point[1], 0);
  }

  public static void drawBox(Graphics g, int x, int y, int w, int h, int color, boolean fill, int anchor)
  {
    g.setColor(color);
    int[] point = offsetFor(anchor, w, h);
    if (fill)
      {
        g.fillRect(x + point[0], y + point[1], w, h);
        return;
      }
    g.drawRect(x + point[0], y + point[1], w, h);
  }

  public static void setVelocity(GameObject object, int speedX, int speedZ, int verticalSpeed, int fallAccel)
  {
    if (GameObject.slowMode)
      {
        speedX >>= 1;
        speedZ >>= 1;
        verticalSpeed >>= 1;
        fallAccel >>= 1;
      }
    object.vx = speedX;
    object.vz = speedZ;
    object.vy = verticalSpeed;
    object.gravity = fallAccel;
  }

  public final void updateMovement(GameObject object)
  {
    object.vy += object.gravity;
    object.x += object.vx;
    object.y += object.vy + object.vz;
    object.z += object.vz;
    //限制位置
    if (object.y > object.z) object.y = object.z;
    if (focusSprite != null && object == focusSprite)
      {
        speedX = (byte) Math.abs(object.vx);
        speedY = (byte) Math.abs(object.vy);
      }
  }

  /**
   * 绘制进度条
   *
   * @param g
   */
  public final void drawLoading(Graphics g)
  {
    if (busy)
      {
        if (loadProgress > 120) loadProgress = 120;
        loadProgress++;
      }
    if (hideProgress) return;
    fillScreen(g, 0x000000);
    drawImageTransformed(g, loadingImage, 120, 308 - loadingImage.getHeight(), 0, 17);
    drawBox(g, 59, 307, 121, 11, 0x00ff00, false, 0);
    drawBox(g, 60, 308, 120 * loadProgress / 120, 10, 0x1d7397, true, 0);
  }

  public void paint(Graphics graphics)
  {
    if (!busy)
      {
        frameTick++;
        checkKeyHold();
      }
    applyShake(graphics);
    painting = true;
    drawScene(graphics);
    painting = false;
    // 作弊成功后短暂显示提示字符
    if (keyCount < 40 && isCheatOn() && cheatLevel > 0)
      {
        short[] hintChars = { 72, 105, 81, 78 };
        graphics.setColor(65280);
        for (int i = 0; i < hintChars.length; i++)
          {
            graphics.drawChar((char) hintChars[i], i * charWidth + 240 >> 1, 104, Graphics.HCENTER | Graphics.TOP);
          }
        keyCount++;
      }
    pressedKey = 0;
    pointerX = 0;
    pointerY = 0;
  }

  public void run()
  {
    while (true)
      {
        try
          {
            while (true)
              {
                long startTime = System.currentTimeMillis();
                repaint();
                flushRepaints();
                Thread.yield();
                long now;
                if ((now = System.currentTimeMillis()) - startTime < 50L)
                  {
                    long sleepTime = 50L - (now - startTime);
                    if (slowMotion)
                      {
                        sleepTime <<= 1;
                      }
                    Thread.sleep(sleepTime);
                  }
              }
          }
        catch (Exception e)
          {
            logError(e, "");
          }
      }
  }

  public final void flushRepaints()
  {
    // 绘制中(如切换画面时)不再嵌套绘制，与手机一致
    if (!painting) serviceRepaints();
  }

  /**
   * Reads a .ani file from /res/, all values big-endian: a header, a module table, a frame table
   * and an action table. Any read failure, including a missing file, is logged and null is
   * returned.
   */
  public static LevelData loadAnimation(String fileName)
  {
    try
      {
        LevelData anim = new LevelData();
        DataInputStream stream;
        // Header: a box-kind byte (1 hit boxes, 2 attack boxes, 3 both, anything else none)
        // followed by one byte that is skipped.
        byte type = (stream = openStream(new StringBuffer("/res/").append(fileName).toString())).readByte();
        stream.readByte();
        // Each module is 5 values: an image slot (an index into the sprite's resourceIds), source
        // x and y as unsigned 16-bit values, then width and height as unsigned bytes.
        int moduleCount = stream.readUnsignedShort();
        anim.modules = new short[moduleCount * 5];
        for (int i = 0; i < moduleCount; i++)
          {
            anim.modules[5 * i] = (short) (stream.readUnsignedShort() & 0xffff);
            anim.modules[5 * i + 1] = (short) (stream.readUnsignedShort() & 0xffff);
            anim.modules[5 * i + 2] = (short) (stream.readUnsignedShort() & 0xffff);
            anim.modules[5 * i + 3] = (short) (stream.readUnsignedByte() & 0xff);
            anim.modules[5 * i + 4] = (short) (stream.readUnsignedByte() & 0xff);
          }
        // Each frame holds its boxes first, 4 signed bytes each (left, top, right, bottom around
        // the origin), then its part list.
        int frameCount = stream.readUnsignedShort();
        anim.frames = new short[frameCount][];
        // Only the box arrays for this kind are created and the others stay null. canCollide
        // treats a null attack box array as never hitting and a null hit box array as never being
        // hit.
        switch (type)
          {
            case 1:
              anim.hitBoxes = new byte[frameCount][];
              anim.flippedHitBoxes = new byte[frameCount][];
              break;
            case 2:
              anim.attackBoxes = new byte[frameCount][];
              anim.flippedAttackBoxes = new byte[frameCount][];
              break;
            case 3:
              anim.hitBoxes = new byte[frameCount][];
              anim.attackBoxes = new byte[frameCount][];
              anim.flippedHitBoxes = new byte[frameCount][];
              anim.flippedAttackBoxes = new byte[frameCount][];
              break;
            default:
              break;
          }
        for (int i = 0; i < frameCount; i++)
          {
            switch (type)
              {
                case 1:
                  {
                    anim.hitBoxes[i] = new byte[4];
                    anim.flippedHitBoxes[i] = new byte[4];
                    stream.read(anim.hitBoxes[i], 0, 4);
                    // 读完最后一帧后生成水平翻转的碰撞框
                    if (i == frameCount - 1)
                      {
                        for (int j = 0; j < anim.hitBoxes.length; j++)
                          {
                            // Mirroring swaps and negates the x edges, so a box (-10, -40, 6, 0)
                            // becomes (-6, -40, 10, 0). The y edges stay as they are.
                            anim.flippedHitBoxes[j][0] = (byte) -anim.hitBoxes[j][2];
                            anim.flippedHitBoxes[j][2] = (byte) -anim.hitBoxes[j][0];
                            anim.flippedHitBoxes[j][1] = anim.hitBoxes[j][1];
                            anim.flippedHitBoxes[j][3] = anim.hitBoxes[j][3];
                          }
                      }
                    break;
                  }
                case 2:
                  {
                    anim.attackBoxes[i] = new byte[4];
                    anim.flippedAttackBoxes[i] = new byte[4];
                    stream.read(anim.attackBoxes[i], 0, 4);
                    if (i == frameCount - 1)
                      {
                        for (int j = 0; j < anim.attackBoxes.length; j++)
                          {
                            anim.flippedAttackBoxes[j][0] = (byte) -anim.attackBoxes[j][2];
                            anim.flippedAttackBoxes[j][2] = (byte) -anim.attackBoxes[j][0];
                            anim.flippedAttackBoxes[j][1] = anim.attackBoxes[j][1];
                            anim.flippedAttackBoxes[j][3] = anim.attackBoxes[j][3];
                          }
                      }
                    break;
                  }
                case 3:
                  {
                    anim.hitBoxes[i] = new byte[4];
                    anim.flippedHitBoxes[i] = new byte[4];
                    stream.read(anim.hitBoxes[i], 0, 4);
                    anim.attackBoxes[i] = new byte[4];
                    anim.flippedAttackBoxes[i] = new byte[4];
                    stream.read(anim.attackBoxes[i], 0, 4);
                    if (i == frameCount - 1)
                      {
                        for (int j = 0; j < anim.hitBoxes.length; j++)
                          {
                            anim.flippedHitBoxes[j][0] = (byte) -anim.hitBoxes[j][2];
                            anim.flippedHitBoxes[j][2] = (byte) -anim.hitBoxes[j][0];
                            anim.flippedHitBoxes[j][1] = anim.hitBoxes[j][1];
                            anim.flippedHitBoxes[j][3] = anim.hitBoxes[j][3];
                            anim.flippedAttackBoxes[j][0] = (byte) -anim.attackBoxes[j][2];
                            anim.flippedAttackBoxes[j][2] = (byte) -anim.attackBoxes[j][0];
                            anim.flippedAttackBoxes[j][1] = anim.attackBoxes[j][1];
                            anim.flippedAttackBoxes[j][3] = anim.attackBoxes[j][3];
                          }
                      }
                    break;
                  }
                default:
                  break;
              }
            // Each part is 4 values: a 16-bit module index, then signed bytes for flags (bit 1
            // mirrors x, bit 2 mirrors y), x offset and y offset.
            int partCount = stream.readUnsignedByte();
            anim.frames[i] = new short[partCount * 4];
            for (int j = 0; j < partCount * 4; j++)
              {
                if (j % 4 == 0)
                  {
                    anim.frames[i][j] = stream.readShort();
                  }
                else
                  {
                    anim.frames[i][j] = stream.readByte();
                  }
              }
          }
        // Each action is a step count followed by pairs of a 16-bit frame index and a signed byte
        // duration in ticks.
        int actionCount = stream.readUnsignedShort();
        anim.actionLengths = new byte[actionCount];
        anim.actions = new short[actionCount][];
        for (int i = 0; i < actionCount; i++)
          {
            int stepCount = stream.readUnsignedByte();
            anim.actionLengths[i] = (byte) stepCount;
            anim.actions[i] = new short[stepCount * 2];
            for (int j = 0; j < stepCount * 2; j++)
              {
                if (j % 2 == 0)
                  {
                    anim.actions[i][j] = stream.readShort();
                  }
                else
                  {
                    anim.actions[i][j] = stream.readByte();
                  }
              }
          }
        closeStream(stream);
        new StringBuffer(String.valueOf(fileName)).append("   ok").toString();
        return anim;
      }
    catch (Exception e)
      {
        // The null result is cached as "not loaded" in loadResource, so the next request reads the
        // file again.
        new StringBuffer("no ").append(fileName).toString();
        logError(e, "");
        return null;
      }
  }

  /**
   * The last entry of imageIds is the resource id of the animation itself. The other entries are
   * image resource ids, picked by each module's image slot. Those images must already be loaded,
   * because resources[] is read directly here.
   */
  public static void drawAnimationFrame(int[] imageIds, Graphics g, int x, int y, int frameIndex, boolean flipX, boolean flipY)
  {
    LevelData anim;
    short[] frame = (anim = getAnimation(imageIds)).frames[frameIndex];
    short[] modules = anim.modules;
    int length = frame.length;
    for (int i = 0; i < length; i += 4)
      {
        int moduleOffset = (frame[i] & 0xffff) * 5;
        int flags = frame[i + 1] & 0xff;
        int imageId = imageIds[modules[moduleOffset]];
        short srcX = modules[moduleOffset + 1];
        short srcY = modules[moduleOffset + 2];
        short w = modules[moduleOffset + 3];
        short h = modules[moduleOffset + 4];
        // A part's own flag is XORed with the whole-sprite flip, so a part stored mirrored draws
        // unmirrored inside a flipped sprite.
        boolean mirrorX = flipX ^ (flags & 1) != 0;
        boolean mirrorY = flipY ^ (flags & 2) != 0;
        int partX;
        if (flipX)
          {
            partX = x - frame[i + 2];
          }
        else
          {
            partX = x + frame[i + 2];
          }
        int partY;
        if (flipY)
          {
            partY = y - frame[i + 3];
          }
        else
          {
            partY = y + frame[i + 3];
          }
        // A mirrored part is anchored at its far edge. With x 100, x offset 5, width 10 and flipX,
        // the part spans 85 to 95, the mirror image of 105 to 115.
        int drawX = partX - (mirrorX ? w : (short) 0);
        int drawY = partY - (mirrorY ? h : (short) 0);
        // These transform codes are local: 0 none, 1 flip left-right, 2 flip upside down, 3 both.
        // drawRegionFlipped turns them into MIDP constants.
        int transform;
        if (!mirrorX && !mirrorY)
          {
            transform = 0;
          }
        else if (mirrorX && !mirrorY)
          {
            transform = 1;
          }
        else if (!mirrorX && mirrorY)
          {
            transform = 2;
          }
        else
          {
            transform = 3;
          }
        drawRegionFlipped(g, (Image) resources[imageId], srcX, srcY, w, h, transform, drawX, drawY, 0);
      }
  }

  // 数组最后一项为动画资源的索引
  public static LevelData getAnimation(int[] imageIds)
  {
    short index = (short) imageIds[imageIds.length - 1];
    return (LevelData) resources[index];
  }

    /**
     * Draws the current frame first and advances the animation afterwards, so a newly started
     * action shows its first frame before any tick is counted. A forcedFrame other than -1 pins
     * the frame and stops advancing; ignoreTimer and animPaused also stop it.
     */
    public final void drawActor(Graphics g, GameObject object, int x, int y, boolean ignoreTimer, boolean flipX, boolean flipY) {
        if (!object.hidden) {
            this.drawAnimationFrame(object.resourceIds, g, x, y, object.forcedFrame != -1 ? object.forcedFrame : object.animState[0], flipX, flipY);
            if (!ignoreTimer && object.forcedFrame == -1 && !object.animPaused) {
                object.animDone = this.stepAnimation(object);
            }
        }
    }

    public static void drawImageTransformed(Graphics g, Image image, int x, int y, int transform, int anchor) {
        drawRegionFlipped(g, image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
    }

    public static void drawTileAt(int idx, Image img, int dstX, int dstY, int anchor, Graphics g, int w, int h) {
        if (idx == -1) return;
        int cols = img.getWidth() / w;
        drawRegionFlipped(g, img, idx % cols * w, idx / cols * h, w, h, 0, dstX, dstY, anchor);
    }

    /**
     * MIDP's Sprite.TRANS_MIRROR (a left-right flip) is 2 and TRANS_MIRROR_ROT180 (an upside-down
     * flip) is 1, so local codes 1 and 2 are swapped; 3 is TRANS_ROT180 in both. Exceptions from
     * drawRegion, for example a source region outside the image or a null image, are swallowed and
     * nothing is drawn.
     */
    public static void drawRegionFlipped(Graphics g, Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
        try {
            // swaps the two mirror transforms (1 and 2)
            switch (transform) {
                case 1:
                    transform = 2;
                    break;
                case 2:
                    transform = 1;
                    break;
            }
            g.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
        } catch (Exception ignored) {
        }
    }

    /**
     * Passes transform straight through as a MIDP Sprite constant; otherwise this works like
     * drawRegionFlipped.
     */
    public static void drawRegionRaw(Graphics g, Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
        try {
            g.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
        } catch (Exception ignored) {
        }
    }

    public static int[] offsetFor(int anchor, int width, int height) {
        int xOffset = 0, yOffset = 0;
        switch (anchor) {
            case 3:
                xOffset = width >> 1;
                yOffset = height >> 1;
                break;
            case 6:
                xOffset = 0;
                yOffset = height >> 1;
                break;
            case 10:
                xOffset = width;
                yOffset = height >> 1;
                break;
            case 17:
                xOffset = width >> 1;
                yOffset = 0;
                break;
            case 24:
                xOffset = width;
                yOffset = 0;
                break;
            case 33:
                xOffset = width >> 1;
                yOffset = height;
                break;
            case 36:
                xOffset = 0;
                yOffset = height;
                break;
            case 40:
                xOffset = width;
                yOffset = height;
                break;
        }
        return new int[] { -xOffset, -yOffset };
    }

    public static void drawTextAt(Graphics g, String text, int x, int y, int anchor) {
        int[] offsets = offsetFor(anchor, textWidth(text), fontHeight);
        g.drawString(text, x + offsets[0], y + offsets[1], 0);
    }

    public static ObjectList wrapText(String s, Font font, int maxWidth, char delimBreak) {
        ObjectList lines = new ObjectList();
        try {
            String text = s + delimBreak;
            int lineStart = 0, lastSpace = 0;
            for (int i = 0; i < text.length(); i++) {
                char ch = text.charAt(i);
                boolean hardBreak = ch == delimBreak;
                // a line may break at a narrow space or comma, at a hard break and at any wide character
                if ((ch == ' ' || ch == ',') && isNarrow(ch) || hardBreak || !isNarrow(ch)) {
                    lastSpace = i;
                }

                boolean overflow = font.stringWidth(text.substring(lineStart, i + 1)) > maxWidth;
                if (overflow || hardBreak) {
                    if (overflow) {
                        lastSpace = i;
                    }
                    lines.add(text.substring(lineStart, lastSpace));
                    lineStart = hardBreak ? lastSpace + 1 : lastSpace;
                }
            }
        } catch (Exception e) {
            logError(e, "subS");
        }
        return lines;
    }

    public static boolean isNarrow(char ch) {
        return (short) ch < 255;
    }

    public final void drawFrameAt(Graphics g, int position, Image image, int offset) {
        int imgW = image.getHeight(), imgH = image.getHeight();
        int rightX = 240 - imgW - 1, rightY = offset - imgH - 2;
        // high 16 bits pick the left icon, low 16 bits the right one
        int positions = -1;
        switch (position) {
            case 0:
            case 1:
                positions = 0x1FFFF;
                break;
            case 2:
                positions = 0xFFFF0002;
                break;
            case 3:
                positions = 0x10002;
                break;
            case 4:
                positions = 0x3FFFF;
                break;
            case 8:
                positions = 0xFFFF0004;
                break;
            case 9:
                positions = 0x10004;
                break;
            case 12:
                positions = 0x30004;
                break;
        }

        int leftIdx = positions >> 16;
        int rightIdx = positions & 0xFFFF;

        drawTileAt(leftIdx, image, 1, rightY, 0, g, imgW, imgH);
        drawTileAt(rightIdx, image, rightX, rightY, 0, g, imgW, imgH);
    }

    public final void drawFrameAt(Graphics g, int position, Image image) {
        this.drawFrameAt(g, position, image, 320);
    }

    public final void saveRecord() {
        try {
            statusText = GameCanvas.textLines[19];

            RecordStore rs = RecordStore.openRecordStore("break", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);
            out.writeUTF(nextScript);
            out.writeInt(score);
            out.writeInt(this.hero.lives);
            byte[] data = baos.toByteArray();
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
            out.close();

            statusText = GameCanvas.textLines[20];
        } catch (Exception e) {
            statusText = GameCanvas.textLines[24];
        }
    }

    public final ObjectList loadRecord(int recordNo) {
        try {
            ObjectList data = new ObjectList();

            statusText = GameCanvas.textLines[22];
            RecordStore rs = RecordStore.openRecordStore("break", false);
            byte[] rec = rs.getRecord(recordNo);
            ByteArrayInputStream bais = new ByteArrayInputStream(rec);
            DataInputStream in = new DataInputStream(bais);
            data.add(in.readUTF());
            data.add(new StringBuffer().append(in.readInt()).toString());
            data.add(new StringBuffer().append(in.readInt()).toString());
            rs.closeRecordStore();
            in.close();

            statusText = GameCanvas.textLines[23];
            return data;
        } catch (Exception e) {
            statusText = GameCanvas.textLines[24];
            GameCanvas.logError(e, "lod");
            return null;
        }
    }

    public static boolean hasRecord(int recordNo) {
        try {
            RecordStore rs = RecordStore.openRecordStore("break", false);
            boolean found = rs.getNumRecords() > recordNo - 1;
            rs.closeRecordStore();
            return found;
        } catch (Exception e) {
            return false;
        }
    }

    public final void pressKey(int key) {
        if (firstTapKey == 0) {
            firstTapKey = key;
            tapFrames = 0;
        } else
        if (doubleTapKey == 0 & firstTapKey == key) {
            firstTapKey = 0;
            doubleTapKey = key;
        } else
        if (doubleTapKey != 0 & firstTapKey != 0 & firstTapKey != doubleTapKey) {
            resetKeyHold();
        }
    }

    public final void checkKeyHold() {
        if (firstTapKey != 0 & tapFrames++ >= 4) {
            resetKeyHold();
        }
    }

    public final void resetKeyHold() {
        firstTapKey = 0;
        tapFrames = 0;
        doubleTapKey = 0;
    }

    public final void clearMap() {
        boundedScroll = false;
        tileBuffer = null;
        bufferGraphics = null;
        tileImage = null;
        mapFlags = null;
        mapTiles = null;
        focusSprite = null;
        focusX = 0;
        focusY = 0;
        speedX = 0;
        speedY = 0;
        accelX = 0;
        accelY = 0;
        cameraX = 0;
        cameraY = 0;
        visibleBottom = 0;
        visibleRight = 0;
        visibleTop = 0;
        visibleLeft = 0;
        cameraWaiting = false;
    }

    public final void focusOnSprite(int index, boolean snap) {
        focusSprite = getSprite(index);
        if (snap) {
            cameraX = focusSprite.x - 120;
            cameraY = focusSprite.y - focusOffsetY;
            speedX = 4;
            speedY = 4;
            boolean bounded = this.boundedScroll;
            this.boundedScroll = false;
            updateCamera();
            this.boundedScroll = bounded;
        }
        if (cameraX < 0) {
            cameraX = 0;
        }
        if (cameraY < 0) {
            cameraY = 0;
        }
        visibleLeft = cameraX >> 4;
        visibleTop = cameraY >> 4;
        visibleRight = cameraX + 240 >> 4;
        visibleBottom = cameraY + 160 >> 4;
        renderTiles(visibleLeft, visibleTop, visibleRight, visibleBottom);
    }

    public final void focusOnPoint(int x, int y, int speedX, int speedY, boolean snap) {
        focusSprite = null;
        GameCanvas.focusX = x;
        this.focusY = y;
        this.speedX = speedX;
        this.speedY = speedY;
        accelX = 0;
        accelY = 0;
        if (snap) {
            cameraX = GameCanvas.focusX - 120;
            cameraY = this.focusY - focusOffsetY;
            boolean bounded = this.boundedScroll;
            this.boundedScroll = false;
            updateCamera();
            if (cameraX < 0) {
                cameraX = 0;
            }
            if (cameraY < 0) {
                cameraY = 0;
            }
            visibleLeft = cameraX >> 4;
            visibleTop = cameraY >> 4;
            visibleRight = cameraX + 240 >> 4;
            visibleBottom = cameraY + 160 >> 4;
            renderTiles(visibleLeft, visibleTop, visibleRight, visibleBottom);
            this.boundedScroll = bounded;
        }
    }

    // Moves the camera towards the focus point, speeding up while it is far away.
    public final void updateCamera() {
        if (focusSprite != null) {
            focusX = focusSprite.x;
            focusY = focusSprite.y;
            if (speedY == 0) {
                speedY = 2;
            }
            if (speedX == 0) {
                speedX = 4;
            }
        }
        boolean doneX = false;
        boolean doneY = false;
        if (cameraX < focusX - (120 + speedX + accelX)) {
            cameraX += speedX + accelX;
            if (distance(cameraX, focusX - (120 + speedX + accelX)) > 20) {
                accelX += 2;
            }
        } else if (cameraX > focusX - 120) {
            cameraX -= speedX + accelX;
            if (distance(cameraX, focusX - 120) > 20) {
                accelX += 2;
            }
        } else {
            accelX = 0;
            doneX = true;
        }
        if (cameraY < focusY - (focusOffsetY + speedY + accelY)) {
            cameraY += speedY + accelY;
            if (distance(cameraY, focusY - (focusOffsetY + speedY + accelY)) > 20) {
                accelY += 2;
            }
        } else if (cameraY > focusY - focusOffsetY) {
            cameraY -= speedY + accelY;
            if (distance(cameraY, focusY - focusOffsetY) > 20) {
                accelY += 2;
            }
        } else {
            accelY = 0;
            doneY = true;
        }
        int minX = 0;
        int maxX = mapPixelWidth - 240;
        int maxY = mapPixelHeight - 160;
        if (boundedScroll) {
            minX = scrollMinTile << 4;
            maxX = (scrollMaxTile << 4) - 240;
        }
        if (cameraX <= minX) {
            cameraX = minX;
            accelX = 0;
            doneX = true;
        }
        if (cameraX >= maxX) {
            cameraX = maxX;
            accelX = 0;
            doneX = true;
        }
        if (cameraY <= 0) {
            cameraY = 0;
            accelY = 0;
            doneY = true;
        }
        if (cameraY >= maxY) {
            cameraY = maxY;
            accelY = 0;
            doneY = true;
        }
        if (doneX && doneY && cameraWaiting) {
            resumeScript();
            cameraWaiting = !cameraWaiting;
        }
    }

    public final void clearDialog() {
        dialogLines = null;
        dialogPage = 0;
        dialogShown = false;
        dialogSpeaker = null;
    }

    public final void showDialog(String speaker, String text) {
        showDialog(speaker, text, dialogWidth - 10);
    }

    public final void showDialog(String speaker, String text, int width) {
        clearDialog();
        dialogPage = 0;
        dialogShown = true;
        this.dialogSpeaker = speaker;
        dialogLines = wrapText(text, font, width, '^');
    }

    public final void drawDialog(Graphics g, int x, int y) {
        if (!dialogShown) {
            return;
        }
        if (dialogSpeaker != null) {
            int faceW = getImageWidth(33) / 5;
            int faceH = getImageHeight(33);
            int face = -1;
            int faceX = 240 - faceW;
            if (dialogSpeaker.compareTo("\u73a9\u5bb6") == 0) {
                face = 0;
                faceX = 0;
            } else if (dialogSpeaker.compareTo("\u6770") == 0) {
                face = 1;
            } else if (dialogSpeaker.compareTo("\u827e") == 0) {
                face = 2;
            } else if (dialogSpeaker.compareTo("\u8521") == 0) {
                face = 3;
            } else if (dialogSpeaker.compareTo("\u8b66") == 0) {
                face = 4;
            }
            drawTileAt(face, getImage(33), faceX, y - faceH, 0, g, faceW, faceH);
        }
        if (dialogLines != null) {
            drawFramedBox(g, x, y - 4, 240, fontHeight * linesPerPage + 4, null, boxColors, true, 8, 8, 0);
            int count = dialogLines.size;
            for (int row = 0; row < linesPerPage; row++) {
                int line = dialogPage * linesPerPage + row;
                if (line < count) {
                    g.setColor(textColor);
                    drawTextAt(g, new StringBuffer().append(dialogLines.get(line)).toString(), x + 2, y + fontHeight * row, 0);
                }
            }
        }
    }

    // Turns the dialog page; returns true once the dialog is closed.
    public final boolean dialogKey(int key) {
        if (dialogLines == null) {
            return true;
        }
        if (key == KEY_NUM5 || key == 5) {
            int rest = dialogLines.size % linesPerPage;
            if (dialogPage + 1 >= (rest == 0 ? 0 : 1) + dialogLines.size / linesPerPage) {
                clearInput();
                dialogLines = null;
                dialogShown = false;
                resumeScript();
                return true;
            }
            dialogPage++;
            clearInput();
        }
        return false;
    }

    public static int distance(int a, int b) {
        return Math.abs(a - b);
    }

    public static final boolean isActorType(int type) {
        return type >= 0 && type <= 19;
    }

    public static final boolean isPropType(int type) {
        return type >= 20 && type <= 29;
    }

    public static final boolean isItemType(int type) {
        return type >= 30 && type <= 39;
    }

    public final ObjectList addSprite(int type, int x, int y, int facing, String name) {
        return addSprite(type, x, y, facing, 1, name);
    }

    public final ObjectList addSprite(int type, int x, int y, int facing, int level, String name) {
        GameObject sprite = new GameObject();
        int[] extraIds = new int[]{17, 18};
        preloadResources(extraIds);
        sprite.type = (byte) type;
        sprite.level = level < 1 ? 1 : level;
        switch (type) {
            case 0:
                sprite.name = "\u73a9\u5bb6";
                sprite.lives = 0;
                sprite.hp = 400;
                sprite.mp = 1;
                sprite.sizeX = 24;
                sprite.sizeY = 51;
                sprite.attacks = new int[]{15, 15, 16, 18, 19, 20, 21};
                if (isCheatOn()) {
                    sprite.damages = new int[]{101, 101, 201, 40, 40, 40, 40};
                } else {
                    switch (GameScreen.modeFlag) {
                        case 0:
                            sprite.damages = new int[]{5, 5, 10, 15, 15, 15, 15};
                            System.err.println(111);
                            break;
                        case 1:
                            sprite.damages = new int[]{10, 10, 20, 30, 30, 30, 30};
                            break;
                        default:
                            break;
                    }
                }
                sprite.resourceIds = new int[]{4, 5, 6, 7, 8};
                sprite.setAttachment(extraIds, getAnimation(extraIds));
                break;
            case 1:
                sprite.hp = 400;
                sprite.resourceIds = new int[]{10, 11};
                sprite.attacks = new int[]{3, 4, 5, 2};
                sprite.damages = new int[]{10, 10, 20, 30};
                sprite.setAttachment(extraIds, getAnimation(extraIds));
                sprite.sizeX = 30;
                sprite.sizeY = 53;
                sprite.portrait = 1;
                break;
            case 4:
                {
                    sprite.sizeX = 24;
                    sprite.sizeY = 50;
                    sprite.hp = 100;
                    sprite.resourceIds = new int[]{12, 13};
                    sprite.attacks = new int[]{2};
                    sprite.damages = new int[]{10};
                    int drop = pickWeighted(new int[]{60, 2, 80});
                    if (drop == 2) {
                        sprite.drops = new int[]{32};
                    }
                    sprite.setAttachment(extraIds, getAnimation(extraIds));
                    sprite.portrait = 0;
                    break;
                }
            case 5:
                {
                    sprite.sizeX = 28;
                    sprite.sizeY = 48;
                    sprite.hp = 100;
                    sprite.resourceIds = new int[]{14, 15};
                    sprite.attacks = new int[]{2};
                    sprite.damages = new int[]{10};
                    int drop = pickWeighted(new int[]{1, 2, 80});
                    if (drop == 1) {
                        sprite.drops = new int[]{32};
                    } else if (drop == 2) {
                        sprite.drops = new int[]{32};
                    }
                    sprite.setAttachment(extraIds, getAnimation(extraIds));
                    sprite.portrait = 2;
                    break;
                }
            case 6:
                {
                    sprite.hp = 100;
                    sprite.resourceIds = new int[]{12, 16};
                    sprite.attacks = new int[]{2};
                    sprite.damages = new int[]{10};
                    sprite.setAttachment(extraIds, getAnimation(extraIds));
                    sprite.sizeX = 28;
                    sprite.sizeY = 48;
                    sprite.portrait = 0;
                    int drop = pickWeighted(new int[]{1, 2, 50, 80});
                    if (drop == 1) {
                        sprite.drops = new int[]{32};
                        break;
                    }
                    if (drop == 2) {
                        sprite.drops = new int[]{32};
                        break;
                    }
                    if (drop == 50) {
                        sprite.drops = new int[]{32};
                    }
                    break;
                }
            case 7:
                sprite.hp = 400;
                sprite.resourceIds = new int[]{27, 28};
                sprite.attacks = new int[]{2, 3, 4};
                sprite.damages = new int[]{20, 30, 40};
                sprite.setAttachment(extraIds, getAnimation(extraIds));
                sprite.sizeX = 30;
                sprite.sizeY = 53;
                sprite.portrait = 5;
                break;
            case 8:
                sprite.hp = 400;
                sprite.resourceIds = new int[]{29, 30, 31};
                sprite.attacks = new int[]{3, 4, 5, 2};
                sprite.damages = new int[]{10, 10, 20, 30};
                sprite.setAttachment(extraIds, getAnimation(extraIds));
                sprite.sizeX = 30;
                sprite.sizeY = 53;
                sprite.portrait = 3;
                break;
            case 9:
                sprite.hp = 400;
                sprite.resourceIds = new int[]{38, 39};
                sprite.attacks = new int[]{3, 4, 5, 2};
                sprite.damages = new int[]{10, 10, 20, 30};
                sprite.setAttachment(extraIds, getAnimation(extraIds));
                sprite.sizeX = 30;
                sprite.sizeY = 53;
                sprite.portrait = 4;
                break;
            case 10:
                sprite.hp = 600;
                sprite.resourceIds = new int[]{40, 41};
                sprite.attacks = new int[]{3, 2};
                sprite.damages = new int[]{20, 30};
                sprite.setAttachment(extraIds, getAnimation(extraIds));
                sprite.sizeX = 30;
                sprite.sizeY = 53;
                sprite.portrait = 6;
                break;
            case 20:
                sprite.sizeX = 16;
                sprite.sizeY = 34;
                sprite.sizeZ = 6;
                break;
            case 21:
                sprite.sizeX = tileWidth;
                sprite.sizeY = tileHeight;
                sprite.sizeZ = 10;
                sprite.moveState = 0;
                sprite.resourceIds = new int[]{23, 24};
                sprite.setAttachment(extraIds, getAnimation(extraIds));
                break;
            case 22:
                sprite.sizeX = tileWidth;
                sprite.sizeY = tileHeight;
                sprite.sizeZ = 4;
                sprite.sizeX = 6;
                sprite.moveState = 0;
                sprite.resourceIds = new int[]{25, 26};
                break;
            case 32:
                sprite.sizeX = 12;
                sprite.sizeY = 20;
                sprite.sizeZ = 8;
                sprite.hp = 20;
                sprite.animState[0] = 2;
                sprite.resourceIds = new int[]{21, 22};
                break;
            case 40:
                sprite.sizeX = 50;
                sprite.sizeY = 10;
                break;
            default:
                sprite.sizeX = tileWidth;
                sprite.sizeY = tileHeight;
                break;
        }
        preloadResources(sprite.resourceIds);
        sprite.animData = getAnimation(sprite.resourceIds);
        sprite.hp += sprite.level * 20;
        if (sprite.damages != null) {
            for (int s = 0; s < sprite.damages.length; s++) {
                sprite.damages[s] += level << 1;
            }
        }
        sprite.maxHp = sprite.hp;
        sprite.maxMp = sprite.mp;
        sprite.id = nextActorId;
        placeSprite(sprite, x, y);
        sprite.setFacing(facing);
        setSpriteName(sprite, name);
        if (isActorType(sprite.type) && sprite.type != 0) {
            enemyCount++;
        }
        actors.add(sprite);
        new StringBuffer("add ").append(type).append(" listID= ").append(sprite.id).toString();
        nextActorId++;
        return null;
    }

    public static void setSpriteName(GameObject sprite, String name) {
        sprite.name = name;
    }

    // A coordinate of 999 keeps the sprite's current position on that axis.
    public final void placeSprite(GameObject sprite, int x, int y) {
        if (x != 999) {
            sprite.x = toPixelPosition(x, y)[0];
        }
        if (y != 999) {
            sprite.y = toPixelPosition(x, y)[1];
        }
        sprite.z = sprite.y;
    }

    public final void placeSpriteAt(int index, int x, int y) {
        placeSprite(getSprite(index), x, y);
    }

    public final void showAttachment(GameObject sprite, boolean onTop, int offset) {
        sprite.attachment.hidden = false;
        if (onTop) {
            sprite.attachment.y = sprite.y - sprite.sizeY;
        } else {
            sprite.attachment.y = sprite.y - (sprite.sizeY >> 1);
        }
        playAnimation(sprite.attachment, offset, sprite.layer, true);
    }

    // Removes up to actorLimit ordinary enemies, skipping the player and the special actor types.
    public final void removeExtraEnemies() {
        int removed = 0;
        for (int idx = 1; idx < spriteCount(); idx++) {
            GameObject sprite = getSprite(idx);
            if (isActorType(sprite.type) && sprite.type != 0 && sprite.type != 1 && sprite.type != 7 && sprite.type != 8
                    && sprite.type != 9 && sprite.type != 10 && removed < actorLimit) {
                sprite.hp = -1;
                applyDamage(sprite, null);
                removed++;
            }
        }
    }

    // "cur" keeps the current value, "max" restores the maximum, anything else is parsed as a number.
    public final void setSpriteStats(int index, String level, String hp, String mp, String script) {
        String cur = "cur";
        String max = "max";
        GameObject sprite = getSprite(index);
        sprite.level = level.toLowerCase().compareTo(cur) == 0 ? sprite.level : parseIntSafe(level);
        sprite.hp = hp.toLowerCase().compareTo(max) == 0 ? sprite.maxHp
                : (hp.toLowerCase().compareTo(cur) == 0 ? sprite.hp : parseIntSafe(hp));
        new StringBuffer("spt.hp ").append(sprite.hp).toString();
        sprite.mp = mp.toLowerCase().compareTo(max) == 0 ? sprite.maxMp
                : (mp.toLowerCase().compareTo(cur) == 0 ? sprite.mp : parseIntSafe(mp));
        sprite.script = script.toLowerCase().compareTo(cur) == 0 ? sprite.script : script;
    }

    public final int spriteCount() {
        return actors.size;
    }

    public final GameObject getSprite(int index) {
        return (GameObject) actors.get(index);
    }

    public final int findSpriteIndex(String name) {
        if (name.equals("-1")) {
            return -1;
        }
        if (name.equals("-2")) {
            return -2;
        }
        if (name.equals("\u73a9\u5bb6")) {
            return 0;
        }
        for (int idx = 0; idx < spriteCount(); idx++) {
            if (name.equals(getSprite(idx).name)) {
                return idx;
            }
        }
        return -1;
    }

    public final int indexOfSpriteId(int listId) {
        for (int idx = 0; idx < spriteCount(); idx++) {
            GameObject sprite = (GameObject) actors.get(idx);
            if (sprite.id == listId) {
                return idx;
            }
        }
        return -1;
    }

    public final void drawOptionList(Graphics g) {
        if (this.choiceOptions == null) {
            return;
        } else {
            int top = 208 - this.choiceOptions.size * fontHeight >> 1;
            drawFramedBox(g, 120, top, 240, this.choiceOptions.size * fontHeight + 8, null, boxColors, true, 8, 8, 17);
            g.setColor(16777215);

            for (int row = 0; row < this.choiceOptions.size; ++row) {
                int textX = 240 - textWidth(this.choiceOptions.getString(row)) >> 1;
                drawTextAt(g, this.choiceOptions.getString(row), textX, top + fontHeight * row + 4, 0);
                if (this.choiceIndex == row) {
                    drawImageCentered(g, this.getImage(1), textX - this.getImage(1).getHeight() + 2 - this.frameTick % 4, top - 4 + this.choiceIndex * fontHeight + (fontHeight >> 1), 0);
                }
            }

        }
    }

    /**
     * Runs only while no script is active (state 5). Params are split on every check, so '$'
     * fields reflect the variables' current values.
     */
    public final boolean checkTriggers() {
        boolean triggered = false;
        if (scriptState == 5) {
            for (int i = 0; i < triggers.size; ++i) {
                String[] trigger = (String[]) triggers.get(i);
                String triggerName = trigger[0];
                int triggerType = Integer.parseInt(trigger[1]);
                ObjectList params = splitToList(trigger[3], "|");
                switch (triggerType) {
                    case 0: // always trigger
                        // Type 0 fires on every check and does not end the loop, so a later
                        // trigger in the list can replace the script it started.
                        this.activeTrigger = triggerName;
                        scriptPos = 0;
                        setScriptState(4);
                        callScript(this.activeTrigger);
                        restoreScriptState();
                        triggered = true;
                        break;
                    case 1: // trigger when an actor reaches a tile column
                        GameObject obj = getSprite(findSpriteIndex(params.getString(0)));
                        // Fires when the named actor's tile column equals the first number.
                        int[] tilePos = toTilePosition(obj.x, obj.y);
                        int targetX = params.getInt(1);
                        params.getInt(2);
                        if (tilePos[0] == targetX) {
                            this.activeTrigger = triggerName;
                            scriptPos = 0;
                            callScript(this.activeTrigger);
                            triggered = true;
                            clearInput();
                            return triggered;
                        }
                        break;
                    case 2: // trigger when camera reaches position
                        int[] cameraTile = toTilePosition(cameraX, cameraY);
                        int camX = params.getInt(0);
                        int camY = params.getInt(1);
                        boolean match = false;
                        // A -1 for one camera coordinate means only the other one is compared.
                        // When neither is -1, nothing matches.
                        if (camY == -1) {
                            if (cameraTile[0] == camX) {
                                match = true;
                            }
                        } else if (camX == -1 && cameraTile[1] == camY) {
                            match = true;
                        }
                        if (match) {
                            this.activeTrigger = triggerName;
                            scriptPos = 0;
                            callScript(this.activeTrigger);
                            triggered = true;
                            clearInput();
                            return triggered;
                        }
                        break;
                    case 4: // trigger when object state matches
                        GameObject actor = getSprite(findSpriteIndex(params.getString(0)));
                        boolean stateMatch = false;
                        if (actor != null) {
                            short expectedState = (short) params.getInt(1);
                            // A state whose high byte is 15, such as 3840, matches any actor whose
                            // hp is at or below 0. Other states must equal the actor's action
                            // exactly.
                            if (highByte(expectedState) == 15) {
                                if (actor.hp <= 0) {
                                    stateMatch = true;
                                }
                            } else if (expectedState == actor.action) {
                                stateMatch = true;
                            }
                        }
                        // This is a reference comparison. After firing, activeTrigger holds the
                        // very String from this record, so the trigger does not fire again until
                        // activeTrigger changes.
                        if (stateMatch && this.activeTrigger != triggerName) {
                            this.activeTrigger = triggerName;
                            scriptPos = 0;
                            callScript(this.activeTrigger);
                            triggered = true;
                            clearInput();
                            return triggered;
                        }
                        break;
                    case 5: // trigger when event state matches
                        int expectedEnemyCount = params.getInt(0);
                        // Fires when enemyCount equals the number, for example 0 once every
                        // counted enemy has been removed.
                        if (enemyCount == expectedEnemyCount && this.activeTrigger != triggerName) {
                            this.activeTrigger = triggerName;
                            scriptPos = 0;
                            callScript(this.activeTrigger);
                            triggered = true;
                            clearInput();
                            return triggered;
                        }
                        break;
                    default:
                        break;
                }
            }
            return triggered;
        }
        return triggered;
    }

    public final void addTrigger(String triggerName, String triggerType, String params) {
        // Trigger record: [name, type, field count of params, params, id]. The name is also the
        // label the trigger calls. ids count up from 0 until removeTriggerById clears the list.
        String[] trigger = new String[]{triggerName, triggerType, String.valueOf(countOccurrences(params, "|")), params, String.valueOf(nextTriggerId)};
        nextTriggerId++;
        new StringBuffer("add Trigger=").append(trigger[0]).toString();
        triggers.add(trigger);
    }

    public final void removeTriggerById(int triggerId) {
        if (triggerId == -1 || triggerId == -2) {
            triggers.clear();
            nextTriggerId = 0;
            return;
        }
        for (int i = triggerCount() - 1; i >= 0; --i) {
            String[] trigger = (String[]) triggers.get(i);
            if (parseIntSafe(trigger[4]) == triggerId) {
                triggers.remove(i);
                new StringBuffer("delTrig=").append(i).toString();
                return;
            }
        }
    }

    public final int triggerCount() { return triggers.size; }

    public final void removeTrigger(String triggerName, int triggerId) {
        if (triggerName == null || triggerName.length() == 0) {
            removeTriggerById(triggerId);
            return;
        }
        for (int i = triggers.size - 1; i >= 0; --i) {
            String[] trigger = (String[]) triggers.get(i);
            if (trigger[0].equals(triggerName)) {
                triggers.remove(i);
                new StringBuffer("delTrig=").append(triggerName).toString();
                return;
            }
        }

    }

    public final boolean addVariable(String name, String value) {
        // Names are matched without regard to case. An existing variable keeps its value and false
        // is returned. A null value is stored as the text "null".
        if (indexOfVariable(name) == -1) {
            String[] variable = new String[]{name, String.valueOf(value)};
            new StringBuffer(String.valueOf(name)).append(" = ").append(value).toString();
            variables.add(variable);
            return true;
        }
        return false;
    }

    public final void setVariable(String name, String value) {
        addVariable(name, value);
        if (indexOfVariable(value) >= 0) {
            setVariableValue(name, getVariableValue(value));
        } else {
            setVariableValue(name, parseIntSafe(value));
        }
    }

    public final void removeVariable(String name) {
        int index;
        if ((index = indexOfVariable(name)) >= 0) {
            variables.remove(index);
        }
    }

    public final void setVariableValue(String name, int value) {
        Object[] variable = (Object[]) variables.get(indexOfVariable(name));
        variable[1] = String.valueOf(value);
    }

    public static int parseSide(String side) {
        int result = 2;
        if (side.toLowerCase().compareTo("l") == 0) {
            result = 1;
        }

        return result;
    }

    public final void startScript(final String script, final boolean isDead) {
        stopPlayer(currentSoundIndex);
        this.activeTrigger = null;
        this.pendingTask = new LoadTask() {
            public int actionId;

            {
                changeScreen(21);
                flushRepaints();
                stopPlayer(currentSoundIndex);
                this.actionId = parseIntSafe(script);
                busy = true;
                nextScreen = 3;
                hideProgress = isDead;
                loadProgress = 0;
            }

            public final void start() {
                this.worker = new Thread(this);
                this.worker.start();
            }

            public final void run() {
                try {
                    Thread.sleep(20L);
                } catch (Exception e) {
                }

                // -1 runs the script of the active trigger, anything else is a built-in action
                if (this.actionId == -1) {
                    scriptState = 5;
                    String scriptName = parseScript(activeTrigger);
                    callScript(scriptName);
                    setScriptState(3);

                    while (scriptState != 5) {
                        stepScript();
                        flushRepaints();
                    }
                } else {
                    setScene(this.actionId);
                }

                busy = false;
                loadProgress = 120;
            }
        };
    }

    public final boolean checkCondition(String condition, String label) {
        // Supports one && or || joining two comparisons; an operator at index 0 is not recognised.
        // The character just before the operator is dropped from the left side, so "a=1 && b=2" is
        // written with a space before it.
        int andIndex = condition.indexOf("&&");
        int orIndex = condition.indexOf("||");
        String left = "";
        String right = "";
        if (andIndex > 0 || orIndex > 0) {
            int opIndex = andIndex > 0 ? andIndex : orIndex;
            left = condition.substring(0, opIndex - 1).trim();
            right = condition.substring(opIndex + 2, condition.length()).trim();
        }

        boolean result;
        if (andIndex > 0) {
            result = evaluateComparison(left) && evaluateComparison(right);
        } else if (orIndex > 0) {
            result = evaluateComparison(left) || evaluateComparison(right);
        } else {
            result = evaluateComparison(condition);
        }

        // False with a label: the script continues with the next line. False without a label:
        // scriptPos moves to the next line with command 9 and stays on it, so stepScript continues
        // after it. True: the script jumps to the label.
        if (!result) {
            if (label.length() > 0) {
                return true;
            } else {
                // skip ahead to the next line whose command code is 9
                for (int pos = scriptPos; pos < scriptBlock.size; ++pos) {
                    ObjectList line = (ObjectList) scriptBlock.get(pos);
                    if (line.getInt(0) == 9) {
                        return true;
                    }

                    ++scriptPos;
                }

                return false;
            }
        } else {
            jumpToLabel(label);
            return false;
        }
    }

    public final boolean evaluateComparison(String expression) {
        // '[' and ']' stand for <= and >=
        for (int op = 0; op < 6; ++op) {
            int opIndex;
            // Operators are single characters, tried in the order = ! < > [ ]. The first one
            // present splits the text, so a!3 means "not equal" and a name must contain none of
            // these characters. The left side is always a variable (0 when unknown) and the right
            // side always a number literal (0 when it is not a number).
            if ((opIndex = expression.indexOf("=!<>[]".charAt(op))) != -1) {
                int left = getVariableValue(expression.substring(0, opIndex));
                int right = parseIntSafe(expression.substring(opIndex + 1, expression.length()));
                switch (op) {
                    case 0:
                        return left == right;
                    case 1:
                        return left != right;
                    case 2:
                        return left < right;
                    case 3:
                        return left > right;
                    case 4:
                        return left <= right;
                    case 5:
                        return left >= right;
                    default:
                        return false;
                }
            }
        }
        return false;
    }


    public static void jumpToLabel(String label) {
        // Matches a line whose first field is the label followed by ':', ignoring case. scriptPos
        // is left on that line, so the line after it runs next. With no match, scriptPos is
        // unchanged.
        for (int i = 0; i < scriptBlock.size; ++i) {
            ObjectList line = (ObjectList) scriptBlock.get(i);
            String text = line.getString(0);
            String lowerText = text.toLowerCase();
            label = label.toLowerCase();
            if (lowerText.equals(new StringBuffer(String.valueOf(label)).append(":").toString())) {
                new StringBuffer("falg=").append(label).append(":").append(i).toString();
                scriptPos = i;
                break;
            }
        }

    }

    /**
     * Form: target = a op b, with one operator from + - * / %. The operator is searched for in the
     * whole text in that order, so the target name must not contain one, and the target must
     * already exist. An operand that is a variable with value 0 cannot be told from a missing one
     * and is parsed as a number instead. "hp = hp - 5" subtracts 5; "x = y + -3" finds '+' first
     * and adds -3.
     */
    public final void applyArithmetic(String expression) {
        ObjectList parts = splitToList(expression, "=");
        String targetName = parts.getString(0).trim();
        String[] variable = (String[]) variables.get(indexOfVariable(targetName));
        for (int op = 0; op < 5; ++op) {
            int opIndex;
            if ((opIndex = expression.indexOf("+-*/%".charAt(op))) >= 0) {
                String leftText = expression.substring(expression.indexOf('=') + 1, opIndex).trim();
                String rightText = expression.substring(opIndex + 1, expression.length()).trim();
                int left;
                if ((left = getVariableValue(leftText)) == 0) {
                    left = parseIntSafe(leftText);
                }

                int right;
                if ((right = getVariableValue(rightText)) == 0) {
                    right = parseIntSafe(rightText);
                }

                int result = 0;
                // division and modulo by 0 divide by 1
                if (right == 0 && (op == 3 || op == 4)) {
                    right = 1;
                }

                switch (op) {
                    case 0:
                        result = left + right;
                        break;
                    case 1:
                        result = left - right;
                        break;
                    case 2:
                        result = left * right;
                        break;
                    case 3:
                        result = left / right;
                        break;
                    case 4:
                        result = left % right;
                        break;
                    default:
                        break;
                }

                new StringBuffer(String.valueOf(variable[0])).append("=").append(result).toString();
                setVariableValue(variable[0], result);
                return;
            }
        }

    }

    public static int indexOfVariable(String name) {
        String lowerName = name.toLowerCase();

        for (int i = 0; i < variables.size; ++i) {
            String[] variable = (String[]) variables.get(i);
            String key = variable[0].toLowerCase();
            if (key.equals(lowerName)) {
                return i;
            }
        }

        return -1;
    }

    public final int getVariableValue(String name) {
        String nameStr = name.toLowerCase();
        if (nameStr.charAt(0) == '$') {
            nameStr = nameStr.substring(1);
        }

        for (int i = 0; i < variables.size; i++) {
            String[] varEntry = (String[]) variables.get(i);
            String key = varEntry[0].toLowerCase();
            if (key.compareTo(nameStr) == 0) {
                return parseIntSafe(varEntry[1]);
            }
        }
        return 0;
    }

    /**
     * Splits on delim. A field starting with '"' runs to the next quote and may contain delim:
     * "a,b",c gives a,b and c. Fields starting with '$' are replaced by that variable's value at
     * the time of the split. An empty string with a one-character delim gives one empty field.
     */
    public final ObjectList splitToList(String str, String delim) {
        String delimited = new StringBuffer(String.valueOf(str)).append(delim).toString();
        ObjectList list = new ObjectList();
        int pos = 0;
        int count = 0;
        Object current = null;
        String quote = "\"";
        if (delimited.length() < 2) {
            list.add("");
            return list;
        } else {
            while (count < delimited.length()) {
                int end;
                if ((end = delimited.indexOf(delim, pos)) < 0) {
                    return list;
                }

                String item = delimited.substring(pos, end);
                if (item.startsWith(quote)) {
                    end = delimited.indexOf(quote, pos + 1);
                    item = delimited.substring(pos + 1, end);
                    // Skips past the closing quote so that the delimiter after it is not read as a
                    // field.
                    ++end;
                }

                if (item.startsWith("$")) {
                    item = String.valueOf(this.getVariableValue(item.substring(1)));
                }

                list.add(item);
                pos = end + 1;
                ++count;
            }

            return list;
        }
    }

    public static int countOccurrences(String str, String delim) {
        // A trailing delimiter is added when missing, so the result is the number of fields:
        // "a|b|c" gives 3. The search starts at index 1, so a delimiter at index 0 is not counted.
        if (!str.substring(str.length() - 1).equals(delim)) {
            str = new StringBuffer(String.valueOf(str)).append(delim).toString();
        }

        int count = 0;
        int pos = 0;
        while (pos != -1) {
            if ((pos = str.indexOf(delim, pos + 1)) != -1) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Anything Integer.parseInt rejects, null included, gives 0. Script fields rely on this for
     * absent or optional numbers.
     */
    public static int parseIntSafe(String str) {
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            return 0;
        }
    }

    public static StringBuffer readTextResource(String resourceName) {
        StringBuffer buffer = new StringBuffer();

        try {
            DataInputStream dis = openStream(new StringBuffer("/res/").append(resourceName).toString());
            StringBuffer pathBuffer = new StringBuffer("/res/").append(resourceName);
            pathBuffer.toString();
            short size = dis.readShort();
            for (int i = 0; i < size; i++) {
                buffer.append((char) dis.readShort());
            }
            dis.close();
            new StringBuffer().append((Object) buffer).toString();
            return buffer;
        } catch (Exception ex) {
            logError(ex, "");
            return null;
        }
    }

    public static int randomInRange(int type, int min, int max) {
        if ((max <= 0) & (max <= 0)) {
            return 0;
        }

        int result = 0;
        int roll = random.nextInt() >>> 1;

        switch (type) {
            case 0: // min up to max
                result = roll % (max - min) + min;
                break;
            case 1: // -max up to -min
                result = -roll % (max - min) - min;
                break;
            case 2: // either sign, taken from the same draw
                if ((roll = random.nextInt()) < 0) {
                    result = roll % (max - min) - min;
                } else {
                    result = roll % (max - min) + min;
                }
                break;
            case 3: // either sign, sign and value drawn separately
                if (random.nextInt() < 0) {
                    result = random.nextInt() % (max - min) - min;
                } else {
                    result = random.nextInt() % (max - min) + min;
                }
                break;
        }
        return result;
    }

    public static void drawImageText(Image img, String text, int x, int y, int anchor, Graphics g, int charWidth, int charHeight, int spacing, int padding) {
        int space = charWidth + spacing;
        int len = 0;
        StringBuffer str;
        (str = new StringBuffer()).append(text);


        if (str.length() < padding) {
            for (len = str.length(); len < padding; ++len) {
                str.insert(0, "0");
            }
        }

        int[] offsets = offsetFor(anchor, str.length() * space, charHeight);
        if (img == null) {
            g.setColor(16711680);
            drawTextAt(g, text, x + offsets[0], y + offsets[1], 0);
        } else {
            for (int pos = 0; pos < str.length(); ++pos) {
                int ch;
                if ((((ch = str.charAt(pos)) > 47 ? 1 : 0) & (ch < 58 ? 1 : 0)) != 0) {
                    ch -= 48;
                    drawRegionFlipped(g, img, charWidth * ch, 0, charWidth, charHeight, 0, x + pos * space + offsets[0], y + offsets[1], 0);
                } else {
                    if (((ch > 64 ? 1 : 0) & (ch < 91 ? 1 : 0) | (ch > 96 ? 1 : 0) & (ch < 123 ? 1 : 0)) != 0) {
                        if (((ch > 96 ? 1 : 0) & (ch < 123 ? 1 : 0)) != 0) {
                            ch -= 97;
                        } else {
                            ch -= 65;
                        }
                        drawRegionFlipped(g, img, charWidth * ch, 0, charWidth, charHeight, 0, x + pos * space + offsets[0], y + offsets[1], 0);
                    }

                    if (ch == 46) {
                        ch = 36;
                        drawRegionFlipped(g, img, charWidth * ch, 0, charWidth, charHeight, 0, x + pos * space + offsets[0], y + offsets[1], 0);
                    }

                    if (ch == 58) {
                        ch = 11;
                        drawRegionFlipped(g, img, charWidth * ch, 0, charWidth, charHeight, 0, x + pos * space + offsets[0], y + offsets[1], 0);
                    }

                    if (ch == 47) {
                        drawRegionFlipped(g, img, charWidth * 10, 0, charWidth, charHeight, 0, x + pos * space + offsets[0], y + offsets[1], 0);
                    }
                }
            }

        }
    }

    public static void fillScreen(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, 240, 340);
    }

    public static Image loadPaletteImage(String key, int[] palette) {
        byte[] data;
        recolorPalette(data = readResourceBytes(key), palette);
        return Image.createImage(data, 0, data.length);
    }

    public static byte[] readResourceBytes(String resourceName) {
        try {
            DataInputStream in = openStream(new StringBuffer("/res/").append(resourceName).toString());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int nextByte = 0;
            while ((nextByte = in.read()) != -1) {
                baos.write(nextByte);
            }
            in.close();
            return baos.toByteArray();
        } catch (Exception ex) {
            logError(ex, "");
            logError(ex, new StringBuffer("no").append(resourceName).toString());
            return null;
        }
    }

    /**
     * Rewrites palette colours of an indexed PNG in place, so one image file can serve several
     * colour schemes. colorMap holds (from, to) pairs as 0xRRGGBB; {0xFF0000, 0x0000FF} turns
     * every pure red palette entry blue. The data must contain a PLTE chunk, because the scan
     * below stops only when it finds one.
     */
    public static void recolorPalette(byte[] img, int[] colorMap) {
        if (img == null || colorMap == null) {
            return;
        }
        // PNG data starts with an 8-byte signature. Each chunk is a 4-byte big-endian length, a
        // 4-byte type, the data and a 4-byte CRC, so the next chunk starts 12 bytes plus the
        // length further on.
        int offset = 8;
        // Find "PLTE" chunk in PNG data
        while (img[offset + 4] != 80 || img[offset + 5] != 76 || img[offset + 6] != 84 || img[offset + 7] != 69) {
            offset += 8 + readBigEndianInt(img, offset) + 4;
        }
        // Each palette entry is 3 bytes of R, G and B, so a 12-byte PLTE data section holds 4
        // colours.
        int paletteSize = readBigEndianInt(img, offset) / 3;
        int paletteStart = offset + 8;
        int paletteEnd = offset + 8 + readBigEndianInt(img, offset);
        int paletteIdx = 0;
        int colorIdx = paletteStart;
        while (paletteIdx < paletteSize) {
            // colorMap holds (from, to) colour pairs; look for a pair whose source matches this entry
            for (int mapIdx = 0; mapIdx < colorMap.length >> 1; ++mapIdx) {
                int mapPos = mapIdx << 1;
                byte origR = (byte) (colorMap[mapPos] >> 16 & 255);
                byte origG = (byte) (colorMap[mapPos] >> 8 & 255);
                byte origB = (byte) (colorMap[mapPos] & 255);
                byte palR = img[colorIdx];
                byte palG = img[colorIdx + 1];
                byte palB = img[colorIdx + 2];
                // The first matching pair wins, and a colour that was just replaced is not tested
                // against the remaining pairs.
                if (origR == palR && origG == palG && origB == palB) {
                    // Replace with the paired target colour
                    int nextPos = mapPos + 1;
                    img[colorIdx] = (byte) (colorMap[nextPos] >> 16 & 255);
                    img[colorIdx + 1] = (byte) (colorMap[nextPos] >> 8 & 255);
                    img[colorIdx + 2] = (byte) (colorMap[nextPos] & 255);
                    break;
                }
            }
            ++paletteIdx;
            colorIdx += 3;
        }
        // Update CRC for PLTE chunk
        int crcStart = paletteStart - 4;
        // PNG's CRC covers the 4 type bytes and the data but not the length, hence the start 4
        // bytes before the data and the 4 extra bytes in the length. Decoders reject a chunk whose
        // CRC no longer matches, so it is recomputed after any colour change.
        int crcLen = paletteSize * 3 + 4;
        int crc = -1;
        int[] crcTable = new int[256];
        for (int idx = 0; idx < crcTable.length; ++idx) {
            int entry = idx;
            for (int bit = 0; bit < 8; ++bit) {
                if ((entry & 1) == 1) {
                    // -306674912 is 0xEDB88320 as a signed int, the reflected polynomial of the
                    // CRC-32 that PNG uses. The table is rebuilt on every call.
                    entry = -306674912 ^ entry >>> 1;
                } else {
                    entry >>>= 1;
                }
            }
            crcTable[idx] = entry;
        }
        for (int pos = crcStart; pos < crcLen + crcStart; ++pos) {
            crc = crcTable[(crc ^ img[pos]) & 255] ^ crc >>> 8;
        }
        // CRC-32 starts from all ones and is inverted at the end. The result is stored big-endian
        // straight after the palette data, where the old CRC was.
        int finalCRC = crc ^ -1;
        img[paletteEnd] = (byte) (finalCRC >> 24 & 255);
        img[paletteEnd + 1] = (byte) (finalCRC >> 16 & 255);
        img[paletteEnd + 2] = (byte) (finalCRC >> 8 & 255);
        img[paletteEnd + 3] = (byte) (finalCRC & 255);
    }

    public static int readBigEndianInt(byte[] data, int offset) {
        return (data[offset] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | data[offset + 3] & 255;
    }

    public final void loadAllPlayers() {
        players = new Player[soundFiles.length];

        for (int i = 0; i < players.length; ++i) {
            loadPlayer(i);
        }

    }

    public static void loadPlayer(int index) {
        if (players == null) {
            players = new Player[soundFiles.length];
        }

        if (players[index] == null) {
            try {
                DataInputStream stream = openStream(new StringBuffer("/res/").append(soundFiles[index]).toString());
                StringBuffer message = new StringBuffer("/res/").append(soundFiles[index]);
                message.append(" ").append(mimeTypeOf(soundFiles[index]));
                message.toString();
                players[index] = Manager.createPlayer(stream, mimeTypeOf(soundFiles[index]));
                players[index].realize();
                VolumeControl control;
                (control = (VolumeControl) ((Controllable) players[index]).getControl("VolumeControl")).setLevel(100);
            } catch (Exception e) {
                logError(e, "load");
            }
        }
    }

    public final void releaseAllPlayers() {
        for (int i = 0; i < soundFiles.length; ++i) {
            releasePlayer(i);
        }

        currentSoundIndex = 0;
    }

    public static void releasePlayer(int index) {
        if (players != null && players[index] != null) {
            try {
                if (players[index].getState() == 400) {
                    players[index].stop();
                }

                if (players[index].getState() == 300) {
                    players[index].deallocate();
                }

                players[index] = null;
                System.gc();
            } catch (Exception e) {
            }

        }
    }

    public static void playSound(int soundIndex, int loopCount) {
        if (soundIndex > soundFiles.length - 1) {
            return;
        }

        if (players != null && players[soundIndex] != null) {
            currentPlayer = players[soundIndex];
        }

        if (soundOn != 0 && players != null && currentPlayer != null) {
            if (currentPlayer.getState() == 400) {
                return;
            }

            try {
                currentPlayer = players[soundIndex];
                currentPlayer.setLoopCount(loopCount);
                currentPlayer.start();
                currentSoundIndex = soundIndex;
            } catch (Exception e) {
                logError(e, "pl");
            }
        }

    }

    public static void stopPlayer(int index) {
        try {
            if (players == null || players[index] == null) {
                return;
            }

            if (players[index].getState() != 400) {
                return;
            }

            players[index].stop();
            players[index].setMediaTime(0L);
        } catch (Exception e) {
            logError(e, "stop");
        }

    }

    public final void stopMusic() {
        if (currentPlayer == null) {
            return;
        }

        if (soundOn == 0) {
            stopPlayer(currentSoundIndex);
            return;
        }

        if (currentPlayer != null && currentSoundIndex == 0) {
            playSound(currentSoundIndex, -1);
            return;
        }
    }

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
    entryRank = -1;		// рейтинг набранных очков
    loadScores();

    for (int i = 0; i < highScores.length; i++) {
      if (score > highScores[i]) {
        inserting = true;
        entryRank = i;
        break;
      }
    }

    if (inserting) {
    	nameCursor = 0;

      int tempScore = 0;

      for (int i = highScores.length - 1; i > entryRank; i--) {
        tempScore = highScores[i];
        highScores[i] = highScores[i - 1];
        highScores[i - 1] = tempScore;

        String name = highScoreNames[i];
        highScoreNames[i] = highScoreNames[i - 1];
        highScoreNames[i - 1] = name;
      }

      highScores[entryRank] = score;
    }
    changeScreen(6);
  }

  public final void drawScoreTable(Graphics g, Image cellImg,
                              Image nameImg, Image digitImg, int color) {
    g.setFont(font);
    g.setColor(color);

    if (cellImg != null) {
      drawImageTransformed(g, cellImg, 120, cellImg.getHeight(), 0, 3);
    } else {
      drawTextAt(g, textLines[1], 120, 4, 17);
    }

    int x = 60;
    x = x - font.charWidth('A') * nameInput.length;

    int rowHeight = 168 / highScoreNames.length;
    int scoreX = 180;
    scoreX = scoreX - font.charWidth('0') * 6 / 2;

    int y = rowHeight;

    for (byte i = 0; i < highScoreNames.length; i++) {
      if (i == entryRank) {
        for (byte j = 0; j < highScoreNames[i].length(); j++) {
          if (nameImg != null) {
            int ncw = nameImg.getWidth() / 26;

            int nch = nameImg.getHeight();

            int drawX = x + j * ncw;
            int drawY = 40 + y * i;

            // the letter under the cursor blinks
            if ((nameCursor != j) || ((frameTick++) % 3 != 0)) {
              drawImageText(nameImg, "" + nameInput[j], drawX, drawY, 0, g, ncw, nch, 1, -1);
            }
          } else {
            if ((nameCursor != j) || ((frameTick++) % 3 != 0)) {
              g.drawChar(nameInput[j], x + j * font.charWidth('A') * 2, 40 + y * i, Graphics.TOP | Graphics.LEFT);
            }
          }
        }
      } else {
        for (byte j = 0; j < highScoreNames[i].length(); j++) {
          if (nameImg != null) {
            int ncw = nameImg.getWidth() / 26;
            int nch = nameImg.getHeight();

            drawImageText(nameImg, "" + highScoreNames[i].charAt(j), x + ncw * j, 40 + y * i, 0, g, ncw, nch, 2, -1);
          } else {
            g.drawChar(highScoreNames[i].charAt(j), x + j * font.charWidth('A') * 2, 40 + y * i, Graphics.TOP | Graphics.LEFT);
          }
        }
      }

      if (digitImg != null) {
        int ncw = digitImg.getWidth() / 10;
        int nch = digitImg.getHeight();

        drawImageText(digitImg, "" + highScores[i], scoreX, 40 + rowHeight * i, 0, g, ncw, nch, 1, -1);
      } else {
        drawTextAt(g, "" + highScores[i], scoreX, 40 + rowHeight * i, 20);
      }
    }
  }

  public final void handleNameKey(int key) {
    if (isLeftSoftHit() || isRightSoftHit()) {
      key = 6;
    }
    switch (key) {

      case 1:
      case KEY_NUM2:
        if (nameInput[nameCursor] == 'A') nameInput[nameCursor] = 'Z';
        else nameInput[nameCursor]--;
        break;

      case 2:
      case KEY_NUM8:
        if (nameInput[nameCursor] == 'Z') nameInput[nameCursor] = 'A';
        else nameInput[nameCursor]++;
        break;

      case 3:
      case KEY_NUM4:
        if (nameCursor > 0) nameCursor--;
        break;

      case 4:
      case KEY_NUM6:
        if (nameCursor < nameInput.length - 1) nameCursor++;
        break;

      case 5:
      case 6:
      case 7:
      case KEY_NUM5:
        if (inserting) {
          StringBuffer sb = new StringBuffer();

          for (int i = 0; i < nameInput.length; i++) {
            sb.append(nameInput[i]);
          }

          highScoreNames[entryRank] = new String(sb);
          highScores[entryRank] = score;
          score = 0;

          saveScores();
          inserting = false;

        } else {
          inserting = false;
          score = 0;
        }

        changeScreen(2);
        firstRun = false;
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

		for (int i = 0; i < highScores.length; i++) {
			dout.writeInt(highScores[i]);
		}

		for (int i = 0; i < highScoreNames.length; i++) {
			dout.writeUTF(highScoreNames[i]);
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

      for (int i = 0; i < highScores.length; i++) {
        highScores[i] = din.readInt();
      }

      for (int i = 0; i < highScoreNames.length; i++) {
        highScoreNames[i] = din.readUTF();
      }
      record.closeRecordStore();
    } 

    catch (Exception e) {
    }
  }

  public final void startMessage(String message, int duration) {
    if (pendingMessage == null) {
      pendingMessage = message;
      inputLocked = true;

      messageDuration = duration;
      if (messageDuration == 0) messageDuration = 40;
    }
  }

  public final void drawMessage(Graphics g) {
    if (pendingMessage != null) {
      ObjectList lines = wrapText(pendingMessage, font, 240, '^');
      drawFramedBox(g, 120, 104, 240, lines.size * fontHeight + fontHeight, null, boxColors, true, 8, 8, 3);
      g.setColor(0xFF00);
      for (int i = 0; i < lines.size; i++) {
        drawTextAt(g, lines.get(i).toString(), 120, 104 + i * fontHeight, 3);
      }

      if (messageTimer++ > messageDuration || isSelectKey(heldKey)) {
        pendingMessage = null;
        messageTimer = 0;
        inputLocked = false;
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

  public static final boolean isBackKey(int keyCode) {
    if (isEqual(keyCode, 7) || isEqual(keyCode, KEY_POUND)) {
      return true;
    } else {
      return false;
    }
  }

  public static final boolean isLeftSoftKey(int keyCode){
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
    int[] pos = offsetFor(align, width, height);
    drawTileAt(0, image, x + pos[0], y - (height >> 3) + pos[1], 0, g, width, height);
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
    if (resources[fid] == null) {
      if (name.toLowerCase().endsWith("png")) {
        resources[fid] = loadImage(name);
      } else if (name.toLowerCase().endsWith("ani")) {
          resources[fid] = loadAnimation(name);
        } else if (name.toLowerCase().endsWith("pnc")) {
            // hex palette entries, then the image file name on the last line
            String[] lines = readLines("/res/" + name, 2);
            String filename = lines[lines.length - 1];

            int[] pal = new int[lines.length - 1];
            for (int i = 0; i < pal.length; i++) {
              pal[i] = Integer.parseInt(lines[i].trim(), 0x10);
            }

            resources[fid] = loadPaletteImage(filename, pal);
          } else if (name.toLowerCase().endsWith("txt")) {
              resources[fid] = readLines("/res/" + name, 2);
            } else {
                	name.toLowerCase().endsWith("pak");
              }
    }
      return resources[fid];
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
      for (int i = 0; i < resources.length; i++) {
        resources[i] = null;
      }
      System.gc();
  }

  public static void releaseResource(int fid) {
    resources[fid] = null;
    System.gc();
  }

  public static void releaseResourceNamed(String name) {
    for (int i = 0; i < resourceNames.length; i++) {
      if (resourceNames[i].toLowerCase().compareTo(name.toLowerCase()) == 0) {
        releaseResource(i);
        return;
      }
    }
  }
  
  public static void sortAscending(int[] values) {

    // Sort ascending
    for (int i = 0; i < values.length - 1; i++) {
      int min = values[i];
      int minIndex = i;

      for (int j = i + 1; j < values.length; j++) {
        if (values[j] < min) {
          min = values[j];
          minIndex = j;
        }
      }
      values[minIndex] = values[i];
      values[i] = min;
    }
  }  

  public final void sortPairs(int[] left, int[] right) {
    quickSortPairs(left, right, 0, left.length - 1);
  }

  private void quickSortPairs(int[] left, int[] right, int low, int high) {
    int pivot = (low + high) / 2;

    swapInts(left, pivot, high);
    swapInts(right, pivot, high);

    pivot = partitionPairs(left, right, low - 1, high, left[high]);

    swapInts(left, pivot, high);
    swapInts(right, pivot, high);

    if (pivot - low > 1) {
      quickSortPairs(left, right, low, pivot - 1);
    }

    if (high - pivot > 1) {
      quickSortPairs(left, right, pivot + 1, high);
    }
  }

  private int partitionPairs(int[] left, int[] right, int low, int high, int pivot) {
    while (true) {
      low++;

      while (left[low] < pivot) {
        low++;
      }

      do {
        if (high == 0) break;
        high--;
      } while (left[high] > pivot);

      swapInts(left, low, high);
      swapInts(right, low, high);

      if (low >= high) {
        swapInts(right, low, high);
        swapInts(left, low, high);
        return low;
      }
    }
  }

  private static void swapInts(int[] array, int i, int j) {
    int temp = array[i];
    array[i] = array[j];
    array[j] = temp;
  }

  public static boolean isSolid(int tileValue) {
    if (tileValue == 1) return true;
    else return false;
  }

  public final boolean isSolidTile(int tileValue) {
    return isSolid(tileValue);
  }

  public final int[] toPixelPosition(int tileX, int tileY) {
    int[] point = new int[2];
    point[0] = (tileX << 4) + (cellWidth >> 1);
    point[1] = (tileY << 4) + (cellHeight >> 1);
    return point;
  }

  public static int[] toTilePosition(int x, int y) {
    int[] tile = new int[2];
    tile[0] = ((x + (tileWidth >> 1)) >> 4);
    tile[1] = ((y + (tileHeight >> 1)) >> 4);
    return tile;
  }

  public static int subtractTwo(int a, int b, int c) {
		return a - b - c;
  }

  public final int tileIndexAt(int px, int py) {
    if (px < 0 || py < 0 || px > mapFlags[0].length * cellWidth || py > mapFlags.length * cellHeight) {
      return -1;
    }
    int ty = py >> 4;
    int index = ty * mapFlags[0].length + (px >> 4);
    return index;
  }

  public final int tileIndexOf(GameObject object) {
    return tileIndexAt(object.x + object.vx, object.z + object.vz);
  }

  public final int tileValueAt(int px, int py) {
    return tileValueByIndex(tileIndexAt(px, py));
  }

  public final byte tileValueByIndex(int index) {
    try {
      int width = mapFlags[0].length;
      return mapFlags[index / width][index % width];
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

    int firstValue = tileValueAt(x1, y1);
    int scaleX = x1 > x2 ? -1 : 1;
    int scaleY = y1 > y2 ? -1 : 1;

    for (int y = y1; scaleY == 1 ? y <= y2 : y >= y2; y += scaleY) {
      for (int x = x1; scaleX == 1 ? x <= x2 : x >= x2; x += scaleX) {
        int value = tileValueAt(x, y);

        if (firstValue != value) {
          return value;
        }
      }
    }
    return firstValue;
  }

  /** Returns the collision flags in the high half and the tile index in the low half, or -1. */
  public final int resolveMove(GameObject object) {
    // Returns -1 when the move is free, otherwise (side flags << 16) | (tile index & 0xFFFF). The
    // side flags are: 1 and 2 for the left and right map edges, 4 and 8 for the left and right
    // edges of the 240-pixel view, 16 and 32 for a wall met moving left or right, and 64 and 128
    // for a wall met moving to smaller or larger z. A diagonal move can set one of 16/32 together
    // with one of 64/128, so 96 is 32 | 64.
    int moveX, moveY;
    moveX = object.vx;
    moveY = object.vz;

    int px, py;
    px = object.x;
    py = object.z;

    // Collision uses only the ground position: x across and z in depth. Height y plays no part, so
    // a jumping actor is blocked by the same tiles as one on the ground.
    int nextX = px + moveX, nextY = py + moveY;
    int flags = 0;
    // diagonal movement
    if (moveX != 0 && moveY != 0) {
      // In the diagonal branch -1 marks an off-map cell. It does so both as a tile value from
      // firstBlockedTile and as an index from tileIndexAt, so leaving the map is handled like
      // meeting a wall.
      int slope = -1;

      boolean goR = moveX > 0 ? true : false;
      boolean goD = moveY > 0 ? true : false;
      int idxPY = firstBlockedTile(px, nextX, py, py),

              idxPD = firstBlockedTile(px, px, py, nextY),

              idxhC = tileIndexAt(nextX, py),

              idxCh = tileIndexAt(px, nextY),

              tileIndex = tileIndexOf(object);

      // left edge of the map
      if (nextX <= (object.sizeX >> 1) && moveX < 0) {
        if (idxPD == slope) {
          object.vz = 0;
        }
        // The low half holds the tile index masked to 16 bits. An index of -1 is stored as 0xFFFF
        // and reads back as -1 after the callers' (short) cast.
        return 1 << 16 | tileIndex & 65535;
      }
      // right edge of the map
      if (nextX >= (mapFlags[0].length * cellWidth) - (object.sizeX >> 1) && moveX > 0) {
        if (idxPD == slope) {
          object.vz = 0;
        }
        return 2 << 16 | tileIndex & 65535;
      }
      if (idxPY == slope) {
        if (goR) {
          flags = 32;
        } else {
          flags = 16;
        }
      }
      if (idxPD == slope || idxCh == slope || nextY > mapFlags.length * tileHeight) {
        if (goD) {
          flags |= 128;
        } else {
          flags |= 64;
        }
      }
      if ((isSolid(idxPY) && isSolid(idxPD)) || (idxhC == slope && idxCh == slope)) {
        if (goR) {
          flags = 32;
        } else {
          flags = 16;
        }
        if (goD) {
          flags |= 128;
        } else {
          flags |= 64;
        }
      } else if (isSolid(idxPY) && (!isSolid(idxPD) || idxPD != slope)) {
        if (goR) {
          flags = 32;
        } else {
          flags = 16;
        }
      } else if (isSolid(idxPY) && idxPY == slope || !isSolid(idxPD)) {
        // screen edges
        if (GameObject.toLocalX(nextX) <= (object.sizeX >> 1)) {
          if (idxPD == slope) {
            object.vz = 0;
          }
          return 4 << 16 | tileIndex & 65535;
        }
        if (GameObject.toLocalX(nextX) >= 240 - (object.sizeX >> 1)) {
          if (idxPD == slope) {
            object.vz = 0;
          }
          return 8 << 16 | tileIndex & 65535;
        }
      } else {
        if (goD) {
          flags |= 128;
        } else {
          flags |= 64;
        }
      }
      return flags << 16 | tileIndex & 65535;
    }

    // horizontal movement
    if (moveX != 0) {
      // A horizontal move stops only when a solid tile lies on the path and the starting tile's
      // value is lower than that tile's. An actor already standing in a solid tile can walk out of
      // it.
      int currentValue = tileValueAt(px, py);

      boolean movingRight = moveX > 0 ? true : false;
      int pathValue = firstBlockedTile(px, nextX, py, nextY);

      int tileIndex = tileIndexOf(object);
      if (nextX <= (object.sizeX >> 1) && !isSolid(pathValue) && moveX < 0) {
        return 1 << 16 | tileIndex & 65535;
      } else {
        if (nextX >= (mapFlags[0].length * cellWidth) - (object.sizeX >> 1) && !isSolid(pathValue) && moveX > 0) {
          return 2 << 16 | tileIndex & 65535;
        } else if (isSolid(pathValue) && currentValue < pathValue && pathValue > -1) {
          if (movingRight) {
            return 32 << 16 | tileIndex & 65535;
          } else {
            return 16 << 16 | tileIndex & 65535;
          }
        } else if (GameObject.toLocalX(nextX) <= (object.sizeX >> 1) && !isSolid(pathValue)) {
          return 4 << 16 | tileIndex & 65535;
        } else if (GameObject.toLocalX(nextX) >= 240 - (object.sizeX >> 1) && !isSolid(pathValue)) {
          return 8 << 16 | tileIndex & 65535;
        }
      }
    } else // vertical movement
    if (moveY != 0) {
      boolean goD = moveY > 0 ? true : false;

      // A depth move stops on a solid or off-map cell at the destination. Moving down also clears
      // vz here, before the caller's own correction runs.
      int below = tileValueAt(nextX, nextY);
      int tileIndex = tileIndexOf(object);
      if (below == -1 || isSolid(below)) {
        if (goD) {
          object.vz = 0;
          return 128 << 16 | tileIndex & 65535;
        } else {
          return 64 << 16 | tileIndex & 65535;
        }
      }
    }
    return -1;
  }

  public static byte highByte(short value) {
    return (byte)((value >> 8) & 255);
  }

  /** * * * * * * *
   * Applies the attacker's damage to the target and adds it to the score.
   **/
  public final boolean applyDamage(GameObject target, GameObject attacker) {
    if (target.hp > 0) {
      if (attacker.type != 0) {
        target.hp -= attacker.damages[attacker.attackIndex];
        score += attacker.damages[attacker.attackIndex];
      } else {
        final int jupmDmg = 20,
                whipDmg = 15;

        int pDmg = 0;

        if (attacker.action == 531) {
          pDmg = jupmDmg;
        } else if (attacker.action == 1542) {
          pDmg = whipDmg;
        } else if (attacker.getAnimationId() == 4) {
          pDmg = jupmDmg;
        } else if (attacker.getAnimationId() == 11) {
          pDmg = jupmDmg;
        } else {
          pDmg = attacker.damages[attacker.attackIndex];
        }

        target.hp -= pDmg;
        score += pDmg;
      }
    }

    if (target.hp <= 0 && target.action != 1538 && target.action != 770) {
      changeAction(target, attacker, (short) 770);
      target.hp = 0;
      return true;
    }
    return false;
  }

  public final void updateTarget() {
    int actorsAdded = 0;
    ObjectList candidates = new ObjectList();
    for (int i = 1; i < spriteCount(); i++) {
      GameObject sprite = getSprite(i);
      if (isActorType(sprite.type)) {
        if (actorsAdded < actorLimit) {
          candidates.add(sprite);
          actorsAdded++;
        }
      } else {
        candidates.add(sprite);
      }
    }
    int size = candidates.size;
	  for (int i = 0; i < size; i++) {
      GameObject sprite = (GameObject) candidates.get(i);

        if (interact(hero, sprite)) {
          if (isActorType(sprite.type)) {
            target = sprite;
            targetTimer = 0;
						}
       }
	  }
  }

  public final void moveActor(GameObject attacker, GameObject mover) {
		if (distance(attacker.x, mover.x) < (30)) {
			if ((attacker.facing & 2) != 0) {
				mover.vx = 4;
			} else if ((attacker.facing & 1) != 0) {
				mover.vx = -4;
			}

			if (isSolidTile(firstBlockedTile(mover.x, mover.x + mover.vx, mover.z, mover.z + mover.vz))) {
				mover.vz = 0;
				mover.vx = 0;
			} else {
				int code = resolveMove(mover);
				short hitSide = (short) (code >> 16);
				short tileIndex = (short) (code & 65535);
				if (hitSide > -1) {
					int tileLeft = (tileIndex % mapFlags[0].length) << 4;
					int tileTop = (tileIndex / mapFlags[0].length) << 4;

					int rightEdge = tileIndex == -1 ? mover.x : tileLeft + cellWidth + 1;
					int leftEdge = tileIndex == -1 ? mover.x : tileLeft - 2;
					int bottomEdge = tileIndex == -1 ? mover.y : tileTop + cellHeight + 1;
					int topEdge = tileIndex == -1 ? mover.y : tileTop - 2;

					switch (hitSide) {
						case 1:
							mover.x = mover.sizeX >> 1;
							mover.vx = 0;
							break;

						case 2:
							mover.vx = 0;
							mover.x = (mapFlags[0].length * cellWidth) - 2 - (mover.sizeX >> 1);
							break;

						case 4:
							mover.setOffsetX(mover.sizeX >> 1);
							mover.vx = 0;
							break;

						case 8:
							mover.vx = 0;
							mover.setOffsetX(240 - (mover.sizeX >> 1));
							break;

						case 16:
							mover.vx = 0;
							mover.vz = 0;
							mover.x = rightEdge;
							break;

						case 32:
							mover.vx = 0;
							mover.vz = 0;
							mover.x = leftEdge;
							break;

						case 64:
							mover.vx = 0;
							mover.vz = 0;
							mover.z = bottomEdge;
							break;

						case 65:
							mover.x = mover.sizeX >> 1;
							mover.vx = 0;
							mover.vz = 0;
							break;

						case 66:
							mover.vx = 0;
							mover.vz = 0;

							mover.x = (mapFlags[0].length * cellWidth) - 2 - (mover.sizeX >> 1);
							break;

						case 80:
							mover.vx = 0;
							mover.vz = 0;
							mover.x = rightEdge;
							mover.z = bottomEdge;
							break;

						case 96:
							mover.vx = 0;
							mover.vz = 0;
							mover.x = leftEdge;
							mover.z = bottomEdge;
							break;

						case 128:
							mover.vx = 0;
							mover.vz = 0;
							mover.z = topEdge;
							break;

						case 129:
							mover.x = mover.sizeX >> 1;
							mover.vx = 0;
							mover.vz = 0;
							break;

						case 130:
							mover.vx = 0;
							mover.vz = 0;
							mover.x = (mapFlags[0].length * cellWidth) - 2 - (mover.sizeX >> 1);
							break;

						case 144:
							mover.vx = 0;
							mover.vz = 0;
							mover.x = rightEdge;
							mover.z = topEdge;
							break;

						case 160:
							mover.vx = 0;
							mover.vz = 0;
							mover.x = leftEdge;
							mover.z = topEdge;
							break;

						default:
							break;
					}
				}
				updateMovement(mover);
			}
		}
  }

    public final boolean interact(GameObject source, GameObject victim) {
        if (source == victim) {
            return false;
        }
        if (canCollide(source, victim) && highByte(victim.action) != 3 && victim.action != 7) {
            hit: switch (victim.type) {
                case 0: {
                    if (blinkTimer != 0 && source.action != 533) {
                        return false;
                    }
                    victim.attackIndex = 0;
                    if (victim.vy != 0) {
                        changeAction(victim, source, (short) 770);
                        break;
                    }
                    if (source.type == 7) {
                        if (source.getAnimationId() == 2) {
                            changeAction(victim, source, (short) 769);
                            break;
                        }
                        changeAction(victim, source, (short) 770);
                        break;
                    }
                    switch (source.action) {
                        case 512:
                            if (source.type == 8) {
                                changeAction(victim, source, (short) 770);
                                break;
                            }
                            changeAction(victim, source, (short) 769);
                            break;
                        case 531:
                            changeAction(victim, source, (short) 770);
                            break;
                        case 533:
                            changeAction(victim, source, (short) 773);
                            break;
                        default:
                            changeAction(victim, source, (short) 769);
                            break;
                    }
                    break;
                }
                case 1:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    // Only the player's attack frames hurt enemies
                    if (source.type == 0) {
                        switch (source.getAnimationId()) {
                            case 4:
                            case 11:
                            case 21:
                                break;
                            case 15:
                                if (victim.action == 531) {
                                    changeAction(source, victim, (short) 770);
                                }
                                changeAction(victim, source, (short) 769);
                                break hit;
                            case 16:
                                if (victim.action == 531) {
                                    changeAction(source, victim, (short) 770);
                                }
                                changeAction(victim, source, (short) 768);
                                break hit;
                            case 18:
                                changeAction(victim, source, (short) 770);
                                break;
                            case 19:
                                changeAction(victim, source, (short) 771);
                            case 20:
                                changeAction(victim, source, (short) 771);
                                break hit;
                            default:
                                break hit;
                        }
                        changeAction(victim, source, (short) 770);
                    }
                    break;
                case 20:
                case 21:
                    changeAction(victim, source, (short) 768);
                    break;
                default:
                    break;
            }
            return true;
        }
        return false;
    }

    public final void setAction(GameObject obj, short action) {
        changeAction(obj, null, action);
    }

    // Dispatch action based on object type
    public final void changeAction(GameObject obj, GameObject other, short action) {
        if (obj.action != action) {
            obj.lastAction = obj.action;
            obj.action = action;
            obj.actionTicks = 0;
            switch (obj.type) {
                case 0:
                    enterPlayerAction(obj, other, action);
                    return;
                case 1:
                    applyPairAction(obj, other, action);
                    return;
                case 4:
                    changeMinionState(obj, other, action);
                    return;
                case 5:
                    changeMinionState(obj, other, action);
                    return;
                case 6:
                    changeMinionState(obj, other, action);
                    return;
                case 7:
                    changeEnemyState(obj, other, action);
                    return;
                case 8:
                    enterEnemyAction(obj, other, action);
                    return;
                case 9:
                    applyPairAction(obj, other, action);
                    return;
                case 10:
                    applyStunAction(obj, other, action);
                    return;
                case 20:
                    enterPropAction(obj, action);
                    return;
                case 21:
                    enterDoorAction(obj, action);
                    return;
                case 22:
                    enterFireAction(obj, action);
                    return;
                case 32:
                    enterGoodsAction(obj, action);
                    break;
                case 40:
                    applyCommand2(obj, action);
                    return;
                default:
                    break;
            }
        }
    }

    // Update by type
    public final void updateActor(GameObject obj) {
        switch (obj.type) {
            case 0:
                updatePlayer(obj);
                return;
            case 1:
                updateWalker(obj);
                return;
            case 4:
                updateFighter(obj);
                return;
            case 5:
                updateFighter(obj);
                return;
            case 6:
                updateFighter(obj);
                return;
            case 7:
                updateFighter(obj);
                return;
            case 8:
                updateFighter(obj);
                return;
            case 9:
                updateWalker(obj);
                return;
            case 10:
                updateWalker(obj);
                return;
            case 20:
                updateProp(obj);
                return;
            case 21:
                updateDoor(obj);
                return;
            case 22:
                updateFire(obj);
                return;
            case 32:
                updateGoods(obj);
                break;
            case 40:
                tickActor(obj);
                return;
            default:
                break;
        }
    }

    // Apply an action to the player
    public final void enterPlayerAction(GameObject player, GameObject attacker, short action) {
        idleFrames = 0;
        switch (action) {
            case 0:
                player.vx = 0;
                player.gravity = 0;
                player.vy = 0;
                player.vz = 0;
                playAnimation(player, 0, player.facing, true);
                return;
            case 1:
                if (player.facing == 2) {
                    player.vx = 4;
                    player.vz = 0;
                } else if (player.facing == 1) {
                    player.vx = -4;
                    player.vz = 0;
                } else if ((player.facing & 4) != 0) {
                    player.vx = 0;
                    player.vz = -2;
                } else if ((player.facing & 8) != 0) {
                    player.vx = 0;
                    player.vz = 2;
                }
                playAnimation(player, 2, player.facing, false);
                return;
            case 2:
                if (player.facing == 2) {
                    player.vx = 8;
                    player.vz = 0;
                } else if (player.facing == 1) {
                    player.vx = -8;
                    player.vz = 0;
                }
                playAnimation(player, 3, player.facing, false);
                return;
            case 4:
            case 5:
                // Walk towards the destination point
                if (player.targetX > player.x) {
                    player.setFacing(2);
                    player.vx = 4;
                } else {
                    player.setFacing(1);
                    player.vx = -4;
                }
                if (player.targetZ > player.z) {
                    player.setFacing(player.facing | 8);
                    player.vz = 2;
                } else {
                    player.setFacing(player.facing | 4);
                    player.vz = -2;
                }
                if (player.action == 5) {
                    player.vx <<= 1;
                    playAnimation(player, 3, player.facing, true);
                    return;
                }
                playAnimation(player, 2, player.facing, true);
                return;
            case 7:
                if (player.facing == 2) {
                    player.vx = 14;
                } else if (player.facing == 1) {
                    player.vx = -14;
                }
                playAnimation(player, 5, player.facing, false);
                return;
            case 256:
                playAnimation(player, 6, player.facing, true);
                return;
            case 257:
                switch (player.facing) {
                    case 1:
                        setVelocity(player, -6, 0, -15, 3);
                        break;
                    case 2:
                        setVelocity(player, 6, 0, -15, 3);
                        break;
                    default:
                        break;
                }
                playAnimation(player, 7, player.facing, true);
                return;
            case 258:
                player.gravity = 3;
                playAnimation(player, 8, player.facing, true);
                return;
            case 259:
                player.vx = 0;
                player.gravity = 0;
                player.vy = 0;
                player.vz = 0;
                if (player.beingCarried) {
                    // Detach the player from the object carrying it
                    GameObject carrier = null;
                    for (int i = 1; i < spriteCount(); i++) {
                        GameObject obj;
                        if ((obj = getSprite(i)).carriedObject == hero) {
                            carrier = obj;
                            break;
                        }
                    }
                    carrier.carriedObject = null;
                    player.beingCarried = false;
                }
                playAnimation(player, 10, player.facing, true);
                return;
            case 512:
                playAnimation(player, 15, player.facing, true);
                return;
            case 529:
                hero.attackIndex = 0;
                comboTimer = 0;
                player.vy = -12;
                player.gravity = 4;
                player.vx = (player.facing & 2) != 0 ? 10 : -10;
                if (isSolidTile(firstBlockedTile(player.x, player.x + player.vx, player.z, player.z + player.vz))) {
                    player.vx = 0;
                }
                playAnimation(player, 4, player.facing, true);
                return;
            case 530:
                hero.attackIndex = 0;
                comboTimer = 0;
                playAnimation(player, 11, player.facing, true);
                return;
            case 531:
                playAnimation(player, 13, player.facing, true);
                return;
            case 532:
                playAnimation(player, 14, player.facing, true);
                return;
            case 768:
            case 769:
                if ((attacker.facing & 2) != 0) {
                    player.setFacing(1);
                } else {
                    player.setFacing(2);
                }
                if (applyDamage(player, attacker)) {
                    return;
                }
                moveActor(attacker, player);
                if (attacker.type == 6) {
                    showAttachment(player, true, 1);
                } else {
                    showAttachment(player, true, 0);
                }
                playAnimation(player, 22, player.facing, true);
                playSound(3, 1);
                return;
            case 770:
            case 771:
                player.setFacing(attacker.facing);
                player.vz = 0;
                player.gravity = 3;
                player.vy = -13;
                if ((player.facing & 2) != 0) {
                    player.setFacing(1);
                    player.vx = 8;
                } else if ((player.facing & 1) != 0) {
                    player.setFacing(2);
                    player.vx = -8;
                }
                if (applyDamage(player, attacker)) {
                    return;
                }
                playSound(1, 1);
                if (isSolidTile(firstBlockedTile(player.x, player.x + player.vx, player.z, player.z + player.vz))
                        || isSolidTile(tileValueAt(player.x, player.z))) {
                    player.vx = 0;
                }
                playAnimation(player, 24, player.facing, true);
                if (attacker.type == 6) {
                    showAttachment(player, true, 1);
                    return;
                }
                showAttachment(player, true, 0);
                return;
            case 772:
                player.gravity = 3;
                player.vy = -6;
                if (player.vx > 0) {
                    player.vx = 4;
                } else {
                    player.vx = -4;
                }
                if (isSolidTile(firstBlockedTile(player.x, player.x + player.vx, player.z, player.z + player.vz))
                        || isSolidTile(tileValueAt(player.x, player.z))) {
                    player.vx = 0;
                }
                playAnimation(player, 25, player.facing, true);
                return;
            case 773:
                player.setFacing(attacker.facing);
                player.vz = 0;
                player.gravity = 4;
                player.z = toPixelPosition(player.x, 15)[1];
                player.vy = -15;
                if ((player.facing & 2) != 0) {
                    player.setFacing(1);
                    player.vx = 8;
                } else if ((player.facing & 1) != 0) {
                    player.setFacing(2);
                    player.vx = -8;
                }
                playSound(1, 1);
                playAnimation(player, 24, player.facing, true);
                if (attacker.type == 6) {
                    showAttachment(player, true, 1);
                    return;
                }
                showAttachment(player, true, 0);
                return;
            case 1024:
                playAnimation(player, 28, player.facing, true);
                return;
            case 1280:
                playAnimation(player, 12, player.facing, true);
                return;
            case 2048:
                playAnimation(player, 27, player.facing, true);
                return;
            case 2049:
                return;
            case 2816:
                // Respawn with a short invulnerability
                blinkTimer = 50;
                blinking = true;
                player.lives--;
                player.hp = player.maxHp;
                player.setOffsetY(0);
                setAction(player, (short) 258);
                player.vx = 0;
                break;
            case 3840:
                playAnimation(player, 29, player.facing, true);
                return;
            default:
                break;
        }
    }

    // Translates a key press into a player action
    public final void handleKey(int key) {
        if (inputLocked) {
            return;
        }
        GameObject player;
        if (((player = hero).action == 0 || player.action == 1) && !player.locked) {
            if ((doubleTapKey == 3 || doubleTapKey == KEY_NUM4) && player.action != 2) {
                player.setFacing(1);
                setAction(player, (short) 2);
                return;
            }
            if ((doubleTapKey == 4 || doubleTapKey == KEY_NUM6) && player.action != 2) {
                player.setFacing(2);
                setAction(player, (short) 2);
                return;
            }
            if (key == 3 || key == KEY_NUM4) {
                player.setFacing(1);
                setAction(player, (short) 1);
                return;
            }
            if (key == 4 || key == KEY_NUM6) {
                player.setFacing(2);
                setAction(player, (short) 1);
                return;
            }
            if (key == KEY_NUM7) {
                player.setFacing(1);
                setAction(player, (short) 7);
                return;
            }
            if (key == KEY_NUM9) {
                player.setFacing(2);
                setAction(player, (short) 7);
                return;
            }
            if (key == 1 || key == KEY_NUM2) {
                player.setFacing((player.facing & ~8) | 4);
                setAction(player, (short) 1);
                return;
            }
            if (key == 2 || key == KEY_NUM8) {
                player.setFacing((player.facing & ~4) | 8);
                setAction(player, (short) 1);
                return;
            }
            if (key == KEY_NUM1 && highByte(player.action) != 1) {
                player.setFacing(1);
                setAction(player, (short) 256);
                return;
            }
            if (key == KEY_NUM3 && highByte(player.action) != 1) {
                player.setFacing(2);
                setAction(player, (short) 256);
                return;
            }
            if (key == KEY_NUM5 || key == 5) {
                GameObject nearby;
                if ((nearby = findCollision(player, 0, 0)) != null && isItemType(nearby.type)
                        && highByte(nearby.action) == 0) {
                    if (highByte(player.action) != 4) {
                        setAction(player, (short) 1024);
                        setAction(nearby, (short) 1024);
                        addKillScore(nearby);
                        return;
                    }
                } else {
                    if (idleFrames < 4 && player.lastAction == 2 && player.action != 2) {
                        setAction(player, (short) 529);
                        idleFrames = 0;
                        return;
                    }
                    if (highByte(player.action) != 2) {
                        target = null;
                        setAction(player, (short) 512);
                        if (hero.attackIndex >= 3) {
                            hero.attackIndex = randomInRange(0, 3, player.attacks.length - 1);
                        }
                        playAnimation(player, player.attacks[hero.attackIndex], player.facing, true);
                    }
                }
            }
        }
    }

    public final void updatePlayer(GameObject player) {
        // Reset the combo after a pause
        if (hero.attackIndex != 0) {
            comboTimer++;
            if (comboTimer > 10) {
                hero.attackIndex = 0;
                comboTimer = 0;
            }
        }
        switch (highByte(player.action)) {
            case 0:
                if (!player.beingCarried) {
                    player.y = player.z;
                }
                idleFrames++;
                switch (player.action) {
                    case 0:
                        return;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 7: {
                        if (player.action == 4 || player.action == 5) {
                            int[] tile = toTilePosition(player.x, player.z);
                            int[] destTile = toTilePosition(player.targetX, player.targetZ);
                            boolean sameColumn = tile[0] == destTile[0];
                            boolean sameRow = tile[1] == destTile[1];
                            if (sameColumn) {
                                player.vx = 0;
                            }
                            if (sameRow) {
                                player.vz = 0;
                            }
                            if (sameColumn && sameRow) {
                                restoreScriptState();
                                setAction(player, (short) 0);
                                return;
                            }
                            updateMovement(player);
                            return;
                        }
                        // High half: blocked side flags, low half: tile index
                        int packed = resolveMove(player);
                        short side = (short) (packed >> 16);
                        short tileIndex = (short) (packed & 0xffff);
                        // side is -1 for a free move, since -1 >> 16 stays -1. Each case puts the
                        // player just outside what it touched: rightEdge is one pixel past the
                        // tile's right side and leftEdge two pixels before its left side. For
                        // example, tile 37 on a 20-column flag map is column 17, row 1, so with
                        // 16-pixel cells tileLeft is 272, rightEdge 289 and leftEdge 270.
                        if (side > -1) {
                            int tileLeft = tileIndex % mapFlags[0].length << 4;
                            int tileTop = tileIndex / mapFlags[0].length << 4;
                            int rightEdge = tileIndex == -1 ? player.x : tileLeft + cellWidth + 1;
                            int leftEdge = tileIndex == -1 ? player.x : tileLeft - 2;
                            int bottomEdge = tileIndex == -1 ? player.y : tileTop + cellHeight + 1;
                            int topEdge = tileIndex == -1 ? player.y : tileTop - 2;
                            int mapWidth = mapFlags[0].length * cellWidth;
                            switch (side) {
                                case 1:
                                    player.x = player.sizeX >> 1;
                                    player.vx = 0;
                                    break;
                                case 2:
                                    player.vx = 0;
                                    player.x = mapWidth - 2 - (player.sizeX >> 1);
                                    break;
                                case 4:
                                    player.setOffsetX(player.sizeX >> 1);
                                    player.vx = 0;
                                    break;
                                case 8:
                                    player.vx = 0;
                                    player.setOffsetX(240 - (player.sizeX >> 1));
                                    break;
                                case 16:
                                    player.vx = 0;
                                    player.x = rightEdge;
                                    break;
                                case 32:
                                    player.vx = 0;
                                    player.x = leftEdge;
                                    break;
                                case 64:
                                    player.vz = 0;
                                    player.z = bottomEdge;
                                    break;
                                case 65:
                                    player.x = player.sizeX >> 1;
                                    player.vx = 0;
                                    player.vz = 0;
                                    break;
                                case 66:
                                    player.vx = 0;
                                    player.vz = 0;
                                    player.x = mapWidth - 2 - (player.sizeX >> 1);
                                    break;
                                case 80:
                                    player.vx = 0;
                                    player.vz = 0;
                                    player.x = rightEdge;
                                    player.z = bottomEdge;
                                    break;
                                case 96:
                                    player.vx = 0;
                                    player.vz = 0;
                                    player.x = leftEdge;
                                    player.z = bottomEdge;
                                    break;
                                case 128:
                                    player.vz = 0;
                                    player.z = topEdge;
                                    break;
                                case 129:
                                    player.x = player.sizeX >> 1;
                                    player.vx = 0;
                                    player.vz = 0;
                                    break;
                                case 130:
                                    player.vx = 0;
                                    player.vz = 0;
                                    player.x = mapWidth - 2 - (player.sizeX >> 1);
                                    break;
                                case 144:
                                    player.vx = 0;
                                    player.vz = 0;
                                    player.x = rightEdge;
                                    player.z = topEdge;
                                    break;
                                case 160:
                                    player.vx = 0;
                                    player.vz = 0;
                                    player.x = leftEdge;
                                    player.z = topEdge;
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Stop against solid objects
                        GameObject blocker;
                        if ((blocker = findCollision(player, player.vx, player.vz)) != null
                                && isPropType(blocker.type) && !player.beingCarried) {
                            if (player.vx > 0) {
                                player.x = blocker.x - (blocker.sizeX >> 1) - 1;
                            } else if (player.vx < 0) {
                                player.x = blocker.x + (blocker.sizeX >> 1) + 1;
                            } else if (player.vz > 0) {
                                player.z = blocker.z - (blocker.sizeZ >> 1) - 1;
                            } else if (player.vz < 0) {
                                player.z = blocker.z + (blocker.sizeZ >> 1) + 1;
                            }
                            player.vz = 0;
                            player.vx = 0;
                        }
                        if (player.action == 7 && player.animDone) {
                            setAction(player, (short) 0);
                            return;
                        }
                        updateMovement(player);
                        break;
                    }
                    default:
                        break;
                }
                return;
            case 1:
                switch (player.action) {
                    case 256:
                        if (player.animDone) {
                            setAction(player, (short) 257);
                            return;
                        }
                        break;
                    case 257:
                    case 258: {
                        if ((pressedKey == KEY_NUM5 || pressedKey == 5) && player.vy != 0 && player.lastAction != 2816
                                && player.lastAction != 529 && player.lastAction != 530 && player.action != 530) {
                            setAction(player, (short) 530);
                        }
                        if (player.vy >= 0 && player.animDone) {
                            if (player.getAnimationId() == 7) {
                                playAnimation(player, 8, player.facing, false);
                            } else if (player.getAnimationId() == 8) {
                                playAnimation(player, 9, player.facing, false);
                            }
                        }
                        applyTileEffect(player);
                        if (player.vy > 0 && player.y >= player.z) {
                            setAction(player, (short) 259);
                        }
                        updateMovement(player);
                        return;
                    }
                    case 259:
                        if (player.animDone) {
                            setAction(player, (short) 0);
                            break;
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 2: {
                updateTarget();
                if (player.action != 530 && player.action != 529) {
                    if (player.animDone) {
                        // Advance the combo if something was hit
                        if (target != null) {
                            hero.attackIndex++;
                            if (hero.attackIndex > 3) {
                                hero.attackIndex = 0;
                            }
                            comboTimer = 0;
                        }
                        setAction(player, (short) 0);
                        return;
                    }
                    break;
                }
                if (player.animDone) {
                    if (player.action == 530 && player.vy != 0) {
                        setAction(player, (short) 258);
                    } else if (player.action == 529 && player.vy >= 0) {
                        setAction(player, (short) 258);
                        playAnimation(player, 9, player.facing, true);
                    }
                }
                applyTileEffect(player);
                if (player.vy > 0 && player.y >= player.z) {
                    player.vz = 0;
                    player.vx = 0;
                    setAction(player, (short) 0);
                }
                updateMovement(player);
                return;
            }
            case 3:
                switch (player.action) {
                    case 768:
                    case 769:
                        if (player.animDone) {
                            setAction(player, (short) 0);
                            return;
                        }
                        break;
                    case 770:
                    case 771:
                    case 772: {
                        applyTileEffect(player);
                        if (player.vy > 0 && player.y >= player.z) {
                            if (player.getAnimationId() == 24) {
                                setAction(player, (short) 772);
                            } else if (player.getAnimationId() == 25) {
                                playAnimation(player, 26, player.facing, true);
                            } else {
                                setAction(player, (short) 1792);
                            }
                        }
                        updateMovement(player);
                        return;
                    }
                    case 773:
                        if (player.vy > 0 && player.y >= player.z) {
                            if (player.getAnimationId() == 24) {
                                playAnimation(player, 26, player.facing, true);
                            } else {
                                setAction(player, (short) 1792);
                            }
                        }
                        updateMovement(player);
                        break;
                    default:
                        break;
                }
                return;
            case 4:
                if (player.animDone) {
                    setAction(player, (short) 0);
                    return;
                }
                break;
            case 5:
                switch (player.action) {
                    case 531:
                        if (player.animDone) {
                            grabStrikes = 0;
                            hero.attackIndex = 0;
                            comboTimer = 0;
                            setAction(player, (short) 0);
                            return;
                        }
                        break;
                    case 532:
                        if (player.animDone) {
                            if (grabStrikes > 2) {
                                grabStrikes = 0;
                                hero.attackIndex = 0;
                                comboTimer = 0;
                                setAction(player, (short) 0);
                                return;
                            }
                            setAction(player, (short) 1280);
                            break;
                        }
                        break;
                    case 1280:
                        if (pressedKey != 3 && pressedKey != KEY_NUM4) {
                            if (pressedKey != 4 && pressedKey != KEY_NUM6) {
                                if (pressedKey != 5 && pressedKey != KEY_NUM5) {
                                    break;
                                }
                                setAction(player, (short) 532);
                                grabStrikes++;
                                return;
                            }
                            player.setFacing(2);
                            setAction(player, (short) 531);
                            return;
                        }
                        player.setFacing(1);
                        setAction(player, (short) 531);
                        return;
                    default:
                        break;
                }
                return;
            case 7:
                if (player.hp <= 0) {
                    changeAction(player, null, (short) 3840);
                    return;
                }
                switch (player.action) {
                    case 1792:
                        if (player.lastAction != 773 && player.animDone) {
                            setAction(player, (short) 2048);
                            return;
                        }
                        break;
                    case 1793:
                        if (player.animDone) {
                            setAction(player, (short) 2049);
                            break;
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 8:
                if (player.animDone) {
                    setAction(player, (short) 0);
                    return;
                }
                break;
            case 15:
                if (player.animDone) {
                    if (player.lives > 0) {
                        setAction(player, (short) 2816);
                        return;
                    }
                    // No lives left
                    TextScreen.mode = 5;
                    smsScreen.enter();
                    GameScreen.overlayVisible = false;
                }
                break;
            case 127:
                if (player.action != 0) {
                    player.gravity = 0;
                    player.vy = 0;
                    player.vz = 0;
                    player.vx = 0;
                    player.y = player.z;
                    setAction(player, (short) 0);
                }
                switch (player.action) {
                    case 32512:
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    public final void enterDoorAction(GameObject door, short action) {
        switch (action) {
            case 0:
                return;
            case 533:
                setVelocity(door, -15, 0, -16, 3);
                playAnimation(door, 4, door.facing, true);
                playSound(2, 1);
                startShake(1, 1, true);
                break;
            case 768:
                if (door.getAnimationId() == 0) {
                    playAnimation(door, 1, door.facing, true);
                } else if (door.getAnimationId() == 1) {
                    playAnimation(door, 2, door.facing, true);
                } else if (door.getAnimationId() == 2) {
                    setAction(door, (short) 3840);
                }
                showAttachment(door, true, 0);
                playSound(2, 1);
                startShake(1, 1, true);
                return;
            case 3840:
                playAnimation(door, 3, door.facing, true);
                return;
            default:
                break;
        }
    }

    public final void updateDoor(GameObject door) {
        switch (door.action) {
            case 0:
                return;
            case 533:
            case 3840:
                updateMovement(door);
                if (door.vy >= 0 && door.y >= door.z) {
                    removeActor(indexOfSpriteId(door.id));
                }
                break;
            case 768:
                if (door.animDone) {
                    setAction(door, (short) 0);
                    return;
                }
                break;
            default:
                break;
        }
    }

    public final void applyCommand2(GameObject actor, short command) {
        switch (command) {
            case 0:
                actor.vx = 0;
                actor.gravity = 0;
                actor.vy = 0;
                actor.vz = 0;
                if ((actor.facing & 2) != 0)
                    actor.setFacing(2);
                else
                    actor.setFacing(1);
                playAnimation(actor, 0, actor.facing, true);
                break;
            case 2:
                actor.vx = -8;
                if (actor.facing == 2) {
                    actor.vx = Math.abs(actor.vx);
                }
                playAnimation(actor, 0, actor.facing, true);
                break;
        }
    }

    public final void tickActor(GameObject actor) {
        byte group = highByte(actor.action);
        switch (group) {
            case 0:
                actor.y = actor.z;
                switch (actor.action) {
                    case 2:
                        actor.vx++;
                        if (actor.x - cameraX - (actor.sizeX >> 1) <= 240 && actor.x - cameraX > 0) {
                            updateMovement(actor);
                        } else {
                            removeActor(indexOfSpriteId(actor.id));
                        }
                        break;
                }
                break;
        }
    }

    public final boolean tryGrab(GameObject actor) {
        byte group = highByte(actor.action);
        for (int i = 0; i < spriteCount(); i++) {
            GameObject other = getSprite(i);
            if (actor != other && canCollide(other, actor) && isActorType(other.type)) {
                byte otherKind = highByte(other.action);
                if (otherKind == 6 && group != 2 && group != 6 && group != 15 && actor.action != 771 && actor.action != 770) {
                    changeAction(actor, other, (short) 770);
                    return true;
                }
            }
        }

        boolean inReach = false;
        int dx = hero.x - (actor.x + actor.vx);
        int dz = hero.z - (actor.z + actor.vz);
        if (Math.abs(dx) <= (hero.sizeX >> 1) && Math.abs(dz) <= hero.sizeZ) {
            inReach = true;
        }
        if (inReach && !hero.beingCarried && hero.action == 1 && highByte(hero.action) != 5 && highByte(actor.action) == 0) {
            changeAction(hero, actor, (short) 1280);
            changeAction(actor, hero, (short) 1536);
            target = actor;
            targetTimer = 0;
            grabStrikes = 0;
            return true;
        }
        return false;
    }

    public final boolean applyTileEffect(GameObject actor) {
        // high half: blocked sides, low half: tile index (-1 when none)
        int moveResult = resolveMove(actor);
        short side = (short) (moveResult >> 16);
        short tile = (short) (moveResult & 0xffff);
        if (side > -1) {
            int tileX = 16 * (tile % mapFlags[0].length);
            int tileY = 16 * (tile / mapFlags[0].length);
            int rightX = tile != -1 ? tileX + cellWidth + 1 : actor.x;
            int leftX = tile != -1 ? tileX - 2 : actor.x;
            int belowY = tile != -1 ? tileY + cellHeight + 1 : actor.y;
            int aboveY = tile != -1 ? tileY - 2 : actor.y;
            int mapWidth = mapFlags[0].length * cellWidth;
            switch (side) {
                case 1:
                    actor.x = actor.sizeX >> 1;
                    actor.vx = 0;
                    break;

                case 2:
                    actor.vx = 0;
                    actor.x = (mapWidth - 2) - (actor.sizeX >> 1);
                    break;

                case 4:
                    if (actor.type == 0) {
                        actor.setOffsetX(actor.sizeX >> 1);
                        actor.vx = 0;
                    }
                    break;

                case 8:
                    if (actor.type == 0) {
                        actor.vx = 0;
                        actor.setOffsetX(240 - (actor.sizeX >> 1));
                    }
                    break;

                case 16:
                    actor.vx = 0;
                    actor.x = rightX;
                    break;

                case 32:
                    actor.vx = 0;
                    actor.x = leftX;
                    break;

                case 64:
                    actor.vz = 0;
                    actor.z = belowY;
                    break;

                case 65:
                    actor.x = actor.sizeX >> 1;
                    actor.vx = 0;
                    actor.vz = 0;
                    break;

                case 66:
                    actor.vx = 0;
                    actor.vz = 0;
                    actor.x = (mapWidth - 2) - (actor.sizeX >> 1);
                    break;

                case 80:
                    actor.vx = 0;
                    actor.vz = 0;
                    actor.x = rightX;
                    actor.z = belowY;
                    break;

                case 96:
                    actor.vx = 0;
                    actor.vz = 0;
                    actor.x = leftX;
                    actor.z = belowY;
                    break;

                case 128:
                    actor.vz = 0;
                    actor.z = aboveY;
                    break;

                case 129:
                    actor.x = actor.sizeX >> 1;
                    actor.vx = 0;
                    actor.vz = 0;
                    break;

                case 130:
                    actor.vx = 0;
                    actor.vz = 0;
                    actor.x = (mapWidth - 2) - (actor.sizeX >> 1);
                    break;

                case 144:
                    actor.vx = 0;
                    actor.vz = 0;
                    actor.x = rightX;
                    actor.z = aboveY;
                    break;

                case 160:
                    actor.vx = 0;
                    actor.vz = 0;
                    actor.x = leftX;
                    actor.z = aboveY;
                    break;
            }
        }
        return false;
    }

    public final void enterFireAction(GameObject actor, int action) {
        switch (action) {
            case 256:
                setVelocity(actor, -8, 0, -randomInRange(0, 5, 8), 3);
                actor.z += 32 + randomInRange(0, 2, 8);
                setAction(actor, (short) 258);
                break;

            case 0:
            case 258:
                break;

            case 259:
                actor.vx = 0;
                actor.gravity = 0;
                actor.vy = 0;
                actor.vz = 0;
                playAnimation(actor, 1, actor.facing, true);
                break;

            default:
                break;
        }
    }

    public final void updateFire(GameObject actor) {
        switch (actor.action) {
            case 0:
                setAction(actor, (short) 256);
                break;

            case 258:
                if (actor.vy >= 0 && actor.y >= actor.z) {
                    setAction(actor, (short) 259);
                }
                updateMovement(actor);
                break;

            default:
                break;
        }
    }

    public final void applyPairAction(GameObject actor, GameObject other, int action) {
        switch (action) {
            case 0:
                actor.vx = 0;
                actor.gravity = 0;
                actor.vy = 0;
                actor.vz = 0;
                if ((actor.facing & 2) != 0)
                    actor.setFacing(2);
                else
                    actor.setFacing(1);
                playAnimation(actor, 0, actor.facing, true);
                break;

            case 1:
            case 2:
                switch (actor.facing) {
                    case 1:
                        setVelocity(actor, -4, 0, 0, 0);
                        break;

                    case 2:
                        setVelocity(actor, 4, 0, 0, 0);
                        break;

                    case 4:
                        setVelocity(actor, 0, 2, 0, 0);
                        break;

                    case 5:
                        setVelocity(actor, -4, -2, 0, 0);
                        break;

                    case 6:
                        setVelocity(actor, 4, -2, 0, 0);
                        break;

                    case 8:
                        setVelocity(actor, 0, 2, 0, 0);
                        break;

                    case 9:
                        setVelocity(actor, -4, 2, 0, 0);
                        break;

                    case 10:
                        setVelocity(actor, 4, 2, 0, 0);
                        break;

                    default:
                        break;
                }
                playAnimation(actor, 1, actor.facing, false);
                break;

            default:
                playAnimation(actor, 0, actor.facing, true);
                break;

            case 4:
            case 5:
                if (actor.targetX > actor.x) {
                    actor.setFacing(2);
                    actor.vx = 4;
                } else {
                    actor.setFacing(1);
                    actor.vx = -4;
                }
                if (actor.targetZ > actor.z) {
                    actor.setFacing(actor.facing | 8);
                    actor.vz = 2;
                } else {
                    actor.setFacing(actor.facing | 4);
                    actor.vz = -2;
                }
                if (actor.action == 5)
                    actor.vx <<= 1;
                playAnimation(actor, 1, actor.facing, true);
                break;

            case 6:
                playAnimation(actor, 1, actor.facing, true);
                break;

            case 512:
                break;

            case 531:
                playAnimation(actor, 2, actor.facing, true);
                break;

            case 768:
                if (other.type == 0 && (other.facing & 2) != 0)
                    actor.setFacing(1);
                else
                    actor.setFacing(2);
                if (applyDamage(actor, other)) {
                    break;
                }
                moveActor(other, actor);
                playSound(1, 1);
                playAnimation(actor, 7, actor.facing, true);
                showAttachment(actor, false, 0);
                break;

            case 533:
                int pos[] = toPixelPosition(38, 8);
                actor.targetX = pos[0];
                actor.targetZ = pos[1];
                actor.vx = -12;
                actor.setFacing(1);
                playAnimation(actor, 2, actor.facing, true);
                startShake(2, 1, true);
                break;

            case 534:
                actor.setFacing(1);
                actor.vz = 0;
                actor.gravity = 3;
                actor.z = toPixelPosition(actor.x, 15)[1];
                actor.vy = -13;
                actor.vx = -9;
                playAnimation(actor, 17, 1, true);
                break;

            case 769:
                if (other.type == 0 && (other.facing & 2) != 0)
                    actor.setFacing(1);
                else
                    actor.setFacing(2);
                if (applyDamage(actor, other)) {
                    break;
                }
                moveActor(other, actor);
                updateMovement(actor);
                playSound(1, 1);
                playAnimation(actor, 6, actor.facing, true);
                showAttachment(actor, true, 0);
                break;

            case 770:
            case 771:
                actor.setFacing(other.facing);
                actor.vz = 0;
                actor.gravity = 3;
                actor.vy = -13;
                if ((actor.facing & 2) != 0) {
                    actor.setFacing(1);
                    actor.vx = 8;
                } else if ((actor.facing & 1) != 0) {
                    actor.setFacing(2);
                    actor.vx = -8;
                }
                if (applyDamage(actor, other)) {
                    break;
                }
                if (isSolidTile(firstBlockedTile(actor.x, actor.x + actor.vx, actor.z, actor.z + actor.vz)))
                    actor.vx = 0;
                playSound(1, 1);
                if (action == 771)
                    playAnimation(actor, 9, actor.facing, true);
                else
                    playAnimation(actor, 8, actor.facing, true);
                showAttachment(actor, false, 0);
                break;

            case 772:
                actor.gravity = 3;
                actor.vy = -6;
                if (actor.vx > 0)
                    actor.vx = 4;
                else
                    actor.vx = -4;
                if (isSolidTile(firstBlockedTile(actor.x, actor.x + actor.vx, actor.z, actor.z + actor.vz)))
                    actor.vx = 0;
                playAnimation(actor, 14, actor.facing, true);
                break;

            case 1542:
                playAnimation(actor, 11, actor.facing, true);
                playSound(1, 1);
                showAttachment(actor, false, 0);
                if (grabStrikes < 3) {
                    applyDamage(actor, other);
                }
                break;

            case 1536:
                actor.vx = 0;
                actor.vz = 0;
                actor.y = hero.y - 6;
                actor.z = hero.z;
                if ((hero.facing & 2) != 0) {
                    actor.setFacing(1);
                    actor.x = hero.x + (actor.sizeX >> 1);
                } else {
                    actor.setFacing(2);
                    actor.x = hero.x - (actor.sizeX >> 1);
                }
                playAnimation(actor, 10, actor.facing, true);
                break;

            case 1537:
                if ((hero.facing & 2) != 0) {
                    actor.setFacing(2);
                    actor.vx = 4;
                } else {
                    actor.setFacing(1);
                    actor.vx = -4;
                }
                actor.x = hero.x;
                actor.y -= 12;
                if (isSolidTile(firstBlockedTile(actor.x, actor.x + actor.vx, actor.z, actor.z + actor.vz)))
                    actor.vx = 0;
                playAnimation(actor, 12, actor.facing, true);
                break;

            case 1538:
                actor.gravity = 6;
                actor.vy = -10;
                if ((hero.facing & 2) != 0)
                    actor.vx = 14;
                else
                    actor.vx = -14;
                if (applyDamage(actor, other)) {
                    break;
                } else {
                    playAnimation(actor, 13, actor.facing, true);
                    break;
                }

            case 1539:
                startShake(5, 1, true);
                actor.gravity = 3;
                actor.vy = -6;
                if ((actor.facing & 2) != 0)
                    actor.vx = 4;
                else
                    actor.vx = -4;
                if (isSolidTile(firstBlockedTile(actor.x, actor.x + actor.vx, actor.z, actor.z + actor.vz)))
                    actor.vx = 0;
                playAnimation(actor, 14, actor.facing, true);
                playSound(2, 1);
                break;

            case 3840:
                if (actor.drops != null) {
                    for (int i = 0; i < actor.drops.length; i++) {
                        spawnDrop(actor, actor.drops[i]);
                    }
                }
                playAnimation(actor, 16, actor.facing, true);
                break;

            case 1792:
                playAnimation(actor, 14, actor.facing, true);
                break;

            case 2048:
                playAnimation(actor, 15, actor.facing, true);
                break;
        }
    }

    public final void applyStunAction(GameObject actor, GameObject other, int action) {
        switch (action) {
            case 0:
                actor.vx = 0;
                actor.gravity = 0;
                actor.vy = 0;
                actor.vz = 0;
                if ((actor.facing & 2) != 0)
                    actor.setFacing(2);
                else
                    actor.setFacing(1);
                playAnimation(actor, 0, actor.facing, true);
                break;

            case 1:
            case 2:
                switch (actor.facing) {
                    case 1:
                        setVelocity(actor, -4, 0, 0, 0);
                        break;

                    case 2:
                        setVelocity(actor, 4, 0, 0, 0);
                        break;

                    case 4:
                        setVelocity(actor, 0, 2, 0, 0);
                        break;

                    case 5:
                        setVelocity(actor, -4, -2, 0, 0);
                        break;

                    case 6:
                        setVelocity(actor, 4, -2, 0, 0);
                        break;

                    case 8:
                        setVelocity(actor, 0, 2, 0, 0);
                        break;

                    case 9:
                        setVelocity(actor, -4, 2, 0, 0);
                        break;

                    case 10:
                        setVelocity(actor, 4, 2, 0, 0);
                        break;

                    default:
                        break;
                }
                playAnimation(actor, 1, actor.facing, false);
                break;

            default:
                playAnimation(actor, 0, actor.facing, true);
                break;

            case 4:
            case 5:
                if (actor.targetX > actor.x) {
                    actor.setFacing(2);
                    actor.vx = 4;
                } else {
                    actor.setFacing(1);
                    actor.vx = -4;
                }
                if (actor.targetZ > actor.z) {
                    actor.setFacing(actor.facing | 8);
                    actor.vz = 2;
                } else {
                    actor.setFacing(actor.facing | 4);
                    actor.vz = -2;
                }
                if (actor.action == 5)
                    actor.vx <<= 1;
                playAnimation(actor, 1, actor.facing, true);
                break;

            case 6:
                playAnimation(actor, 1, actor.facing, true);
                break;

            case 512:
                break;

            case 531:
                playAnimation(actor, 2, actor.facing, true);
                break;

            case 768:
                if (other.type == 0 && (other.facing & 2) != 0)
                    actor.setFacing(1);
                else
                    actor.setFacing(2);
                if (applyDamage(actor, other)) {
                    break;
                }
                moveActor(other, actor);
                playSound(1, 1);
                playAnimation(actor, 5, actor.facing, true);
                showAttachment(actor, false, 0);
                break;

            case 533:
                int pos[] = toPixelPosition(38, 8);
                actor.targetX = pos[0];
                actor.targetZ = pos[1];
                actor.vx = -8;
                actor.setFacing(1);
                playAnimation(actor, 2, actor.facing, true);
                break;

            case 769:
                if (other.type == 0 && (other.facing & 2) != 0)
                    actor.setFacing(1);
                else
                    actor.setFacing(2);
                if (applyDamage(actor, other)) {
                    break;
                }
                moveActor(other, actor);
                updateMovement(actor);
                playSound(1, 1);
                playAnimation(actor, 4, actor.facing, true);
                showAttachment(actor, true, 0);
                break;

            case 770:
            case 771:
                actor.setFacing(other.facing);
                actor.vz = 0;
                actor.gravity = 3;
                actor.vy = -13;
                if ((actor.facing & 2) != 0) {
                    actor.setFacing(1);
                    actor.vx = 8;
                } else if ((actor.facing & 1) != 0) {
                    actor.setFacing(2);
                    actor.vx = -8;
                }
                if (applyDamage(actor, other)) {
                    break;
                }
                if (isSolidTile(firstBlockedTile(actor.x, actor.x + actor.vx, actor.z, actor.z + actor.vz)))
                    actor.vx = 0;
                playSound(1, 1);
                if (action == 771)
                    playAnimation(actor, 7, actor.facing, true);
                else
                    playAnimation(actor, 6, actor.facing, true);
                showAttachment(actor, false, 0);
                break;

            case 772:
                actor.gravity = 3;
                actor.vy = -6;
                if (actor.vx > 0)
                    actor.vx = 4;
                else
                    actor.vx = -4;
                if (isSolidTile(firstBlockedTile(actor.x, actor.x + actor.vx, actor.z, actor.z + actor.vz)))
                    actor.vx = 0;
                playAnimation(actor, 12, actor.facing, true);
                break;

            case 1542:
                playAnimation(actor, 9, actor.facing, true);
                playSound(1, 1);
                showAttachment(actor, false, 0);
                if (grabStrikes < 3) {
                    applyDamage(actor, other);
                }
                break;

            case 1536:
                actor.vx = 0;
                actor.vz = 0;
                actor.y = hero.y - 6;
                actor.z = hero.z;
                if ((hero.facing & 2) != 0) {
                    actor.setFacing(1);
                    actor.x = hero.x + (actor.sizeX >> 1);
                } else {
                    actor.setFacing(2);
                    actor.x = hero.x - (actor.sizeX >> 1);
                }
                playAnimation(actor, 8, actor.facing, true);
                break;

            case 1537:
                if ((hero.facing & 2) != 0) {
                    actor.setFacing(2);
                    actor.vx = 4;
                } else {
                    actor.setFacing(1);
                    actor.vx = -4;
                }
                actor.x = hero.x;
                actor.y -= 12;
                if (isSolidTile(firstBlockedTile(actor.x, actor.x + actor.vx, actor.z, actor.z + actor.vz)))
                    actor.vx = 0;
                playAnimation(actor, 10, actor.facing, true);
                break;

            case 1538:
                actor.gravity = 6;
                actor.vy = -10;
                if ((hero.facing & 2) != 0)
                    actor.vx = 14;
                else
                    actor.vx = -14;
                if (applyDamage(actor, other)) {
                    break;
                } else {
                    playAnimation(actor, 11, actor.facing, true);
                    break;
                }

            case 1539:
                startShake(5, 1, true);
                actor.gravity = 3;
                actor.vy = -6;
                if ((actor.facing & 2) != 0)
                    actor.vx = 4;
                else
                    actor.vx = -4;
                if (isSolidTile(firstBlockedTile(actor.x, actor.x + actor.vx, actor.z, actor.z + actor.vz)))
                    actor.vx = 0;
                playAnimation(actor, 12, actor.facing, true);
                playSound(2, 1);
                break;

            case 3840:
                if (actor.drops != null) {
                    for (int i = 0; i < actor.drops.length; i++)
                        spawnDrop(actor, actor.drops[i]);

                }
                playAnimation(actor, 14, actor.facing, true);
                break;

            case 1792:
                playAnimation(actor, 12, actor.facing, true);
                break;

            case 2048:
                playAnimation(actor, 13, actor.facing, true);
                break;
        }
    }

	// Direction bits: 1 left, 2 right, 4 up (smaller z), 8 down (larger z).
	public final void enterEnemyAction(GameObject obj, GameObject other, int action) {
		switch (action) {
			case 0:
				obj.vx = 0;
				obj.gravity = 0;
				obj.vy = 0;
				obj.vz = 0;
				if ((obj.facing & 2) != 0) {
					obj.setFacing(2);
				} else {
					obj.setFacing(1);
				}
				playAnimation(obj, 0, obj.facing, true);
				return;
			case 1:
			case 2:
				switch (obj.facing) {
					case 1:
						setVelocity(obj, -4, 0, 0, 0);
						break;
					case 2:
						setVelocity(obj, 4, 0, 0, 0);
						break;
					case 4:
						setVelocity(obj, 0, -2, 0, 0);
						break;
					case 5:
						setVelocity(obj, -4, -2, 0, 0);
						break;
					case 6:
						setVelocity(obj, 4, -2, 0, 0);
						break;
					case 8:
						setVelocity(obj, 0, 2, 0, 0);
						break;
					case 9:
						setVelocity(obj, -4, 2, 0, 0);
						break;
					case 10:
						setVelocity(obj, 4, 2, 0, 0);
						break;
					default:
						break;
				}
				playAnimation(obj, 1, obj.facing, false);
				return;
			case 4:
			case 5:
				if (obj.targetX > obj.x) {
					obj.setFacing(2);
					obj.vx = 4;
				} else {
					obj.setFacing(1);
					obj.vx = -4;
				}
				if (obj.targetZ > obj.z) {
					obj.setFacing(obj.facing | 8);
					obj.vz = 2;
				} else {
					obj.setFacing(obj.facing | 4);
					obj.vz = -2;
				}
				if (obj.action == 5) {
					obj.vx <<= 1;
					playAnimation(obj, 1, obj.facing, true);
					return;
				}
				playAnimation(obj, 1, obj.facing, true);
				return;
			case 6:
				playAnimation(obj, 1, obj.facing, true);
				return;
			case 512:
				return;
			case 531:
				playAnimation(obj, 2, obj.facing, true);
				return;
			case 533:
				{
					int[] position = toPixelPosition(38, 8);
					obj.targetX = position[0];
					obj.targetZ = position[1];
					obj.vx = -12;
					obj.setFacing(1);
					playAnimation(obj, 2, obj.facing, true);
					startShake(2, 1, true);
					return;
				}
			case 534:
				obj.setFacing(1);
				obj.vz = 0;
				obj.gravity = 3;
				obj.z = toPixelPosition(obj.x, 15)[1];
				obj.vy = -13;
				obj.vx = -9;
				playAnimation(obj, 1, 1, true);
				return;
			case 768:
				if (other.type == 0 && (other.facing & 2) != 0) {
					obj.setFacing(1);
				} else {
					obj.setFacing(2);
				}
				if (applyDamage(obj, other)) {
					return;
				}
				moveActor(other, obj);
				playSound(1, 1);
				playAnimation(obj, 7, obj.facing, true);
				showAttachment(obj, false, 0);
				return;
			case 769:
				if (other.type == 0 && (other.facing & 2) != 0) {
					obj.setFacing(1);
				} else {
					obj.setFacing(2);
				}
				if (applyDamage(obj, other)) {
					return;
				}
				moveActor(other, obj);
				updateMovement(obj);
				playSound(1, 1);
				playAnimation(obj, 6, obj.facing, true);
				showAttachment(obj, true, 0);
				return;
			case 770:
			case 771:
				if (other != null) {
					obj.setFacing(other.facing);
					if (applyDamage(obj, other)) {
						return;
					}
					showAttachment(obj, false, 0);
					playSound(1, 1);
				} else {
					obj.setFacing(~obj.facing);
				}
				obj.vz = 0;
				obj.gravity = 3;
				obj.vy = -13;
				if ((obj.facing & 2) != 0) {
					obj.setFacing(1);
					obj.vx = 8;
				} else if ((obj.facing & 1) != 0) {
					obj.setFacing(2);
					obj.vx = -8;
				}
				if (isSolidTile(firstBlockedTile(obj.x, obj.x + obj.vx, obj.z, obj.z + obj.vz)) || isSolidTile(tileValueAt(obj.x, obj.z))) {
					obj.vx = 0;
				}
				if (action == 771) {
					playAnimation(obj, 9, obj.facing, true);
					return;
				}
				playAnimation(obj, 8, obj.facing, true);
				return;
			case 772:
				obj.gravity = 3;
				obj.vy = -6;
				if (obj.vx > 0) {
					obj.vx = 4;
				} else {
					obj.vx = -4;
				}
				if (isSolidTile(firstBlockedTile(obj.x, obj.x + obj.vx, obj.z, obj.z + obj.vz))) {
					obj.vx = 0;
				}
				playAnimation(obj, 15, obj.facing, true);
				return;
			case 1536:
				obj.vx = 0;
				obj.vz = 0;
				obj.y = hero.y - 6;
				obj.z = hero.z;
				if ((hero.facing & 2) != 0) {
					obj.setFacing(1);
					obj.x = hero.x + (obj.sizeX >> 1);
				} else {
					obj.setFacing(2);
					obj.x = hero.x - (obj.sizeX >> 1);
				}
				playAnimation(obj, 10, obj.facing, true);
				return;
			case 1537:
				if ((hero.facing & 2) != 0) {
					obj.setFacing(2);
					obj.vx = 4;
				} else {
					obj.setFacing(1);
					obj.vx = -4;
				}
				obj.x = hero.x;
				obj.y -= 12;
				if (isSolidTile(firstBlockedTile(obj.x, obj.x + obj.vx, obj.z, obj.z + obj.vz))) {
					obj.vx = 0;
				}
				playAnimation(obj, 12, obj.facing, true);
				return;
			case 1538:
				obj.gravity = 6;
				obj.vy = -10;
				if ((hero.facing & 2) != 0) {
					obj.vx = 14;
				} else {
					obj.vx = -14;
				}
				if (applyDamage(obj, other)) {
					return;
				}
				playAnimation(obj, 13, obj.facing, true);
				return;
			case 1539:
				startShake(5, 1, true);
				obj.gravity = 3;
				obj.vy = -6;
				if ((obj.facing & 2) != 0) {
					obj.vx = 4;
				} else {
					obj.vx = -4;
				}
				if (isSolidTile(firstBlockedTile(obj.x, obj.x + obj.vx, obj.z, obj.z + obj.vz))) {
					obj.vx = 0;
				}
				playAnimation(obj, 15, obj.facing, true);
				playSound(2, 1);
				return;
			case 1542:
				playAnimation(obj, 11, obj.facing, true);
				playSound(1, 1);
				showAttachment(obj, false, 0);
				if (grabStrikes < 3) {
					applyDamage(obj, other);
					return;
				}
				break;
			case 1792:
				playAnimation(obj, 15, obj.facing, true);
				return;
			case 2048:
				playAnimation(obj, 16, obj.facing, true);
				return;
			case 3840:
				if (obj.drops != null) {
					for (int index = 0; index < obj.drops.length; index++) {
						spawnDrop(obj, obj.drops[index]);
					}
				}
				playAnimation(obj, 17, obj.facing, true);
				return;
			default:
				playAnimation(obj, 0, obj.facing, true);
				break;
		}
	}

	public final void updateWalker(GameObject obj) {
		obj.actionTicks++;
		if (!tryGrab(obj) && !obj.locked) {
			switch (obj.action) {
				case 0:
					if (obj.actionTicks > randomInRange(0, 2, 9)) {
						if (obj.isNear(hero, 60, 20)) {
							if (obj.isNear(hero, 30, 4)) {
								obj.actionTimer = randomInRange(0, 4, 16);
								obj.setFacing(directionTo(obj, hero.x, hero.z));
								if (obj.actionTimer < 8 + obj.aggression) {
									obj.attackIndex = 0;
									playAnimation(obj, obj.attacks[obj.attackIndex], obj.facing, true);
									setAction(obj, (short) 512);
									break;
								}
								setAction(obj, (short) 1);
								obj.vx *= -1;
								obj.vz = 2;
								if (randomInRange(0, 0, 9) < 5) {
									obj.vz *= -1;
								}
								break;
							}
							if (obj.isNear(hero, 120, tileHeight * 3)) {
								int distanceX = distance(hero.x, obj.x);
								int distanceZ = distance(hero.z, obj.z);
								if (obj.x < hero.x) {
									obj.vx = 8;
									obj.setFacing(2);
									obj.actionTimer = distanceX / obj.vx;
								} else {
									obj.vx = -8;
									obj.actionTimer = distanceX / Math.abs(obj.vx);
									obj.setFacing(1);
								}
								if (obj.z < hero.z) {
									obj.vz = 4;
									obj.setFacing(obj.facing | 8);
									obj.actionTimer -= distanceZ / obj.vz;
								} else {
									obj.vz = -4;
									obj.actionTimer -= distanceZ / Math.abs(obj.vz);
									obj.setFacing(obj.facing | 4);
								}
								obj.targetX = hero.x;
								obj.targetZ = hero.z;
								obj.actionTimer += 2;
								setAction(obj, (short) 531);
								break;
							}
							obj.actionTimer = randomInRange(0, 2, 15);
							obj.setFacing(directionTo(obj, hero.x, hero.z));
							if (obj.actionTimer < 3) {
								obj.setFacing(directionTo(obj, hero.x, hero.z));
								setAction(obj, (short) 1);
								obj.vx *= -1;
								obj.vx >>= 1;
								if (randomInRange(0, 0, 9) < 3) {
									obj.vz = 0;
								}
								break;
							}
							if (obj.actionTimer < 8) {
								obj.setFacing(directionTo(obj, hero.x, hero.z));
								setAction(obj, (short) 1);
								break;
							}
							obj.setFacing(directionTo(obj, hero.x, hero.z));
							setAction(obj, (short) 1);
							obj.vz = 0;
							break;
						}
						if (obj.isNear(hero, 120, tileHeight * 3)) {
							obj.actionTimer = randomInRange(0, 4, 10);
							obj.setFacing(directionTo(obj, hero.x, hero.z));
							setAction(obj, (short) 2);
							break;
						}
						setAction(obj, (short) 6);
					}
					break;
				case 1:
				case 2:
					{
						// Moving opposite to the facing direction means backing off.
						boolean retreating = (obj.facing & 1) != 0 && obj.vx > 0 || (obj.facing & 2) != 0 && obj.vx < 0;
						if (obj.isNear(hero, 30, 4) && !retreating) {
							obj.actionTimer = 0;
							setAction(obj, (short) 0);
							break;
						}
						if (obj.actionTimer-- <= 0) {
							obj.actionTimer = 0;
							setAction(obj, (short) 0);
						}
						break;
					}
				case 6:
					if (obj.isNear(hero, 60, 20)) {
						setAction(obj, (short) 0);
						break;
					}
					obj.setFacing(chase(obj, hero));
					break;
				default:
					break;
			}
		}
		updateEnemyAction(obj);
	}

	public final void updateEnemyAction(GameObject obj) {
		dispatch: switch (highByte(obj.action)) {
			case 0:
				obj.y = obj.z;
				switch (obj.action) {
					case 0:
						return;
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
						{
							if (obj.action == 4 || obj.action == 5) {
								int[] currentTile = toTilePosition(obj.x, obj.z);
								int[] targetTile = toTilePosition(obj.targetX, obj.targetZ);
								boolean sameColumn = currentTile[0] == targetTile[0];
								boolean sameRow = currentTile[1] == targetTile[1];
								if (sameColumn) {
									obj.vx = 0;
								}
								if (sameRow) {
									obj.vz = 0;
								}
								if (sameColumn && sameRow) {
									restoreScriptState();
									setAction(obj, (short) 0);
									return;
								}
								updateMovement(obj);
								return;
							}
							// High half: side that was hit, low half: tile index (-1 for the map border).
							int collision = resolveMove(obj);
							short hitSide = (short) (collision >> 16);
							short tileIndex = (short) (collision & 0xffff);
							if (hitSide > -1) {
								int tileLeft = tileIndex % mapFlags[0].length << 4;
								int tileTop = tileIndex / mapFlags[0].length << 4;
								int rightEdge = tileIndex == -1 ? obj.x : tileLeft + cellWidth + 1;
								int leftEdge = tileIndex == -1 ? obj.x : tileLeft - 2;
								int bottomEdge = tileIndex == -1 ? obj.y : tileTop + cellHeight + 1;
								int topEdge = tileIndex == -1 ? obj.y : tileTop - 2;
								int mapWidth = mapFlags[0].length * cellWidth;
								switch (hitSide) {
									case 1:
										obj.x = obj.sizeX >> 1;
										obj.vx = 0;
										break;
									case 2:
										obj.vx = 0;
										obj.x = mapWidth - 2 - (obj.sizeX >> 1);
										break;
									case 16:
										obj.vx = 0;
										obj.x = rightEdge;
										break;
									case 32:
										obj.vx = 0;
										obj.x = leftEdge;
										break;
									case 64:
										obj.vz = 0;
										if (tileIndex != -1) {
											obj.z = bottomEdge;
										}
										break;
									case 65:
										obj.x = obj.sizeX >> 1;
										obj.vx = 0;
										obj.vz = 0;
										break;
									case 66:
										obj.vx = 0;
										obj.vz = 0;
										obj.x = mapWidth - 2 - (obj.sizeX >> 1);
										break;
									case 80:
										obj.vx = 0;
										obj.vz = 0;
										obj.x = rightEdge;
										if (tileIndex != -1) {
											obj.z = bottomEdge;
										}
										break;
									case 96:
										obj.vx = 0;
										obj.vz = 0;
										obj.x = leftEdge;
										if (tileIndex != -1) {
											obj.z = bottomEdge;
										}
										break;
									case 128:
										obj.vz = 0;
										if (tileIndex != -1) {
											obj.z = topEdge;
										}
										break;
									case 129:
										obj.x = obj.sizeX >> 1;
										obj.vx = 0;
										obj.vz = 0;
										break;
									case 130:
										obj.vx = 0;
										obj.vz = 0;
										obj.x = mapWidth - 2 - (obj.sizeX >> 1);
										break;
									case 144:
										obj.vx = 0;
										obj.vz = 0;
										obj.x = rightEdge;
										if (tileIndex != -1) {
											obj.z = topEdge;
										}
										break;
									case 160:
										obj.vx = 0;
										obj.vz = 0;
										obj.x = leftEdge;
										if (tileIndex != -1) {
											obj.z = topEdge;
										}
										break;
									default:
										break;
								}
							}
							updateMovement(obj);
							break;
						}
					default:
						break;
				}
				return;
			case 2:
				switch (obj.action) {
					case 531:
						{
							int[] currentTile = toTilePosition(obj.x, obj.z);
							int[] targetTile = toTilePosition(obj.targetX, obj.targetZ);
							boolean sameColumn = currentTile[0] == targetTile[0];
							boolean sameRow = currentTile[1] == targetTile[1];
							if (sameColumn) {
								obj.vx = 0;
							}
							if (sameRow) {
								obj.vz = 0;
							}
							if (sameColumn && sameRow || obj.actionTimer-- == 0) {
								setAction(obj, (short) 0);
								obj.vz = 0;
								obj.vx = 0;
							}
							interact(obj, hero);
							int collision = resolveMove(obj);
							short hitSide = (short) (collision >> 16);
							short tileIndex = (short) (collision & 0xffff);
							if (hitSide > -1) {
								int tileLeft = tileIndex % mapFlags[0].length << 4;
								int tileTop = tileIndex / mapFlags[0].length << 4;
								int rightEdge = tileIndex == -1 ? obj.x : tileLeft + cellWidth + 1;
								int leftEdge = tileIndex == -1 ? obj.x : tileLeft - 2;
								int bottomEdge = tileIndex == -1 ? obj.y : tileTop + cellHeight + 1;
								int topEdge = tileIndex == -1 ? obj.y : tileTop - 2;
								switch (hitSide) {
									case 16:
										obj.vx = 0;
										obj.x = rightEdge;
										break;
									case 32:
										obj.vx = 0;
										obj.x = leftEdge;
										break;
									case 64:
										obj.vz = 0;
										obj.z = bottomEdge;
										break;
									case 80:
										obj.vx = 0;
										obj.vz = 0;
										obj.x = rightEdge;
										obj.z = bottomEdge;
										break;
									case 96:
										obj.vx = 0;
										obj.vz = 0;
										obj.x = leftEdge;
										obj.z = bottomEdge;
										break;
									case 128:
										obj.vz = 0;
										obj.z = topEdge;
										break;
									case 144:
										obj.vx = 0;
										obj.vz = 0;
										obj.x = rightEdge;
										obj.z = topEdge;
										break;
									case 160:
										obj.vx = 0;
										obj.vz = 0;
										obj.x = leftEdge;
										obj.z = topEdge;
										break;
									default:
										break;
								}
							}
							updateMovement(obj);
							return;
						}
					case 533:
						{
							interact(obj, hero);
							int[] currentTile = toTilePosition(obj.x, obj.z);
							int[] targetTile = toTilePosition(obj.targetX, obj.targetZ);
							boolean sameColumn = currentTile[0] == targetTile[0];
							boolean sameRow = currentTile[1] == targetTile[1];
							if (sameColumn) {
								obj.vx = 0;
							}
							if (sameRow) {
								obj.vz = 0;
							}
							if (sameColumn && sameRow) {
								setAction(obj, (short) 0);
								obj.vz = 0;
								obj.vx = 0;
							}
							updateMovement(obj);
							return;
						}
					case 534:
						if (obj.vy > 0 && obj.y >= obj.z) {
							if (obj.getAnimationId() == 1) {
								playAnimation(obj, 14, obj.facing, true);
								hero.setFacing(1);
								setAction(hero, (short) 7);
								obj.vx = 0;
								obj.vz = 0;
								obj.vy = 0;
							} else if (obj.animDone) {
								setAction(obj, (short) 0);
							}
						}
						updateMovement(obj);
						return;
					default:
						{
							interact(obj, hero);
							if (obj.animDone) {
								setAction(obj, (short) 0);
								return;
							}
							break;
						}
				}
				break;
			case 3:
				switch (obj.action) {
					case 768:
					case 769:
						if (obj.animDone) {
							setAction(obj, (short) 0);
							return;
						}
						break dispatch;
					case 770:
					case 771:
					case 772:
						{
							applyTileEffect(obj);
							if (obj.vy > 0 && obj.y >= obj.z) {
								if (obj.action != 770 && obj.action != 771) {
									setAction(obj, (short) 1792);
								} else {
									setAction(obj, (short) 772);
								}
							}
							updateMovement(obj);
							break;
						}
					default:
						break;
				}
				return;
			case 6:
				switch (obj.action) {
					case 1536:
						if (obj.animDone) {
							setAction(hero, (short) 0);
							setAction(obj, (short) 0);
							obj.y = obj.z;
							if (isSolidTile(tileValueAt(obj.x, obj.z))) {
								obj.x = hero.x;
								return;
							}
							break dispatch;
						}
						if (hero.action == 531) {
							changeAction(obj, hero, (short) 1537);
							return;
						}
						if (hero.action == 532) {
							changeAction(obj, hero, (short) 1542);
							return;
						}
						if (hero.action != 1280) {
							setAction(obj, (short) 0);
							obj.y = obj.z;
							if (isSolidTile(tileValueAt(obj.x, obj.z))) {
								obj.x = hero.x;
								return;
							}
						}
						break dispatch;
					case 1537:
						if (hero.getAnimTick() >= 1) {
							obj.y -= 3;
							changeAction(obj, hero, (short) 1538);
							return;
						}
						break dispatch;
					case 1538:
					case 1539:
						{
							applyTileEffect(obj);
							if (obj.vy > 0 && obj.y >= obj.z) {
								if (obj.action == 1538) {
									changeAction(obj, hero, (short) 1539);
								} else {
									changeAction(obj, hero, (short) 1792);
								}
							}
							updateMovement(obj);
							return;
						}
					case 1541:
						if (obj.y >= obj.z) {
							changeAction(obj, hero, (short) 0);
						}
						updateMovement(obj);
						return;
					case 1542:
						if (obj.animDone) {
							if (grabStrikes >= 3) {
								changeAction(obj, hero, (short) 770);
								return;
							}
							changeAction(obj, hero, (short) 1536);
							changeAction(hero, obj, (short) 1280);
							break;
						}
						break dispatch;
					default:
						break;
				}
				return;
			case 7:
				if (obj.hp <= 0) {
					changeAction(obj, null, (short) 3840);
					return;
				}
				switch (obj.action) {
					case 1792:
						if (obj.animDone) {
							setAction(obj, (short) 2048);
							return;
						}
						break dispatch;
					case 1793:
						if (obj.animDone) {
							setAction(obj, (short) 2049);
							break;
						}
						break dispatch;
					default:
						break;
				}
				return;
			case 8:
				if (obj.animDone) {
					setAction(obj, (short) 0);
					return;
				}
				break;
			case 10:
				if (obj.animDone) {
					setAction(obj, (short) 0);
				}
				updateMovement(obj);
				return;
			case 15:
				if (obj.animDone) {
					removeActor(indexOfSpriteId(obj.id));
				}
				break;
			case 127:
				if (obj.action != 0) {
					obj.gravity = 0;
					obj.vy = 0;
					obj.vz = 0;
					obj.vx = 0;
					obj.y = obj.z;
					setAction(obj, (short) 0);
					return;
				}
				break;
			default:
				break;
		}
	}

	public final void enterPropAction(GameObject obj, int action) {
		switch (action) {
			case 0:
				return;
			case 768:
				playAnimation(obj, 1, obj.facing, true);
				playSound(4, 1);
				return;
			case 3840:
				playAnimation(obj, 2, obj.facing, true);
				break;
			default:
				break;
		}
	}

	public final void updateProp(GameObject obj) {
		switch (highByte(obj.action)) {
			case 0:
				{
					obj.y = obj.z;
					for (int index = 0; index < spriteCount(); index++) {
						GameObject other = getSprite(index);
						byte group = highByte(other.action);
						if (obj != other && canCollide(other, obj)) {
							if (group == 6 || other.action == 771 || other.action == 770) {
								setAction(obj, (short) 768);
								return;
							}
							if (group == 2) {
								setAction(obj, (short) 768);
								return;
							}
						}
					}
					// An object resting on top of this one is carried by it.
					GameObject top;
					if ((top = findCollision(obj, 0, 0)) != null) {
						if (!top.beingCarried) {
							int fallHeight = subtractTwo(top.z, top.y, top.vy);
							if (top.vy > 0) {
								if (top.y >= obj.y - obj.sizeY && top.y <= obj.y - obj.sizeY / 3) {
									obj.carriedObject = top;
									setAction(top, (short) 0);
									top.y = obj.y - obj.sizeY;
									top.beingCarried = true;
									return;
								}
								break;
							}
							if (top.vy < 0 && fallHeight < obj.sizeY && top.vy != 0) {
								top.vx = 0;
								return;
							}
							break;
						}
						if (top.vy == 0 && top.gravity == 0) {
							break;
						}
						top.beingCarried = false;
						obj.carriedObject = null;
						return;
					}
					break;
				}
			case 3:
				if (obj.carriedObject != null && obj.carriedObject.beingCarried) {
					obj.carriedObject.vx = 0;
					setAction(obj.carriedObject, (short) 258);
					obj.carriedObject.setFacing(obj.carriedObject.facing | 8);
					obj.carriedObject.beingCarried = !obj.carriedObject.beingCarried;
					obj.carriedObject = null;
				}
				if (obj.animDone) {
					setAction(obj, (short) 3840);
					return;
				}
				break;
			case 15:
				if (obj.animDone) {
					removeActor(indexOfSpriteId(obj.id));
				}
				break;
			default:
				break;
		}
	}

	public final void spawnDrop(GameObject source, int type) {
		addSprite(type, 0, 0, 2, null);
		GameObject drop = getSprite(spriteCount() - 1);
		drop.copyPosition(source);
		// Keep the drop inside the 240-pixel screen.
		if (GameObject.toLocalX(drop.x) <= drop.sizeX) {
			drop.setOffsetX(drop.sizeX);
		} else if (GameObject.toLocalX(drop.x) >= 240) {
			drop.setOffsetX(240 - drop.sizeX);
		}
		setAction(drop, (short) 257);
	}

	public final void addKillScore(GameObject obj) {
		obj.getClass();
		score += 1000;
	}

	public final void enterGoodsAction(GameObject obj, int action) {
		switch (action) {
			case 0:
				return;
			case 257:
				obj.vy = -16;
				obj.gravity = 3;
				break;
			case 258:
				obj.gravity = 3;
				break;
			case 259:
				obj.vx = 0;
				obj.gravity = 0;
				obj.vy = 0;
				obj.vz = 0;
				break;
			case 1024:
				break;
			default:
				return;
		}
		playAnimation(obj, obj.animState[0], obj.facing, true);
	}

	public boolean effectOn;

	public int effectType;

	public int effectStrength;

	public int effectDuration;

	public final void updateGoods(GameObject actor)
	{
		switch (highByte(actor.action))
		{
		case 0:
			actor.y = actor.z;
			return;
		case 1:
			switch (actor.action)
			{
			case 256:
			case 257:
			case 258:
				if (actor.vy >= 0 && actor.y >= actor.z)
				{
					setAction(actor, (short) 259);
				}
				break;
			case 259:
				if (actor.animDone)
				{
					setAction(actor, (short) 0);
				}
				break;
			default:
				break;
			}
			updateMovement(actor);
			return;
		case 4:
			if (highByte(hero.action) != 4)
			{
				setAction(actor, (short) 3840);
				return;
			}
			break;
		case 15:
			removeActor(indexOfSpriteId(actor.id));
			break;
		default:
			break;
		}
	}

	// Facing bits: 1 left, 2 right, 4 up, 8 down
	public final void changeEnemyState(GameObject actor, GameObject other, int newState)
	{
		switch (newState)
		{
		case 0:
			actor.vx = 0;
			actor.gravity = 0;
			actor.vy = 0;
			actor.vz = 0;
			if ((actor.facing & 2) != 0)
			{
				actor.setFacing(2);
			}
			else
			{
				actor.setFacing(1);
			}
			playAnimation(actor, 0, actor.facing, true);
			return;
		case 1:
			switch (actor.facing)
			{
			case 1:
				setVelocity(actor, -4, 0, 0, 0);
				break;
			case 2:
				setVelocity(actor, 4, 0, 0, 0);
				break;
			case 4:
				setVelocity(actor, 0, 2, 0, 0);
				break;
			case 5:
				setVelocity(actor, -4, -2, 0, 0);
				break;
			case 6:
				setVelocity(actor, 4, -2, 0, 0);
				break;
			case 8:
				setVelocity(actor, 0, 2, 0, 0);
				break;
			case 9:
				setVelocity(actor, -4, 2, 0, 0);
				break;
			case 10:
				setVelocity(actor, 4, 2, 0, 0);
				break;
			default:
				break;
			}
			playAnimation(actor, 1, actor.facing, false);
			return;
		case 2:
			if ((actor.facing & 2) != 0)
			{
				actor.vx = 6;
			}
			else if ((actor.facing & 1) != 0)
			{
				actor.vx = -6;
			}
			if ((actor.facing & 4) != 0)
			{
				actor.vz = -3;
			}
			else if ((actor.facing & 8) != 0)
			{
				actor.vz = 3;
			}
			playAnimation(actor, 1, actor.facing, false);
			return;
		case 4:
		case 5:
			if (actor.targetX > actor.x)
			{
				actor.setFacing(2);
				actor.vx = 4;
			}
			else
			{
				actor.setFacing(1);
				actor.vx = -4;
			}
			if (actor.targetZ > actor.z)
			{
				actor.setFacing(actor.facing | 8);
				actor.vz = 2;
			}
			else
			{
				actor.setFacing(actor.facing | 4);
				actor.vz = -2;
			}
			if (actor.action == 5)
			{
				actor.vx <<= 1;
				playAnimation(actor, 1, actor.facing, true);
				return;
			}
			playAnimation(actor, 1, actor.facing, true);
			return;
		case 6:
			playAnimation(actor, 1, actor.facing, true);
			return;
		case 512:
			return;
		case 531:
			playAnimation(actor, 1, actor.facing, true);
			return;
		case 768:
			if (other.type == 0 && (other.facing & 2) != 0)
			{
				actor.setFacing(1);
			}
			else
			{
				actor.setFacing(2);
			}
			if (applyDamage(actor, other))
			{
				return;
			}
			moveActor(other, actor);
			playSound(1, 1);
			playAnimation(actor, 6, actor.facing, true);
			showAttachment(actor, false, 0);
			return;
		case 769:
			if (other.type == 0 && (other.facing & 2) != 0)
			{
				actor.setFacing(1);
			}
			else
			{
				actor.setFacing(2);
			}
			if (applyDamage(actor, other))
			{
				return;
			}
			moveActor(other, actor);
			updateMovement(actor);
			playSound(1, 1);
			playAnimation(actor, 5, actor.facing, true);
			showAttachment(actor, true, 0);
			return;
		case 770:
		case 771:
			if (other != null)
			{
				actor.setFacing(other.facing);
				if (applyDamage(actor, other))
				{
					return;
				}
				showAttachment(actor, false, 0);
				playSound(1, 1);
			}
			else
			{
				actor.setFacing(~actor.facing);
			}
			actor.vz = 0;
			actor.gravity = 3;
			actor.vy = -13;
			if ((actor.facing & 2) != 0)
			{
				actor.setFacing(1);
				actor.vx = 8;
			}
			else if ((actor.facing & 1) != 0)
			{
				actor.setFacing(2);
				actor.vx = -8;
			}
			if (isSolidTile(firstBlockedTile(actor.x, actor.x + actor.vx, actor.z, actor.z + actor.vz)) || isSolidTile(tileValueAt(actor.x, actor.z)))
			{
				actor.vx = 0;
			}
			if (newState == 771)
			{
				playAnimation(actor, 8, actor.facing, true);
				return;
			}
			playAnimation(actor, 7, actor.facing, true);
			return;
		case 772:
			actor.gravity = 3;
			actor.vy = -6;
			if (actor.vx > 0)
			{
				actor.vx = 4;
			}
			else
			{
				actor.vx = -4;
			}
			if (isSolidTile(firstBlockedTile(actor.x, actor.x + actor.vx, actor.z, actor.z + actor.vz)) || isSolidTile(tileValueAt(actor.x, actor.z)))
			{
				actor.vx = 0;
			}
			playAnimation(actor, 13, actor.facing, true);
			return;
		case 1536:
			actor.vx = 0;
			actor.vz = 0;
			actor.y = hero.y - 6;
			actor.z = hero.z;
			if ((hero.facing & 2) != 0)
			{
				actor.setFacing(1);
				actor.x = hero.x + (actor.sizeX >> 1);
			}
			else
			{
				actor.setFacing(2);
				actor.x = hero.x - (actor.sizeX >> 1);
			}
			playAnimation(actor, 9, actor.facing, true);
			return;
		case 1537:
			if ((hero.facing & 2) != 0)
			{
				actor.setFacing(2);
				actor.vx = 4;
			}
			else
			{
				actor.setFacing(1);
				actor.vx = -4;
			}
			actor.x = hero.x;
			actor.y -= 12;
			if (isSolidTile(firstBlockedTile(actor.x, actor.x + actor.vx, actor.z, actor.z + actor.vz)) || isSolidTile(tileValueAt(actor.x, actor.z)))
			{
				actor.vx = 0;
			}
			playAnimation(actor, 11, actor.facing, true);
			return;
		case 1538:
			actor.gravity = 6;
			actor.vy = -10;
			if ((hero.facing & 2) != 0)
			{
				actor.vx = 14;
			}
			else
			{
				actor.vx = -14;
			}
			if (applyDamage(actor, other))
			{
				return;
			}
			playAnimation(actor, 12, actor.facing, true);
			return;
		case 1539:
			startShake(5, 1, true);
			actor.gravity = 3;
			actor.vy = -6;
			if ((actor.facing & 2) != 0)
			{
				actor.vx = 4;
			}
			else
			{
				actor.vx = -4;
			}
			if (isSolidTile(firstBlockedTile(actor.x, actor.x + actor.vx, actor.z, actor.z + actor.vz)))
			{
				actor.vx = 0;
			}
			playAnimation(actor, 13, actor.facing, true);
			playSound(2, 1);
			return;
		case 1542:
			playAnimation(actor, 10, actor.facing, true);
			playSound(1, 1);
			showAttachment(actor, false, 0);
			if (grabStrikes < 3)
			{
				applyDamage(actor, other);
				return;
			}
			break;
		case 1792:
			playAnimation(actor, 13, actor.facing, true);
			return;
		case 1794:
			playAnimation(actor, 14, actor.facing, true);
			return;
		case 2048:
			playAnimation(actor, 14, actor.facing, true);
			return;
		case 2560:
			actor.vx = 4;
			actor.vz = 4;
			playAnimation(actor, 16, actor.facing, true);
			break;
		case 3840:
			if (actor.drops != null)
			{
				for (int index = 0; index < actor.drops.length; index++)
				{
					spawnDrop(actor, actor.drops[index]);
				}
			}
			playAnimation(actor, 15, actor.facing, true);
			return;
		default:
			playAnimation(actor, 0, actor.facing, true);
			return;
		}
	}

	public final void changeMinionState(GameObject actor, GameObject other, int newState)
	{
		switch (newState)
		{
		case 0:
			actor.vx = 0;
			actor.gravity = 0;
			actor.vy = 0;
			actor.vz = 0;
			if ((actor.facing & 2) != 0)
			{
				actor.setFacing(2);
			}
			else
			{
				actor.setFacing(1);
			}
			playAnimation(actor, 0, actor.facing, true);
			return;
		case 1:
			switch (actor.facing)
			{
			case 1:
				setVelocity(actor, -4, 0, 0, 0);
				break;
			case 2:
				setVelocity(actor, 4, 0, 0, 0);
				break;
			case 4:
				setVelocity(actor, 0, 2, 0, 0);
				break;
			case 5:
				setVelocity(actor, -4, -2, 0, 0);
				break;
			case 6:
				setVelocity(actor, 4, -2, 0, 0);
				break;
			case 8:
				setVelocity(actor, 0, 2, 0, 0);
				break;
			case 9:
				setVelocity(actor, -4, 2, 0, 0);
				break;
			case 10:
				setVelocity(actor, 4, 2, 0, 0);
				break;
			default:
				break;
			}
			playAnimation(actor, 1, actor.facing, false);
			return;
		case 2:
			if ((actor.facing & 2) != 0)
			{
				actor.vx = 6;
			}
			else if ((actor.facing & 1) != 0)
			{
				actor.vx = -6;
			}
			if ((actor.facing & 4) != 0)
			{
				actor.vz = -3;
			}
			else if ((actor.facing & 8) != 0)
			{
				actor.vz = 3;
			}
			playAnimation(actor, 1, actor.facing, false);
			return;
		case 4:
		case 5:
			if (actor.targetX > actor.x)
			{
				actor.setFacing(2);
				actor.vx = 4;
			}
			else
			{
				actor.setFacing(1);
				actor.vx = -4;
			}
			if (actor.targetZ > actor.z)
			{
				actor.setFacing(actor.facing | 8);
				actor.vz = 2;
			}
			else
			{
				actor.setFacing(actor.facing | 4);
				actor.vz = -2;
			}
			if (actor.action == 5)
			{
				actor.vx <<= 1;
				playAnimation(actor, 1, actor.facing, true);
				return;
			}
			playAnimation(actor, 1, actor.facing, true);
			return;
		case 6:
			playAnimation(actor, 1, actor.facing, true);
			return;
		case 512:
			return;
		case 533:
			{
				int[] point = toPixelPosition(38, 8);
				actor.targetX = point[0];
				actor.targetZ = point[1];
				actor.vx = -8;
				actor.setFacing(1);
				playAnimation(actor, 2, actor.facing, true);
				return;
			}
		case 768:
			if (other.type == 0 && (other.facing & 2) != 0)
			{
				actor.setFacing(1);
			}
			else
			{
				actor.setFacing(2);
			}
			if (applyDamage(actor, other))
			{
				return;
			}
			moveActor(other, actor);
			playSound(1, 1);
			playAnimation(actor, 4, actor.facing, true);
			showAttachment(actor, false, 0);
			return;
		case 769:
			if (other.type == 0 && (other.facing & 2) != 0)
			{
				actor.setFacing(1);
			}
			else
			{
				actor.setFacing(2);
			}
			if (applyDamage(actor, other))
			{
				return;
			}
			moveActor(other, actor);
			updateMovement(actor);
			playSound(1, 1);
			playAnimation(actor, 3, actor.facing, true);
			showAttachment(actor, true, 0);
			return;
		case 770:
		case 771:
			if (other != null)
			{
				actor.setFacing(other.facing);
				if (applyDamage(actor, other))
				{
					return;
				}
				showAttachment(actor, false, 0);
				playSound(1, 1);
			}
			else
			{
				actor.setFacing(~actor.facing);
			}
			actor.vz = 0;
			actor.gravity = 3;
			actor.vy = -13;
			if ((actor.facing & 2) != 0)
			{
				actor.setFacing(1);
				actor.vx = 8;
			}
			else if ((actor.facing & 1) != 0)
			{
				actor.setFacing(2);
				actor.vx = -8;
			}
			if (isSolidTile(firstBlockedTile(actor.x, actor.x + actor.vx, actor.z, actor.z + actor.vz)) || isSolidTile(tileValueAt(actor.x, actor.z)))
			{
				actor.vx = 0;
			}
			if (newState == 771)
			{
				playAnimation(actor, 6, actor.facing, true);
				return;
			}
			playAnimation(actor, 5, actor.facing, true);
			return;
		case 772:
			actor.gravity = 3;
			actor.vy = -6;
			if (actor.vx > 0)
			{
				actor.vx = 4;
			}
			else
			{
				actor.vx = -4;
			}
			if (isSolidTile(firstBlockedTile(actor.x, actor.x + actor.vx, actor.z, actor.z + actor.vz)))
			{
				actor.vx = 0;
			}
			playAnimation(actor, 11, actor.facing, true);
			return;
		case 1536:
			actor.vx = 0;
			actor.vz = 0;
			actor.y = hero.y - 6;
			actor.z = hero.z;
			if ((hero.facing & 2) != 0)
			{
				actor.setFacing(1);
				actor.x = hero.x + (actor.sizeX >> 1);
			}
			else
			{
				actor.setFacing(2);
				actor.x = hero.x - (actor.sizeX >> 1);
			}
			playAnimation(actor, 7, actor.facing, true);
			return;
		case 1537:
			if ((hero.facing & 2) != 0)
			{
				actor.setFacing(2);
				actor.vx = 4;
			}
			else
			{
				actor.setFacing(1);
				actor.vx = -4;
			}
			actor.x = hero.x;
			actor.y -= 12;
			if (isSolidTile(firstBlockedTile(actor.x, actor.x + actor.vx, actor.z, actor.z + actor.vz)))
			{
				actor.vx = 0;
			}
			playAnimation(actor, 9, actor.facing, true);
			return;
		case 1538:
			actor.gravity = 6;
			actor.vy = -10;
			if ((hero.facing & 2) != 0)
			{
				actor.vx = 14;
			}
			else
			{
				actor.vx = -14;
			}
			if (applyDamage(actor, other))
			{
				return;
			}
			playAnimation(actor, 10, actor.facing, true);
			return;
		case 1539:
			startShake(5, 1, true);
			actor.gravity = 3;
			actor.vy = -6;
			if ((actor.facing & 2) != 0)
			{
				actor.vx = 4;
			}
			else
			{
				actor.vx = -4;
			}
			if (isSolidTile(firstBlockedTile(actor.x, actor.x + actor.vx, actor.z, actor.z + actor.vz)))
			{
				actor.vx = 0;
			}
			playAnimation(actor, 11, actor.facing, true);
			playSound(2, 1);
			return;
		case 1542:
			playAnimation(actor, 8, actor.facing, true);
			playSound(1, 1);
			showAttachment(actor, false, 0);
			if (grabStrikes < 3)
			{
				applyDamage(actor, other);
				return;
			}
			break;
		case 1792:
			playAnimation(actor, 11, actor.facing, true);
			return;
		case 2048:
			playAnimation(actor, 12, actor.facing, true);
			return;
		case 3840:
			if (actor.drops != null)
			{
				for (int index = 0; index < actor.drops.length; index++)
				{
					spawnDrop(actor, actor.drops[index]);
				}
			}
			playAnimation(actor, 13, actor.facing, true);
			return;
		default:
			playAnimation(actor, 0, actor.facing, true);
			break;
		}
	}

	public final void updateFighter(GameObject enemy)
	{
		enemy.actionTicks++;
		if (!tryGrab(enemy) && !enemy.locked)
		{
			switch (enemy.action)
			{
			case 0:
				if (enemy.actionTicks > randomInRange(0, 2, 8))
				{
					if (enemy.isNear(hero, 80, 20))
					{
						if (enemy.isNear(hero, 40, 6))
						{
							enemy.actionTimer = randomInRange(0, 4, 16 + enemy.aggression);
							enemy.setFacing(directionTo(enemy, hero.x, hero.z));
							if (enemy.actionTimer < 8 + enemy.aggression)
							{
								enemy.attackIndex = randomInRange(0, 0, enemy.attacks.length - 1);
								playAnimation(enemy, enemy.attacks[enemy.attackIndex], enemy.facing, true);
								setAction(enemy, (short) 512);
								break;
							}
							setAction(enemy, (short) 1);
							enemy.vx *= -1;
							enemy.vz = 2;
							if (randomInRange(0, 0, 9) < 5)
							{
								enemy.vz *= -1;
							}
							break;
						}
						if (enemy.isNear(hero, 120, tileHeight * 3) && randomInRange(0, 4, 16) < 8 + enemy.aggression)
						{
							int dx = distance(hero.x, enemy.x);
							int dz = distance(hero.z, enemy.z);
							if (enemy.x < hero.x)
							{
								enemy.vx = 6;
								enemy.setFacing(2);
								enemy.actionTimer = dx / enemy.vx;
							}
							else
							{
								enemy.vx = -6;
								enemy.actionTimer = dx / Math.abs(enemy.vx);
								enemy.setFacing(1);
							}
							if (enemy.z < hero.z)
							{
								enemy.vz = 3;
								enemy.setFacing(enemy.facing | 8);
								enemy.actionTimer -= dz / enemy.vz;
							}
							else
							{
								enemy.vz = -3;
								enemy.actionTimer -= dz / Math.abs(enemy.vz);
								enemy.setFacing(enemy.facing | 4);
							}
							enemy.targetX = hero.x;
							enemy.targetZ = hero.z;
							enemy.actionTimer += 2;
							if (enemy.type != 1 && enemy.type != 8)
							{
								setAction(enemy, (short) 1);
								break;
							}
							setAction(enemy, (short) 531);
							break;
						}
						enemy.actionTimer = randomInRange(0, 2, 15);
						enemy.setFacing(directionTo(enemy, hero.x, hero.z));
						if (enemy.actionTimer < 3)
						{
							enemy.setFacing(directionTo(enemy, hero.x, hero.z));
							enemy.vx *= -1;
							enemy.vx >>= 1;
							if (randomInRange(0, 0, 9) < 3)
							{
								enemy.vz = 0;
							}
							setAction(enemy, (short) 1);
							break;
						}
						if (enemy.actionTimer < 8)
						{
							enemy.setFacing(directionTo(enemy, hero.x, hero.z));
							setAction(enemy, (short) 1);
							break;
						}
						enemy.setFacing(directionTo(enemy, hero.x, hero.z));
						setAction(enemy, (short) 1);
						enemy.vz = 0;
						break;
					}
					if (enemy.isNear(hero, 120, tileHeight * 3))
					{
						enemy.actionTimer = randomInRange(0, 4, 10);
						enemy.setFacing(directionTo(enemy, hero.x, hero.z));
						setAction(enemy, (short) 2);
						break;
					}
					setAction(enemy, (short) 6);
				}
				break;
			case 1:
			case 2:
				{
					// Non-zero when the enemy moves against the way it faces
					int backing = (enemy.facing & 1) != 0 && enemy.vx > 0 || (enemy.facing & 2) != 0 && enemy.vx < 0 ? 1 : 0;
					if (enemy.isNear(hero, 30, 4) && backing == 0)
					{
						enemy.actionTimer = 0;
						setAction(enemy, (short) 0);
						break;
					}
					if (enemy.actionTimer-- <= 0)
					{
						enemy.actionTimer = 0;
						setAction(enemy, (short) 0);
					}
					break;
				}
			case 6:
				if (enemy.isNear(hero, 60, 20))
				{
					setAction(enemy, (short) 0);
					break;
				}
				enemy.setFacing(chase(enemy, hero));
				break;
			default:
				break;
			}
		}
		updateEnemyAction(enemy);
	}

	public static int directionTo(GameObject actor, int targetX, int targetZ)
	{
		int dx = targetX - actor.x;
		int dz = targetZ - actor.z;
		int dir = actor.facing;
		if (dz > 0)
		{
			if (dx > 0)
			{
				dir = 10;
			}
			else if (dx < 0)
			{
				dir = 9;
			}
		}
		else if (dz < 0)
		{
			if (dx > 0)
			{
				dir = 6;
			}
			else if (dx < 0)
			{
				dir = 5;
			}
		}
		else if (dx > 0)
		{
			dir = 2;
		}
		else
		{
			dir = 1;
		}
		return dir;
	}

	public final int steerTowards(GameObject actor, int targetX, int targetZ, int speedX, int speedZ, int toleranceX, int toleranceZ)
	{
		int dx = targetX - actor.x;
		int dz = targetZ - actor.z;
		int dir;
		switch (dir = directionTo(actor, targetX, targetZ))
		{
		case 1:
			actor.vx = -speedX;
			break;
		case 2:
			actor.vx = speedX;
			break;
		case 4:
			actor.vz = -speedZ;
			break;
		case 5:
			actor.vx = -speedX;
			actor.vz = -speedZ;
			break;
		case 6:
			actor.vx = speedX;
			actor.vz = -speedZ;
			break;
		case 8:
			actor.vz = speedZ;
			break;
		case 9:
			actor.vx = -speedX;
			actor.vz = speedZ;
			break;
		case 10:
			actor.vx = speedX;
			actor.vz = speedZ;
			break;
		default:
			break;
		}
		if (Math.abs(dx) <= toleranceX)
		{
			actor.vx = 0;
		}
		if (Math.abs(dz) <= toleranceZ)
		{
			actor.vz = 0;
		}
		return dir;
	}

	public final int chase(GameObject actor, GameObject target)
	{
		if (actor == target)
		{
			return actor.facing;
		}
		return steerTowards(actor, target.x, target.z, 2, 2, target.sizeX, target.sizeZ);
	}

	public final void toggleEffect(int effectType, int effectStrength, int effectDuration)
	{
		if (!effectOn)
		{
			if (effectDuration != -1)
			{
				this.effectDuration = effectDuration;
				this.effectStrength = effectStrength;
			}
			effectOn = true;
			this.effectType = effectType;
			if (effectType == -1)
			{
				this.effectType = 4;
				return;
			}
		}
		else
		{
			effectOn = false;
		}
	}

	// Reads lines of chars from the given byte offset; the char before each newline is dropped
	public static String[] readLines(String path, int offset)
	{
		StringBuffer buffer = new StringBuffer();
		ObjectList lines = new ObjectList();
		DataInputStream stream = openStream(path);
		try
		{
			stream.skip(offset);
			char readChar;
			while ((readChar = stream.readChar()) != -1)
			{
				if (readChar == '\n')
				{
					buffer.deleteCharAt(buffer.length() - 1);
					lines.add(buffer.toString());
					buffer.delete(0, buffer.length());
					continue;
				}
				buffer.append(readChar);
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			closeStream(stream);
		}
		if (buffer.length() > 0)
		{
			lines.add(buffer.toString());
		}
		String[] result = new String[lines.size];
		lines.toArray(result);
		return result;
	}

	public final int pickWeighted(int[] weights)
	{
		sortAscending(weights);
		int roll = randomInRange(0, 0, reduce(weights, '+'));
		int total = 0;
		int result = weights[0];
		for (int index = 0; index < weights.length - 1; index++)
		{
			total += weights[index];
			if (roll >= 0 && roll < weights[0])
			{
				result = total;
				break;
			}
			if (roll >= total && roll < total + weights[index + 1])
			{
				result = weights[index + 1];
				break;
			}
			if (roll < total + weights[index + 1])
			{
				result = weights[index + 1];
				break;
			}
		}
		return result;
	}

	public static int reduce(int[] values, char op)
	{
		int total = 0;
		if (op == '+')
		{
			for (int index = 0; index < values.length; index++)
			{
				total += values[index];
			}
			return total;
		}
		return total;
	}

  public final void removeActor(int index) {
    new StringBuffer("del=").append(index).toString();
    if (index == -1) {
      for (int i = actors.size - 1; i >= 1; i--) {
        actors.remove(i);
      }
      nextActorId = 1;
    } else if (index == -2) {
      actors.clear();
      nextActorId = 0;
    } else {
      if (isActorType(getSprite(index).type)) {
        enemyCount--;
      }
      new StringBuffer("delindex=").append(index).append(" max=")
          .append(actors.size).append(" cur").append(nextActorId).toString();
      actors.remove(index);
    }
  }

  public final void activateActor(int index) {
    GameObject actor;
    if (index == -1) {
      for (int i = 1; i < actors.size; i++) {
        getSprite(i).locked = true;
      }

    } else {
      (actor = getSprite(index)).locked = true;
      actor.actionTicks = 0;
      setAction(actor, (short) 32512);
    }
  }

  public final void deactivateActor(int index) {
    if (index == -1) {
      for (int i = 1; i < actors.size; i++) {
        getSprite(i).locked = false;
      }

    } else {
      getSprite(index).locked = false;
    }
  }

  public final void setActorSolid(int index, boolean noCollision) {
    if (index == -1) {
      for (int i = 1; i < actors.size; i++) {
        getSprite(i).ignoreCollision = noCollision;
      }

    } else {
      getSprite(index).ignoreCollision = noCollision;
    }
  }

  public final void setActorPassive(int index, boolean isPassive) {
    if (index == -1) {
      for (int i = 1; i < actors.size; i++) {
        getSprite(i).passive = isPassive;
      }

    } else {
      getSprite(index).passive = isPassive;
    }
  }

  public final GameObject findCollision(GameObject actor, int offsetX, int offsetZ) {
    actor.x += offsetX;
    actor.z += offsetZ;
    for (int k = 0; k < spriteCount(); k++) {
      GameObject other;
      if ((other = getSprite(k)) != actor && other.isNear(actor,
          other.sizeX >> 1, other.sizeZ >> 1)) {
        actor.x -= offsetX;
        actor.z -= offsetZ;
        return other;
      }
    }

    actor.x -= offsetX;
    actor.z -= offsetZ;
    return null;
  }

  public static boolean canCollide(GameObject attacker,
      GameObject victim) {
    if (attacker.ignoreCollision || victim.ignoreCollision
        || attacker.attackBoxes == null
        || victim.hitBoxes == null || attacker.passive || victim.passive) {
      return false;
    }
    if (Math.abs(attacker.z - victim.z) > victim
        .sizeZ) {
      return false;
    }
    if (!rectsOverlap(attacker.attackBox(0) + attacker.x,
        attacker.attackBox(1) + attacker.y,
        attacker.attackBox(2) + attacker.x,
        attacker.attackBox(3) + attacker.y,
        victim.hitBox(0) + victim.x,
        victim.hitBox(1) + victim.y,
        victim.hitBox(2) + victim.x,
        victim.hitBox(3) + victim.y)) {
      return false;
    } else {
      return true;
    }
  }

  public static boolean rectsOverlap(int left1, int top1, int right1, int bottom1, int left2, int top2,
      int right2, int bottom2) {
    if (left2 + 1 > right1 - 1) {
      return false;
    }
    if (left1 + 1 > right2 - 1) {
      return false;
    }
    if (top2 + 1 > bottom1 - 1) {
      return false;
    }
    if (top1 + 1 > bottom2 - 1) {
      return false;
    }
    if (left1 == right1 && top1 == bottom1) {
      return false;
    }
    if (left2 == right2 && top2 == bottom2) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Only the low 8 bits of a step's frame entry are used, so frames past 255 cannot be reached.
   */
  public static int getFrameIndex(LevelData anim, int animationId, int step) {
    return anim.actions[animationId][step << 1] & 0xff;
  }

  public final void playAnimation(GameObject actor, int animationId, int facing,
      boolean restart) {
    playAnimationFrom(actor, animationId, -1, facing, restart);
  }

  /**
   * Restarts when restart is set or a different action id is asked for. Asking again for the
   * playing id without restart keeps its progress. A loopStart of -1 makes the action wrap to step
   * 0.
   */
  public final boolean playAnimationFrom(GameObject actor, int animationId, int loopStart,
      int facing, boolean restart) {
    LevelData anim = getAnimation(actor.resourceIds);
    if ((restart | animationId != actor.animState[1])) {
      actor.animState[1] = animationId;
      actor.animState[2] = 0;
      actor.animState[3] = 0;
      actor.animState[0] = getFrameIndex(anim, actor.animState[1],
          actor.animState[2]);
      actor.animDone = false;
      actor.animEvent = -1;
      actor.loopFrame = actor.animState[1];
      actor.setFacing(facing);
      actor.loopFrame = (byte) loopStart;
    }
    return actor.animDone;
  }

  /**
   * animState holds [0] the frame index to draw, [1] the action id, [2] the step within the action
   * and [3] the ticks spent on that step. A step stays for its duration in ticks. With duration 3
   * the step advances on the third call; durations 0 and 1 advance on every call.
   */
  public final boolean stepAnimation(GameObject actor) {
    boolean finished = false;
    LevelData anim = getAnimation(actor.resourceIds);
    actor.animState[3]++;
    if (actor.animState[3] < anim.actions[actor.animState[1]]
        [(actor.animState[2] << 1) + 1]) {
      return false;
    }
    actor.animState[2]++;
    // Past the last step the action wraps to loopFrame, or to step 0 when loopFrame is -1, and
    // true is returned for that one call only. drawActor stores the result in animDone every
    // frame, so animDone is true for a single frame per loop.
    if (actor.animState[2] > anim.actionLengths[actor.animState[1]] - 1) {
      actor.animState[2] = actor.loopFrame != -1 ? actor.loopFrame : 0;
      finished = true;
    }
    actor.animState[0] = getFrameIndex(anim, actor.animState[1],
        actor.animState[2]);
    actor.animState[3] = 0;
    return finished;
  }

  public static Image loadImage(String fileName) {
    try {
      new StringBuffer(String.valueOf(fileName)).append(" open").toString();
      Image image = Image.createImage((new StringBuffer()).append("/res/")
          .append(fileName).toString());
      return image;
    } catch (Exception exception) {
      logError(exception,
          (new StringBuffer()).append("fileName ").append(fileName).toString());
    }
    return null;
  }

  public final void startShake(int mode, int count, boolean restart) {
    if (count < -1) {
      return;
    }
    if (shakeMode != mode || restart) {
      shakeMode = (byte) mode;
      shakeCount = (byte) count;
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
    byte offsetX = 0;
    byte offsetY = 0;
    byte pattern[] = {-4, 4, -2, 2, -1, 1};
    switch (shakeMode) {
      case 1:
        offsetX = pattern[shakeStep];
        break;

      case 2:
        offsetY = (pattern = new byte[] {-4, 4, -2, 2, -1, 1})[shakeStep];
        break;

      case 3:
        byte diagonalPattern[] = new byte[6];
        diagonalPattern[0] = 1;
        diagonalPattern[1] = -1;
        diagonalPattern[2] = -1;
        pattern = diagonalPattern;
        offsetX = diagonalPattern[shakeStep];
        offsetY = pattern[shakeStep];
        break;

      case 4:
        pattern = new byte[] {1, -1};
        break;

      case 5:
        byte joltPattern[] = new byte[2];
        joltPattern[0] = 1;
        pattern = joltPattern;
        break;
    }
    g.translate(offsetX, offsetY);
    if (shakeStep++ > pattern.length - 2) {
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

  public final void startFade(int mode) {
    fadeMode = (byte) mode;
    effectActive = true;
    if (fadeMode == 1 || fadeMode == 3) {
      fadeStep = 6;
      if (fadeLevel > 0 && scriptState == 4) {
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
        int maxLevel = fadeMode > 2 ? 104 : 52;
        if (fadeLevel > maxLevel) {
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
      int savedColor = g.getColor();
      g.setColor(0);
      g.fillRect(0, 0, 240, fadeLevel);
      g.fillRect(0, 208 - fadeLevel, 240, fadeLevel);
      g.setColor(savedColor);
    }
  }

  public final void resetScene() {
    clearResources();
    removeTriggerById(-1);
    target = null;
    targetTimer = 0;
    grabStrikes = 0;
    enemyCount = 0;
    if (playerSpawned) {
      removeActor(-2);
      hero = null;
      playerSpawned = false;
    } else {
      removeActor(-1);
    }
    clearDialog();
    activeTrigger = null;
    scriptLine = 0;
    clearInput();
    clearMap();
    stopShake();
    resetFade();
    System.gc();
  }

  public final void loadScene(String mapName, String tilesetName) {
    int i = 0;
    resetScene();
    if (hero == null) {
      addSprite(0, 1, 10, 2, "\u73A9\u5BB6");
      hero = getSprite(0);
    } else {
      preloadResources(hero.resourceIds);
    }
    new StringBuffer("player==null=").append(hero == null).toString();
    try {
      DataInputStream datainputstream = openStream((new StringBuffer())
          .append("/res/").append(mapName).append(".dat").toString());
      datainputstream.readUnsignedByte();
      int rows = datainputstream.readUnsignedShort();
      int cols = datainputstream.readUnsignedShort();
      tileWidth = datainputstream.readUnsignedByte();
      tileHeight = datainputstream.readUnsignedByte();
      mapPixelWidth = cols * tileWidth;
      mapPixelHeight = rows * tileHeight;
      new StringBuffer("rowVal ").append(rows).append(" map_tileH ")
          .append(tileHeight).toString();
      mapTiles = new short[rows][cols];
      for (int row = 0; row < rows; row++) {
        for (int col = 0; col < cols; col++) {
          mapTiles[row][col] = datainputstream.readShort();
        }

      }

      int flagRows;
      if ((flagRows = datainputstream.readUnsignedShort()) != -1) {
        int flagCols = datainputstream.readUnsignedShort();
        cellWidth = datainputstream.readUnsignedByte();
        cellHeight = datainputstream.readUnsignedByte();
        mapFlags = new byte[flagRows][flagCols];
        for (int row = 0; row < flagRows; row++) {
          for (int col = 0; col < flagCols; col++) {
            mapFlags[row][col] = datainputstream.readByte();
          }

        }

      }
      closeStream(datainputstream);
    } catch (Exception exception) {
      logError(exception, "Lscene");
    }
    tileImage = loadImage((new StringBuffer(String.valueOf(tilesetName))).append(".png")
        .toString());
    tileBuffer = Image.createImage(bufferWidth, bufferHeight);
    bufferGraphics = tileBuffer.getGraphics();
    tilesPerRow = tileImage.getWidth() >> 4;
    addVariable("px", String.valueOf(hero.x));
    addVariable("pz", String.valueOf(hero.z));
    addVariable("mx", String.valueOf(cameraX));
    addVariable("mz", String.valueOf(cameraY));
    int hudIds[];
    preloadResources(hudIds = new int[] {
        19, 3, 20, 33, 32
    });

    focusOnPoint(i, i, i, i, true);

  }

  public final void drawMap(Graphics g) {
    int startCol = cameraX >> 4;
    int startRow;
    if ((startRow = cameraY >> 4) < 0) {
      startRow = 0;
    }
    if (startCol < 0) {
      startCol = 0;
    }
    int endCol = (startCol + 16) + 2;
    int endRow = (startRow + 11) + 2;
    g.setClip(0, 0, 240, 228);
    fillScreen(g, 0);
    for (int row = startRow; row < endRow && row < mapTiles.length; row++) {
      for (int col = startCol; col < endCol && col < mapTiles[0].length; col++) {
        short cell = mapTiles[row][col];
        int screenX = (col << 4) - cameraX;
        int screenY = (row << 4) - cameraY;
        short tileIndex = (short) (cell & 0xff);
        byte transform = (byte) (cell >> 12 & 0xff);
        int srcX = tileIndex % tilesPerRow << 4;
        int srcY = tileIndex / tilesPerRow << 4;
        drawRegionFlipped(g, tileImage, srcX, srcY, tileWidth, tileHeight, transform, screenX, screenY, 0);
      }

    }

    g.setClip(0, 0, 240, 340);
  }

  public final void renderTiles(int left, int top, int right, int bottom) {
    bufferGraphics.setColor(0);
    for (int row = top; row <= bottom && row < mapTiles.length; row++) {
      for (int col = left; col <= right && col < mapTiles[0].length; col++) {
        short cell = mapTiles[row][col];
        int bufferX = (col % 16) << 4;
        int bufferY = (row % 11) << 4;
        int tileIndex = cell & 0xff;
        int transform = cell >> 12 & 0xff;
        int srcX = tileIndex % tilesPerRow << 4;
        int srcY = tileIndex / tilesPerRow << 4;
        bufferGraphics.fillRect(bufferX, bufferY, tileWidth, tileHeight);
        drawRegionRaw(bufferGraphics, tileImage, srcX, srcY, tileWidth, tileHeight, transform,
            bufferX, bufferY, 0);
      }

    }

  }

  /**
   * Unlike restoreScriptState, this leaves waitStack as it is.
   */
  public final void resumeScript() {
    setScriptState(3);
  }

  /**
   * scriptState values: 3 runs one line per stepScript call, 4 waits, 5 means no script is
   * running. Each wait pushes a marker on waitStack.
   */
  public final void setScriptState(int state) {
    if (state == 4) {
      waitStack.add(new Integer(state));
    }
    scriptState = state;
  }

  public final void restoreScriptState() {
    // Removes every wait marker, not just the last one, so one restore ends all nested waits; two
    // waits pushed in a row are both cleared by one call. It also sets state 3 when no script was
    // running, and stepScript then finds the block's end and returns to 5.
    int index = waitStack.size - 1;
    for (; index >= 0; index--) {
      int savedState = ((Integer) waitStack.get(index)).intValue();
      if (savedState == 4) {
        waitStack.remove(index);
      }
    }
    if (waitStack.isEmpty()) {
      scriptState = 3;
    }
  }

  public static void clearScripts() {
    scriptState = 5;
    scriptBlock.clear();
    scriptBlocks.clear();
    scriptPos = 0;
  }

  // Each "[label]" starts a block; each following line is a command digit
  // followed by comma-separated arguments.
  public final String parseScript(String fileName) {
    // Loads a script file into scriptBlocks, one block per "[label]", and returns the first label
    // without its brackets. The file must begin with '[' exactly, or no label exists when the
    // first block is stored.
    scriptState = 5;
    scriptBlock.clear();
    scriptBlocks.clear();
    System.gc();
    scriptPos = 0;
    String text = readTextResource(fileName).toString();
    int start = 0;
    String label = null;
    String firstLabel = null;
    ObjectList block = new ObjectList();
    for (int j = 0; j < text.length(); j++) {
      if (text.charAt(j) == ']') {
        String labelText = text.substring(start, j + 1).trim();
        label = new String(labelText);
        start = j + 1;
        j = text.indexOf('\n', j);
      }
      if (text.charAt(j) == '\n') {
        String lineText = new String(text.substring(start, j).trim());
        start = j;
        // A line is taken only when its newline is reached, so the final line needs one too.
        // Fields starting with '$' are replaced by the variable's value now, while the file is
        // parsed, not when the line later runs.
        if (lineText.trim().length() > 0) {
          // The first character of a line is the command code, taken as its char value minus 48:
          // '5' is 5, 'A' is 17 and 'c' is 51. Codes above 9 therefore need letters or
          // punctuation. The rest of the line is split on ','.
          ObjectList line;
          (line = splitToList(lineText.substring(1), ",")).insert(
              (new StringBuffer(String.valueOf(lineText.charAt(0) - 48))).toString(), 0);
          block.add(line);
        }
      }
      // A '[' after the first character, or the last character of the text, closes the block
      // collected so far. The block is stored under the previous label with its brackets, which
      // findScript adds back when looking names up.
      if (text.charAt(j) == '[' && j > 0
          || j == text.length() - 1) {
        if (firstLabel == null) {
          firstLabel = label.substring(1, label.length() - 1);
        }
        // A copy is stored because block is cleared and reused for the next label.
        scriptBlocks.put(label, block.copy());
        block.clear();
      }

    }

    return firstLabel;
  }

  public final void callScript(String name) {
    // Replaces the running block with a copy of the named one and starts it, dropping pending
    // waits. An unknown name changes nothing.
    try {
      ObjectList block;
      if ((block = findScript(name)) == null) {
        return;
      }
      // Only positive positions are reset, so a scriptPos of -1 set by command 3 survives here.
      if (scriptPos > 0) {
        scriptPos = 0;
      }
      scriptBlock.clear();
      waitStack.clear();
      scriptBlock = block.copy();
      restoreScriptState();
      new StringBuffer("call[").append(name).toString();

    } catch (Exception exception) {
      scriptBlock.clear();
      scriptPos = 0;
      return;
    }
  }

  public static ObjectList findScript(String name) {
    try {
      return (ObjectList) scriptBlocks
          .get((new StringBuffer("[")).append(name).append("]").toString());
    } catch (Exception exception) {
      logError(exception, "");
    }
    return null;
  }

  public final void saveCameraPosition() {
    setVariableValue("px", hero.x);
    setVariableValue("pz", hero.z);
  }

  public final void stepScript() {
    // Runs one line per call and then moves on. A command that jumps sets scriptPos to the line
    // before the one that should run next, because the increment below follows.
    if (scriptState == 3) {
      if (scriptPos < scriptBlock.size) {
        executeCommand((ObjectList) scriptBlock.get(scriptPos));
        scriptPos++;
      } else {
        scriptState = 5;
        if (!scriptBlock.isEmpty()) {
          scriptBlock.clear();
        }
      }
    }
  }

  public final void executeCommand(ObjectList line) {
    // Commands 9 and 13 do nothing when run. Command 9 marks where a failed condition without a
    // label resumes, and command 13 sends gotoLabel's loop back to the current position.
    int opcode = line.getInt(0);
    if (opcode == 13 || opcode == 9) {
    } else
      switch (opcode) {
        case 0:
          final String script = line.getString(1);
          line.getBool(2);
          // The task is only created here; it runs once its start() is called.
          startScript(script, line.getBool(3));
          break;

        case 2:
          // Sets the screen directly, without changeScreen, so previousScreen, the menu cursor,
          // shake and input stay as they are.
          currentScreen = 3;
          busy = false;
          break;

        case 3:
          scriptPos = -1;
          callScript(line.getString(1));
          break;

        case 4:
          addVariable(line.getString(1), line.getString(2));
          break;

        case 5:
          setVariable(line.getString(1), line.getString(2));
          break;

        case 6:
          removeVariable(line.getString(1));
          break;

        case 7:
          applyArithmetic(line.getString(1));
          break;

        case 8:
          if (checkCondition(line.getString(1), line.getString(2))) {
            break;
          }
          break;

        case 10:
          jumpToLabel(line.getString(1));
          break;

        case 11:
          // Ends the script: stepScript finds scriptPos at the block's end and clears the block.
          scriptState = 5;
          scriptPos = scriptBlock.size;
          break;

        case 12:
          gotoLabel(line.getString(1));
          break;

        case 14:
          // Waits waitFrames + 1 updates; see updateWait.
          setScriptState(4);
          waitFrames = line.getInt(1);
          timedWait = true;
          break;

        case 15:
          addTrigger(line.getString(1), line.getString(2), line.getString(3));
          break;

        case 16:
          removeTrigger(line.getString(1), line.getInt(2));
          break;

        case 17:
          loadScene(line.getString(1), line.getString(2));
          break;

        case 18:
          startChoice(line.getString(1), line.getString(2));
          break;

        case 19:
          playSound(line.getInt(1), line.getInt(2));
          break;

        case 20:
          stopPlayer(line.getInt(1));
          break;

        case 21:
          addSprite(line.getInt(1), line.getInt(2), line.getInt(3),
              parseSide(line.getString(4)), line.getInt(5), line.getString(6));
          break;

        case 22:
          int removeIndex = findSpriteIndex(line.getString(1));
          removeActor(removeIndex);
          break;

        case 23:
        case 24:
          // Waits until the actor reaches the target tile, where the update code calls
          // restoreScriptState. Command 24 walks at double horizontal speed.
          setScriptState(4);
          GameObject mover = getSprite(findSpriteIndex(line.getString(1)));
          final int targetPos[] = toPixelPosition(line.getInt(2), line.getInt(3));
          mover.targetX = targetPos[0];
          mover.targetZ = targetPos[1];
          if (opcode == 24) {
            setAction(mover, (short) 5);
          } else {
            setAction(mover, (short) 4);
          }
          break;

        case 25:
          int placeIndex = findSpriteIndex(line.getString(1));
          placeSpriteAt(placeIndex, line.getInt(2), line.getInt(3));
          break;

        case 26:
          final String side = line.getString(2);
          final int turnIndex = findSpriteIndex(line.getString(1));
          getSprite(turnIndex).setFacing(parseSide(side));
          break;

        case 27:
          int statsIndex = findSpriteIndex(line.getString(1));
          setSpriteStats(statsIndex, line.getString(2), line.getString(3), line.getString(4),
              line.getString(5));
          break;

        case 28:
          int activateIndex = findSpriteIndex(line.getString(1));
          activateActor(activateIndex);
          break;

        case 29:
          int deactivateIndex = findSpriteIndex(line.getString(1));
          deactivateActor(deactivateIndex);
          break;

        case 30:
          // Commands 30 and 31 take a numeric list index, not a name. An index of -1 applies to
          // every actor except slot 0.
          setActorSolid(line.getInt(1), line.getBool(2));
          break;

        case 31:
          setActorPassive(line.getInt(1), line.getBool(2));
          break;

        case 32:
          int actorIndex = findSpriteIndex(line.getString(1));
          GameObject actor = getSprite(actorIndex);
          setAction(actor, (short) line.getInt(2));
          final String animation = line.getString(3);
          if (animation != "") {
            playAnimation(actor, parseIntSafe(animation), actor.facing, true);
          }
          break;

        case 33:
          break;

        case 34:
          break;

        case 35:
          // The script resumes once the camera has settled on both axes; see updateCamera.
          cameraWaiting = true;
          setScriptState(4);
          focusOnPoint(line.getInt(1), line.getInt(2), line.getInt(3), line.getInt(4),
              line.getBool(5));
          break;

        case 36:
          setScriptState(4);
          cameraWaiting = true;
          int focusIndex = findSpriteIndex(line.getString(1));
          focusOnSprite(focusIndex, line.getBool(2));
          break;

        case 37:
          setScriptState(4);
          startMessage(line.getString(1), line.getInt(2));
          break;

        case 38:
          setScriptState(4);
          showDialog(line.getString(1), line.getString(2));
          break;

        // 39 falls through to 40.
        case 39:

        case 40:
          setScriptState(4);
          startFade(line.getInt(1));
          break;

        case 41:
          queueEvent((byte) line.getInt(1));
          break;

        case 42:
          setEvent(line.getInt(1));
          break;

        case 43:
          // A true argument unlocks input and a false one locks it.
          inputLocked = !line.getBool(1);
          break;

        case 44:
          preloadResource(line.getString(1));
          break;

        case 46:
          releaseResourceNamed(line.getString(1));
          break;

        case 47:
          toggleEffect(line.getInt(1), line.getInt(2), line.getInt(3));
          break;

        case 48:
          int screen;
          // Screen 20 stores the next script, waits, and advances currentLevel. It stops at 3,
          // which keeps it a valid index into levelScripts.
          if ((screen = line.getInt(1)) == 20) {
            nextScript = line.getString(2);
            changeScreen(screen);
            setScriptState(4);
            if(currentLevel<=2)
            {
            currentLevel++;
            }
            break;
          }
          final String s1 = line.getString(2);
          if (s1 != "") {
            // Field 2 both selects a transition and is passed as its hideBar flag. The task still
            // needs start() before it runs.
            startTransition(screen, line.getBool(2));
          } else {
            changeScreen(screen);
          }
          break;

        case 49:
          clearScripts();
          break;

        case 50:
          slowMotion = line.getInt(1) == 1;
          break;

        case 51:
          break;
      }
  }

  public final void gotoLabel(String condition) {
    // Runs only when the condition holds at first. The bound is the right side of the condition,
    // read as a variable when one has that name and otherwise as a number.
    if (evaluateComparison(condition)) {
      String variableName = null;
      int bound = 0;

      for (int k = 0; k < "=!<>[]".length(); k++) {
        int opIndex;
        if ((opIndex = condition.indexOf("=!<>[]".charAt(k))) == -1) {
          continue;
        }
        variableName = condition.substring(0, opIndex);
        String boundText;
        if (indexOfVariable(boundText = condition.substring(opIndex + 1, condition.length())) != -1) {
          bound = getVariableValue(boundText);
          break;
        }
        bound = parseIntSafe(boundText);
        break;
      }

      // Runs the following commands until the variable reaches the bound;
      // command 13 jumps back to the current script position.
      int pos = scriptPos + 1;
      // The lines run inline, not through stepScript, and only the variable reaching the bound
      // ends the loop, so the lines run must raise it. scriptPos is left one before the next line,
      // so stepScript's increment continues there.
      while (getVariableValue(variableName) < bound) {
        ObjectList line;
        int opcode = (line = (ObjectList) scriptBlock.get(pos)).getInt(0);
        executeCommand(line);
        if (opcode == 13) {
          pos = scriptPos;
        } else {
          pos++;
        }
      }

      scriptPos = pos - 1;
    }
  }

  public final void updateWait() {
    // waitFrames-- < 1 is true once the count was already 0, so a wait of 20 resumes on the 21st
    // update.
    if (timedWait && waitFrames-- < 1) {
      restoreScriptState();
      timedWait = false;
    }
  }

  public final void startChoice(String options, String variableName) {
    // Options are '|'-separated. The variable is created at 0 only if it is missing, and the
    // script waits until handleChoice confirms.
    setScriptState(4);
    addVariable(variableName, "0");
    choiceVariable = variableName;
    choiceIndex = 0;
    choiceOptions = splitToList(options, "|");
  }

  public final void handleChoice(int key) {
    if (choiceOptions != null) {
      // 50, 56 and 53 are Canvas.KEY_NUM2, KEY_NUM8 and KEY_NUM5. The chosen index, counted from
      // 0, is written to the variable.
      if (key == 1 || key == 50) {
        choiceIndex = wrapIndex(choiceIndex, choiceOptions.size - 1, -1);
      } else if (key == 2 || key == 56) {
        choiceIndex = wrapIndex(choiceIndex, choiceOptions.size - 1, 1);
      } else if (key == 5 || key == 53) {
        if (indexOfVariable(choiceVariable) >= 0) {
          setVariableValue(choiceVariable, choiceIndex);
        }
        new StringBuffer("select=").append(choiceIndex).toString();
        choiceOptions = null;
        restoreScriptState();
      }
    }
  }

  public static int wrapIndex(int index, int max, int step) {
    // max is the last valid index, not a count. Stepping past either end jumps to the other end
    // rather than carrying the remainder: index 3, step 2 and max 4 give 0.
    int result;
    if (step < 0) {
      if ((result = index + step) < 0) {
        result = max;
      }
    } else if ((result = index + step) > max) {
      result = 0;
    }
    return result;
  }
}

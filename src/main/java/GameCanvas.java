import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

// GameCanvas.java, part 1 of 9. This excerpt holds the opening members of the class: the
// shared static tables and fonts, the cheat-code input, the constructor, the
// background task runner, the HUD and bar drawing helpers, the framed-box and animation-frame
// drawing code, and the animation data loader.
// Used here, declared in other parts:
//   public static void drawImageRegion(Graphics graphics, Image image, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7)
//   public static int[] alignedOffset(int i, int i1, int i2)
//   public final void callScript(String s)
//   public final void advanceFrame()
//   public final void beginPaint(Graphics graphics)
//   public static final boolean isStatusMode(int i)
//   public static final boolean isDownKey(int i)
//   public final void stopShake()
//   public static int wrapIndex(int i, int i1, int i2)
//   public final String parseScript(String s)
//   public final void setScriptState(int state)
//   public static Image getImage(int i)
//   public static DataInputStream openStream(String s)
//   public static Image loadImage(String s)
//   by name only: isUpKey, stepScript, stopPlayer
public abstract class GameCanvas extends Canvas implements Runnable
{
  public static byte keyCount; //校验整体作弊码数值
  public static byte mode; //作弊级别 0=无作弊，1=初级作弊,2=高级作弊
  public static final int[] cheatCode_;
  public static int[] buffer2;
  public static final int[] boxColors;
  public static Font font;
  public static final int charWidth;
  public static final int fontHeight;
  public static int frameCounter;
  public int cameraX2;
  public int cursorX;
  public boolean pointerDown;
  public boolean pointerDragged;
  public int frameCounter2;
  public int counter;
  public int lives;
  public static int frameTime;
  public static int counter2;     //上次画面
  public static boolean soundOn;
  public GameManager manager;
  public static String[] saveFiles;
  public static int saveSlot;
  public static boolean firstRun;
  public String message;
  public byte frameTick;
  public String activeTrigger;
  public int scriptLine;
  public GameObject hero;
  public byte direction;
  public boolean dirty;
  public int cheatHintTimer;
  public byte heroState;
  public GameObject target;
  public int targetX;
  public int targetY;
  private ObjectList eventList;
  public int timer;
  public boolean busy;
  public boolean dead;
  public int delay;
  public Image backBuffer;
  public Runnable pendingTask;
  public String label;
  public int selection;
  public byte menuState;
  public int menuOffset;
  public static int mapIndex;
  public static int tileWidth;
  public static int tileHeight;
  public static int cameraX;
  public static int cameraY;
  public static int gridX;
  public static int gridY;
  private static int clipX;
  private static int clipY;
  private static int clipWidth;
  private static int clipHeight;
  public static Image bgImage;
  public static Graphics offscreenGraphics;
  public static final int mapPixelWidth;
  public static final int mapPixelHeight;
  public short[][] mapTiles;                        //当前场景地图块
  public byte[][] mapFlags; //地图属性数据
  public Image tileImage;   //地图瓦块图片引用
  public int mapCol;
  public int mapRow;
  public static int halfWidth;
  public int pendingDx;
  public int speedX;
  public int speedY;
  public GameObject focusSprite;
  public boolean followCamera;
  public static final int playBottom;
  public byte facingX;
  public byte facingY;
  public boolean airborne;
  public int jumpHeight;
  public int livesLeft;
  public String currentText;
  public ObjectList sprites;
  public boolean dying;
  /**
   * 屏幕清空颜色
   */
  public int clearColor;
  /**
   * 亮度指数
   */
  public int lightLevel;
  private ObjectList enemies;
  private int enemyCount;
  public byte phase;
  public byte weaponIndex;
  public byte skillIndex;
  public short comboHit;
  public byte menuPage;
  public byte facing;
  public boolean attacking;
  public ObjectList effects;
  public static int gameState;
  public static int prevGameState;
  private static ObjectList sharedList;
  private static Hashtable cache;
  public static ObjectList globalList;
  public int battleTimer;
  public boolean pauseMenu;
  public boolean slowMotion;
  public ObjectList items;
  public String hint;
  public int score;
  public ObjectList bullets;
  public int eventState;
  private static long fixedOne;
  // 按 2^24 定点缩放的 e 的幂次表
  private static long[] expTable;
  public static Random random;
  public static final String[] soundFiles;
  public static int volume;
  public static Player[] players;
  public static Player currentPlayer;
  public static int currentSoundIndex;
  public static int[] highScores;
  public static String[] highScoreNames;
  public static char[] nameInput;
  public int imgX;
  public int imgY;
  public boolean inserting;
  public int pendingScore;
  public int messageTimer;
  public int messageDuration;
  private String pendingMessage;
  public static String[] textLines;
  public static String[] resourceNames;
  public static Object[] resources;
  public int bgLayer;
  public int bgSpeed;
  public int bgX;
  public int bgY;

  static
  {
    byte[] digits = { 50, 56, 52, 54, 53, 49, 51, 48 };
    cheatCode_ = new int[] { 1, 1, 2, 2, 3, 4, 3, 4, 55, 57 };
    buffer2 = new int[cheatCode_.length];
    boxColors = new int[] { 0, 3729626, 0, 7171437 };
    font = Font.getFont(0, 0, 8);
    charWidth = textWidth("\u4e2d");
    fontHeight = font.getHeight();
    counter2 = frameTime;
    saveFiles = new String[] { "s/0.s", "s/zl.s", "s/dxs.s", "s/xsd.s" };
    saveSlot = 0;
    new StringBuffer();
    tileWidth = 16;
    tileHeight = 16;
    mapPixelWidth = 16 * tileWidth;
    mapPixelHeight = 11 * tileHeight;
    halfWidth = 120;
    playBottom = 160 - (tileHeight << 1);
    sharedList = new ObjectList();
    cache = new Hashtable();
    globalList = new ObjectList();
    fixedOne = 16777216L;
    expTable = new long[] { fixedOne, 45605201L, 123967790L, 336979391L, 916004956L };
    random = new Random(System.currentTimeMillis());
    soundFiles = new String[] { "bgm.mid" };
    volume = 0;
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
    delay = -1;
    backBuffer = loadImage("loading"+".png");
    label = "";
    livesLeft = 3;
    clearColor = 0xffffff;
    lightLevel = 240;
    enemies = new ObjectList();
    enemyCount = 0;
    byte[] damageStages = { -4, 4, -2, 2, -1, 1 };
    //初始化个人属性
    weaponIndex = -1;
    skillIndex = 0;
    comboHit = 0;
    menuPage = 0;
    effects = new ObjectList();
    score = 0;
    bullets = new ObjectList();
    inserting = false;
    pendingScore = 0;
    messageDuration = 40;
    pendingMessage = null;
    bgLayer = 4;
    bgX = 0;
    bgY = 0;
  }

  /**
   * 绘制当前画面
   */
  public abstract void drawScene(Graphics g);

  /**
   * 加载指定画面
   */
  public abstract void setScene(int initID);

  public static boolean isSoundOn()
  {
    if (mode != 0) return true;
    else return false;
  }

  public final void recordKey(int key_)
  {
    if (0 != key_)
      {
        if ((!isSoundOn()))
          {
            buffer2[keyCount++] = key_;
            byte count_ = 0;
            for (byte i = 0; i < buffer2.length; i++)
              {
                if (buffer2[i] == cheatCode_[i])
                  {
                    count_++;
                  }
              }
            if (count_ > (buffer2.length - 1)
                    && (mode != 2))
              {
                mode = 2;//启动高级作弊
                dirty = true;
                cheatHintTimer = 50; //作弊成功提示
              }
            else if (count_ > (buffer2.length - 3)
                    && (mode != 1))
              {
                mode = 1;//启动初级作弊
                dirty = true;
                cheatHintTimer = 50; //作弊成功提示
              }
            else
              {
                mode = 0;
              }
            if ((keyCount + 1 > buffer2.length) || (key_ == 48))
              { // 清空信息
                keyCount = 0;
                buffer2 = new int[cheatCode_.length];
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
    return overlaps(counter, lives, x0, y0, w, h);
  }

  public final boolean isRightSoftHit()
  {
    return overlaps(counter, lives, 210, 290, 30, 30);
  }

  public final boolean isLeftSoftHit()
  {
    return overlaps(counter, lives, 0, 290, 30, 30);
  }

  public final void clearInput()
  {
    cursorX = 0;
    frameCounter2 = 0;
    cameraX2 = 0;
  }

  public final void startTransition(int destID, boolean cancelTimer_)
  {
    beginTask(destID, destID, cancelTimer_);
  }

  /**
   * 开启一个后台任务
   *
   * @param destID
   * @param toID
   * @param cancelTimer_
   */
  public final void beginTask(final int destID, final int toID, final boolean cancelTimer_)
  {
    pendingTask = new Runnable()
    {
      public int taskId; //目标id
      public Thread worker;

      {
        changeScreen(21);
        flushRepaints();
        GameCanvas.stopPlayer(currentSoundIndex);
        taskId = destID;
        busy = true;
        delay = toID;
        dead = cancelTimer_;
        timer = 0;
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
        catch (Exception e_)
          {
          }
        if (taskId == -1)
          {
            gameState = 5;
            String content_ = parseScript(activeTrigger);
            callScript(content_);
            setScriptState(3);
            while (gameState != 5)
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
        timer = 120;
      }
    };
    //切换时候，输入按键清空。
    clearInput();
    if (GameScreen.wide)
      {
        frameCounter = 7;
      }
    else
      {
        frameCounter = 0;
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
    if (frameTime != counter2)
      counter2 = frameTime;    //记忆上次画面
    frameTime = scr;
    if (GameScreen.wide)
      {
        frameCounter = 7;
      }
    else
      {
        frameCounter = 0;
      }
    stopShake();
    clearInput();//所有按键置空，切换画面的时候
  }

  /**
   * 错误输出
   *
   * @param e__
   * @param msg
   */
  public static void logError(Exception e__, String msg)
  {
    e__.printStackTrace();
    System.out.println("!-------------\n" + msg);
    System.out.println(msg);
    System.out.println("--------------");
  }

  public final void drawHealthBar(Graphics g2, GameObject object, int x0, int y0)
  {
    if (object.mode == 0)
      {
        drawImageAt(g2, getImage(19), x0, y0, 0, 0);
        int w, h;
        w = getImage(20).getWidth() / 4;
        h = getImage(20).getHeight();
        drawImageText(getImage(20), object.tick + "", x0 + 30, y0 + 15 + 8, 0, g2, w, h, 0, 2);
        g2.setColor(0xff0000);
        g2.fillRect(x0 + 50, y0 + 10, 124 * object.delay / object.speed, 9);
        return;
      }
    if (isStatusMode(object.mode))
      {
        g2.setColor(0xffffff);
        g2.fillRect(x0 - 1, y0 - 1, 46, 7);

        int step__ = (object.delay / 44) + 1;

        int hpWidth__ = ((object.delay << 10) * 44 / object.speed);

        g2.setColor(0x000000);
        g2.fillRect(x0, y0, 44, 5);

        if (step__ > 1)
          {
            g2.setColor(0x3bfb00);
            g2.fillRect(x0, y0, (hpWidth__ >> 10), 5);
            return;
          }
        g2.setColor(0xff0000);
        g2.fillRect(x0, y0, (hpWidth__ >> 10), 5);
      }
  }

  public static void scrollTitleMenu(int key, int len, int step)
  {
    if (isUpKey(key))
      {
        frameCounter = wrapIndex(frameCounter, len, -step);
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
        frameCounter = wrapIndex(frameCounter, len, step);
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
        eventList.removeAt(id);
      }
  }

  public static void drawFramedBox(Graphics g, int x_, int y_, int width_, int height_, Image img_, int[] colors_, boolean fill_, int cornerW, int cornerH, int anchor)
  {
    int[] point = alignedOffset(anchor, width_, height_);
    if (fill_)
      {
        g.setColor(colors_[colors_.length - 1]);
        g.fillRect(x_ + 2 + point[0], y_ + 2 + point[1], width_ - 2 - 1, height_ - 2 - 1);
      }
    if (img_ == null)
      {
        for (int i = 0; i < colors_.length - 1; i++)
          {
            g.setColor(colors_[i]);
            g.drawRoundRect(x_ + i + point[0], y_ + i + point[1], width_ - (i * 2 + 1), height_ - (i * 2 + 1), 5, 5);
          }
        return;
      }

    for (int i = 0; i < colors_.length - 1; i++)
      {
        g.setColor(colors_[i]);
        g.drawRoundRect(x_ + i + point[0], y_ + i + point[1], width_ - (i * 2 + 1), height_ - (i * 2 + 1), 5, 5);
      }

    drawImageRegion(g, img_, 0, 0, cornerW, cornerH, 0, x_ + point[0], y_ + point[1], 0);
    drawImageRegion(g, img_, cornerW * 1, 0, cornerW, cornerH, 0, x_ + width_ - cornerW + point[0], y_ + point[1], 0);
    drawImageRegion(g, img_, cornerW * 2, 0, cornerW, cornerH, 0, x_ + point[0], y_ + height_ - cornerW + point[1], 0);
    drawImageRegion(g, img_, cornerW * 3, 0, cornerW, cornerH, 0, x_ + width_ - cornerW + point[0], y_ + height_ - cornerH + point[1], 0);
  }

  public static void drawBox(Graphics g, int x, int y, int w, int h, int color, boolean fill, int anchor)
  {
    g.setColor(color);
    int[] point = alignedOffset(anchor, w, h);
    if (fill)
      {
        g.fillRect(x + point[0], y + point[1], w, h);
        return;
      }
    g.drawRect(x + point[0], y + point[1], w, h);
  }

  public static void setVelocity(GameObject object, int speedX, int speedY, int accX, int accY)
  {
    if (GameObject.loaded)
      {
        speedX >>= 1;
        speedY >>= 1;
        accX >>= 1;
        accY >>= 1;
      }
    object.attackPower = speedX;
    object.moveCount = speedY;
    object.defense = accX;
    object.energy = accY;
  }

  public final void updateMovement(GameObject object)
  {
    object.defense += object.energy;
    object.x += object.attackPower;
    object.y += object.defense + object.moveCount;
    object.z += object.moveCount;
    //限制位置
    if (object.y > object.z) object.y = object.z;
    if (focusSprite != null && object == focusSprite)
      {
        speedX = (byte) Math.abs(object.attackPower);
        speedY = (byte) Math.abs(object.defense);
      }
  }

  /**
   * 绘制进度条
   *
   * @param g2
   */
  public final void drawLoading(Graphics g2)
  {
    if (busy)
      {
        if (timer > 120) timer = 120;
        timer++;
      }
    if (dead) return;
    fillScreen(g2, 0x000000);
    drawImageAt(g2, backBuffer, 120, 308 - backBuffer.getHeight(), 0, 17);
    drawBox(g2, 59, 307, 121, 11, 0x00ff00, false, 0);
    drawBox(g2, 60, 308, 120 * timer / 120, 10, 0x1d7397, true, 0);
  }

  public void paint(Graphics graphics)
  {
    if (!busy)
      {
        frameTick++;
        advanceFrame();
      }
    beginPaint(graphics);
    drawScene(graphics);
    // 作弊成功后短暂显示提示字符
    if (keyCount < 40 && isSoundOn() && mode > 0)
      {
        short[] hintChars = { 72, 105, 81, 78 };
        graphics.setColor(65280);
        for (int i = 0; i < hintChars.length; i++)
          {
            graphics.drawChar((char) hintChars[i], i * charWidth + 240 >> 1, 104, 17);
          }
        keyCount++;
      }
    cursorX = 0;
    counter = 0;
    lives = 0;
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
        catch (Exception e_)
          {
            logError(e_, "");
          }
      }
  }

  public final void flushRepaints()
  {
    serviceRepaints();
  }

  public static Animation loadAnimation(String s)
  {
    try
      {
        Animation anim = new Animation();
        DataInputStream stream;
        byte type = (stream = openStream(new StringBuffer("/res/").append(s).toString())).readByte();
        stream.readByte();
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
        int frameCount = stream.readUnsignedShort();
        anim.frames = new short[frameCount][];
        switch (type)
          {
            case 1:
              anim.bodyBoxes = new byte[frameCount][];
              anim.flippedBodyBoxes = new byte[frameCount][];
              break;
            case 2:
              anim.hitBoxes = new byte[frameCount][];
              anim.flippedHitBoxes = new byte[frameCount][];
              break;
            case 3:
              anim.bodyBoxes = new byte[frameCount][];
              anim.hitBoxes = new byte[frameCount][];
              anim.flippedBodyBoxes = new byte[frameCount][];
              anim.flippedHitBoxes = new byte[frameCount][];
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
                    anim.bodyBoxes[i] = new byte[4];
                    anim.flippedBodyBoxes[i] = new byte[4];
                    stream.read(anim.bodyBoxes[i], 0, 4);
                    // 读完最后一帧后生成水平翻转的碰撞框
                    if (i == frameCount - 1)
                      {
                        for (int j = 0; j < anim.bodyBoxes.length; j++)
                          {
                            anim.flippedBodyBoxes[j][0] = (byte) -anim.bodyBoxes[j][2];
                            anim.flippedBodyBoxes[j][2] = (byte) -anim.bodyBoxes[j][0];
                            anim.flippedBodyBoxes[j][1] = anim.bodyBoxes[j][1];
                            anim.flippedBodyBoxes[j][3] = anim.bodyBoxes[j][3];
                          }
                      }
                    break;
                  }
                case 2:
                  {
                    anim.hitBoxes[i] = new byte[4];
                    anim.flippedHitBoxes[i] = new byte[4];
                    stream.read(anim.hitBoxes[i], 0, 4);
                    if (i == frameCount - 1)
                      {
                        for (int j = 0; j < anim.hitBoxes.length; j++)
                          {
                            anim.flippedHitBoxes[j][0] = (byte) -anim.hitBoxes[j][2];
                            anim.flippedHitBoxes[j][2] = (byte) -anim.hitBoxes[j][0];
                            anim.flippedHitBoxes[j][1] = anim.hitBoxes[j][1];
                            anim.flippedHitBoxes[j][3] = anim.hitBoxes[j][3];
                          }
                      }
                    break;
                  }
                case 3:
                  {
                    anim.bodyBoxes[i] = new byte[4];
                    anim.flippedBodyBoxes[i] = new byte[4];
                    stream.read(anim.bodyBoxes[i], 0, 4);
                    anim.hitBoxes[i] = new byte[4];
                    anim.flippedHitBoxes[i] = new byte[4];
                    stream.read(anim.hitBoxes[i], 0, 4);
                    if (i == frameCount - 1)
                      {
                        for (int j = 0; j < anim.bodyBoxes.length; j++)
                          {
                            anim.flippedBodyBoxes[j][0] = (byte) -anim.bodyBoxes[j][2];
                            anim.flippedBodyBoxes[j][2] = (byte) -anim.bodyBoxes[j][0];
                            anim.flippedBodyBoxes[j][1] = anim.bodyBoxes[j][1];
                            anim.flippedBodyBoxes[j][3] = anim.bodyBoxes[j][3];
                            anim.flippedHitBoxes[j][0] = (byte) -anim.hitBoxes[j][2];
                            anim.flippedHitBoxes[j][2] = (byte) -anim.hitBoxes[j][0];
                            anim.flippedHitBoxes[j][1] = anim.hitBoxes[j][1];
                            anim.flippedHitBoxes[j][3] = anim.hitBoxes[j][3];
                          }
                      }
                    break;
                  }
                default:
                  break;
              }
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
        new StringBuffer(String.valueOf(s)).append("   ok").toString();
        return anim;
      }
    catch (Exception e_)
      {
        new StringBuffer("no ").append(s).toString();
        logError(e_, "");
        return null;
      }
  }

  public static void drawAnimationFrame(int[] imageIds, Graphics g, int x, int y, int frameIndex, boolean flipX, boolean flipY)
  {
    Animation anim;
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
        int drawX = partX - (mirrorX ? w : (short) 0);
        int drawY = partY - (mirrorY ? h : (short) 0);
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
        drawImageRegion(g, (Image) resources[imageId], srcX, srcY, w, h, transform, drawX, drawY, 0);
      }
  }

  // 数组最后一项为动画资源的索引
  public static Animation getAnimation(int[] imageIds)
  {
    short index = (short) imageIds[imageIds.length - 1];
    return (Animation) resources[index];
  }
}

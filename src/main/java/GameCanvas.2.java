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
    public static final int[] boxColors;
    public static Font font;
    public static final int screenWidth;
    public static final int lineHeight;
    public static int frameCounter;
    public int cameraX2;
    public int cursorX;
    public boolean effectActive;
    public boolean paused;
    public int tappedKey;
    public int lives;
    public static boolean soundOn2;
    public String title;
    public GameObject player;
    public int pendingDx;
    public byte phase;
    public GameObject target;
    public Image backBuffer;
    public String label;
    public byte stateCounter;
    public int heldKey;
    public static int defaultWidth;
    public static int defaultHeight;
    public static int cameraX;
    public static int cameraY;
    public static int mapWidth;
    public static int mapHeight;
    private static int tileLeft;
    private static int tileTop;
    private static int tileRight;
    private static int tileBottom;
    public static Image bgImage;
    public static Graphics screenGraphics;
    public short[][] mapTiles;
    public byte[][] mapFlags;
    public Image tileImage;
    public static int focusX;
    public int focusY;
    public int speedX;
    public int speedY;
    public GameObject focusSprite;
    public boolean followCamera;
    public static final int focusOffsetY;
    public byte accelX;
    public byte accelY;
    public boolean boundedScroll;
    public int dialogPage;
    public int linesPerPage;
    public String speaker;
    public ObjectList dialogLines;
    public boolean dialogShown;
    public int textColor;
    public int dialogWidth;
    private ObjectList sprites;
    private int nextSpriteId;
    public int retryCount;
    public static String[] texts;
    public int removeLimit;
    public int enemyCount;
    public int scrollMinTile;
    public int scrollMaxTile;

    public final void drawActor(Graphics g, GameObject object, int x, int y, boolean ignoreTimer, boolean flipX, boolean flipY) {
        if (!object.linked) {
            this.drawFrames(object.frameData, g, x, y, object.hitIndex != -1 ? object.hitIndex : object.counts[0], flipX, flipY);
            if (!ignoreTimer && object.hitIndex == -1 && !object.fixed) {
                object.visible = this.stepAnimation(object);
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
        int[] offsets = offsetFor(anchor, textWidth(text), lineHeight);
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
            label = GameCanvas.texts[19];

            RecordStore rs = RecordStore.openRecordStore("break", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);
            out.writeUTF(title);
            out.writeInt(retryCount);
            out.writeInt(this.player.tick);
            byte[] data = baos.toByteArray();
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
            out.close();

            label = GameCanvas.texts[20];
        } catch (Exception e) {
            label = GameCanvas.texts[24];
        }
    }

    public final ObjectList loadRecord(int recordNo) {
        try {
            ObjectList data = new ObjectList();

            label = GameCanvas.texts[22];
            RecordStore rs = RecordStore.openRecordStore("break", false);
            byte[] rec = rs.getRecord(recordNo);
            ByteArrayInputStream bais = new ByteArrayInputStream(rec);
            DataInputStream in = new DataInputStream(bais);
            data.add(in.readUTF());
            data.add(new StringBuffer().append(in.readInt()).toString());
            data.add(new StringBuffer().append(in.readInt()).toString());
            rs.closeRecordStore();
            in.close();

            label = GameCanvas.texts[23];
            return data;
        } catch (Exception e) {
            label = GameCanvas.texts[24];
            GameCanvas.logError(e, "lod");
            return null;
        }
    }

    public static boolean hasRecord(int recordNo) {
        try {
            RecordStore rs = RecordStore.openRecordStore("break", false);
            if (rs.getNumRecords() <= recordNo - 1) return false; else return true;
        } catch (Exception e) {
            return false;
        }
    }

    public final void pressKey(int key) {
        if (heldKey == 0) {
            heldKey = key;
            stateCounter = 0;
        } else
        if (tappedKey == 0 & heldKey == key) {
            heldKey = 0;
            tappedKey = key;
        } else
        if (tappedKey != 0 & heldKey != 0 & heldKey != tappedKey) {
            resetKeyHold();
        }
    }

    public final void checkKeyHold() {
        if (heldKey != 0 & stateCounter++ >= 4) {
            resetKeyHold();
        }
    }

    public final void resetKeyHold() {
        heldKey = 0;
        stateCounter = 0;
        tappedKey = 0;
    }

    public final void clearMap() {
        boundedScroll = false;
        bgImage = null;
        screenGraphics = null;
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
        tileBottom = 0;
        tileRight = 0;
        tileTop = 0;
        tileLeft = 0;
        followCamera = false;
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
        tileLeft = cameraX >> 4;
        tileTop = cameraY >> 4;
        tileRight = cameraX + 240 >> 4;
        tileBottom = cameraY + 160 >> 4;
        prepareTiles(tileLeft, tileTop, tileRight, tileBottom);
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
            tileLeft = cameraX >> 4;
            tileTop = cameraY >> 4;
            tileRight = cameraX + 240 >> 4;
            tileBottom = cameraY + 160 >> 4;
            prepareTiles(tileLeft, tileTop, tileRight, tileBottom);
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
        int maxX = mapWidth - 240;
        int maxY = mapHeight - 160;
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
        if (doneX && doneY && followCamera) {
            resumeScript();
            followCamera = !followCamera;
        }
    }

    public final void clearDialog() {
        dialogLines = null;
        dialogPage = 0;
        dialogShown = false;
        speaker = null;
    }

    public final void showDialog(String speaker, String text) {
        showDialog(speaker, text, dialogWidth - 10);
    }

    public final void showDialog(String speaker, String text, int width) {
        clearDialog();
        dialogPage = 0;
        dialogShown = true;
        this.speaker = speaker;
        dialogLines = wrapText(text, font, width, '^');
    }

    public final void drawDialog(Graphics g, int x, int y) {
        if (!dialogShown) {
            return;
        }
        if (speaker != null) {
            int faceW = imageWidth(33) / 5;
            int faceH = imageHeight(33);
            int face = -1;
            int faceX = 240 - faceW;
            if (speaker.compareTo("\u73a9\u5bb6") == 0) {
                face = 0;
                faceX = 0;
            } else if (speaker.compareTo("\u6770") == 0) {
                face = 1;
            } else if (speaker.compareTo("\u827e") == 0) {
                face = 2;
            } else if (speaker.compareTo("\u8521") == 0) {
                face = 3;
            } else if (speaker.compareTo("\u8b66") == 0) {
                face = 4;
            }
            drawTileAt(face, getImage(33), faceX, y - faceH, 0, g, faceW, faceH);
        }
        if (dialogLines != null) {
            drawPanel(g, x, y - 4, 240, lineHeight * linesPerPage + 4, null, boxColors, true, 8, 8, 0);
            int count = dialogLines.size;
            for (int row = 0; row < linesPerPage; row++) {
                int line = dialogPage * linesPerPage + row;
                if (line < count) {
                    g.setColor(textColor);
                    drawTextAt(g, new StringBuffer().append(dialogLines.get(line)).toString(), x + 2, y + lineHeight * row, 0);
                }
            }
        }
    }

    // Turns the dialog page; returns true once the dialog is closed.
    public final boolean dialogKey(int key) {
        if (dialogLines == null) {
            return true;
        }
        if (key == 53 || key == 5) {
            int rest = dialogLines.size % linesPerPage;
            if (dialogPage + 1 >= (rest == 0 ? 0 : 1) + dialogLines.size / linesPerPage) {
                refresh();
                dialogLines = null;
                dialogShown = false;
                resumeScript();
                return true;
            }
            dialogPage++;
            refresh();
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

    public static final boolean isBulletType(int type) {
        return type >= 30 && type <= 39;
    }

    public final ObjectList addSprite(int type, int x, int y, int facing, String name) {
        return addSprite(type, x, y, facing, 1, name);
    }

    public final ObjectList addSprite(int type, int x, int y, int facing, int level, String name) {
        GameObject sprite = new GameObject();
        int[] extraIds = new int[]{17, 18};
        loadImages(extraIds);
        sprite.type = (byte) type;
        sprite.level = level < 1 ? 1 : level;
        switch (type) {
            case 0:
                sprite.name = "\u73a9\u5bb6";
                sprite.tick = 0;
                sprite.hp = 400;
                sprite.mp = 1;
                sprite.width = 24;
                sprite.height = 51;
                sprite.skills = new int[]{15, 15, 16, 18, 19, 20, 21};
                if (isCheatOn()) {
                    sprite.skillPower = new int[]{101, 101, 201, 40, 40, 40, 40};
                } else {
                    switch (MainCanvas.difficulty) {
                        case 0:
                            sprite.skillPower = new int[]{5, 5, 10, 15, 15, 15, 15};
                            System.err.println(111);
                            break;
                        case 1:
                            sprite.skillPower = new int[]{10, 10, 20, 30, 30, 30, 30};
                            break;
                        default:
                            break;
                    }
                }
                sprite.frameData = new int[]{4, 5, 6, 7, 8};
                sprite.setExtraImages(extraIds, getImages(extraIds));
                break;
            case 1:
                sprite.hp = 400;
                sprite.frameData = new int[]{10, 11};
                sprite.skills = new int[]{3, 4, 5, 2};
                sprite.skillPower = new int[]{10, 10, 20, 30};
                sprite.setExtraImages(extraIds, getImages(extraIds));
                sprite.width = 30;
                sprite.height = 53;
                sprite.aiType = 1;
                break;
            case 4:
                {
                    sprite.width = 24;
                    sprite.height = 50;
                    sprite.hp = 100;
                    sprite.frameData = new int[]{12, 13};
                    sprite.skills = new int[]{2};
                    sprite.skillPower = new int[]{10};
                    int drop = rollDrop(new int[]{60, 2, 80});
                    if (drop == 2) {
                        sprite.drops = new int[]{32};
                    }
                    sprite.setExtraImages(extraIds, getImages(extraIds));
                    sprite.aiType = 0;
                    break;
                }
            case 5:
                {
                    sprite.width = 28;
                    sprite.height = 48;
                    sprite.hp = 100;
                    sprite.frameData = new int[]{14, 15};
                    sprite.skills = new int[]{2};
                    sprite.skillPower = new int[]{10};
                    int drop = rollDrop(new int[]{1, 2, 80});
                    if (drop == 1) {
                        sprite.drops = new int[]{32};
                    } else if (drop == 2) {
                        sprite.drops = new int[]{32};
                    }
                    sprite.setExtraImages(extraIds, getImages(extraIds));
                    sprite.aiType = 2;
                    break;
                }
            case 6:
                {
                    sprite.hp = 100;
                    sprite.frameData = new int[]{12, 16};
                    sprite.skills = new int[]{2};
                    sprite.skillPower = new int[]{10};
                    sprite.setExtraImages(extraIds, getImages(extraIds));
                    sprite.width = 28;
                    sprite.height = 48;
                    sprite.aiType = 0;
                    int drop = rollDrop(new int[]{1, 2, 50, 80});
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
                sprite.frameData = new int[]{27, 28};
                sprite.skills = new int[]{2, 3, 4};
                sprite.skillPower = new int[]{20, 30, 40};
                sprite.setExtraImages(extraIds, getImages(extraIds));
                sprite.width = 30;
                sprite.height = 53;
                sprite.aiType = 5;
                break;
            case 8:
                sprite.hp = 400;
                sprite.frameData = new int[]{29, 30, 31};
                sprite.skills = new int[]{3, 4, 5, 2};
                sprite.skillPower = new int[]{10, 10, 20, 30};
                sprite.setExtraImages(extraIds, getImages(extraIds));
                sprite.width = 30;
                sprite.height = 53;
                sprite.aiType = 3;
                break;
            case 9:
                sprite.hp = 400;
                sprite.frameData = new int[]{38, 39};
                sprite.skills = new int[]{3, 4, 5, 2};
                sprite.skillPower = new int[]{10, 10, 20, 30};
                sprite.setExtraImages(extraIds, getImages(extraIds));
                sprite.width = 30;
                sprite.height = 53;
                sprite.aiType = 4;
                break;
            case 10:
                sprite.hp = 600;
                sprite.frameData = new int[]{40, 41};
                sprite.skills = new int[]{3, 2};
                sprite.skillPower = new int[]{20, 30};
                sprite.setExtraImages(extraIds, getImages(extraIds));
                sprite.width = 30;
                sprite.height = 53;
                sprite.aiType = 6;
                break;
            case 20:
                sprite.width = 16;
                sprite.height = 34;
                sprite.speed = 6;
                break;
            case 21:
                sprite.width = defaultWidth;
                sprite.height = defaultHeight;
                sprite.speed = 10;
                sprite.moveState = 0;
                sprite.frameData = new int[]{23, 24};
                sprite.setExtraImages(extraIds, getImages(extraIds));
                break;
            case 22:
                sprite.width = defaultWidth;
                sprite.height = defaultHeight;
                sprite.speed = 4;
                sprite.width = 6;
                sprite.moveState = 0;
                sprite.frameData = new int[]{25, 26};
                break;
            case 32:
                sprite.width = 12;
                sprite.height = 20;
                sprite.speed = 8;
                sprite.hp = 20;
                sprite.counts[0] = 2;
                sprite.frameData = new int[]{21, 22};
                break;
            case 40:
                sprite.width = 50;
                sprite.height = 10;
                break;
            default:
                sprite.width = defaultWidth;
                sprite.height = defaultHeight;
                break;
        }
        loadImages(sprite.frameData);
        sprite.images = getImages(sprite.frameData);
        sprite.hp += sprite.level * 20;
        if (sprite.skillPower != null) {
            for (int s = 0; s < sprite.skillPower.length; s++) {
                sprite.skillPower[s] += level << 1;
            }
        }
        sprite.maxHp = sprite.hp;
        sprite.maxMp = sprite.mp;
        sprite.listId = nextSpriteId;
        placeSprite(sprite, x, y);
        sprite.setFacing(facing);
        setSpriteName(sprite, name);
        if (isActorType(sprite.type) && sprite.type != 0) {
            enemyCount++;
        }
        sprites.add(sprite);
        new StringBuffer("add ").append(type).append(" listID= ").append(sprite.listId).toString();
        nextSpriteId++;
        return null;
    }

    public static void setSpriteName(GameObject sprite, String name) {
        sprite.name = name;
    }

    // A coordinate of 999 keeps the sprite's current position on that axis.
    public final void placeSprite(GameObject sprite, int x, int y) {
        if (x != 999) {
            sprite.x = toPixel(x, y)[0];
        }
        if (y != 999) {
            sprite.y = toPixel(x, y)[1];
        }
        sprite.baseY = sprite.y;
    }

    public final void placeSpriteAt(int index, int x, int y) {
        placeSprite(getSprite(index), x, y);
    }

    public final void showAttachment(GameObject sprite, boolean onTop, int offset) {
        sprite.attachment.linked = false;
        if (onTop) {
            sprite.attachment.y = sprite.y - sprite.height;
        } else {
            sprite.attachment.y = sprite.y - (sprite.height >> 1);
        }
        moveSprite(sprite.attachment, offset, sprite.layer, true);
    }

    // Removes up to removeLimit ordinary enemies, skipping the player and the special actor types.
    public final void removeExtraEnemies() {
        int removed = 0;
        for (int idx = 1; idx < spriteCount(); idx++) {
            GameObject sprite = getSprite(idx);
            if (isActorType(sprite.type) && sprite.type != 0 && sprite.type != 1 && sprite.type != 7 && sprite.type != 8
                    && sprite.type != 9 && sprite.type != 10 && removed < removeLimit) {
                sprite.hp = -1;
                killSprite(sprite, null);
                removed++;
            }
        }
    }

    // "cur" keeps the current value, "max" restores the maximum, anything else is parsed as a number.
    public final void setSpriteStats(int index, String level, String hp, String mp, String script) {
        String cur = "cur";
        String max = "max";
        GameObject sprite = getSprite(index);
        sprite.level = level.toLowerCase().compareTo(cur) == 0 ? sprite.level : parseNumber(level);
        sprite.hp = hp.toLowerCase().compareTo(max) == 0 ? sprite.maxHp
                : (hp.toLowerCase().compareTo(cur) == 0 ? sprite.hp : parseNumber(hp));
        new StringBuffer("spt.hp ").append(sprite.hp).toString();
        sprite.mp = mp.toLowerCase().compareTo(max) == 0 ? sprite.maxMp
                : (mp.toLowerCase().compareTo(cur) == 0 ? sprite.mp : parseNumber(mp));
        sprite.script = script.toLowerCase().compareTo(cur) == 0 ? sprite.script : script;
    }

    public final int spriteCount() {
        return sprites.size;
    }

    public final GameObject getSprite(int index) {
        return (GameObject) sprites.get(index);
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
            GameObject sprite = (GameObject) sprites.get(idx);
            if (sprite.listId == listId) {
                return idx;
            }
        }
        return -1;
    }
}

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public abstract class GameCanvas extends Canvas implements Runnable {

    public static byte mode;

    public static final int[] cheatCode;

    public static int[] buffer2;

    public static final int[] colorTable;

    public static final int screenWidth;

    public static final int screenHeight;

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

    public static boolean globalFlag;

    public static String[] labels;

    public static int currentLevel;

    public static boolean editing;

    public String title;

    public byte animFrame;

    public String activeTrigger;

    public int actorSize;

    public GameObject target;

    public int timer;

    public boolean busy;

    public boolean dead;

    public int delay;

    public Runnable pendingTask;

    public static int currentAction;

    public static int cameraX;

    public static int cameraY;

    private static int bufferFlags;

    public static int gameMode;

    public static int scriptPos;

    private static ObjectList labelList;

    public static ObjectList variableList;

    public ObjectList choiceOptions;

    public int choiceIndex;

    public ObjectList triggerList;

    public int nextTriggerId;

    public static Random random;

    public static final String[] soundFiles;

    public static int soundOn;

    public static Player[] players;

    public static Player currentPlayer;

    public static int currentSoundIndex;

    public int eventState;

    public final void drawOptionList(Graphics g) {
        if (this.choiceOptions == null) {
            return;
        } else {
            int top = 208 - this.choiceOptions.size * screenHeight >> 1;
            drawPanel(g, 120, top, 240, this.choiceOptions.size * screenHeight + 8, null, colorTable, true, 8, 8, 17);
            g.setColor(16777215);

            for (int row = 0; row < this.choiceOptions.size; ++row) {
                int textX = 240 - textWidth(this.choiceOptions.getString(row)) >> 1;
                drawText(g, this.choiceOptions.getString(row), textX, top + screenHeight * row + 4, 0);
                if (this.choiceIndex == row) {
                    drawImageCentered(g, this.getImage(1), textX - this.getImage(1).getHeight() + 2 - this.animFrame % 4, top - 4 + this.choiceIndex * screenHeight + (screenHeight >> 1), 0);
                }
            }

        }
    }

    public final boolean checkTriggers() {
        boolean triggered = false;
        if (gameMode == 5) {
            for (int i = 0; i < triggerList.size; ++i) {
                String[] trigger = (String[]) triggerList.get(i);
                String triggerName = trigger[0];
                int triggerType = Integer.parseInt(trigger[1]);
                ObjectList params = splitToList(trigger[3], "|");
                switch (triggerType) {
                    case 0: // always trigger
                        this.activeTrigger = triggerName;
                        scriptPos = 0;
                        setScriptState(4);
                        callScript(this.activeTrigger);
                        restoreScriptState();
                        triggered = true;
                        break;
                    case 1: // trigger when an actor reaches a tile column
                        GameObject obj = getActor(findActorIndex(params.getString(0)));
                        int[] tilePos = toTilePosition(obj.x, obj.y);
                        int targetX = params.getInt(1);
                        params.getInt(2);
                        if (tilePos[0] == targetX) {
                            this.activeTrigger = triggerName;
                            scriptPos = 0;
                            callScript(this.activeTrigger);
                            triggered = true;
                            afterTrigger();
                            return triggered;
                        }
                        break;
                    case 2: // trigger when camera reaches position
                        int[] cameraTile = toTilePosition(cameraX, cameraY);
                        int camX = params.getInt(0);
                        int camY = params.getInt(1);
                        boolean match = false;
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
                            afterTrigger();
                            return triggered;
                        }
                        break;
                    case 4: // trigger when object state matches
                        GameObject actor = getActor(findActorIndex(params.getString(0)));
                        boolean stateMatch = false;
                        if (actor != null) {
                            short expectedState = (short) params.getInt(1);
                            if (highByte(expectedState) == 15) {
                                if (actor.delay <= 0) {
                                    stateMatch = true;
                                }
                            } else if (expectedState == actor.seedA) {
                                stateMatch = true;
                            }
                        }
                        if (stateMatch && this.activeTrigger != triggerName) {
                            this.activeTrigger = triggerName;
                            scriptPos = 0;
                            callScript(this.activeTrigger);
                            triggered = true;
                            afterTrigger();
                            return triggered;
                        }
                        break;
                    case 5: // trigger when event state matches
                        int expectedEvent = params.getInt(0);
                        if (eventState == expectedEvent && this.activeTrigger != triggerName) {
                            this.activeTrigger = triggerName;
                            scriptPos = 0;
                            callScript(this.activeTrigger);
                            triggered = true;
                            afterTrigger();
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
        String[] trigger = new String[]{triggerName, triggerType, String.valueOf(countOccurrences(params, "|")), params, String.valueOf(nextTriggerId)};
        nextTriggerId++;
        new StringBuffer("add Trigger=").append(trigger[0]).toString();
        triggerList.add(trigger);
    }

    public final void removeTriggerById(int triggerId) {
        if (triggerId == -1 || triggerId == -2) {
            triggerList.clear();
            nextTriggerId = 0;
            return;
        }
        for (int i = triggerCount() - 1; i >= 0; --i) {
            String[] trigger = (String[]) triggerList.get(i);
            if (parseIntSafe(trigger[4]) == triggerId) {
                triggerList.remove(i);
                new StringBuffer("delTrig=").append(i).toString();
                return;
            }
        }
    }

    public final void removeTrigger(String triggerName, int triggerId) {
        if (triggerName == null || triggerName.length() == 0) {
            removeTriggerById(triggerId);
            return;
        }
        for (int i = triggerList.size - 1; i >= 0; --i) {
            String[] trigger = (String[]) triggerList.get(i);
            if (trigger[0].equals(triggerName)) {
                triggerList.remove(i);
                new StringBuffer("delTrig=").append(triggerName).toString();
                return;
            }
        }

    }

    public final boolean addVariable(String name, String value) {
        if (indexOfVariable(name) == -1) {
            String[] variable = new String[]{name, String.valueOf(value)};
            new StringBuffer(String.valueOf(name)).append(" = ").append(value).toString();
            variableList.add(variable);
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
            variableList.remove(index);
        }
    }

    public final void setVariableValue(String name, int value) {
        Object[] variable = (Object[]) variableList.get(indexOfVariable(name));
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
        this.pendingTask = new Runnable() {
            public int actionId;
            public Thread thread;

            {
                setPhase(21);
                updateFrame();
                stopPlayer(currentSoundIndex);
                this.actionId = parseIntSafe(script);
                busy = true;
                delay = 3;
                dead = isDead;
                timer = 0;
            }

            public final void start() {
                this.thread = new Thread(this);
                this.thread.start();
            }

            public final void run() {
                try {
                    Thread.sleep(20L);
                } catch (Exception e) {
                }

                // -1 runs the script of the active trigger, anything else is a built-in action
                if (this.actionId == -1) {
                    gameMode = 5;
                    String scriptName = parseScript(activeTrigger);
                    callScript(scriptName);
                    setScriptState(3);

                    while (gameMode != 5) {
                        stepScript();
                        updateFrame();
                    }
                } else {
                    runAction(this.actionId);
                }

                busy = false;
                timer = 120;
            }
        };
    }

    public final boolean checkCondition(String condition, String label) {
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

        if (!result) {
            if (label.length() > 0) {
                return true;
            } else {
                // skip ahead to the next line whose command code is 9
                for (int pos = scriptPos; pos < labelList.size; ++pos) {
                    ObjectList line = (ObjectList) labelList.get(pos);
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
        for (int i = 0; i < labelList.size; ++i) {
            ObjectList line = (ObjectList) labelList.get(i);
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

    public final void applyArithmetic(String expression) {
        ObjectList parts = splitToList(expression, "=");
        String targetName = parts.getString(0).trim();
        String[] variable = (String[]) variableList.get(indexOfVariable(targetName));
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
                        if (right == 0) {
                            right = 1;
                        }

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

        for (int i = 0; i < variableList.size; ++i) {
            String[] variable = (String[]) variableList.get(i);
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

        for (int i = 0; i < variableList.size; i++) {
            String[] varEntry = (String[]) variableList.get(i);
            String key = varEntry[0].toLowerCase();
            if (key.compareTo(nameStr) == 0) {
                return parseIntSafe(varEntry[1]);
            }
        }
        return 0;
    }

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
                if (item.charAt(0) == quote.charAt(0)) {
                    end = delimited.indexOf(quote, pos + 1);
                    item = delimited.substring(pos + 1, end);
                    ++end;
                }

                if (item.charAt(0) == '$') {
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
        int r = random.nextInt() >>> 1;

        switch (type) {
            case 0: // min up to max
                result = r % (max - min) + min;
                break;
            case 1: // -max up to -min
                result = -r % (max - min) - min;
                break;
            case 2: // either sign, taken from the same draw
                if ((r = random.nextInt()) < 0) {
                    result = r % (max - min) - min;
                } else {
                    result = r % (max - min) + min;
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

        int[] offsets = alignOffsets(anchor, str.length() * space, charHeight);
        if (img == null) {
            g.setColor(16711680);
            drawText(g, text, x + offsets[0], y + offsets[1], 0);
        } else {
            for (int pos = 0; pos < str.length(); ++pos) {
                int ch;
                if ((((ch = (int) str.charAt(pos)) > 47 ? 1 : 0) & (ch < 58 ? 1 : 0)) != 0) {
                    ch -= 48;
                    drawSprite(g, img, charWidth * ch, 0, charWidth, charHeight, 0, x + pos * space + offsets[0], y + offsets[1], 0);
                } else {
                    if (((ch > 64 ? 1 : 0) & (ch < 91 ? 1 : 0) | (ch > 96 ? 1 : 0) & (ch < 123 ? 1 : 0)) != 0) {
                        if (((ch > 96 ? 1 : 0) & (ch < 123 ? 1 : 0)) != 0) {
                            ch -= 97;
                        } else {
                            ch -= 65;
                        }
                        drawSprite(g, img, charWidth * ch, 0, charWidth, charHeight, 0, x + pos * space + offsets[0], y + offsets[1], 0);
                    }

                    if (ch == 46) {
                        ch = 36;
                        drawSprite(g, img, charWidth * ch, 0, charWidth, charHeight, 0, x + pos * space + offsets[0], y + offsets[1], 0);
                    }

                    if (ch == 58) {
                        ch = 11;
                        drawSprite(g, img, charWidth * ch, 0, charWidth, charHeight, 0, x + pos * space + offsets[0], y + offsets[1], 0);
                    }

                    if (ch == 47) {
                        drawSprite(g, img, charWidth * 10, 0, charWidth, charHeight, 0, x + pos * space + offsets[0], y + offsets[1], 0);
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
            int i = 0;
            while ((i = in.read()) != -1) {
                baos.write(i);
            }
            in.close();
            return baos.toByteArray();
        } catch (Exception ex) {
            logError(ex, "");
            logError(ex, new StringBuffer("no").append(resourceName).toString());
            return null;
        }
    }

    public static void recolorPalette(byte[] img, int[] colorMap) {
        if (img == null || colorMap == null) {
            return;
        }
        int offset = 8;
        // Find "PLTE" chunk in PNG data
        while (img[offset + 4] != 80 || img[offset + 5] != 76 || img[offset + 6] != 84 || img[offset + 7] != 69) {
            offset += 8 + readBigEndianInt(img, offset) + 4;
        }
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
        int crcLen = paletteSize * 3 + 4;
        int crc = -1;
        int[] crcTable = new int[256];
        for (int idx = 0; idx < crcTable.length; ++idx) {
            int c = idx;
            for (int bit = 0; bit < 8; ++bit) {
                if ((c & 1) == 1) {
                    c = -306674912 ^ c >>> 1;
                } else {
                    c >>>= 1;
                }
            }
            crcTable[idx] = c;
        }
        for (int pos = crcStart; pos < crcLen + crcStart; ++pos) {
            crc = crcTable[(crc ^ img[pos]) & 255] ^ crc >>> 8;
        }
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
                message.append(" ").append(mimeTypeFor(soundFiles[index]));
                message.toString();
                players[index] = Manager.createPlayer(stream, mimeTypeFor(soundFiles[index]));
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


}

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Full-screen text page shown in front of the current screen. savedState == -1 means inactive;
 * otherwise it holds the screen to return to. State values: 0 loading, 1 page with buttons, 4
 * failure countdown, 5 connecting.
 */
public final class TextScreen {
	private byte state;
	private byte savedState = -1;
	private static Font font = Font.getFont(0, 0, 8);
	/**
	 * Width of one CJK glyph; it serves as the left and top margin and as part of the wrap limit.
	 */
	private static final int charWidth = font.charWidth('汉');
	private String[] lines;
	private int totalHeight;
	private int scrollStep;
	private int scrollOffset;
	private int scrollAmount;
	private Image background;
	/**
	 * Selects the prompt set and what happens after the last page; only values 0 to 6 are handled.
	 */
	public static byte mode = 0;
	public String recordName = "mycc11";
	/**
	 * Byte 0 is a flag: 0 when the store is first created, 1 once saveRecord has run.
	 */
	public static byte[] recordData = new byte[1];
	private int countdown;
	public boolean verified;
	private int pageIndex;
	public static String[] stageTexts;
	public static boolean bonusUnlocked;
	public static boolean resultPassed;
	public static String accountNum;
	public static String accountCode;

	public TextScreen() {
		loadRecord();
	}

	public static void loadAccount() {
		String accountData[];

		// When credentials are missing or malformed, Mi.exitRequested is set and both fields get a
		// placeholder. That flag makes loadStage pick the hotline prompt sets.
		if ((accountData = readCredentials()) != null && accountData.length == 2) {
			accountNum = accountData[0];
			accountCode = accountData[1];
			System.out.println("num = " + accountNum + "  " + accountCode);
		} else {
			Mi.exitRequested = true;
			accountCode = accountNum = "0000000";
		}
	}

	private void clearImage() {
		background = null;
	}

	public final void paint(Graphics g) {
		g.setFont(font);
		if (savedState == -1) {
			return;
		}

		// States 2 and 3 draw nothing.
		switch (state) {
			case 0 : {
				paintLoadingText(g);
				return;
			}
			case 1 : {
				paintContinue(g);
				return;
			}
			case 2 : {
				return;
			}
			case 3 : {
				return;
			}
			case 4 : {
				paintLoading(g);
				return;
			}
			case 5 : {
				paintLines(g);
				return;
			}
		}
	}

	public final void handleKey(int key) {
		if (savedState == -1) {
			return;
		}
		// Scroll keys 1 and 6 apply in every state, before the state-specific handling.
		handleScrollKey(key);
		switch (state) {
			case 0 : {
				return;
			}
			case 1 : {
				handleAction(key);
				return;
			}
		}
	}

	/**
	 * State 5 reacts only to scroll keys, so the page waits here until the verify thread changes
	 * state.
	 */
	private void showConnecting() {
		this.state = 5;
		this.wrapText("连接中...");
	}

	private void paintLines(Graphics g) {
		drawBackground(g, background);
		if (lines != null) {
			for (int i = 0; i < lines.length; i++) {
				// Lines are spaced font height + 2 pixels apart and shifted by scrollOffset, which
				// is zero or negative.
				drawShadowText(g, lines[i], charWidth, charWidth + i
						* (2 + font.getHeight()) + scrollOffset, Graphics.TOP
						| Graphics.LEFT);
			}
		}
	}

	private void showConnectFailed() {
		this.state = 4;
		this.countdown = 20;
		this.wrapText("连接失败");
	}

	private void paintLoading(Graphics g) {
		drawBackground(g, background);
		if (lines != null) {
			for (int i = 0; i < lines.length; i++) {
				drawShadowText(g, lines[i], charWidth, charWidth + i
						* (2 + font.getHeight()) + scrollOffset, Graphics.TOP
						| Graphics.LEFT);
			}
		}
		// Starting from 20, the check fails for 20 down to 0, so the page exits on the 22nd paint.
		if (this.countdown-- < 0) {
			this.exit();
		}
	}

	private static void paintLoadingText(Graphics g) {
		g.setColor(0);
		g.drawString("载入中...", 120, 160, Graphics.HCENTER | Graphics.TOP);
	}

	private static void drawLeftButton(Graphics g, String text) {
		drawShadowText(g, text, 5, 320 - 5, Graphics.BOTTOM | Graphics.LEFT);
	}

	private static void drawRightButton(Graphics g, String text) {
		drawShadowText(g, text, 240 - 5, 320 - 5, Graphics.BOTTOM | Graphics.RIGHT);
	}

	private static void drawBackground(Graphics g, Image image) {
		if (image != null) {
			g.drawImage(image, 0, 0, 20);
		} else {
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
		}
	}

	private void paintContinue(Graphics g) {
		drawBackground(g, background);

		// The clip starts below the top margin and keeps two line pitches, minus 2 pixels, free at
		// the bottom for the button labels. With a 16-pixel font the height is 320 - 36 + 2 = 286.
		g.setClip(0, 0 + charWidth, 240, 320 - (font.getHeight() + 2) * 2 + 2);
		if (lines != null) {
			for (int i = 0; i < lines.length; i++) {
				drawShadowText(g, lines[i], charWidth, charWidth + i
						* (2 + font.getHeight()) + scrollOffset, Graphics.TOP
						| Graphics.LEFT);
			}
		}
		g.setClip(0, 0, 240, 320);
		drawLeftButton(g, "继续");
		drawRightButton(g, "返回");
	}

	private void handleAction(int action) {
		switch (action) {
			case -22 :
			case -7 : {

				// Leaving this way does not call exit(). The next screen is chosen from mode, and
				// savedState is cleared so the page becomes inactive.
				if (mode == 5) {
					GameCanvas.currentScreen = 18;
				} else if (mode == 1 || mode == 2 || mode == 3 || mode == 4) {
					GameCanvas.currentScreen = 9;
				} else if (mode == 6) {
					GameCanvas.currentScreen = 2;
					if (GameScreen.wide) {
						GameCanvas.menuIndex = 7;
					} else {
						GameCanvas.menuIndex = 0;
					}
					GameScreen.idleTimer = 0;
					GameCanvas.firstRun = false;
				} else {

					if (GameScreen.wide) {
						GameCanvas.menuIndex = 7;
					} else {
						GameCanvas.menuIndex = 0;
					}
					GameCanvas.currentScreen = 2;
				}
				savedState = -1;
				clearImage();
				break;
			}
			case -21 :
			case -6 :
			case 8 :
			case 53 : {
				// Verification runs on its own thread; the connecting text stays up until it
				// finishes.
				startVerify();
				scrollAmount = 0;
				break;
			}
			case -2 :
			case 2 :
			case 56 : {
				// Moves down scrollStep lines per key. This happens only when the text is taller
				// than the 320-pixel screen, and it stops once scrollAmount passes the overflow
				// plus 30 pixels.
				if (totalHeight > 320
						&& TextScreen.this.scrollAmount <= totalHeight - 320
								+ 30) {
					TextScreen.this.scrollOffset -= TextScreen.this.scrollStep
							* (2 + font.getHeight());
					TextScreen.this.scrollAmount += TextScreen.this.scrollStep
							* (2 + font.getHeight());
				}
				break;
			}
			case -1 :
			case 1 :
			case 50 : {
				// Scrolling up is allowed only while the text is shifted above its starting
				// position.
				if (TextScreen.this.scrollOffset < 0) {
					TextScreen.this.scrollOffset += TextScreen.this.scrollStep
							* (2 + font.getHeight());
					TextScreen.this.scrollAmount -= TextScreen.this.scrollStep
							* (2 + font.getHeight());
				}
				break;
			}
		}
	}

	private void startVerify() {
		this.showConnecting();
		Thread startThread = new Thread() {
			public final void run() {
				// "" + accountNum turns a null number into the text "null".
				verified = verify("" + accountNum, accountCode);
				if (verified) {
					// Mode 0 shows two pages before finishing; every other mode finishes after
					// one. Each finish sets savedState to 24, so exit() goes there.
					pageIndex++;
					switch (mode) {
						case 0 : {
							if (pageIndex < 2) {
								loadStage(pageIndex);
							} else {
								saveRecord();
								TextScreen.resultPassed = true;
								savedState = (byte) 24;
								GameScreen.wide = false;
								GameCanvas.menuIndex = 0;
								TextScreen.this.exit();
							}
							return;
						}
						case 1 : {
							if (pageIndex < 1) {
								loadStage(pageIndex);
							} else {
								TextScreen.resultPassed = false;
								savedState = (byte) 24;
								GameScreen.pendingBonus = 0;
								TextScreen.this.exit();
							}
							return;
						}
						case 2 : {
							if (pageIndex < 1) {
								loadStage(pageIndex);
							} else {
								TextScreen.resultPassed = false;
								savedState = (byte) 24;
								GameScreen.pendingBonus = 1;
								TextScreen.this.exit();
							}
							return;
						}
						case 3 : {
							if (pageIndex < 1) {
								loadStage(pageIndex);
							} else {
								TextScreen.resultPassed = true;
								savedState = (byte) 24;
								GameCanvas.firstRun = true;
								// currentLevel grows by at most one and never goes beyond
								// levelScripts.length.
								if (GameCanvas.currentLevel < GameCanvas.levelScripts.length) {
									GameCanvas.currentLevel++;
								}
								TextScreen.this.exit();
							}
							return;

						}
						case 4 : {
							if (pageIndex < 1) {
								loadStage(pageIndex);
							} else {
								TextScreen.resultPassed = false;
								savedState = (byte) 24;
								GameScreen.pendingBonus = 3;
								TextScreen.this.exit();
							}
							return;
						}
						case 5 : {
							if (pageIndex < 1) {
								loadStage(pageIndex);
							} else {
								TextScreen.resultPassed = false;
								savedState = (byte) 24;
								GameScreen.pendingBonus = 4;
								TextScreen.this.exit();
							}
							return;
						}
						case 6 : {
							if (pageIndex < 1) {
								loadStage(pageIndex);
							} else {
								TextScreen.resultPassed = false;
								savedState = (byte) 24;
								TextScreen.bonusUnlocked = true;
								GameScreen.idleTimer = 0;
								TextScreen.this.exit();
							}
							return;
						}
					}
				} else {
					showConnectFailed();
				}
			}
		};
		startThread.start();
	}

	private void loadStage(int index) {
		// Modes outside 0 to 6 keep the previous stageTexts, and index must be within the chosen
		// array.
		switch (mode) {
			case 0 : {
				TextScreen.stageTexts = Mi.exitRequested
						? SmsPrompts.introHotlinePrompts
						: SmsPrompts.introPrompts;
				break;
			}
			case 1 : {
				TextScreen.stageTexts = Mi.exitRequested
						? SmsPrompts.attackHotlinePrompts
						: SmsPrompts.attackPrompts;
				break;
			}
			case 2 : {
				TextScreen.stageTexts = Mi.exitRequested
						? SmsPrompts.enemyHotlinePrompts
						: SmsPrompts.enemyPrompts;
				break;
			}
			case 3 : {
				TextScreen.stageTexts = Mi.exitRequested
						? SmsPrompts.mixedHotlinePrompts
						: SmsPrompts.mixedBattlePrompts;
				break;
			}
			case 4 : {
				TextScreen.stageTexts = Mi.exitRequested
						? SmsPrompts.killAllHotlinePrompts
						: SmsPrompts.killAllPrompts;
				break;
			}
			case 5 : {
				TextScreen.stageTexts = Mi.exitRequested
						? SmsPrompts.resumeHotlinePrompts
						: SmsPrompts.resumePrompts;
				break;
			}
			case 6 : {
				TextScreen.stageTexts = Mi.exitRequested
						? SmsPrompts.finalHotlinePrompts
						: SmsPrompts.finalPrompts;
				break;
			}
		}
		this.wrapText(TextScreen.stageTexts[index]);
		// Later pages scroll further per key: page 0 moves one line, page 1 moves two.
		this.scrollStep = index + 1;
		// State 0 shows the loading text until the thread below has tried to load the background.
		// It then moves to 1 even if loading failed, and drawBackground fills black instead.
		this.state = 0;
		Thread sendThread = new Thread() {
			public final void run() {
				try {
					TextScreen.this.background = null;
					TextScreen.this.background = Image
							.createImage("/res/001.png");
				} catch (Exception e) {
					System.out.println("init tip error: " + e);
				}
				TextScreen.this.state = (byte) 1;
			}
		};
		sendThread.start();
		return;
	}

	public final void enter() {
		// While the page is active this does nothing. Otherwise the current screen is kept so exit
		// can restore it.
		if (this.savedState != -1) {
			return;
		}
		this.pageIndex = 0;
		loadStage(this.pageIndex);
		savedState = (byte) GameCanvas.currentScreen;
		GameCanvas.currentScreen = 23;
	}

	public final void exit() {
		// Returns to whatever savedState holds, which is 24 after a finished verification.
		GameCanvas.currentScreen = savedState;
		savedState = -1;
		this.clearImage();
	}

	private static void drawShadowText(Graphics g, String text, int x, int y,
			int anchor) {
		g.setColor(0);
		g.drawString(text, x + 1, y + 1, anchor);
		g.setColor(0xFFFFFF);
		g.drawString(text, x, y, anchor);
	}

	private void wrapText(String text) {
		this.scrollOffset = 0;
		Vector lines = new Vector();
		String line = "";
		for (int i = 0; i < text.length(); i++) {
			line += text.substring(i, i + 1);
			// A line ends when the new character makes it wider than 240 - 3 * charWidth, at the
			// last character, or at a '\n', which stays at the end of its line. The overflowing
			// character stays on its line. With charWidth 12 the limit is 204 pixels. Empty text
			// gives no lines and totalHeight 0.
			if (charWidth + font.stringWidth(line) > 240 - charWidth * 2
					|| i == text.length() - 1 || TextScreen.isLineBreak(i,
					text)) {

				lines.addElement(new String(line));
				line = "";
			}
		}

		String[] wrapped = new String[lines.size()];

		for (int i = 0; i < lines.size(); i++) {
			wrapped[i] = (String) lines.elementAt(i);
		}
		this.lines = wrapped;

		this.totalHeight = this.lines.length * (2 + font.getHeight());
	}

	private static boolean isLineBreak(int id, String str) {

		// wrapText already breaks at the last index, so it never counts as a break here.
		if (id == str.length() - 1) {
			return false;
		}

		try {
			String n = str.substring(id, id + 1);
			if (str.length() < 2 || !n.equals("\n")) {
				return false;
			}
			return true;

		} catch (Exception e) {
			System.out.println("id: " + id);

		}

		return false;
	}

	private void scrollDown() {
		// These steps are font height + 4, not the line pitch of font height + 2 used elsewhere.
		this.scrollOffset += 2 + font.getHeight() + 2;
		// Clamped so the first line never drops below its starting position.
		if (this.scrollOffset > 0) {
			this.scrollOffset = 0;
		}
	}

	private void scrollUp() {
		this.scrollOffset -= 2 + font.getHeight() + 2;

		// The step is undone if the bottom of the text would rise above 240 minus two line
		// pitches.
		if (this.scrollOffset + totalHeight < 240 - (font.getHeight() + 2) * 2) {
			this.scrollOffset += 2 + font.getHeight() + 2;
		}
	}

	private void handleScrollKey(int key) {
		switch (key) {
			case 1 : {
				this.scrollDown();
				break;
			}
			case 6 : {
				this.scrollUp();
				break;
			}
		}
	}

	/**
	 * Record 1 holds the flag byte, and a new store gets a single 0. Any error is ignored, leaving
	 * recordData with its earlier contents.
	 */
	private void loadRecord() {
		try {
			RecordStore rs = RecordStore.openRecordStore(recordName, true);
			if (rs.getNumRecords() > 0) {
				recordData = rs.getRecord(1);
			} else {
				recordData[0] = 0;
				rs.addRecord(TextScreen.recordData, 0, recordData.length);
			}
			rs.closeRecordStore();
		} catch (Exception e) {

		}

	}

	public static boolean verify(String num, String code) {
		return true;
	}

	public final void saveRecord() {

		// The flag is set in memory before writing, so it stays 1 even if storing fails.
		recordData[0] = 1;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.write(recordData);
			RecordStore rs = RecordStore.openRecordStore(recordName, true);
			// Record 1 is overwritten when present; otherwise the first add creates it.
			if (rs.getNumRecords() > 0) {
				rs
						.setRecord(1, baos.toByteArray(), 0, baos.toByteArray().length);
			} else {
				rs
						.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
			}
			dos.close();
			rs.closeRecordStore();
		} catch (Exception e) {

		}
	}

	// Reads "num|code" from the /c resource
	private static String[] readCredentials() {
		String accountData[] = new String[2];
		InputStreamReader in = null;
		String ret_string = null;
		try {
			in = new InputStreamReader("".getClass().getResourceAsStream("/c"));
		} catch (Exception e) {
			// Any exception while opening the resource makes the method return null.
			return null;
		}
		StringBuffer str_buff = new StringBuffer();
		int ch = -1;
		try {
			while ((ch = in.read()) != -1) {
				str_buff.append((char) ch);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		ret_string = str_buff.toString();
		// Text before the first '|' is the number and the rest is the code, so "123|ab" gives
		// "123" and "ab".
		int index = ret_string.indexOf('|');
		accountData[0] = ret_string.substring(0, index);
		accountData[1] = ret_string.substring(index + 1);
		System.out.println(accountData[0] + "   " + accountData[1]);
		str_buff.delete(0, str_buff.capacity());
		return accountData;
	}
}

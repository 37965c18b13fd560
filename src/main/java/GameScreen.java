/*
 * Runs the game's whole screen flow on one full-screen canvas, one frame at a time. drawScene
 * paints the screen picked by currentScreen and acts on the frame's pressedKey, and many cases
 * move to another screen through startTransition or changeScreen. setScene fills the data a
 * screen's drawScene case reads: scene 7 wraps menuItems, scene 11 loads storyLines, and scenes 3,
 * 4, 22 and 27 run a level script until scriptState reaches 5. keyPressed and keyReleased turn raw
 * key codes into the small codes (1–8, KEY_NUM keys) that the screens test. Most state is shared
 * through GameCanvas statics such as hero, soundOn and pressedKey.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameCanvas {
	public String[] menuItems;
	/**
	 * Shown by screen 8 instead of menuItems. setScene(8) fills it.
	 */
	public String[] altMenuItems;
	/**
	 * Loaded from resource 46 by setScene(11). Screen 11 reads entries 0 to 2 by textIndex, so it
	 * needs at least three lines.
	 */
	public String[] storyLines;
	/**
	 * Loaded from "bt.png" on the first frame with the overlay on, then kept.
	 */
	public Image topImage;
	public Image bottomImage;
	public int startY;
	public int boxY;
	public static int iconOffsetY;
	public static int titleOffsetY;
	/**
	 * Vertical pixel offset of the text in screens 7 and 8. It is always zero or negative, and
	 * scrolling down makes it more negative.
	 */
	public int scrollOffset;
	/**
	 * Counts splash frames in screen 0. It moves on once it passes 20, so the splash shows for 21
	 * frames.
	 */
	public int splashTimer;
	/**
	 * One-shot bonus code read every play frame. Codes 0, 1, 3 and 4 apply an effect and then set
	 * it to 10, so each applies once. initLevel sets 20, which matches no case.
	 */
	public static byte pendingBonus;
	public int startX;
	public int boxX;
	/**
	 * Counts play frames while currentLevel is above 2 and the bonus is still locked. Past 20 it
	 * opens the text screen in mode 6. Nothing in this class resets it except setScene(2).
	 */
	public static int idleTimer;
	/**
	 * Frames since animPhase last changed. drawIntro increments it before using it, so each phase
	 * sees 1 on its first frame.
	 */
	public int phaseTimer;
	/**
	 * When true, drawScene draws topImage and moves the origin down by its height before the
	 * screen case runs, then draws bottomImage at the end. Screen cases set it to suit themselves.
	 */
	public static boolean overlayVisible;
	/**
	 * Stage of the title intro in drawIntro: 0 drop-in, 1 bounce, 2 flash and shake, 3 press
	 * prompt, 4 menu.
	 */
	public int animPhase;
	public static int iconX;
	public static int iconY;
	/**
	 * When true, the title menu has 8 items. When false, it has 7 and the title image is drawn 20
	 * pixels higher. Choosing item 7 clears it.
	 */
	public static boolean wide = true;
	/**
	 * Pause-menu choice that screen 9 acts on when select is pressed. initLevel resets it to 0.
	 */
	public static int menuChoice;
	public static int titleX;
	public static int titleY;
	/**
	 * 0 for the normal game, 1 after title item 7. It decides whether screen 9 returns to screen 3
	 * or screen 22, and whether pause item 2 is offered.
	 */
	public static int modeFlag = 0;
	/**
	 * Current page of the story in screen 11. It also counts pages past the last one before
	 * clearStory resets it.
	 */
	public int textIndex;

	/**
	 * Sets full-screen mode, preloads resource 0 for the splash drawn in screen 0, and registers
	 * named constants for the script engine. addVariable takes every value as a decimal string.
	 */
	public GameScreen() {
		super.setFullScreenMode(true);
		preloadResourceAt(0);
		loadAllPlayers();
		addVariable("GAME_SAVE", String.valueOf(20));
		addVariable("GAME_TEST_END", "25");
		addVariable("GAME_END", String.valueOf(19));
		addVariable("joinL", String.valueOf(2312));
		addVariable("joinR", String.valueOf(2313));
		addVariable("自动触发", String.valueOf(0));
		addVariable("坐标触发", String.valueOf(1));
		addVariable("行列触发", String.valueOf(2));
		addVariable("时间触发", String.valueOf(3));
		addVariable("精灵触发", String.valueOf(4));
		addVariable("人数触发", String.valueOf(5));
		addVariable("ROLL", String.valueOf(7));
		addVariable("DEAD", String.valueOf(3840));
		addVariable("STAND", String.valueOf(0));
		addVariable("红兵", String.valueOf(4));
		addVariable("蓝兵", String.valueOf(5));
		addVariable("刀兵", String.valueOf(6));
		addVariable("门", String.valueOf(21));
		addVariable("门", String.valueOf(21));
		addVariable("门", String.valueOf(21));
		addVariable("JA", String.valueOf(7));
		addVariable("火", String.valueOf(22));
		addVariable("雷", String.valueOf(1));
		addVariable("艾", String.valueOf(8));
		addVariable("CAI", String.valueOf(9));
		addVariable("JIN", String.valueOf(10));
		addVariable("LEI", String.valueOf(1));
		addVariable("艾特殊撞击", String.valueOf(533));
		addVariable("艾特殊跳", String.valueOf(534));
		addVariable("门被撞击", String.valueOf(533));
		addVariable("躲闪", String.valueOf(2560));
		addVariable("ATT", String.valueOf(512));
		addVariable("ACT_FOOT0", String.valueOf(16));
		addVariable("ACT_FOOT2", String.valueOf(21));
		addVariable("ACT_艾撞击", String.valueOf(2));
		addVariable("SPT_LIE_STILL", String.valueOf(1794));
		// Takes whatever scriptLine holds when the screen is built, not a fixed number.
		addVariable("ALL_DEAD", String.valueOf(scriptLine));
		// Created last. Screens 23 and 24, the pause menu and the title menu all call into it.
		smsScreen = new TextScreen();
	}

	/**
	 * Run when screen 7 or 8 is left, so the next visit wraps its text again and starts at the
	 * top.
	 */
	private void clearMenu() {
		menuItems = null;
		altMenuItems = null;
		scrollOffset = 0;
	}

	/**
	 * Run after the last story page, before play starts.
	 */
	private void clearStory() {
		storyLines = null;
		textIndex = 0;
	}

	/**
	 * Called once per frame. It paints and also acts on pressedKey, so screen changes happen here
	 * as well as in keyPressed.
	 */
	public final void drawScene(Graphics g) {
		g.setFont(GameCanvas.font);
		g.setClip(0, 0, 240, 320);
		if (overlayVisible) {
			if (topImage == null) {
				topImage = loadImage("bt.png");
			}
			g.drawImage(topImage, 0, 0, 0);
			// Everything drawn after this is offset by the banner height. That is why the overlay
			// screens lay out their content above y 208.
			g.translate(0, topImage.getHeight());
		}
		switch (currentScreen) {
			case 0:
				// While Mi.exitRequested is set, the splash image shows for 21 frames before the
				// "_2" text file is loaded. Otherwise screen 1 starts at once with the plain text
				// file.
				if (Mi.exitRequested) {
					GameCanvas.fillScreen(g, 16777215);
					Image load = getImage(0);
					g.drawImage(load, (240 - load.getWidth()) >> 1,
							((320 - load.getHeight()) >> 1) - 20, 0);
					splashTimer++;
					if (splashTimer > 20) {
						splashTimer = 0;
						startTransition(1, true);
						textLines = readLines("/res/l_ch_2.txt", 2);
					}
				} else {
					startTransition(1, true);
					textLines = readLines("/res/l_ch.txt", 2);
				}
				break;
			case 1:
				// This is cleared after the top banner may already have been drawn this frame. It
				// takes effect from the next frame.
				overlayVisible = false;
				GameCanvas.fillScreen(g, 0);
				GameCanvas.drawFramedBox(g, 120, 104, 240, GameCanvas.fontHeight + 4, null, GameCanvas.boxColors, true, 8, 8, 3);
				g.setColor(16777215);
				GameCanvas.drawTextAt(g, textLines[2], 120, 104, 3);
				drawFrameAt(g, 12, getImage(1), 320);
				recordKey(pressedKey);
				// Sound-on prompt. Select or left soft turns sound on, back or right soft leaves
				// it off, and either way the title screen comes next.
				if (GameCanvas.isSelectKey(pressedKey) || isLeftSoftHit()) {
					soundOn = 1;
					startTransition(2, false);
				} else {
					if (GameCanvas.isBackKey(pressedKey) || isRightSoftHit()) {
						soundOn = 0;
						startTransition(2, false);
					}
				}
				break;
			case 2:
				// On a first run, the title is skipped for screen 27, which starts
				// levelScripts[currentLevel].
				if (firstRun) {
					startTransition(27, false);
				} else {
					GameCanvas.fillScreen(g, 0);
					drawIntro(g);
					drawFrameAt(g, 1, getImage(1));
				}
				break;
			case 3:
			case 22: {
				overlayVisible = true;
				// Order matters: the script and triggers run first, then the hero, then the other
				// sprites. updateCamera runs after every update, so drawMap and the sprite
				// positions use the same camera.
				stepScript();
				checkTriggers();
				saveCameraPosition();
				updateWait();
				updateActor(hero);
				int updatedActors = 0;
				ObjectList drawList = new ObjectList();
				drawList.add(hero);
				int i = 1;
				// Sprites of an actor type are updated and drawn only up to actorLimit each frame;
				// further ones are skipped for this frame. All other sprites are always handled.
				// The loop starts at sprite index 1.
				while (i < spriteCount()) {
					GameObject actor = getSprite(i);
					if (isActorType(actor.type)) {
						if (updatedActors < actorLimit) {
							updateActor(actor);
							drawList.add(actor);
							updatedActors++;
						}
					} else {
						updateActor(actor);
						drawList.add(actor);
					}
					i++;
				}
				updateCamera();
				drawMap(g);
				int drawCount = drawList.size;
				int[] depthKeys = new int[drawCount];
				int[] drawOrder = new int[drawCount];
				// depth sort key per drawn actor
				for (i = 0; i < drawCount; i++) {
					GameObject actor = (GameObject) drawList.get(i);
					// Depth key is z shifted left by the layer. For example, z 100 on layer 1
					// gives 200 and on layer 0 gives 100.
					depthKeys[i] = actor.z << actor.layer;
					drawOrder[i] = i;
				}
				// Raising the hero's key by one means it never ties with an actor that has the
				// same key.
				depthKeys[0] += 1;
				sortPairs(depthKeys, drawOrder);
				for (i = 0; i < drawCount; i++) {
					GameObject actor = (GameObject) drawList.get(drawOrder[i]);
					switch (actor.type) {
						case 0:
							if (!actor.beingCarried) {
								g.setColor(3026478);
								g.fillRoundRect(actor.x - (actor.sizeX >> 1) - cameraX,
										actor.z - (actor.sizeZ >> 1) - cameraY, actor.sizeX, actor.sizeZ, 8, 8);
							}
							// blinkTimer is only decremented while blinking. On frames where its
							// old value is a multiple of 3 the hero is not drawn, which makes it
							// flicker. Blinking ends when the timer reaches zero or below, unless
							// the cheat is on.
							if (blinking && blinkTimer-- % 3 == 0) {
								if (!isCheatOn() && blinkTimer <= 0) {
									blinking = !blinking;
									blinkTimer = 0;
								}
							} else {
								drawActor(g, actor, actor.x - cameraX, (actor.y + (actor.sizeZ >> 1)) - cameraY, false, (actor.facing & 1) != 0, false);
							}
							if (actor.attachment != null) {
								// The attachment is drawn at the owner's x but at its own y plus
								// 15. It is marked hidden once its animation finishes.
								drawActor(g, actor.attachment, actor.x - cameraX, (actor.attachment.y + 15) - cameraY, false, (actor.facing & 1) != 0, false);
								if (actor.attachment.animDone && !actor.attachment.hidden) {
									actor.attachment.hidden = true;
								}
							}
							break;
						case 40:
							// Type 40 has no shadow and is anchored by half its animation height
							// instead of sizeZ.
							drawActor(g, actor, actor.x - cameraX, (actor.y - (actor.animation.sizeY >> 1)) - cameraY, false, (actor.facing & 1) != 0, false);
							break;
						default:
							if (actor == null) {
								continue;
							}
							if (!actor.beingCarried) {
								g.setColor(3026478);
								g.fillRoundRect(actor.x - (actor.sizeX >> 1) - cameraX,
										actor.z - (actor.sizeZ >> 1) - cameraY, actor.sizeX, actor.sizeZ, 8, 8);
							}
							drawActor(g, actor, actor.x - cameraX, (actor.y + (actor.sizeZ >> 1)) - cameraY, false, (actor.facing & 1) != 0, false);
							if (actor.attachment != null) {
								drawActor(g, actor.attachment, actor.x - cameraX, (actor.attachment.y + 15) - cameraY, false, (actor.facing & 1) != 0, false);
								if (actor.attachment.animDone && !actor.attachment.hidden) {
									actor.attachment.hidden = true;
								}
							}
							break;
					}
				}
				drawHealthBar(g, hero, 0, (208 - getImage(19).getHeight()));
				// Score is drawn from the digit strip in image 3.
				drawImageText(getImage(3), Integer.toString(score), 10, 10, 0, g, 10, 10, 1, 6);
				if (target != null) {
					int width = getImageHeight(32);
					int height = getImageHeight(32);
					// When the target's action high byte is 15, the portrait is skipped every
					// third frame so it flickers.
					if (highByte(target.action) != 15 || targetTimer % 3 != 0) {
						drawTileAt(target.portrait, getImage(32), 174, 5, 0, g, width, height);
						GameCanvas.drawBox(g, 173, 4, width + 2, height + 2, 16777215, false, 0);
						drawHealthBar(g, target, 174 + width + 4, 5 + height - 5);
					}
					// The old value is compared before the increment, so frames 0 to 30 keep the
					// target and it is dropped on the 32nd frame.
					if (targetTimer++ > 30) {
						target = null;
						targetTimer = 0;
					}
				}
				switch (pendingBonus) {
					case 0:
						hero.hp = 420;
						pendingBonus = 10;
						break;
					case 1:
						// Doubles every entry of the hero's damage table in place.
						for (int w = 0; w < hero.damages.length; w++) {
							hero.damages[w] *= 2;
						}
						pendingBonus = 10;
						break;
					default:
						break;
					case 3:
						removeExtraEnemies();
						pendingBonus = 10;
						break;
					case 4:
						hero.lives = 1;
						pendingBonus = 10;
						break;
				}
				if (currentLevel > 2 && !TextScreen.bonusUnlocked) {
					idleTimer++;
				}
				// idleTimer is not reset here. Once it is past 20, every play frame hides the
				// overlay, and the text screen reopens until the bonus is unlocked.
				if (idleTimer > 20) {
					overlayVisible = false;
					if (!TextScreen.bonusUnlocked) {
						TextScreen.mode = 6;
						smsScreen.enter();
					}
				}
				drawMessage(g);
				drawFade(g);
				// The dialog sits three text lines above y 208.
				drawDialog(g, 0, (208 - 3 * GameCanvas.fontHeight));
				drawOptionList(g);
				break;
			}
			case 5: {
				overlayVisible = false;
				GameCanvas.fillScreen(g, 0);
				GameCanvas.drawFramedBox(g, 120, 104, 240, GameCanvas.fontHeight + 4, null, GameCanvas.boxColors, true, 8, 8, 3);
				g.setColor(10066329);
				// The greyed off-label is shown by default and is replaced by the lit on-label
				// when soundOn is 1.
				String s = textLines[3];
				if (soundOn == 1) {
					g.setColor(16777215);
					s = textLines[2];
				}
				GameCanvas.drawTextAt(g, s, 120, 104, 3);
				drawFrameAt(g, 3, getImage(1), 320);
				// Select, key 6 or left soft flips soundOn. Key 7 or right soft returns to the
				// title with the cursor on the first item.
				if (GameCanvas.isSelectKey(pressedKey) || pressedKey == 6 || isLeftSoftHit()) {
					soundOn ^= 1;
					stopMusic();
				} else {
					if (pressedKey == 7 || isRightSoftHit()) {
						menuIndex = 0;
						changeScreen(2);
						stopMusic();
					}
				}
				break;
			}
			case 6:
				overlayVisible = false;
				GameCanvas.fillScreen(g, 1464650);
				drawScoreTable(g, getImage(49), getImage(48), getImage(47), 16711680);
				// Lets the player edit the name for the score table each frame.
				handleNameKey(pressedKey);
				drawFrameAt(g, 2, getImage(1), 320);
				break;
			case 7:
			case 8: {
				overlayVisible = false;
				String[] menuItems = this.menuItems;
				if (currentScreen == 8) {
					menuItems = altMenuItems;
				}
				g.setClip(0, 0, 240, 320);
				// Total text height counts one extra line. For example, 30 items at fontHeight 16
				// give 496, and the bar height is 320*319/496 = 205.
				int lines = (menuItems.length + 1) * GameCanvas.fontHeight;
				int barHeight = (320 * 319) / lines;
				int lineStep = GameCanvas.fontHeight;
				GameCanvas.fillScreen(g, 0);
				g.setColor(16777215);
				// 绘制文字
				for (int m = 0; m < menuItems.length; m++) {
					g.drawString(menuItems[m], 0, scrollOffset
							+ (m * GameCanvas.fontHeight), 0);
				}
				// 绘制进度条
				if ((menuItems.length * GameCanvas.fontHeight) > 319) {
					g.setColor(16711680);
					g.fillRect(238, 0, 1, 320);
					g.setColor(255);
					// Bar position is 319 times the scroll distance divided by the total height.
					// For example, an offset of -176 with 496 gives 113.
					g.fillRect(238, 0 + (((319 * -scrollOffset) / lines) + (barHeight >> 1)), 1, barHeight);
					g.setColor(16776960);
					g.fillRect(238, 0 + (((319 * -scrollOffset) / lines)), 1, barHeight);
				}
				g.setClip(0, 0, 240, 340);
				drawFrameAt(g, 2, getImage(1), 320);
				// Right soft is handled the same as key 7, so the code below closes the screen.
				if (isRightSoftHit()) {
					pressedKey = 7;
				}
				switch (pressedKey) {
					case 1:
						// A step that would take the offset above 0 is undone, so the top line
						// can't move below the top edge.
						scrollOffset += lineStep;
						if (scrollOffset > 0) {
							scrollOffset -= lineStep;
						}
						break;
					case 2:
						scrollOffset -= lineStep;
						// A step past lines - 319 is undone. With 496 and a step of 16, the offset
						// stops at -176. If the text is shorter than the screen, every downward
						// step is undone.
						if (Math.abs(scrollOffset) > lines - 319) {
							scrollOffset += lineStep;
						}
						break;
					case 7:
						clearMenu();
						changeScreen(2);
						stopMusic();
						break;
				}
				break;
			}
			case 9:
				overlayVisible = false;
				scrollIconMenu(pressedKey, 4, 1);
				g.drawImage(getImage(50), 0, 0, 0);
				g.drawImage(getImage(51), (240 - getImage(51).getWidth()) >> 1, ((320 - getImage(51).getHeight()) >> 1) - 10, 0);
				drawFrameAt(g, 3, getImage(1));
				GameCanvas.drawRegionFlipped(g, getImage(1), 0, 0, 18, 18, 2, iconX, iconY + iconOffsetY, 0);
				GameCanvas.drawRegionFlipped(g, getImage(1), 0, 0, 18, 18, 1, iconX + getImage(51).getWidth() + 10, iconY + iconOffsetY, 0);
				// Image 53 shows exactly in the cases where choice 2 is ignored below.
				if (modeFlag == 1 || currentLevel > 2) {
					g.drawImage(getImage(53), (240 - getImage(51).getWidth()) >> 1, ((320 - getImage(51).getHeight()) >> 1) + 26, 0);
				}
				if (GameCanvas.isSelectKey(pressedKey)) {
					switch (menuChoice) {
						case 0:
							TextScreen.mode = 1;
							smsScreen.enter();
							break;
						case 1:
							TextScreen.mode = 2;
							smsScreen.enter();
							break;
						case 2:
							if (currentLevel > 2 || modeFlag != 0) {
								break;
							} else {
								TextScreen.mode = 3;
								smsScreen.enter();
							}
							break;
						case 3:
							TextScreen.mode = 4;
							smsScreen.enter();
							break;
						// Choice 4, or the back key, resumes the game on the play screen that
						// matches modeFlag.
						case 4:
							if (modeFlag == 0) {
								currentScreen = 3;
							} else {
								currentScreen = 22;
							}
							break;
					}
				} else {
					if (GameCanvas.isBackKey(pressedKey)) {
						if (modeFlag == 0) {
							currentScreen = 3;
						} else {
							currentScreen = 22;
						}
					}
				}
				break;
			case 10:
				overlayVisible = false;
				GameCanvas.fillScreen(g, 0);
				if (!exitPromptShown) {
					String[] message = new String[]{
							textLines[13],
							soundOn == 1 ? textLines[2] : textLines[3],
							textLines[14],
							textLines[15]
					};
					int top = (320 - message.length * GameCanvas.fontHeight) >> 1;
					GameCanvas.drawFramedBox(g, 120, top, 240, message.length * GameCanvas.fontHeight + 8, null, GameCanvas.boxColors, true, 8, 8, 0x11);
					g.setColor(16777215);
					for (int i = 0; i < message.length; i++) {
						if (message[i] == textLines[3]) {
							g.setColor(10066329);
						} else {
							g.setColor(16777215);
						}
						int labelX = (240 - GameCanvas.textWidth(message[i])) >> 1;
						int labelY = top + GameCanvas.fontHeight * i + 4;
						GameCanvas.drawTextAt(g, message[i], labelX, labelY, 0);
						// A touch on a line moves the cursor there and fakes key code 5, the same
						// code keyPressed gives for raw 5 and 20.
						if (isInArea(labelX, labelY, 240, GameCanvas.fontHeight)) {
							menuIndex = i;
							pressedKey = 5;
						}
						if (i == menuIndex) {
							// The cursor's x moves back and forth by frameTick % 4, 0 to 3 pixels.
							drawImageCentered(g, getImage(1), labelX - getImage(1).getHeight() + 2 - frameTick % 4, top - 4 + menuIndex * GameCanvas.fontHeight + (GameCanvas.fontHeight >> 1), 0);
						}
						if (i == menuIndex) {
							drawImageCentered(g, getImage(1), labelX - getImage(1).getHeight() + 2 - frameTick % 4, top - 4 + menuIndex * GameCanvas.fontHeight + (GameCanvas.fontHeight >> 1), 0);
						}
					}
					drawFrameAt(g, 3, getImage(1), 320);
					GameCanvas.scrollTitleMenu(pressedKey, message.length - 1, 1);
					if (GameCanvas.isBackKey(pressedKey)) {
						currentScreen = 3;
						stopMusic();
					} else {
						if (GameCanvas.isSelectKey(pressedKey)) {
							// 0 resumes screen 3, 1 toggles sound, 2 returns to the title, and 3
							// opens the exit prompt. pressedKey is then cleared so the same press
							// isn't acted on again.
							switch (menuIndex) {
								case 0:
									currentScreen = 3;
									stopMusic();
									break;
								default:
									break;
								case 1:
									if (soundOn == 1) {
										soundOn = 0;
									} else if (soundOn == 0) {
										soundOn = 1;
									}
									break;
								case 2:
									startTransition(2, false);
									break;
								case 3:
									exitPromptShown = true;
									break;
							}
							pressedKey = 0;
						}
					}
				} else {
					GameCanvas.fillScreen(g, 0);
					GameCanvas.drawFramedBox(g, 120, 104, 240, GameCanvas.fontHeight + 4, null, GameCanvas.boxColors, true, 8, 8, 3);
					g.setColor(16777215);
					GameCanvas.drawTextAt(g, textLines[15], 120, 104, 3);
					drawFrameAt(g, 9, getImage(1), 320);
					// Left soft or 5 quits the app. Any other key dismisses the prompt.
					if (GameCanvas.isLeftSoftKey(pressedKey) || pressedKey == KEY_NUM5) {
						exitPromptShown = false;
						pressedKey = 0;
						Mi.instance.exitApp();
					} else {
						if (pressedKey != 0) {
							exitPromptShown = false;
						}
					}
				}
				break;
			case 11: {
				overlayVisible = true;
				GameCanvas.fillScreen(g, 0);
				GameCanvas.drawBox(g, 0, 0, 240, 100, 6250335, true, 0);
				GameCanvas.drawBox(g, 0, 100, 240, 108, 3684408, true, 0);
				// the portrait image is a strip of four frames
				int frameWidth = GameCanvas.getImageWidth(44) >> 2;
				int frameHeight = GameCanvas.getImageHeight(44);
				int avatarX = 24;
				int textHeight = 3 * GameCanvas.fontHeight;
				int textX = 0;
				// The text panel is three lines tall and ends at y 208. The portraits stand
				// directly above it.
				int panelTop = 208 - textHeight;
				int portraitY = panelTop - frameHeight;
				GameCanvas.drawBox(g, textX, panelTop, 240, 208 - panelTop, 0, true, 0);
				GameCanvas.drawImageTransformed(g, getImage(45), 40, portraitY - getImageHeight(45) + 20, 0, 0);
				switch (textIndex) {
					case 0:
						GameCanvas.drawTileAt(0, getImage(44), avatarX, portraitY, 0, g, frameWidth, frameHeight);
						GameCanvas.drawTileAt(2, getImage(44), frameWidth + 16 + avatarX, portraitY, 0, g, frameWidth, frameHeight);
						GameCanvas.drawBox(g, 0, panelTop, 240 - 4, textHeight, 0, true, 0);
						drawDialog(g, 0, panelTop);
						dialogKey(pressedKey);
						// When the dialog closes, the next story line is shown. After the third
						// page, the story is cleared and play starts.
						if (!dialogShown) {
							textIndex++;
							showDialog("", storyLines[textIndex], 240 - 4);
						}
						break;
					case 1:
						GameCanvas.drawTileAt(1, getImage(44), avatarX, portraitY, 0, g, frameWidth, frameHeight);
						GameCanvas.drawTileAt(2, getImage(44), frameWidth + 16 + avatarX, portraitY, 0, g, frameWidth, frameHeight);
						drawDialog(g, 0, panelTop);
						dialogKey(pressedKey);
						if (!dialogShown) {
							textIndex++;
							showDialog("", storyLines[textIndex], 240 - 4);
						}
						break;
					// Last page: the right-hand portrait switches to frame 3.
					case 2:
						GameCanvas.drawTileAt(0, getImage(44), avatarX, portraitY, 0, g, frameWidth, frameHeight);
						GameCanvas.drawTileAt(3, getImage(44), frameWidth + 16 + avatarX, portraitY, 0, g, frameWidth, frameHeight);
						drawDialog(g, 0, panelTop);
						dialogKey(pressedKey);
						if (!dialogShown) {
							textIndex++;
							clearStory();
							startTransition(3, false);
						}
						break;
					default:
						break;
				}
				break;
			}
			case 18:
				overlayVisible = true;
				GameCanvas.fillScreen(g, 0);
				GameCanvas.drawImageTransformed(g, getImage(43), 120, 104, 0, 3);
				// Any key returns to the title.
				if (pressedKey != 0) {
					startTransition(2, false);
				}
				break;
			case 19:
				overlayVisible = true;
				GameCanvas.fillScreen(g, 0);
				GameCanvas.drawImageTransformed(g, getImage(42), 120, 104, 0, 3);
				drawFrameAt(g, 1, getImage(1));
				// Any key, left soft included, opens the score table.
				if (GameCanvas.isLeftSoftKey(pressedKey)) {
					startTransition(6, true);
				} else {
					if (pressedKey != 0) {
						startTransition(6, true);
					}
				}
				break;
			case 20:
				GameCanvas.fillScreen(g, 0);
				overlayVisible = false;
				// Runs over frames. Frame 0 sets the status text, frame 2 saves, so the text is
				// drawn before the save runs, and after frame 30 play resumes with the script
				// state restored. messageTimer is 1 when this case runs again.
				if (messageTimer == 0) {
					statusText = textLines[19];
				} else if (messageTimer == 2) {
					saveRecord();
				} else if (messageTimer > 30) {
					GameCanvas.fillScreen(g, 0);
					messageTimer = 0;
					changeScreen(3);
					restoreScriptState();
				}
				messageTimer++;
				GameCanvas.drawFramedBox(g, 120, 104, 240, GameCanvas.fontHeight + 4, null, GameCanvas.boxColors, true, 8, 8, 3);
				g.setColor(16777215);
				GameCanvas.drawTextAt(g, statusText, 120, 104, 3);
				break;
			case 21:
				overlayVisible = false;
				// The worker is started only once. Loading is drawn each frame until busy is
				// cleared, then the queued screen and its sound start.
				if (pendingTask.worker == null) {
					pendingTask.start();
				}
				drawLoading(g);
				if (!busy) {
					changeScreen(nextScreen);
					playSound(currentSoundIndex, currentSoundIndex != 0 ? 1 : -1);
					// Cleared only after changeScreen, so screen 21 is not run again with a null
					// task.
					pendingTask = null;
				}
				break;
			case 23:
				smsScreen.paint(g);
				break;
			case 24:
				// resultPassed picks both the message and where back goes: the title for sent,
				// play for bought. Text is centered using a fixed charWidth times a character
				// count.
				if (TextScreen.resultPassed) {
					g.drawImage(getImage(54), 0, 0, 0);
					g.setColor(16777215);
					g.drawString("[短信发送成功]", ((240 - (charWidth * 6)) >> 1),
							140, 0);
					g.drawString("返回", (240 - (charWidth * 2)),
							(320 - fontHeight), 0);
					if (GameCanvas.isBackKey(pressedKey)) {
						currentScreen = 2;
						getImage(54);
						stopMusic();
					}
				} else {
					g.drawImage(getImage(54), 0, 0, 0);
					g.setColor(16777215);
					g.drawString("[购买成功]", ((240 - (charWidth * 4)) >> 1),
							140, 0);
					g.drawString("返回", (240 - (charWidth * 2)),
							(320 - fontHeight), 0);
					if (GameCanvas.isBackKey(pressedKey)) {
						currentScreen = 3;
						getImage(54);
						stopMusic();
					}
				}
				break;
			case 25:
				GameCanvas.fillScreen(g, 0);
				g.setColor(16777215);
				GameCanvas.drawImageTransformed(g, getImage(52), 120, 104, 0, 3);
				drawFrameAt(g, 1, getImage(1));
				// Any key, left soft included, restarts from screen 0 with sound off.
				if (GameCanvas.isLeftSoftKey(pressedKey)) {
					startTransition(0, true);
					soundOn = 0;
				} else {
					if (pressedKey != 0) {
						startTransition(0, true);
						soundOn = 0;
					}
				}
				break;
			default:
				break;
			case 27:
				// setScene(27) has already run the level script, so play starts at once.
				currentScreen = 3;
				break;
		}
		g.setColor(16711680);
		if (overlayVisible) {
			if (bottomImage == null) {
				bottomImage = loadImage("bb.png");
			}
			g.translate(0, -bottomImage.getHeight());
			g.drawImage(bottomImage, 0, (320 - bottomImage.getHeight()), 0);
		}
	}

	/**
	 * Prepares the scene number given, the same numbering as drawScene's screens. Scenes 3, 4, 22
	 * and 27 call stepScript in a blocking loop until scriptState is 5, and would spin forever if
	 * the script never got there.
	 */
	public final void setScene(int scene) {
		switch (scene) {
			case 1:
				GameCanvas.clearResources();
				break;
			case 2:
				// Title scene: drops the hero and all resources and scripts, rebuilds the title
				// layout in initLevel, and resets the level, cursor and idle count.
				flushRepaints();
				playerSpawned = true;
				hero = null;
				GameCanvas.clearResources();
				flushRepaints();
				GameCanvas.clearScripts();
				flushRepaints();
				initLevel();
				menuIndex = 0;
				currentLevel = 0;
				idleTimer = 0;
				overlayVisible = true;
				TextScreen.resultPassed = true;
				break;
			case 3:
				GameCanvas.clearResources();
				playerSpawned = true;
				score = 0;
				currentLevel = 0;
				// New game: score and level are reset, then "s/jy.s" runs synchronously.
				callScript(parseScript("s/jy.s"));
				resumeScript();
				while (scriptState != 5) {
					stepScript();
				}
				break;
			case 4: {
				GameCanvas.clearScripts();
				GameCanvas.clearResources();
				// Record slot 1 holds the script name, the score and the hero's lives, in that
				// order. Lives are applied after the script has run, so the script must have set
				// hero by then.
				ObjectList scriptData = loadRecord(1);
				nextScript = scriptData.getString(0);
				this.score = scriptData.getInt(1);
				flushRepaints();
				callScript(parseScript(nextScript));
				resumeScript();
				while (scriptState != 5) {
					stepScript();
				}
				flushRepaints();
				hero.lives = scriptData.getInt(2);
				nextScript = null;
				break;
			}
			case 5:
				break;
			case 6:
				// Loads images 47 to 49, which screen 6 passes to drawScoreTable, then adds the
				// score.
				preloadResourceAt(47);
				preloadResourceAt(48);
				flushRepaints();
				preloadResourceAt(49);
				insertScore();
				flushRepaints();
				break;
			default:
				break;
			case 7: {
				ObjectList lines = wrapText(textLines[25], GameCanvas.font, 235, '^');
				menuItems = new String[lines.size];
				lines.toArray(menuItems);
				scrollOffset = 0;
				break;
			}
			case 8: {
				ObjectList helpLines = wrapText(textLines[26], GameCanvas.font, 235, '^');
				altMenuItems = new String[helpLines.size];
				helpLines.toArray(altMenuItems);
				scrollOffset = 0;
				break;
			}
			case 9:
				break;
			case 10:
				break;
			case 11: {
				textIndex = 0;
				// Resource 46 is the story text array. The first line uses width 236, the same 240
				// - 4 used for the later pages.
				preloadResourceAt(44);
				preloadResourceAt(45);
				preloadResourceAt(46);
				flushRepaints();
				storyLines = (String[]) GameCanvas.loadResource(46);
				flushRepaints();
				showDialog("", storyLines[0], 236);
				break;
			}
			case 14:
				break;
			case 15:
				break;
			case 16:
				break;
			case 17:
				break;
			case 19:
				GameCanvas.clearResources();
				preloadResourceAt(42);
				break;
			// Alternate-mode start with "s/1.s". Unlike scene 3, currentLevel is not reset.
			case 22:
				GameCanvas.clearResources();
				playerSpawned = true;
				score = 0;
				callScript(parseScript("s/1.s"));
				resumeScript();
				while (scriptState != 5) {
					stepScript();
				}
				break;
			case 27:
				GameCanvas.clearResources();
				callScript(parseScript(levelScripts[currentLevel]));
				resumeScript();
				while (scriptState != 5) {
					stepScript();
				}
				break;
		}
	}

	/**
	 * Turns a raw key into the codes the screens test. Directions become 1–4, soft and center
	 * codes 20, 21 and 22 become 5, 7 and 6, and digit keys 2, 4, 6 and 8 keep their KEY_NUM
	 * codes. The key is dropped while an effect or task is running.
	 */
	public final void keyPressed(int keyCode) {
		// Negative codes become positive.
		super.heldKey = Math.abs(keyCode);
		int rawKey = super.heldKey;
		try {
			switch (getGameAction(keyCode)) {
				case UP:
					super.heldKey = 1;
					break;
				case LEFT:
					super.heldKey = 3;
					break;
				case RIGHT:
					super.heldKey = 4;
					break;
				case DOWN:
					super.heldKey = 2;
					break;
			}
		} catch (Exception ignored) {
		}
		switch (super.heldKey) {
			case 5:
			case 20:
				super.heldKey = 5;
				break;
			case 6:
			case 22:
				super.heldKey = 6;
				break;
			case 7:
			case 21:
				super.heldKey = 7;
		}
		if (!super.effectActive && !super.busy) {
			// Restores the digit codes that getGameAction had mapped to directions, so screens can
			// tell 2/4/6/8 from the arrow keys.
			switch (rawKey) {
				case KEY_NUM2:
					super.heldKey = KEY_NUM2;
					break;
				case KEY_NUM4:
					super.heldKey = KEY_NUM4;
					break;
				case KEY_NUM6:
					super.heldKey = KEY_NUM6;
					break;
				case KEY_NUM8:
					super.heldKey = KEY_NUM8;
					break;
			}
			super.pressedKey = super.heldKey;
			if (currentScreen == 3 || currentScreen == 22) {
				// In play, left soft is remapped to 7 and back to 6 before pressKey.
				if (GameCanvas.isLeftSoftKey(pressedKey)) {
					super.heldKey = 7;
				} else if (GameCanvas.isBackKey(pressedKey)) {
					super.heldKey = 6;
				}
				pressKey(super.heldKey);
				super.pressedKey = super.heldKey;
				// An open dialog takes the key first, then a pending choice. Only after that does
				// the hero get it: left soft opens the in-game menu (screen 10), back opens the
				// pause menu (screen 9), and handleKey still runs.
				if (dialogShown) {
					dialogKey(pressedKey);
				} else {
					if (choiceOptions != null) {
						handleChoice(pressedKey);
					} else {
						if (hero != null) {
							if (GameCanvas.isLeftSoftKey(pressedKey)) {
								changeScreen(10);
								stopPlayer(0);
								GameCanvas.menuIndex = 0;
							} else {
								if (GameCanvas.isBackKey(pressedKey)) {
									changeScreen(9);
									stopPlayer(0);
								}
							}
							handleKey(pressedKey);
						}
					}
				}
			}
			if (currentScreen == 23 || currentScreen == 24) {
				// The text screen gets the raw key code, not the remapped one.
				smsScreen.handleKey(keyCode);
			}
		} else {
			super.heldKey = 0;
		}
	}

	/**
	 * Clears the held key. In play, hero actions 1 and 2 drop back to 0, so they last only while a
	 * key is held.
	 */
	public final void keyReleased(int keyCode) {
		super.heldKey = 0;
		if (super.doubleTapKey != 0) {
			resetKeyHold();
		}
		switch (currentScreen) {
			case 3:
			case 22:
				if (hero != null && (hero.action == 1 || hero.action == 2)) {
					setAction(hero, (short) 0);
				}
				break;
		}
	}

	/**
	 * Loads the title images and sets their start positions from image sizes. It must run before
	 * drawIntro uses startX, startY, titleX and iconX.
	 */
	private void initLevel() {
		flushRepaints();
		preloadResourceAt(34);
		preloadResourceAt(9);
		preloadResourceAt(35);
		preloadResourceAt(36);
		preloadResourceAt(37);
		preloadResourceAt(50);
		preloadResourceAt(51);
		preloadResourceAt(52);
		flushRepaints();
		startX = (240 - getImageWidth(36)) >> 1;
		// Starts one image height above the top, so the logo drops in.
		startY = -getImageHeight(36);
		animPhase = 0;
		// Centered, then moved left by a fifth of the width. For example, width 150 gives 45 - 30
		// = 15.
		titleX = (((240 - getImage(9).getWidth()) >> 1) - (getImage(9).getWidth() / 5));
		titleY = ((320 - getImage(9).getHeight()) >> 1);
		phaseTimer = 0;
		titleOffsetY = 0;
		boxX = (240 - getImage(9).getWidth()) >> 1;
		boxY = (320 - getImage(9).getHeight()) >> 1;
		iconX = ((240 - getImage(51).getWidth()) >> 1) - 18;
		iconY = ((320 - getImage(51).getHeight()) >> 1) - 10;
		iconOffsetY = 0;
		menuChoice = 0;
		// 20 matches no bonus case, so nothing is applied until another value is set.
		pendingBonus = 20;
		flushRepaints();
	}

	/**
	 * Plays the title intro one phase at a time, then runs the title menu in phase 4.
	 */
	private void drawIntro(Graphics g) {
		int itemCount;
		phaseTimer++;
		if (wide) {
			itemCount = 8;
		} else {
			itemCount = 7;
		}

		g.drawImage(getImage(34), 0, 0, 0);
		switch (animPhase) {
			case 0:
				g.drawImage(getImage(36), startX, startY, 0);
				if (startY <= 20) {
					// The step doubles each frame: 4, 8, 16, 32, 64. For example, a 60-pixel image
					// goes -56, -48, -32, 0, 64, then switches to phase 1.
					startY += 2 << phaseTimer;
				} else {
					animPhase = 1;
					phaseTimer = 0;
				}
				break;
			case 1:
				g.drawImage(getImage(36), startX, startY, 0);
				// The three frames add up to no movement on either axis: x -2 +2, y -6 +8 -2.
				if (phaseTimer == 1) {
					startY -= 6;
				} else {
					if (phaseTimer == 2) {
						startX -= 2;
						startY += 8;
					} else {
						if (phaseTimer == 3) {
							startX += 2;
							startY -= 2;
						}
					}
				}
				if (phaseTimer > 3) {
					animPhase = 2;
					phaseTimer = 0;
				}
				break;
			case 2:
				if (phaseTimer > 3) {
					g.drawImage(getImage(35), startX, startY, 0);
				} else {
					g.drawImage(getImage(36), startX, startY, 0);
				}
				// Frames 1 to 5 flash on even frames and shake by +4, +4, -4, -4, -4, leaving the
				// image 4 pixels up and left.
				if (phaseTimer < 6) {
					if (phaseTimer % 2 == 0) {
						g.setColor(16777215);
						g.fillRect(0, 0, 240, 320);
					}
					if (phaseTimer % 6 > 2) {
						startX -= 4;
						startY -= 4;
						return;
					} else {
						if (phaseTimer % 6 >= 0 && phaseTimer % 6 <= 2) {
							startX += 4;
							startY += 4;
							return;
						}
						return;
					}
				} else {
					animPhase = 3;
					phaseTimer = 0;
					return;
				}
			case 3:
				g.drawImage(getImage(35), startX, startY, 0);
				// The prompt shows 4 of every 8 frames. Select is accepted only after 8 frames.
				if (phaseTimer % 8 > 3) {
					g.drawImage(getImage(37), ((240 - getImage(37).getWidth()) >> 1), 300, 0);
				}
				if (phaseTimer > 8 && GameCanvas.isSelectKey(pressedKey)) {
					animPhase = 4;
					phaseTimer = 0;
					return;
				}
				break;
			case 4:
				g.drawImage(getImage(50), 0, 0, 0);
				// Clipped to the title box. In non-wide mode the image is drawn 20 pixels higher
				// inside it.
				g.setClip(boxX, boxY, getImage(9).getWidth(), getImage(9).getHeight());
				if (wide) {
					g.drawImage(getImage(9), boxX, boxY, 0);
				} else {
					g.drawImage(getImage(9), boxX, boxY - 20, 0);
				}
				g.setClip(0, 0, 240, 320);
				GameCanvas.drawRegionFlipped(g, getImage(1), 0, 0, 18, 18, 2, titleX, titleY + titleOffsetY, 0);
				GameCanvas.drawRegionFlipped(g, getImage(1), 0, 0, 18, 18, 1, titleX + getImage(9).getWidth() + 5, titleY + titleOffsetY, 0);
				// The upper bound passed is itemCount - 1: 7 in wide mode, 6 otherwise.
				GameCanvas.scrollTitleMenu(pressedKey, itemCount - 1, 1);
				if (GameCanvas.isSelectKey(pressedKey)) {
					switch (GameCanvas.menuIndex) {
						case 0:
							TextScreen.mode = 0;
							// Items 0 and 1 play only when recordData[0] is 1. Otherwise the text
							// screen opens.
							if (TextScreen.recordData[0] == 1) {
								startTransition(11, false);
								modeFlag = 0;
							} else {
								smsScreen.enter();
							}
							break;
						case 1:
							TextScreen.mode = 0;
							if (TextScreen.recordData[0] == 1) {
								try {
									// Continue loads slot 1 through task scene 4 if it exists,
									// otherwise starts a new game. Any load error is logged and
									// also starts a new game.
									if (hasRecord(1)) {
										beginTask(4, 3, false);
									} else {
										startTransition(3, false);
									}
								} catch (Exception e) {
									GameCanvas.logError(e, "load");
									startTransition(3, false);
								}
								modeFlag = 0;
							} else {
								smsScreen.enter();
							}
							break;
						case 2:
							startTransition(6, true);
							break;
						case 3:
							startTransition(5, true);
							break;
						case 4:
							startTransition(7, true);
							break;
						case 5:
							startTransition(8, true);
							break;
						default:
							break;
						case 6:
							releaseAllPlayers();
							Mi.instance.exitApp();
							break;
						case 7:
							// Alternate mode also turns off wide, so this item isn't offered
							// again.
							startTransition(22, false);
							wide = false;
							modeFlag = 1;
							break;
					}
					titleOffsetY = 0;
				}
				break;
			default:
		}
	}

	/**
	 * Stops the current sound when the canvas is hidden, if the players were loaded.
	 */
	public final void hideNotify() {
		if (GameCanvas.players != null) {
			GameCanvas.stopPlayer(GameCanvas.currentSoundIndex);
		}
	}
}

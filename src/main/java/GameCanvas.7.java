import javax.microedition.lcdui.Canvas;

public abstract class GameCanvas extends Canvas implements Runnable {
	public static byte gameMode;
	public static int[] globalValues;
	public static final int BASE_VALUE;
	public static int frameCount;
	public int primaryIndex;
	public int secondaryIndex;
	public boolean isActive;
	public boolean isVisible;
	public int offsetX;
	public int offsetY;
	public int stepValue;
	public static int globalCounter;
	public static int globalIndex;
	public static boolean soundOn;
	public GameData gameData;
	public static int globalStep;
	public String currentText;
	public byte textMode;
	public String nextText;
	public int textIndex;
	public GameObject player;
	public boolean isPaused;
	public int eventTimer;
	public byte stageLevel;
	public GameObject focusObject;
	public boolean isLocked;
	public static int screenMode;
	public static int depthRange;
	public static int screenState;
	public byte[][] tileMap;
	public int tileWidth;
	public int tileHeight;
	public int score;

	// Direction bits: 1 left, 2 right, 4 up (smaller z), 8 down (larger z).
	public final void enterEnemyAction(GameObject obj, GameObject other, int action) {
		switch (action) {
			case 0:
				obj.velocityX = 0;
				obj.gravity = 0;
				obj.velocityY = 0;
				obj.velocityZ = 0;
				if ((obj.direction & 2) != 0) {
					obj.setDirection(2);
				} else {
					obj.setDirection(1);
				}
				setAnimation(obj, 0, obj.direction, true);
				return;
			case 1:
			case 2:
				switch (obj.direction) {
					case 1:
						setMotion(obj, -4, 0, 0, 0);
						break;
					case 2:
						setMotion(obj, 4, 0, 0, 0);
						break;
					case 4:
						setMotion(obj, 0, -2, 0, 0);
						break;
					case 5:
						setMotion(obj, -4, -2, 0, 0);
						break;
					case 6:
						setMotion(obj, 4, -2, 0, 0);
						break;
					case 8:
						setMotion(obj, 0, 2, 0, 0);
						break;
					case 9:
						setMotion(obj, -4, 2, 0, 0);
						break;
					case 10:
						setMotion(obj, 4, 2, 0, 0);
						break;
					default:
						break;
				}
				setAnimation(obj, 1, obj.direction, false);
				return;
			case 4:
			case 5:
				if (obj.targetX > obj.x) {
					obj.setDirection(2);
					obj.velocityX = 4;
				} else {
					obj.setDirection(1);
					obj.velocityX = -4;
				}
				if (obj.targetZ > obj.z) {
					obj.setDirection(obj.direction | 8);
					obj.velocityZ = 2;
				} else {
					obj.setDirection(obj.direction | 4);
					obj.velocityZ = -2;
				}
				if (obj.action == 5) {
					obj.velocityX <<= 1;
					setAnimation(obj, 1, obj.direction, true);
					return;
				}
				setAnimation(obj, 1, obj.direction, true);
				return;
			case 6:
				setAnimation(obj, 1, obj.direction, true);
				return;
			case 512:
				return;
			case 531:
				setAnimation(obj, 2, obj.direction, true);
				return;
			case 533:
				{
					int[] position = resolvePosition(38, 8);
					obj.targetX = position[0];
					obj.targetZ = position[1];
					obj.velocityX = -12;
					obj.setDirection(1);
					setAnimation(obj, 2, obj.direction, true);
					triggerEffect(2, 1, true);
					return;
				}
			case 534:
				obj.setDirection(1);
				obj.velocityZ = 0;
				obj.gravity = 3;
				obj.z = resolvePosition(obj.x, 15)[1];
				obj.velocityY = -13;
				obj.velocityX = -9;
				setAnimation(obj, 1, 1, true);
				return;
			case 768:
				if (other.stance == 0 && (other.direction & 2) != 0) {
					obj.setDirection(1);
				} else {
					obj.setDirection(2);
				}
				if (applyHit(obj, other)) {
					return;
				}
				recordHit(other, obj);
				playSound(1, 1);
				setAnimation(obj, 7, obj.direction, true);
				showHitEffect(obj, false, 0);
				return;
			case 769:
				if (other.stance == 0 && (other.direction & 2) != 0) {
					obj.setDirection(1);
				} else {
					obj.setDirection(2);
				}
				if (applyHit(obj, other)) {
					return;
				}
				recordHit(other, obj);
				moveObject(obj);
				playSound(1, 1);
				setAnimation(obj, 6, obj.direction, true);
				showHitEffect(obj, true, 0);
				return;
			case 770:
			case 771:
				if (other != null) {
					obj.setDirection(other.direction);
					if (applyHit(obj, other)) {
						return;
					}
					showHitEffect(obj, false, 0);
					playSound(1, 1);
				} else {
					obj.setDirection(~obj.direction);
				}
				obj.velocityZ = 0;
				obj.gravity = 3;
				obj.velocityY = -13;
				if ((obj.direction & 2) != 0) {
					obj.setDirection(1);
					obj.velocityX = 8;
				} else if ((obj.direction & 1) != 0) {
					obj.setDirection(2);
					obj.velocityX = -8;
				}
				if (isSolidTile(getTileOnPath(obj.x, obj.x + obj.velocityX, obj.z, obj.z + obj.velocityZ)) || isSolidTile(getTileAt(obj.x, obj.z))) {
					obj.velocityX = 0;
				}
				if (action == 771) {
					setAnimation(obj, 9, obj.direction, true);
					return;
				}
				setAnimation(obj, 8, obj.direction, true);
				return;
			case 772:
				obj.gravity = 3;
				obj.velocityY = -6;
				if (obj.velocityX > 0) {
					obj.velocityX = 4;
				} else {
					obj.velocityX = -4;
				}
				if (isSolidTile(getTileOnPath(obj.x, obj.x + obj.velocityX, obj.z, obj.z + obj.velocityZ))) {
					obj.velocityX = 0;
				}
				setAnimation(obj, 15, obj.direction, true);
				return;
			case 1536:
				obj.velocityX = 0;
				obj.velocityZ = 0;
				obj.y = player.y - 6;
				obj.z = player.z;
				if ((player.direction & 2) != 0) {
					obj.setDirection(1);
					obj.x = player.x + (obj.width >> 1);
				} else {
					obj.setDirection(2);
					obj.x = player.x - (obj.width >> 1);
				}
				setAnimation(obj, 10, obj.direction, true);
				return;
			case 1537:
				if ((player.direction & 2) != 0) {
					obj.setDirection(2);
					obj.velocityX = 4;
				} else {
					obj.setDirection(1);
					obj.velocityX = -4;
				}
				obj.x = player.x;
				obj.y -= 12;
				if (isSolidTile(getTileOnPath(obj.x, obj.x + obj.velocityX, obj.z, obj.z + obj.velocityZ))) {
					obj.velocityX = 0;
				}
				setAnimation(obj, 12, obj.direction, true);
				return;
			case 1538:
				obj.gravity = 6;
				obj.velocityY = -10;
				if ((player.direction & 2) != 0) {
					obj.velocityX = 14;
				} else {
					obj.velocityX = -14;
				}
				if (applyHit(obj, other)) {
					return;
				}
				setAnimation(obj, 13, obj.direction, true);
				return;
			case 1539:
				triggerEffect(5, 1, true);
				obj.gravity = 3;
				obj.velocityY = -6;
				if ((obj.direction & 2) != 0) {
					obj.velocityX = 4;
				} else {
					obj.velocityX = -4;
				}
				if (isSolidTile(getTileOnPath(obj.x, obj.x + obj.velocityX, obj.z, obj.z + obj.velocityZ))) {
					obj.velocityX = 0;
				}
				setAnimation(obj, 15, obj.direction, true);
				playSound(2, 1);
				return;
			case 1542:
				setAnimation(obj, 11, obj.direction, true);
				playSound(1, 1);
				showHitEffect(obj, false, 0);
				if (stageLevel < 3) {
					applyHit(obj, other);
					return;
				}
				break;
			case 1792:
				setAnimation(obj, 15, obj.direction, true);
				return;
			case 2048:
				setAnimation(obj, 16, obj.direction, true);
				return;
			case 3840:
				if (obj.dropItems != null) {
					for (int index = 0; index < obj.dropItems.length; index++) {
						spawnDrop(obj, obj.dropItems[index]);
					}
				}
				setAnimation(obj, 17, obj.direction, true);
				return;
			default:
				setAnimation(obj, 0, obj.direction, true);
				break;
		}
	}

	public final void updateEnemyAi(GameObject obj) {
		obj.frameCounter++;
		if (!handleReaction(obj) && !obj.aiDisabled) {
			switch (obj.action) {
				case 0:
					if (obj.frameCounter > randomInt(0, 2, 9)) {
						if (obj.isInRange(player, 60, 20)) {
							if (obj.isInRange(player, 30, 4)) {
								obj.actionTimer = randomInt(0, 4, 16);
								obj.setDirection(directionTo(obj, player.x, player.z));
								if (obj.actionTimer < 8 + obj.attackBias) {
									obj.attackIndex = 0;
									setAnimation(obj, obj.attackPattern[obj.attackIndex], obj.direction, true);
									setAction(obj, (short) 512);
									break;
								}
								setAction(obj, (short) 1);
								obj.velocityX *= -1;
								obj.velocityZ = 2;
								if (randomInt(0, 0, 9) < 5) {
									obj.velocityZ *= -1;
								}
								break;
							}
							if (obj.isInRange(player, 120, depthRange * 3)) {
								int distanceX = distance(player.x, obj.x);
								int distanceZ = distance(player.z, obj.z);
								if (obj.x < player.x) {
									obj.velocityX = 8;
									obj.setDirection(2);
									obj.actionTimer = distanceX / obj.velocityX;
								} else {
									obj.velocityX = -8;
									obj.actionTimer = distanceX / Math.abs(obj.velocityX);
									obj.setDirection(1);
								}
								if (obj.z < player.z) {
									obj.velocityZ = 4;
									obj.setDirection(obj.direction | 8);
									obj.actionTimer -= distanceZ / obj.velocityZ;
								} else {
									obj.velocityZ = -4;
									obj.actionTimer -= distanceZ / Math.abs(obj.velocityZ);
									obj.setDirection(obj.direction | 4);
								}
								obj.targetX = player.x;
								obj.targetZ = player.z;
								obj.actionTimer += 2;
								setAction(obj, (short) 531);
								break;
							}
							obj.actionTimer = randomInt(0, 2, 15);
							obj.setDirection(directionTo(obj, player.x, player.z));
							if (obj.actionTimer < 3) {
								obj.setDirection(directionTo(obj, player.x, player.z));
								setAction(obj, (short) 1);
								obj.velocityX *= -1;
								obj.velocityX >>= 1;
								if (randomInt(0, 0, 9) < 3) {
									obj.velocityZ = 0;
								}
								break;
							}
							if (obj.actionTimer < 8) {
								obj.setDirection(directionTo(obj, player.x, player.z));
								setAction(obj, (short) 1);
								break;
							}
							obj.setDirection(directionTo(obj, player.x, player.z));
							setAction(obj, (short) 1);
							obj.velocityZ = 0;
							break;
						}
						if (obj.isInRange(player, 120, depthRange * 3)) {
							obj.actionTimer = randomInt(0, 4, 10);
							obj.setDirection(directionTo(obj, player.x, player.z));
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
						boolean retreating = (obj.direction & 1) != 0 && obj.velocityX > 0 || (obj.direction & 2) != 0 && obj.velocityX < 0;
						if (obj.isInRange(player, 30, 4) && !retreating) {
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
					if (obj.isInRange(player, 60, 20)) {
						setAction(obj, (short) 0);
						break;
					}
					obj.setDirection(directionBetween(obj, player));
					break;
				default:
					break;
			}
		}
		updateEnemyAction(obj);
	}

	public final void updateEnemyAction(GameObject obj) {
		dispatch: switch (getActionGroup(obj.action)) {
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
								int[] currentTile = toTileCoords(obj.x, obj.z);
								int[] targetTile = toTileCoords(obj.targetX, obj.targetZ);
								boolean sameColumn = currentTile[0] == targetTile[0];
								boolean sameRow = currentTile[1] == targetTile[1];
								if (sameColumn) {
									obj.velocityX = 0;
								}
								if (sameRow) {
									obj.velocityZ = 0;
								}
								if (sameColumn && sameRow) {
									onTargetReached();
									setAction(obj, (short) 0);
									return;
								}
								moveObject(obj);
								return;
							}
							// High half: side that was hit, low half: tile index (-1 for the map border).
							int collision = checkMapCollision(obj);
							short hitSide = (short) (collision >> 16);
							short tileIndex = (short) (collision & 0xffff);
							if (hitSide > -1) {
								int tileLeft = tileIndex % tileMap[0].length << 4;
								int tileTop = tileIndex / tileMap[0].length << 4;
								int rightEdge = tileIndex == -1 ? obj.x : tileLeft + tileWidth + 1;
								int leftEdge = tileIndex == -1 ? obj.x : tileLeft - 2;
								int bottomEdge = tileIndex == -1 ? obj.y : tileTop + tileHeight + 1;
								int topEdge = tileIndex == -1 ? obj.y : tileTop - 2;
								int mapWidth = tileMap[0].length * tileWidth;
								switch (hitSide) {
									case 1:
										obj.x = obj.width >> 1;
										obj.velocityX = 0;
										break;
									case 2:
										obj.velocityX = 0;
										obj.x = mapWidth - 2 - (obj.width >> 1);
										break;
									case 16:
										obj.velocityX = 0;
										obj.x = rightEdge;
										break;
									case 32:
										obj.velocityX = 0;
										obj.x = leftEdge;
										break;
									case 64:
										obj.velocityZ = 0;
										if (tileIndex != -1) {
											obj.z = bottomEdge;
										}
										break;
									case 65:
										obj.x = obj.width >> 1;
										obj.velocityX = 0;
										obj.velocityZ = 0;
										break;
									case 66:
										obj.velocityX = 0;
										obj.velocityZ = 0;
										obj.x = mapWidth - 2 - (obj.width >> 1);
										break;
									case 80:
										obj.velocityX = 0;
										obj.velocityZ = 0;
										obj.x = rightEdge;
										if (tileIndex != -1) {
											obj.z = bottomEdge;
										}
										break;
									case 96:
										obj.velocityX = 0;
										obj.velocityZ = 0;
										obj.x = leftEdge;
										if (tileIndex != -1) {
											obj.z = bottomEdge;
										}
										break;
									case 128:
										obj.velocityZ = 0;
										if (tileIndex != -1) {
											obj.z = topEdge;
										}
										break;
									case 129:
										obj.x = obj.width >> 1;
										obj.velocityX = 0;
										obj.velocityZ = 0;
										break;
									case 130:
										obj.velocityX = 0;
										obj.velocityZ = 0;
										obj.x = mapWidth - 2 - (obj.width >> 1);
										break;
									case 144:
										obj.velocityX = 0;
										obj.velocityZ = 0;
										obj.x = rightEdge;
										if (tileIndex != -1) {
											obj.z = topEdge;
										}
										break;
									case 160:
										obj.velocityX = 0;
										obj.velocityZ = 0;
										obj.x = leftEdge;
										if (tileIndex != -1) {
											obj.z = topEdge;
										}
										break;
									default:
										break;
								}
							}
							moveObject(obj);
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
							int[] currentTile = toTileCoords(obj.x, obj.z);
							int[] targetTile = toTileCoords(obj.targetX, obj.targetZ);
							boolean sameColumn = currentTile[0] == targetTile[0];
							boolean sameRow = currentTile[1] == targetTile[1];
							if (sameColumn) {
								obj.velocityX = 0;
							}
							if (sameRow) {
								obj.velocityZ = 0;
							}
							if (sameColumn && sameRow || obj.actionTimer-- == 0) {
								setAction(obj, (short) 0);
								obj.velocityZ = 0;
								obj.velocityX = 0;
							}
							checkAttackHit(obj, player);
							int collision = checkMapCollision(obj);
							short hitSide = (short) (collision >> 16);
							short tileIndex = (short) (collision & 0xffff);
							if (hitSide > -1) {
								int tileLeft = tileIndex % tileMap[0].length << 4;
								int tileTop = tileIndex / tileMap[0].length << 4;
								int rightEdge = tileIndex == -1 ? obj.x : tileLeft + tileWidth + 1;
								int leftEdge = tileIndex == -1 ? obj.x : tileLeft - 2;
								int bottomEdge = tileIndex == -1 ? obj.y : tileTop + tileHeight + 1;
								int topEdge = tileIndex == -1 ? obj.y : tileTop - 2;
								switch (hitSide) {
									case 16:
										obj.velocityX = 0;
										obj.x = rightEdge;
										break;
									case 32:
										obj.velocityX = 0;
										obj.x = leftEdge;
										break;
									case 64:
										obj.velocityZ = 0;
										obj.z = bottomEdge;
										break;
									case 80:
										obj.velocityX = 0;
										obj.velocityZ = 0;
										obj.x = rightEdge;
										obj.z = bottomEdge;
										break;
									case 96:
										obj.velocityX = 0;
										obj.velocityZ = 0;
										obj.x = leftEdge;
										obj.z = bottomEdge;
										break;
									case 128:
										obj.velocityZ = 0;
										obj.z = topEdge;
										break;
									case 144:
										obj.velocityX = 0;
										obj.velocityZ = 0;
										obj.x = rightEdge;
										obj.z = topEdge;
										break;
									case 160:
										obj.velocityX = 0;
										obj.velocityZ = 0;
										obj.x = leftEdge;
										obj.z = topEdge;
										break;
									default:
										break;
								}
							}
							moveObject(obj);
							return;
						}
					case 533:
						{
							checkAttackHit(obj, player);
							int[] currentTile = toTileCoords(obj.x, obj.z);
							int[] targetTile = toTileCoords(obj.targetX, obj.targetZ);
							boolean sameColumn = currentTile[0] == targetTile[0];
							boolean sameRow = currentTile[1] == targetTile[1];
							if (sameColumn) {
								obj.velocityX = 0;
							}
							if (sameRow) {
								obj.velocityZ = 0;
							}
							if (sameColumn && sameRow) {
								setAction(obj, (short) 0);
								obj.velocityZ = 0;
								obj.velocityX = 0;
							}
							moveObject(obj);
							return;
						}
					case 534:
						if (obj.velocityY > 0 && obj.y >= obj.z) {
							if (obj.getLandingState() == 1) {
								setAnimation(obj, 14, obj.direction, true);
								player.setDirection(1);
								setAction(player, (short) 7);
								obj.velocityX = 0;
								obj.velocityZ = 0;
								obj.velocityY = 0;
							} else if (obj.animationFinished) {
								setAction(obj, (short) 0);
							}
						}
						moveObject(obj);
						return;
					default:
						{
							checkAttackHit(obj, player);
							if (obj.animationFinished) {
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
						if (obj.animationFinished) {
							setAction(obj, (short) 0);
							return;
						}
						break dispatch;
					case 770:
					case 771:
					case 772:
						{
							applyGravity(obj);
							if (obj.velocityY > 0 && obj.y >= obj.z) {
								if (obj.action != 770 && obj.action != 771) {
									setAction(obj, (short) 1792);
								} else {
									setAction(obj, (short) 772);
								}
							}
							moveObject(obj);
							break;
						}
					default:
						break;
				}
				return;
			case 6:
				switch (obj.action) {
					case 1536:
						if (obj.animationFinished) {
							setAction(player, (short) 0);
							setAction(obj, (short) 0);
							obj.y = obj.z;
							if (isSolidTile(getTileAt(obj.x, obj.z))) {
								obj.x = player.x;
								return;
							}
							break dispatch;
						}
						if (player.action == 531) {
							setLinkedAction(obj, player, (short) 1537);
							return;
						}
						if (player.action == 532) {
							setLinkedAction(obj, player, (short) 1542);
							return;
						}
						if (player.action != 1280) {
							setAction(obj, (short) 0);
							obj.y = obj.z;
							if (isSolidTile(getTileAt(obj.x, obj.z))) {
								obj.x = player.x;
								return;
							}
						}
						break dispatch;
					case 1537:
						if (player.getFrame() >= 1) {
							obj.y -= 3;
							setLinkedAction(obj, player, (short) 1538);
							return;
						}
						break dispatch;
					case 1538:
					case 1539:
						{
							applyGravity(obj);
							if (obj.velocityY > 0 && obj.y >= obj.z) {
								if (obj.action == 1538) {
									setLinkedAction(obj, player, (short) 1539);
								} else {
									setLinkedAction(obj, player, (short) 1792);
								}
							}
							moveObject(obj);
							return;
						}
					case 1541:
						if (obj.y >= obj.z) {
							setLinkedAction(obj, player, (short) 0);
						}
						moveObject(obj);
						return;
					case 1542:
						if (obj.animationFinished) {
							if (stageLevel >= 3) {
								setLinkedAction(obj, player, (short) 770);
								return;
							}
							setLinkedAction(obj, player, (short) 1536);
							setLinkedAction(player, obj, (short) 1280);
							break;
						}
						break dispatch;
					default:
						break;
				}
				return;
			case 7:
				if (obj.hp <= 0) {
					setLinkedAction(obj, null, (short) 3840);
					return;
				}
				switch (obj.action) {
					case 1792:
						if (obj.animationFinished) {
							setAction(obj, (short) 2048);
							return;
						}
						break dispatch;
					case 1793:
						if (obj.animationFinished) {
							setAction(obj, (short) 2049);
							break;
						}
						break dispatch;
					default:
						break;
				}
				return;
			case 8:
				if (obj.animationFinished) {
					setAction(obj, (short) 0);
					return;
				}
				break;
			case 10:
				if (obj.animationFinished) {
					setAction(obj, (short) 0);
				}
				moveObject(obj);
				return;
			case 15:
				if (obj.animationFinished) {
					addKillScore(findObjectById(obj.lastAttackerId));
				}
				break;
			case 127:
				if (obj.action != 0) {
					obj.gravity = 0;
					obj.velocityY = 0;
					obj.velocityZ = 0;
					obj.velocityX = 0;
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
				setAnimation(obj, 1, obj.direction, true);
				playSound(4, 1);
				return;
			case 3840:
				setAnimation(obj, 2, obj.direction, true);
				break;
			default:
				break;
		}
	}

	public final void updateProp(GameObject obj) {
		switch (getActionGroup(obj.action)) {
			case 0:
				{
					obj.y = obj.z;
					for (int index = 0; index < getObjectCount(); index++) {
						GameObject other = getObject(index);
						byte group = getActionGroup(other.action);
						if (obj != other && isColliding(other, obj)) {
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
					if ((top = findOverlappingObject(obj, 0, 0)) != null) {
						if (!top.carried) {
							int fallHeight = getFallHeight(top.z, top.y, top.velocityY);
							if (top.velocityY > 0) {
								if (top.y >= obj.y - obj.height && top.y <= obj.y - obj.height / 3) {
									obj.carriedObject = top;
									setAction(top, (short) 0);
									top.y = obj.y - obj.height;
									top.carried = true;
									return;
								}
								break;
							}
							if (top.velocityY < 0 && fallHeight < obj.height && top.velocityY != 0) {
								top.velocityX = 0;
								return;
							}
							break;
						}
						if (top.velocityY == 0 && top.gravity == 0) {
							break;
						}
						top.carried = false;
						obj.carriedObject = null;
						return;
					}
					break;
				}
			case 3:
				if (obj.carriedObject != null && obj.carriedObject.carried) {
					obj.carriedObject.velocityX = 0;
					setAction(obj.carriedObject, (short) 258);
					obj.carriedObject.setDirection(obj.carriedObject.direction | 8);
					obj.carriedObject.carried = !obj.carriedObject.carried;
					obj.carriedObject = null;
				}
				if (obj.animationFinished) {
					setAction(obj, (short) 3840);
					return;
				}
				break;
			case 15:
				if (obj.animationFinished) {
					addKillScore(findObjectById(obj.lastAttackerId));
				}
				break;
			default:
				break;
		}
	}

	public final void spawnDrop(GameObject source, int type) {
		spawnObject(type, 0, 0, 2, null);
		GameObject drop = getObject(getObjectCount() - 1);
		drop.copyPosition(source);
		// Keep the drop inside the 240-pixel screen.
		if (GameObject.toScreenX(drop.x) <= drop.width) {
			drop.setScreenX(drop.width);
		} else if (GameObject.toScreenX(drop.x) >= 240) {
			drop.setScreenX(240 - drop.width);
		}
		setAction(drop, (short) 257);
	}

	public final void addKillScore(GameObject obj) {
		obj.getClass();
		score += 1000;
	}

	public final void enterDropAction(GameObject obj, int action) {
		switch (action) {
			case 0:
				return;
			case 257:
				obj.velocityY = -16;
				obj.gravity = 3;
				break;
			case 258:
				obj.gravity = 3;
				break;
			case 259:
				obj.velocityX = 0;
				obj.gravity = 0;
				obj.velocityY = 0;
				obj.velocityZ = 0;
				break;
			case 1024:
				break;
			default:
				return;
		}
		setAnimation(obj, obj.defaultAnimations[0], obj.direction, true);
	}
}

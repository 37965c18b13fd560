import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;

public abstract class GameCanvas extends Canvas implements Runnable
{
	public static byte mode;

	public static int[] lookupTable;

	public static final int SCREEN_WIDTH;

	public static final int SCREEN_HEIGHT;

	public static int frameCounter;

	public int cameraX;

	public int cameraY;

	public boolean paused;

	public int scrollX;

	public int scrollY;

	public int menuIndex;

	public static int lastKey;

	public static int keyRepeat;

	public static boolean soundOn;

	public PixelCamera pixelCamera;

	public static int gameState;

	public String title;

	public byte menuState;

	public String message;

	public int messageLength;

	public GameObject player;

	public boolean dirty;

	public int score;

	public byte difficulty;

	public GameObject target;

	public boolean locked;

	public static int stageNo;

	public static int rowHeight;

	public static int killCount;

	public boolean effectOn;

	public int effectType;

	public int effectStrength;

	public int effectDuration;

	public final void updateActorState(GameObject actor)
	{
		switch (stateGroup(actor.state))
		{
		case 0:
			actor.y = actor.z;
			return;
		case 1:
			switch (actor.state)
			{
			case 256:
			case 257:
			case 258:
				if (actor.speedY >= 0 && actor.y >= actor.z)
				{
					setState(actor, (short) 259);
				}
				break;
			case 259:
				if (actor.animDone)
				{
					setState(actor, (short) 0);
				}
				break;
			default:
				break;
			}
			updateMotion(actor);
			return;
		case 4:
			if (stateGroup(player.state) != 4)
			{
				setState(actor, (short) 3840);
				return;
			}
			break;
		case 15:
			triggerEvent(eventIdFor(actor.eventId));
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
			actor.speedX = 0;
			actor.gravity = 0;
			actor.speedY = 0;
			actor.speedZ = 0;
			if ((actor.facing & 2) != 0)
			{
				actor.setFacing(2);
			}
			else
			{
				actor.setFacing(1);
			}
			setAnimation(actor, 0, actor.facing, true);
			return;
		case 1:
			switch (actor.facing)
			{
			case 1:
				setSpeed(actor, -4, 0, 0, 0);
				break;
			case 2:
				setSpeed(actor, 4, 0, 0, 0);
				break;
			case 4:
				setSpeed(actor, 0, 2, 0, 0);
				break;
			case 5:
				setSpeed(actor, -4, -2, 0, 0);
				break;
			case 6:
				setSpeed(actor, 4, -2, 0, 0);
				break;
			case 8:
				setSpeed(actor, 0, 2, 0, 0);
				break;
			case 9:
				setSpeed(actor, -4, 2, 0, 0);
				break;
			case 10:
				setSpeed(actor, 4, 2, 0, 0);
				break;
			default:
				break;
			}
			setAnimation(actor, 1, actor.facing, false);
			return;
		case 2:
			if ((actor.facing & 2) != 0)
			{
				actor.speedX = 6;
			}
			else if ((actor.facing & 1) != 0)
			{
				actor.speedX = -6;
			}
			if ((actor.facing & 4) != 0)
			{
				actor.speedZ = -3;
			}
			else if ((actor.facing & 8) != 0)
			{
				actor.speedZ = 3;
			}
			setAnimation(actor, 1, actor.facing, false);
			return;
		case 4:
		case 5:
			if (actor.targetX > actor.x)
			{
				actor.setFacing(2);
				actor.speedX = 4;
			}
			else
			{
				actor.setFacing(1);
				actor.speedX = -4;
			}
			if (actor.targetZ > actor.z)
			{
				actor.setFacing(actor.facing | 8);
				actor.speedZ = 2;
			}
			else
			{
				actor.setFacing(actor.facing | 4);
				actor.speedZ = -2;
			}
			if (actor.state == 5)
			{
				actor.speedX <<= 1;
				setAnimation(actor, 1, actor.facing, true);
				return;
			}
			setAnimation(actor, 1, actor.facing, true);
			return;
		case 6:
			setAnimation(actor, 1, actor.facing, true);
			return;
		case 512:
			return;
		case 531:
			setAnimation(actor, 1, actor.facing, true);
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
			if (handleHit(actor, other))
			{
				return;
			}
			interact(other, actor);
			hitEffect(1, 1);
			setAnimation(actor, 6, actor.facing, true);
			setHurt(actor, false, 0);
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
			if (handleHit(actor, other))
			{
				return;
			}
			interact(other, actor);
			updateMotion(actor);
			hitEffect(1, 1);
			setAnimation(actor, 5, actor.facing, true);
			setHurt(actor, true, 0);
			return;
		case 770:
		case 771:
			if (other != null)
			{
				actor.setFacing(other.facing);
				if (handleHit(actor, other))
				{
					return;
				}
				setHurt(actor, false, 0);
				hitEffect(1, 1);
			}
			else
			{
				actor.setFacing(~actor.facing);
			}
			actor.speedZ = 0;
			actor.gravity = 3;
			actor.speedY = -13;
			if ((actor.facing & 2) != 0)
			{
				actor.setFacing(1);
				actor.speedX = 8;
			}
			else if ((actor.facing & 1) != 0)
			{
				actor.setFacing(2);
				actor.speedX = -8;
			}
			if (isBlocked(collisionTile(actor.x, actor.x + actor.speedX, actor.z, actor.z + actor.speedZ)) || isBlocked(tileAt(actor.x, actor.z)))
			{
				actor.speedX = 0;
			}
			if (newState == 771)
			{
				setAnimation(actor, 8, actor.facing, true);
				return;
			}
			setAnimation(actor, 7, actor.facing, true);
			return;
		case 772:
			actor.gravity = 3;
			actor.speedY = -6;
			if (actor.speedX > 0)
			{
				actor.speedX = 4;
			}
			else
			{
				actor.speedX = -4;
			}
			if (isBlocked(collisionTile(actor.x, actor.x + actor.speedX, actor.z, actor.z + actor.speedZ)) || isBlocked(tileAt(actor.x, actor.z)))
			{
				actor.speedX = 0;
			}
			setAnimation(actor, 13, actor.facing, true);
			return;
		case 1536:
			actor.speedX = 0;
			actor.speedZ = 0;
			actor.y = player.y - 6;
			actor.z = player.z;
			if ((player.facing & 2) != 0)
			{
				actor.setFacing(1);
				actor.x = player.x + (actor.width >> 1);
			}
			else
			{
				actor.setFacing(2);
				actor.x = player.x - (actor.width >> 1);
			}
			setAnimation(actor, 9, actor.facing, true);
			return;
		case 1537:
			if ((player.facing & 2) != 0)
			{
				actor.setFacing(2);
				actor.speedX = 4;
			}
			else
			{
				actor.setFacing(1);
				actor.speedX = -4;
			}
			actor.x = player.x;
			actor.y -= 12;
			if (isBlocked(collisionTile(actor.x, actor.x + actor.speedX, actor.z, actor.z + actor.speedZ)) || isBlocked(tileAt(actor.x, actor.z)))
			{
				actor.speedX = 0;
			}
			setAnimation(actor, 11, actor.facing, true);
			return;
		case 1538:
			actor.gravity = 6;
			actor.speedY = -10;
			if ((player.facing & 2) != 0)
			{
				actor.speedX = 14;
			}
			else
			{
				actor.speedX = -14;
			}
			if (handleHit(actor, other))
			{
				return;
			}
			setAnimation(actor, 12, actor.facing, true);
			return;
		case 1539:
			playSound(5, 1, true);
			actor.gravity = 3;
			actor.speedY = -6;
			if ((actor.facing & 2) != 0)
			{
				actor.speedX = 4;
			}
			else
			{
				actor.speedX = -4;
			}
			if (isBlocked(collisionTile(actor.x, actor.x + actor.speedX, actor.z, actor.z + actor.speedZ)))
			{
				actor.speedX = 0;
			}
			setAnimation(actor, 13, actor.facing, true);
			hitEffect(2, 1);
			return;
		case 1542:
			setAnimation(actor, 10, actor.facing, true);
			hitEffect(1, 1);
			setHurt(actor, false, 0);
			if (difficulty < 3)
			{
				handleHit(actor, other);
				return;
			}
			break;
		case 1792:
			setAnimation(actor, 13, actor.facing, true);
			return;
		case 1794:
			setAnimation(actor, 14, actor.facing, true);
			return;
		case 2048:
			setAnimation(actor, 14, actor.facing, true);
			return;
		case 2560:
			actor.speedX = 4;
			actor.speedZ = 4;
			setAnimation(actor, 16, actor.facing, true);
			break;
		case 3840:
			if (actor.children != null)
			{
				for (int index = 0; index < actor.children.length; index++)
				{
					interact(actor, actor.children[index]);
				}
			}
			setAnimation(actor, 15, actor.facing, true);
			return;
		default:
			setAnimation(actor, 0, actor.facing, true);
			return;
		}
	}

	public final void changeMinionState(GameObject actor, GameObject other, int newState)
	{
		switch (newState)
		{
		case 0:
			actor.speedX = 0;
			actor.gravity = 0;
			actor.speedY = 0;
			actor.speedZ = 0;
			if ((actor.facing & 2) != 0)
			{
				actor.setFacing(2);
			}
			else
			{
				actor.setFacing(1);
			}
			setAnimation(actor, 0, actor.facing, true);
			return;
		case 1:
			switch (actor.facing)
			{
			case 1:
				setSpeed(actor, -4, 0, 0, 0);
				break;
			case 2:
				setSpeed(actor, 4, 0, 0, 0);
				break;
			case 4:
				setSpeed(actor, 0, 2, 0, 0);
				break;
			case 5:
				setSpeed(actor, -4, -2, 0, 0);
				break;
			case 6:
				setSpeed(actor, 4, -2, 0, 0);
				break;
			case 8:
				setSpeed(actor, 0, 2, 0, 0);
				break;
			case 9:
				setSpeed(actor, -4, 2, 0, 0);
				break;
			case 10:
				setSpeed(actor, 4, 2, 0, 0);
				break;
			default:
				break;
			}
			setAnimation(actor, 1, actor.facing, false);
			return;
		case 2:
			if ((actor.facing & 2) != 0)
			{
				actor.speedX = 6;
			}
			else if ((actor.facing & 1) != 0)
			{
				actor.speedX = -6;
			}
			if ((actor.facing & 4) != 0)
			{
				actor.speedZ = -3;
			}
			else if ((actor.facing & 8) != 0)
			{
				actor.speedZ = 3;
			}
			setAnimation(actor, 1, actor.facing, false);
			return;
		case 4:
		case 5:
			if (actor.targetX > actor.x)
			{
				actor.setFacing(2);
				actor.speedX = 4;
			}
			else
			{
				actor.setFacing(1);
				actor.speedX = -4;
			}
			if (actor.targetZ > actor.z)
			{
				actor.setFacing(actor.facing | 8);
				actor.speedZ = 2;
			}
			else
			{
				actor.setFacing(actor.facing | 4);
				actor.speedZ = -2;
			}
			if (actor.state == 5)
			{
				actor.speedX <<= 1;
				setAnimation(actor, 1, actor.facing, true);
				return;
			}
			setAnimation(actor, 1, actor.facing, true);
			return;
		case 6:
			setAnimation(actor, 1, actor.facing, true);
			return;
		case 512:
			return;
		case 533:
			{
				int[] point = randomSpawnPoint(38, 8);
				actor.targetX = point[0];
				actor.targetZ = point[1];
				actor.speedX = -8;
				actor.setFacing(1);
				setAnimation(actor, 2, actor.facing, true);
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
			if (handleHit(actor, other))
			{
				return;
			}
			interact(other, actor);
			hitEffect(1, 1);
			setAnimation(actor, 4, actor.facing, true);
			setHurt(actor, false, 0);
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
			if (handleHit(actor, other))
			{
				return;
			}
			interact(other, actor);
			updateMotion(actor);
			hitEffect(1, 1);
			setAnimation(actor, 3, actor.facing, true);
			setHurt(actor, true, 0);
			return;
		case 770:
		case 771:
			if (other != null)
			{
				actor.setFacing(other.facing);
				if (handleHit(actor, other))
				{
					return;
				}
				setHurt(actor, false, 0);
				hitEffect(1, 1);
			}
			else
			{
				actor.setFacing(~actor.facing);
			}
			actor.speedZ = 0;
			actor.gravity = 3;
			actor.speedY = -13;
			if ((actor.facing & 2) != 0)
			{
				actor.setFacing(1);
				actor.speedX = 8;
			}
			else if ((actor.facing & 1) != 0)
			{
				actor.setFacing(2);
				actor.speedX = -8;
			}
			if (isBlocked(collisionTile(actor.x, actor.x + actor.speedX, actor.z, actor.z + actor.speedZ)) || isBlocked(tileAt(actor.x, actor.z)))
			{
				actor.speedX = 0;
			}
			if (newState == 771)
			{
				setAnimation(actor, 6, actor.facing, true);
				return;
			}
			setAnimation(actor, 5, actor.facing, true);
			return;
		case 772:
			actor.gravity = 3;
			actor.speedY = -6;
			if (actor.speedX > 0)
			{
				actor.speedX = 4;
			}
			else
			{
				actor.speedX = -4;
			}
			if (isBlocked(collisionTile(actor.x, actor.x + actor.speedX, actor.z, actor.z + actor.speedZ)))
			{
				actor.speedX = 0;
			}
			setAnimation(actor, 11, actor.facing, true);
			return;
		case 1536:
			actor.speedX = 0;
			actor.speedZ = 0;
			actor.y = player.y - 6;
			actor.z = player.z;
			if ((player.facing & 2) != 0)
			{
				actor.setFacing(1);
				actor.x = player.x + (actor.width >> 1);
			}
			else
			{
				actor.setFacing(2);
				actor.x = player.x - (actor.width >> 1);
			}
			setAnimation(actor, 7, actor.facing, true);
			return;
		case 1537:
			if ((player.facing & 2) != 0)
			{
				actor.setFacing(2);
				actor.speedX = 4;
			}
			else
			{
				actor.setFacing(1);
				actor.speedX = -4;
			}
			actor.x = player.x;
			actor.y -= 12;
			if (isBlocked(collisionTile(actor.x, actor.x + actor.speedX, actor.z, actor.z + actor.speedZ)))
			{
				actor.speedX = 0;
			}
			setAnimation(actor, 9, actor.facing, true);
			return;
		case 1538:
			actor.gravity = 6;
			actor.speedY = -10;
			if ((player.facing & 2) != 0)
			{
				actor.speedX = 14;
			}
			else
			{
				actor.speedX = -14;
			}
			if (handleHit(actor, other))
			{
				return;
			}
			setAnimation(actor, 10, actor.facing, true);
			return;
		case 1539:
			playSound(5, 1, true);
			actor.gravity = 3;
			actor.speedY = -6;
			if ((actor.facing & 2) != 0)
			{
				actor.speedX = 4;
			}
			else
			{
				actor.speedX = -4;
			}
			if (isBlocked(collisionTile(actor.x, actor.x + actor.speedX, actor.z, actor.z + actor.speedZ)))
			{
				actor.speedX = 0;
			}
			setAnimation(actor, 11, actor.facing, true);
			hitEffect(2, 1);
			return;
		case 1542:
			setAnimation(actor, 8, actor.facing, true);
			hitEffect(1, 1);
			setHurt(actor, false, 0);
			if (difficulty < 3)
			{
				handleHit(actor, other);
				return;
			}
			break;
		case 1792:
			setAnimation(actor, 11, actor.facing, true);
			return;
		case 2048:
			setAnimation(actor, 12, actor.facing, true);
			return;
		case 3840:
			if (actor.children != null)
			{
				for (int index = 0; index < actor.children.length; index++)
				{
					interact(actor, actor.children[index]);
				}
			}
			setAnimation(actor, 13, actor.facing, true);
			return;
		default:
			setAnimation(actor, 0, actor.facing, true);
			break;
		}
	}

	public final void updateEnemyAi(GameObject enemy)
	{
		enemy.ticks++;
		if (!isControlled(enemy) && !enemy.inactive)
		{
			switch (enemy.state)
			{
			case 0:
				if (enemy.ticks > random(0, 2, 8))
				{
					if (enemy.isNear(player, 80, 20))
					{
						if (enemy.isNear(player, 40, 6))
						{
							enemy.timer = random(0, 4, 16 + enemy.aggression);
							enemy.setFacing(directionTo(enemy, player.x, player.z));
							if (enemy.timer < 8 + enemy.aggression)
							{
								enemy.attackIndex = random(0, 0, enemy.attackAnims.length - 1);
								setAnimation(enemy, enemy.attackAnims[enemy.attackIndex], enemy.facing, true);
								setState(enemy, (short) 512);
								break;
							}
							setState(enemy, (short) 1);
							enemy.speedX *= -1;
							enemy.speedZ = 2;
							if (random(0, 0, 9) < 5)
							{
								enemy.speedZ *= -1;
							}
							break;
						}
						if (enemy.isNear(player, 120, rowHeight * 3) && random(0, 4, 16) < 8 + enemy.aggression)
						{
							int dx = distance(player.x, enemy.x);
							int dz = distance(player.z, enemy.z);
							if (enemy.x < player.x)
							{
								enemy.speedX = 6;
								enemy.setFacing(2);
								enemy.timer = dx / enemy.speedX;
							}
							else
							{
								enemy.speedX = -6;
								enemy.timer = dx / Math.abs(enemy.speedX);
								enemy.setFacing(1);
							}
							if (enemy.z < player.z)
							{
								enemy.speedZ = 3;
								enemy.setFacing(enemy.facing | 8);
								enemy.timer -= dz / enemy.speedZ;
							}
							else
							{
								enemy.speedZ = -3;
								enemy.timer -= dz / Math.abs(enemy.speedZ);
								enemy.setFacing(enemy.facing | 4);
							}
							enemy.targetX = player.x;
							enemy.targetZ = player.z;
							enemy.timer += 2;
							if (enemy.type != 1 && enemy.type != 8)
							{
								setState(enemy, (short) 1);
								break;
							}
							setState(enemy, (short) 531);
							break;
						}
						enemy.timer = random(0, 2, 15);
						enemy.setFacing(directionTo(enemy, player.x, player.z));
						if (enemy.timer < 3)
						{
							enemy.setFacing(directionTo(enemy, player.x, player.z));
							enemy.speedX *= -1;
							enemy.speedX >>= 1;
							if (random(0, 0, 9) < 3)
							{
								enemy.speedZ = 0;
							}
							setState(enemy, (short) 1);
							break;
						}
						if (enemy.timer < 8)
						{
							enemy.setFacing(directionTo(enemy, player.x, player.z));
							setState(enemy, (short) 1);
							break;
						}
						enemy.setFacing(directionTo(enemy, player.x, player.z));
						setState(enemy, (short) 1);
						enemy.speedZ = 0;
						break;
					}
					if (enemy.isNear(player, 120, rowHeight * 3))
					{
						enemy.timer = random(0, 4, 10);
						enemy.setFacing(directionTo(enemy, player.x, player.z));
						setState(enemy, (short) 2);
						break;
					}
					setState(enemy, (short) 6);
				}
				break;
			case 1:
			case 2:
				{
					// Non-zero when the enemy moves against the way it faces
					int backing = (enemy.facing & 1) != 0 && enemy.speedX > 0 || (enemy.facing & 2) != 0 && enemy.speedX < 0 ? 1 : 0;
					if (enemy.isNear(player, 30, 4) && backing == 0)
					{
						enemy.timer = 0;
						setState(enemy, (short) 0);
						break;
					}
					if (enemy.timer-- <= 0)
					{
						enemy.timer = 0;
						setState(enemy, (short) 0);
					}
					break;
				}
			case 6:
				if (enemy.isNear(player, 60, 20))
				{
					setState(enemy, (short) 0);
					break;
				}
				enemy.setFacing(chase(enemy, player));
				break;
			default:
				break;
			}
		}
		moveActor(enemy);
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
			actor.speedX = -speedX;
			break;
		case 2:
			actor.speedX = speedX;
			break;
		case 4:
			actor.speedZ = -speedZ;
			break;
		case 5:
			actor.speedX = -speedX;
			actor.speedZ = -speedZ;
			break;
		case 6:
			actor.speedX = speedX;
			actor.speedZ = -speedZ;
			break;
		case 8:
			actor.speedZ = speedZ;
			break;
		case 9:
			actor.speedX = -speedX;
			actor.speedZ = speedZ;
			break;
		case 10:
			actor.speedX = speedX;
			actor.speedZ = speedZ;
			break;
		default:
			break;
		}
		if (Math.abs(dx) <= toleranceX)
		{
			actor.speedX = 0;
		}
		if (Math.abs(dz) <= toleranceZ)
		{
			actor.speedZ = 0;
		}
		return dir;
	}

	public final int chase(GameObject actor, GameObject target)
	{
		if (actor == target)
		{
			return actor.facing;
		}
		return steerTowards(actor, target.x, target.z, 2, 2, target.width, target.depth);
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
		ItemList lines = new ItemList();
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
			closeQuietly(stream);
		}
		if (buffer.length() > 0)
		{
			lines.add(buffer.toString());
		}
		String[] result = new String[lines.size];
		lines.copyInto(result);
		return result;
	}

	public final int pickWeighted(int[] weights)
	{
		sort(weights);
		int roll = random(0, 0, reduce(weights, '+'));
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
}

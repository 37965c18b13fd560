import javax.microedition.lcdui.Canvas;

public abstract class GameCanvas extends Canvas implements Runnable {
    public static byte gameState;
    public static int[] keyStates;
    public static final int FRAME_INTERVAL;
    public static int tickCount;
    public int viewWidth;
    public int viewHeight;
    public boolean paused;
    public int selectedIndex;
    public int itemCount;
    public static boolean soundOn;
    public String dialogText;
    public byte dialogType;
    public String dialogTitle;
    public int score;
    public GameObject player;
    public boolean dead;
    public int lives;
    public byte phase;
    public GameObject grabbedActor;
    public int grabTimer;
    public boolean levelCleared;
    public static int cameraY;
    public static int cameraX;
    public byte[][] tileMap2;
    public int tileWidth;
    public int tileHeight;

    public final void applyCommand2(GameObject actor, short command) {
        switch (command) {
            case 0:
                actor.attackPower = 0;
                actor.energy = 0;
                actor.defense = 0;
                actor.moveCount = 0;
                if ((actor.offsetBase & 2) != 0)
                    actor.setMode(2);
                else
                    actor.setMode(1);
                playAnimation(actor, 0, actor.offsetBase, true);
                break;
            case 2:
                actor.attackPower = -8;
                if (actor.offsetBase == 2) {
                    actor.attackPower = Math.abs(actor.attackPower);
                }
                playAnimation(actor, 0, actor.offsetBase, true);
                break;
        }
    }

    public final void tickActor(GameObject actor) {
        byte kind = actionKind(actor.actionState);
        switch (kind) {
            case 0:
                actor.lastY = actor.posY;
                switch (actor.actionState) {
                    case 2:
                        actor.attackPower++;
                        if (actor.posX - cameraX - (actor.hitWidth >> 1) <= 240 && actor.posX - cameraX > 0) {
                            advanceActor(actor);
                        } else {
                            removeActor(toIndex(actor.target));
                        }
                        break;
                }
                break;
        }
    }

    public final boolean tryGrab(GameObject actor) {
        byte kind = actionKind(actor.actionState);
        for (int i = 0; i < actorCount(); i++) {
            GameObject other = getActor(i);
            if (actor != other && canCollide(other, actor) && isModeActive(other.mode)) {
                byte otherKind = actionKind(other.actionState);
                if (otherKind == 6 && kind != 2 && kind != 6 && kind != 15 && actor.actionState != 771 && actor.actionState != 770) {
                    changeAction(actor, other, (short) 770);
                    return true;
                }
            }
        }

        boolean inReach = false;
        int dx = player.posX - (actor.posX + actor.attackPower);
        int dz = player.posY - (actor.posY + actor.moveCount);
        if (Math.abs(dx) <= (player.hitWidth >> 1) && Math.abs(dz) <= player.levelCount) {
            inReach = true;
        }
        if (inReach && !player.dirty && player.actionState == 1 && actionKind(player.actionState) != 5 && actionKind(actor.actionState) == 0) {
            changeAction(player, actor, (short) 1280);
            changeAction(actor, player, (short) 1536);
            grabbedActor = actor;
            grabTimer = 0;
            phase = 0;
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
            int tileX = 16 * (tile % tileMap2[0].length);
            int tileY = 16 * (tile / tileMap2[0].length);
            int rightX = tile != -1 ? tileX + tileWidth + 1 : actor.posX;
            int leftX = tile != -1 ? tileX - 2 : actor.posX;
            int belowY = tile != -1 ? tileY + tileHeight + 1 : actor.lastY;
            int aboveY = tile != -1 ? tileY - 2 : actor.lastY;
            int mapWidth = tileMap2[0].length * tileWidth;
            switch (side) {
                case 1:
                    actor.posX = actor.hitWidth >> 1;
                    actor.attackPower = 0;
                    break;

                case 2:
                    actor.attackPower = 0;
                    actor.posX = (mapWidth - 2) - (actor.hitWidth >> 1);
                    break;

                case 4:
                    if (actor.mode == 0) {
                        actor.setOffsetX(actor.hitWidth >> 1);
                        actor.attackPower = 0;
                    }
                    break;

                case 8:
                    if (actor.mode == 0) {
                        actor.attackPower = 0;
                        actor.setOffsetX(240 - (actor.hitWidth >> 1));
                    }
                    break;

                case 16:
                    actor.attackPower = 0;
                    actor.posX = rightX;
                    break;

                case 32:
                    actor.attackPower = 0;
                    actor.posX = leftX;
                    break;

                case 64:
                    actor.moveCount = 0;
                    actor.posY = belowY;
                    break;

                case 65:
                    actor.posX = actor.hitWidth >> 1;
                    actor.attackPower = 0;
                    actor.moveCount = 0;
                    break;

                case 66:
                    actor.attackPower = 0;
                    actor.moveCount = 0;
                    actor.posX = (mapWidth - 2) - (actor.hitWidth >> 1);
                    break;

                case 80:
                    actor.attackPower = 0;
                    actor.moveCount = 0;
                    actor.posX = rightX;
                    actor.posY = belowY;
                    break;

                case 96:
                    actor.attackPower = 0;
                    actor.moveCount = 0;
                    actor.posX = leftX;
                    actor.posY = belowY;
                    break;

                case 128:
                    actor.moveCount = 0;
                    actor.posY = aboveY;
                    break;

                case 129:
                    actor.posX = actor.hitWidth >> 1;
                    actor.attackPower = 0;
                    actor.moveCount = 0;
                    break;

                case 130:
                    actor.attackPower = 0;
                    actor.moveCount = 0;
                    actor.posX = (mapWidth - 2) - (actor.hitWidth >> 1);
                    break;

                case 144:
                    actor.attackPower = 0;
                    actor.moveCount = 0;
                    actor.posX = rightX;
                    actor.posY = aboveY;
                    break;

                case 160:
                    actor.attackPower = 0;
                    actor.moveCount = 0;
                    actor.posX = leftX;
                    actor.posY = aboveY;
                    break;
            }
        }
        return false;
    }

    public final void applyAction(GameObject actor, int counter) {
        switch (counter) {
            case 256:
                moveBy(actor, -8, 0, -randomInRange(0, 5, 8), 3);
                actor.posY += 32 + randomInRange(0, 2, 8);
                setAction(actor, (short) 258);
                break;

            case 0:
            case 258:
                break;

            case 259:
                actor.attackPower = 0;
                actor.energy = 0;
                actor.defense = 0;
                actor.moveCount = 0;
                playAnimation(actor, 1, actor.offsetBase, true);
                break;

            default:
                break;
        }
    }

    public final void updateDropAction(GameObject actor) {
        switch (actor.actionState) {
            case 0:
                setAction(actor, (short) 256);
                break;

            case 258:
                if (actor.defense >= 0 && actor.lastY >= actor.posY) {
                    setAction(actor, (short) 259);
                }
                advanceActor(actor);
                break;

            default:
                break;
        }
    }

    public final void applyPairAction(GameObject actor, GameObject other, int counter) {
        switch (counter) {
            case 0:
                actor.attackPower = 0;
                actor.energy = 0;
                actor.defense = 0;
                actor.moveCount = 0;
                if ((actor.offsetBase & 2) != 0)
                    actor.setMode(2);
                else
                    actor.setMode(1);
                playAnimation(actor, 0, actor.offsetBase, true);
                break;

            case 1:
            case 2:
                switch (actor.offsetBase) {
                    case 1:
                        moveBy(actor, -4, 0, 0, 0);
                        break;

                    case 2:
                        moveBy(actor, 4, 0, 0, 0);
                        break;

                    case 4:
                        moveBy(actor, 0, 2, 0, 0);
                        break;

                    case 5:
                        moveBy(actor, -4, -2, 0, 0);
                        break;

                    case 6:
                        moveBy(actor, 4, -2, 0, 0);
                        break;

                    case 8:
                        moveBy(actor, 0, 2, 0, 0);
                        break;

                    case 9:
                        moveBy(actor, -4, 2, 0, 0);
                        break;

                    case 10:
                        moveBy(actor, 4, 2, 0, 0);
                        break;

                    default:
                        break;
                }
                playAnimation(actor, 1, actor.offsetBase, false);
                break;

            default:
                playAnimation(actor, 0, actor.offsetBase, true);
                break;

            case 4:
            case 5:
                if (actor.startX > actor.posX) {
                    actor.setMode(2);
                    actor.attackPower = 4;
                } else {
                    actor.setMode(1);
                    actor.attackPower = -4;
                }
                if (actor.startY > actor.posY) {
                    actor.setMode(actor.offsetBase | 8);
                    actor.moveCount = 2;
                } else {
                    actor.setMode(actor.offsetBase | 4);
                    actor.moveCount = -2;
                }
                if (actor.actionState == 5)
                    actor.attackPower <<= 1;
                playAnimation(actor, 1, actor.offsetBase, true);
                break;

            case 6:
                playAnimation(actor, 1, actor.offsetBase, true);
                break;

            case 512:
                break;

            case 531:
                playAnimation(actor, 2, actor.offsetBase, true);
                break;

            case 768:
                if (other.mode == 0 && (other.offsetBase & 2) != 0)
                    actor.setMode(1);
                else
                    actor.setMode(2);
                if (applyDamage(actor, other)) {
                    break;
                }
                moveActor(other, actor);
                playSound(1, 1);
                playAnimation(actor, 7, actor.offsetBase, true);
                setLocked(actor, false, 0);
                break;

            case 533:
                int pos[] = toPixelPosition(38, 8);
                actor.startX = pos[0];
                actor.startY = pos[1];
                actor.attackPower = -12;
                actor.setMode(1);
                playAnimation(actor, 2, actor.offsetBase, true);
                startShake(2, 1, true);
                break;

            case 534:
                actor.setMode(1);
                actor.moveCount = 0;
                actor.energy = 3;
                actor.posY = toPixelPosition(actor.posX, 15)[1];
                actor.defense = -13;
                actor.attackPower = -9;
                playAnimation(actor, 17, 1, true);
                break;

            case 769:
                if (other.mode == 0 && (other.offsetBase & 2) != 0)
                    actor.setMode(1);
                else
                    actor.setMode(2);
                if (applyDamage(actor, other)) {
                    break;
                }
                moveActor(other, actor);
                advanceActor(actor);
                playSound(1, 1);
                playAnimation(actor, 6, actor.offsetBase, true);
                setLocked(actor, true, 0);
                break;

            case 770:
            case 771:
                actor.setMode(other.offsetBase);
                actor.moveCount = 0;
                actor.energy = 3;
                actor.defense = -13;
                if ((actor.offsetBase & 2) != 0) {
                    actor.setMode(1);
                    actor.attackPower = 8;
                } else if ((actor.offsetBase & 1) != 0) {
                    actor.setMode(2);
                    actor.attackPower = -8;
                }
                if (applyDamage(actor, other)) {
                    break;
                }
                if (isValueOne(firstBlockedTile(actor.posX, actor.posX + actor.attackPower, actor.posY, actor.posY + actor.moveCount)))
                    actor.attackPower = 0;
                playSound(1, 1);
                if (counter == 771)
                    playAnimation(actor, 9, actor.offsetBase, true);
                else
                    playAnimation(actor, 8, actor.offsetBase, true);
                setLocked(actor, false, 0);
                break;

            case 772:
                actor.energy = 3;
                actor.defense = -6;
                if (actor.attackPower > 0)
                    actor.attackPower = 4;
                else
                    actor.attackPower = -4;
                if (isValueOne(firstBlockedTile(actor.posX, actor.posX + actor.attackPower, actor.posY, actor.posY + actor.moveCount)))
                    actor.attackPower = 0;
                playAnimation(actor, 14, actor.offsetBase, true);
                break;

            case 1542:
                playAnimation(actor, 11, actor.offsetBase, true);
                playSound(1, 1);
                setLocked(actor, false, 0);
                if (phase < 3) {
                    applyDamage(actor, other);
                }
                break;

            case 1536:
                actor.attackPower = 0;
                actor.moveCount = 0;
                actor.lastY = player.lastY - 6;
                actor.posY = player.posY;
                if ((player.offsetBase & 2) != 0) {
                    actor.setMode(1);
                    actor.posX = player.posX + (actor.hitWidth >> 1);
                } else {
                    actor.setMode(2);
                    actor.posX = player.posX - (actor.hitWidth >> 1);
                }
                playAnimation(actor, 10, actor.offsetBase, true);
                break;

            case 1537:
                if ((player.offsetBase & 2) != 0) {
                    actor.setMode(2);
                    actor.attackPower = 4;
                } else {
                    actor.setMode(1);
                    actor.attackPower = -4;
                }
                actor.posX = player.posX;
                actor.lastY -= 12;
                if (isValueOne(firstBlockedTile(actor.posX, actor.posX + actor.attackPower, actor.posY, actor.posY + actor.moveCount)))
                    actor.attackPower = 0;
                playAnimation(actor, 12, actor.offsetBase, true);
                break;

            case 1538:
                actor.energy = 6;
                actor.defense = -10;
                if ((player.offsetBase & 2) != 0)
                    actor.attackPower = 14;
                else
                    actor.attackPower = -14;
                if (applyDamage(actor, other)) {
                    break;
                } else {
                    playAnimation(actor, 13, actor.offsetBase, true);
                    break;
                }

            case 1539:
                startShake(5, 1, true);
                actor.energy = 3;
                actor.defense = -6;
                if ((actor.offsetBase & 2) != 0)
                    actor.attackPower = 4;
                else
                    actor.attackPower = -4;
                if (isValueOne(firstBlockedTile(actor.posX, actor.posX + actor.attackPower, actor.posY, actor.posY + actor.moveCount)))
                    actor.attackPower = 0;
                playAnimation(actor, 14, actor.offsetBase, true);
                playSound(2, 1);
                break;

            case 3840:
                if (actor.xs != null) {
                    for (int i = 0; i < actor.xs.length; i++) {
                        applyCommand2(actor, actor.xs[i]);
                    }
                }
                playAnimation(actor, 16, actor.offsetBase, true);
                break;

            case 1792:
                playAnimation(actor, 14, actor.offsetBase, true);
                break;

            case 2048:
                playAnimation(actor, 15, actor.offsetBase, true);
                break;
        }
    }

    public final void applyStunAction(GameObject actor, GameObject other, int counter) {
        switch (counter) {
            case 0:
                actor.attackPower = 0;
                actor.energy = 0;
                actor.defense = 0;
                actor.moveCount = 0;
                if ((actor.offsetBase & 2) != 0)
                    actor.setMode(2);
                else
                    actor.setMode(1);
                playAnimation(actor, 0, actor.offsetBase, true);
                break;

            case 1:
            case 2:
                switch (actor.offsetBase) {
                    case 1:
                        moveBy(actor, -4, 0, 0, 0);
                        break;

                    case 2:
                        moveBy(actor, 4, 0, 0, 0);
                        break;

                    case 4:
                        moveBy(actor, 0, 2, 0, 0);
                        break;

                    case 5:
                        moveBy(actor, -4, -2, 0, 0);
                        break;

                    case 6:
                        moveBy(actor, 4, -2, 0, 0);
                        break;

                    case 8:
                        moveBy(actor, 0, 2, 0, 0);
                        break;

                    case 9:
                        moveBy(actor, -4, 2, 0, 0);
                        break;

                    case 10:
                        moveBy(actor, 4, 2, 0, 0);
                        break;

                    default:
                        break;
                }
                playAnimation(actor, 1, actor.offsetBase, false);
                break;

            default:
                playAnimation(actor, 0, actor.offsetBase, true);
                break;

            case 4:
            case 5:
                if (actor.startX > actor.posX) {
                    actor.setMode(2);
                    actor.attackPower = 4;
                } else {
                    actor.setMode(1);
                    actor.attackPower = -4;
                }
                if (actor.startY > actor.posY) {
                    actor.setMode(actor.offsetBase | 8);
                    actor.moveCount = 2;
                } else {
                    actor.setMode(actor.offsetBase | 4);
                    actor.moveCount = -2;
                }
                if (actor.actionState == 5)
                    actor.attackPower <<= 1;
                playAnimation(actor, 1, actor.offsetBase, true);
                break;

            case 6:
                playAnimation(actor, 1, actor.offsetBase, true);
                break;

            case 512:
                break;

            case 531:
                playAnimation(actor, 2, actor.offsetBase, true);
                break;

            case 768:
                if (other.mode == 0 && (other.offsetBase & 2) != 0)
                    actor.setMode(1);
                else
                    actor.setMode(2);
                if (applyDamage(actor, other)) {
                    break;
                }
                moveActor(other, actor);
                playSound(1, 1);
                playAnimation(actor, 5, actor.offsetBase, true);
                setLocked(actor, false, 0);
                break;

            case 533:
                int pos[] = toPixelPosition(38, 8);
                actor.startX = pos[0];
                actor.startY = pos[1];
                actor.attackPower = -8;
                actor.setMode(1);
                playAnimation(actor, 2, actor.offsetBase, true);
                break;

            case 769:
                if (other.mode == 0 && (other.offsetBase & 2) != 0)
                    actor.setMode(1);
                else
                    actor.setMode(2);
                if (applyDamage(actor, other)) {
                    break;
                }
                moveActor(other, actor);
                advanceActor(actor);
                playSound(1, 1);
                playAnimation(actor, 4, actor.offsetBase, true);
                setLocked(actor, true, 0);
                break;

            case 770:
            case 771:
                actor.setMode(other.offsetBase);
                actor.moveCount = 0;
                actor.energy = 3;
                actor.defense = -13;
                if ((actor.offsetBase & 2) != 0) {
                    actor.setMode(1);
                    actor.attackPower = 8;
                } else if ((actor.offsetBase & 1) != 0) {
                    actor.setMode(2);
                    actor.attackPower = -8;
                }
                if (applyDamage(actor, other)) {
                    break;
                }
                if (isValueOne(firstBlockedTile(actor.posX, actor.posX + actor.attackPower, actor.posY, actor.posY + actor.moveCount)))
                    actor.attackPower = 0;
                playSound(1, 1);
                if (counter == 771)
                    playAnimation(actor, 7, actor.offsetBase, true);
                else
                    playAnimation(actor, 6, actor.offsetBase, true);
                setLocked(actor, false, 0);
                break;

            case 772:
                actor.energy = 3;
                actor.defense = -6;
                if (actor.attackPower > 0)
                    actor.attackPower = 4;
                else
                    actor.attackPower = -4;
                if (isValueOne(firstBlockedTile(actor.posX, actor.posX + actor.attackPower, actor.posY, actor.posY + actor.moveCount)))
                    actor.attackPower = 0;
                playAnimation(actor, 12, actor.offsetBase, true);
                break;

            case 1542:
                playAnimation(actor, 9, actor.offsetBase, true);
                playSound(1, 1);
                setLocked(actor, false, 0);
                if (phase < 3) {
                    applyDamage(actor, other);
                }
                break;

            case 1536:
                actor.attackPower = 0;
                actor.moveCount = 0;
                actor.lastY = player.lastY - 6;
                actor.posY = player.posY;
                if ((player.offsetBase & 2) != 0) {
                    actor.setMode(1);
                    actor.posX = player.posX + (actor.hitWidth >> 1);
                } else {
                    actor.setMode(2);
                    actor.posX = player.posX - (actor.hitWidth >> 1);
                }
                playAnimation(actor, 8, actor.offsetBase, true);
                break;

            case 1537:
                if ((player.offsetBase & 2) != 0) {
                    actor.setMode(2);
                    actor.attackPower = 4;
                } else {
                    actor.setMode(1);
                    actor.attackPower = -4;
                }
                actor.posX = player.posX;
                actor.lastY -= 12;
                if (isValueOne(firstBlockedTile(actor.posX, actor.posX + actor.attackPower, actor.posY, actor.posY + actor.moveCount)))
                    actor.attackPower = 0;
                playAnimation(actor, 10, actor.offsetBase, true);
                break;

            case 1538:
                actor.energy = 6;
                actor.defense = -10;
                if ((player.offsetBase & 2) != 0)
                    actor.attackPower = 14;
                else
                    actor.attackPower = -14;
                if (applyDamage(actor, other)) {
                    break;
                } else {
                    playAnimation(actor, 11, actor.offsetBase, true);
                    break;
                }

            case 1539:
                startShake(5, 1, true);
                actor.energy = 3;
                actor.defense = -6;
                if ((actor.offsetBase & 2) != 0)
                    actor.attackPower = 4;
                else
                    actor.attackPower = -4;
                if (isValueOne(firstBlockedTile(actor.posX, actor.posX + actor.attackPower, actor.posY, actor.posY + actor.moveCount)))
                    actor.attackPower = 0;
                playAnimation(actor, 12, actor.offsetBase, true);
                playSound(2, 1);
                break;

            case 3840:
                if (actor.xs != null) {
                    for (int i = 0; i < actor.xs.length; i++)
                        applyCommand2(actor, actor.xs[i]);

                }
                playAnimation(actor, 14, actor.offsetBase, true);
                break;

            case 1792:
                playAnimation(actor, 12, actor.offsetBase, true);
                break;

            case 2048:
                playAnimation(actor, 13, actor.offsetBase, true);
                break;
        }
    }
}

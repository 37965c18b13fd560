import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public abstract class GameCanvas extends Canvas implements Runnable {
    public static byte stage;
    public static int[] lookupTable;
    public static final int SCREEN_WIDTH;
    public static final int SCREEN_HEIGHT;
    public static int frameCounter;
    public int elapsed;
    public int heldKey;
    public boolean running;
    public boolean inputLocked;
    public int doubleTapKey;
    public int releasedKey;
    public int keyRepeat;
    public static int keyStates;
    public static boolean soundEnabled;
    public TextScreen board;
    public static int currentLevel;
    public String title;
    public String activeTrigger;
    public GameObject player;
    public byte facing;
    public boolean dirty;
    public int pendingDx;
    public byte phase;
    public GameObject target;
    public int speed;
    public boolean dead;
    public Image backBuffer;
    public static int currentAction;
    public static int baseSpeed;
    public static int cameraX;
    public byte[][] tileMap2;
    public int tileWidth;
    public int tileHeight;

    public final boolean interact(GameObject source, GameObject victim) {
        if (source == victim) {
            return false;
        }
        if (canCollide(source, victim) && categoryOf(victim.seedA) != 3 && victim.seedA != 7) {
            hit: switch (victim.mode) {
                case 0: {
                    if (pendingDx != 0 && source.seedA != 533) {
                        return false;
                    }
                    victim.state = 0;
                    if (victim.defense != 0) {
                        changeAction(victim, source, (short) 770);
                        break;
                    }
                    if (source.mode == 7) {
                        if (source.getFrameCount() == 2) {
                            changeAction(victim, source, (short) 769);
                            break;
                        }
                        changeAction(victim, source, (short) 770);
                        break;
                    }
                    switch (source.seedA) {
                        case 512:
                            if (source.mode == 8) {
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
                    if (source.mode == 0) {
                        switch (source.getFrameCount()) {
                            case 4:
                            case 11:
                            case 21:
                                break;
                            case 15:
                                if (victim.seedA == 531) {
                                    changeAction(source, victim, (short) 770);
                                }
                                changeAction(victim, source, (short) 769);
                                break hit;
                            case 16:
                                if (victim.seedA == 531) {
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
        if (obj.seedA != action) {
            obj.seedB = obj.seedA;
            obj.seedA = action;
            obj.width = 0;
            switch (obj.mode) {
                case 0:
                    applyAction(obj, other, action);
                    return;
                case 1:
                    applyWalkerAction(obj, other, action);
                    return;
                case 4:
                    applyFighterAction(obj, other, action);
                    return;
                case 5:
                    applyFighterAction(obj, other, action);
                    return;
                case 6:
                    applyFighterAction(obj, other, action);
                    return;
                case 7:
                    applyGunnerAction(obj, other, action);
                    return;
                case 8:
                    applyHeavyAction(obj, other, (int) action);
                    return;
                case 9:
                    applyWalkerAction(obj, other, action);
                    return;
                case 10:
                    applyChargerAction(obj, other, (int) action);
                    return;
                case 20:
                    applyObstacleAction(obj, (int) action);
                    return;
                case 21:
                    applyAction(obj, action);
                    return;
                case 22:
                    applyEffectAction(obj, (int) action);
                    return;
                case 32:
                    applyMissileAction(obj, action);
                    break;
                case 40:
                    applyTriggerAction(obj, action);
                    return;
                default:
                    break;
            }
        }
    }

    // Update by type
    public final void updateActor(GameObject obj) {
        switch (obj.mode) {
            case 0:
                updateActor2(obj);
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
                updateObstacle(obj);
                return;
            case 21:
                updateBreakable(obj);
                return;
            case 22:
                updateEffect(obj);
                return;
            case 32:
                updateMissile(obj);
                break;
            case 40:
                updateTrigger(obj);
                return;
            default:
                break;
        }
    }

    // Apply an action to the player
    public final void applyAction(GameObject bd, GameObject attacker, short seed) {
        facing = 0;
        switch (seed) {
            case 0:
                bd.attackPower = 0;
                bd.energy = 0;
                bd.defense = 0;
                bd.moveCount = 0;
                playAnimation(bd, 0, bd.offsetBase, true);
                return;
            case 1:
                if (bd.offsetBase == 2) {
                    bd.attackPower = 4;
                    bd.moveCount = 0;
                } else if (bd.offsetBase == 1) {
                    bd.attackPower = -4;
                    bd.moveCount = 0;
                } else if ((bd.offsetBase & 4) != 0) {
                    bd.attackPower = 0;
                    bd.moveCount = -2;
                } else if ((bd.offsetBase & 8) != 0) {
                    bd.attackPower = 0;
                    bd.moveCount = 2;
                }
                playAnimation(bd, 2, bd.offsetBase, false);
                return;
            case 2:
                if (bd.offsetBase == 2) {
                    bd.attackPower = 8;
                    bd.moveCount = 0;
                } else if (bd.offsetBase == 1) {
                    bd.attackPower = -8;
                    bd.moveCount = 0;
                }
                playAnimation(bd, 3, bd.offsetBase, false);
                return;
            case 4:
            case 5:
                // Walk towards the destination point
                if (bd.startX > bd.x) {
                    bd.setMode(2);
                    bd.attackPower = 4;
                } else {
                    bd.setMode(1);
                    bd.attackPower = -4;
                }
                if (bd.startY > bd.z) {
                    bd.setMode(bd.offsetBase | 8);
                    bd.moveCount = 2;
                } else {
                    bd.setMode(bd.offsetBase | 4);
                    bd.moveCount = -2;
                }
                if (bd.seedA == 5) {
                    bd.attackPower <<= 1;
                    playAnimation(bd, 3, bd.offsetBase, true);
                    return;
                }
                playAnimation(bd, 2, bd.offsetBase, true);
                return;
            case 7:
                if (bd.offsetBase == 2) {
                    bd.attackPower = 14;
                } else if (bd.offsetBase == 1) {
                    bd.attackPower = -14;
                }
                playAnimation(bd, 5, bd.offsetBase, false);
                return;
            case 256:
                playAnimation(bd, 6, bd.offsetBase, true);
                return;
            case 257:
                switch (bd.offsetBase) {
                    case 1:
                        nudgeActor(bd, -6, 0, -15, 3);
                        break;
                    case 2:
                        nudgeActor(bd, 6, 0, -15, 3);
                        break;
                    default:
                        break;
                }
                playAnimation(bd, 7, bd.offsetBase, true);
                return;
            case 258:
                bd.energy = 3;
                playAnimation(bd, 8, bd.offsetBase, true);
                return;
            case 259:
                bd.attackPower = 0;
                bd.energy = 0;
                bd.defense = 0;
                bd.moveCount = 0;
                if (bd.dirty) {
                    // Detach the player from the object carrying it
                    GameObject link = null;
                    for (int i = 1; i < listSize(); i++) {
                        GameObject obj;
                        if ((obj = listItem(i)).next == player) {
                            link = obj;
                            break;
                        }
                    }
                    link.next = null;
                    bd.dirty = false;
                }
                playAnimation(bd, 10, bd.offsetBase, true);
                return;
            case 512:
                playAnimation(bd, 15, bd.offsetBase, true);
                return;
            case 529:
                player.state = 0;
                speed = 0;
                bd.defense = -12;
                bd.energy = 4;
                bd.attackPower = (bd.offsetBase & 2) != 0 ? 10 : -10;
                if (isValueOne(firstBlockedTile(bd.x, bd.x + bd.attackPower, bd.z, bd.z + bd.moveCount))) {
                    bd.attackPower = 0;
                }
                playAnimation(bd, 4, bd.offsetBase, true);
                return;
            case 530:
                player.state = 0;
                speed = 0;
                playAnimation(bd, 11, bd.offsetBase, true);
                return;
            case 531:
                playAnimation(bd, 13, bd.offsetBase, true);
                return;
            case 532:
                playAnimation(bd, 14, bd.offsetBase, true);
                return;
            case 768:
            case 769:
                if ((attacker.offsetBase & 2) != 0) {
                    bd.setMode(1);
                } else {
                    bd.setMode(2);
                }
                if (applyDamage(bd, attacker)) {
                    return;
                }
                moveActor(attacker, bd);
                if (attacker.mode == 6) {
                    setDirection(bd, true, 1);
                } else {
                    setDirection(bd, true, 0);
                }
                playAnimation(bd, 22, bd.offsetBase, true);
                playSound(3, 1);
                return;
            case 770:
            case 771:
                bd.setMode(attacker.offsetBase);
                bd.moveCount = 0;
                bd.energy = 3;
                bd.defense = -13;
                if ((bd.offsetBase & 2) != 0) {
                    bd.setMode(1);
                    bd.attackPower = 8;
                } else if ((bd.offsetBase & 1) != 0) {
                    bd.setMode(2);
                    bd.attackPower = -8;
                }
                if (applyDamage(bd, attacker)) {
                    return;
                }
                playSound(1, 1);
                if (isValueOne(firstBlockedTile(bd.x, bd.x + bd.attackPower, bd.z, bd.z + bd.moveCount))
                        || isValueOne(tileValueAt(bd.x, bd.z))) {
                    bd.attackPower = 0;
                }
                playAnimation(bd, 24, bd.offsetBase, true);
                if (attacker.mode == 6) {
                    setDirection(bd, true, 1);
                    return;
                }
                setDirection(bd, true, 0);
                return;
            case 772:
                bd.energy = 3;
                bd.defense = -6;
                if (bd.attackPower > 0) {
                    bd.attackPower = 4;
                } else {
                    bd.attackPower = -4;
                }
                if (isValueOne(firstBlockedTile(bd.x, bd.x + bd.attackPower, bd.z, bd.z + bd.moveCount))
                        || isValueOne(tileValueAt(bd.x, bd.z))) {
                    bd.attackPower = 0;
                }
                playAnimation(bd, 25, bd.offsetBase, true);
                return;
            case 773:
                bd.setMode(attacker.offsetBase);
                bd.moveCount = 0;
                bd.energy = 4;
                bd.z = toPixelPosition(bd.x, 15)[1];
                bd.defense = -15;
                if ((bd.offsetBase & 2) != 0) {
                    bd.setMode(1);
                    bd.attackPower = 8;
                } else if ((bd.offsetBase & 1) != 0) {
                    bd.setMode(2);
                    bd.attackPower = -8;
                }
                playSound(1, 1);
                playAnimation(bd, 24, bd.offsetBase, true);
                if (attacker.mode == 6) {
                    setDirection(bd, true, 1);
                    return;
                }
                setDirection(bd, true, 0);
                return;
            case 1024:
                playAnimation(bd, 28, bd.offsetBase, true);
                return;
            case 1280:
                playAnimation(bd, 12, bd.offsetBase, true);
                return;
            case 2048:
                playAnimation(bd, 27, bd.offsetBase, true);
                return;
            case 2049:
                return;
            case 2816:
                // Respawn with a short invulnerability
                pendingDx = 50;
                dirty = true;
                bd.tick--;
                bd.delay = bd.speed;
                bd.setOffsetY(0);
                setAction(bd, (short) 258);
                bd.attackPower = 0;
                break;
            case 3840:
                playAnimation(bd, 29, bd.offsetBase, true);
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
        GameObject hero;
        if (((hero = player).seedA == 0 || hero.seedA == 1) && !hero.frozen) {
            if ((doubleTapKey == 3 || doubleTapKey == 52) && hero.seedA != 2) {
                hero.setMode(1);
                setAction(hero, (short) 2);
                return;
            }
            if ((doubleTapKey == 4 || doubleTapKey == 54) && hero.seedA != 2) {
                hero.setMode(2);
                setAction(hero, (short) 2);
                return;
            }
            if (key == 3 || key == 52) {
                hero.setMode(1);
                setAction(hero, (short) 1);
                return;
            }
            if (key == 4 || key == 54) {
                hero.setMode(2);
                setAction(hero, (short) 1);
                return;
            }
            if (key == 55) {
                hero.setMode(1);
                setAction(hero, (short) 7);
                return;
            }
            if (key == 57) {
                hero.setMode(2);
                setAction(hero, (short) 7);
                return;
            }
            if (key == 1 || key == 50) {
                hero.setMode((hero.offsetBase & ~8) | 4);
                setAction(hero, (short) 1);
                return;
            }
            if (key == 2 || key == 56) {
                hero.setMode((hero.offsetBase & ~4) | 8);
                setAction(hero, (short) 1);
                return;
            }
            if (key == 49 && categoryOf(hero.seedA) != 1) {
                hero.setMode(1);
                setAction(hero, (short) 256);
                return;
            }
            if (key == 51 && categoryOf(hero.seedA) != 1) {
                hero.setMode(2);
                setAction(hero, (short) 256);
                return;
            }
            if (key == 53 || key == 5) {
                GameObject nearby;
                if ((nearby = findCollision(hero, 0, 0)) != null && isGrabbable(nearby.mode)
                        && categoryOf(nearby.seedA) == 0) {
                    if (categoryOf(hero.seedA) != 4) {
                        setAction(hero, (short) 1024);
                        setAction(nearby, (short) 1024);
                        activateObject(nearby);
                        return;
                    }
                } else {
                    if (facing < 4 && hero.seedB == 2 && hero.seedA != 2) {
                        setAction(hero, (short) 529);
                        facing = 0;
                        return;
                    }
                    if (categoryOf(hero.seedA) != 2) {
                        setAction(hero, (short) 512);
                        if (player.state >= 3) {
                            player.state = clamp(0, 3, hero.comboAnims.length - 1);
                        }
                        playAnimation(hero, hero.comboAnims[player.state], hero.offsetBase, true);
                    }
                }
            }
        }
    }

    public final void updateActor2(GameObject la) {
        // Reset the combo after a pause
        if (player.state != 0) {
            speed++;
            if (speed > 10) {
                player.state = 0;
                speed = 0;
            }
        }
        switch (categoryOf(la.seedA)) {
            case 0:
                if (!la.dirty) {
                    la.y = la.z;
                }
                facing++;
                switch (la.seedA) {
                    case 0:
                        return;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 7: {
                        if (la.seedA == 4 || la.seedA == 5) {
                            int[] tile = toTilePosition(la.x, la.z);
                            int[] destTile = toTilePosition(la.startX, la.startY);
                            boolean sameColumn = tile[0] == destTile[0];
                            boolean sameRow = tile[1] == destTile[1];
                            if (sameColumn) {
                                la.attackPower = 0;
                            }
                            if (sameRow) {
                                la.moveCount = 0;
                            }
                            if (sameColumn && sameRow) {
                                stopAutoMove();
                                setAction(la, (short) 0);
                                return;
                            }
                            updateCollision(la);
                            return;
                        }
                        // High half: blocked side flags, low half: tile index
                        int packed = checkTileCollision(la);
                        short side = (short) (packed >> 16);
                        short tileIndex = (short) (packed & 0xffff);
                        if (side > -1) {
                            int tileLeft = tileIndex % tileMap2[0].length << 4;
                            int tileTop = tileIndex / tileMap2[0].length << 4;
                            int rightEdge = tileIndex == -1 ? la.x : tileLeft + tileWidth + 1;
                            int leftEdge = tileIndex == -1 ? la.x : tileLeft - 2;
                            int bottomEdge = tileIndex == -1 ? la.y : tileTop + tileHeight + 1;
                            int topEdge = tileIndex == -1 ? la.y : tileTop - 2;
                            int mapWidth = tileMap2[0].length * tileWidth;
                            switch (side) {
                                case 1:
                                    la.x = la.hitWidth >> 1;
                                    la.attackPower = 0;
                                    break;
                                case 2:
                                    la.attackPower = 0;
                                    la.x = mapWidth - 2 - (la.hitWidth >> 1);
                                    break;
                                case 4:
                                    la.setVerticalPos(la.hitWidth >> 1);
                                    la.attackPower = 0;
                                    break;
                                case 8:
                                    la.attackPower = 0;
                                    la.setVerticalPos(240 - (la.hitWidth >> 1));
                                    break;
                                case 16:
                                    la.attackPower = 0;
                                    la.x = rightEdge;
                                    break;
                                case 32:
                                    la.attackPower = 0;
                                    la.x = leftEdge;
                                    break;
                                case 64:
                                    la.moveCount = 0;
                                    la.z = bottomEdge;
                                    break;
                                case 65:
                                    la.x = la.hitWidth >> 1;
                                    la.attackPower = 0;
                                    la.moveCount = 0;
                                    break;
                                case 66:
                                    la.attackPower = 0;
                                    la.moveCount = 0;
                                    la.x = mapWidth - 2 - (la.hitWidth >> 1);
                                    break;
                                case 80:
                                    la.attackPower = 0;
                                    la.moveCount = 0;
                                    la.x = rightEdge;
                                    la.z = bottomEdge;
                                    break;
                                case 96:
                                    la.attackPower = 0;
                                    la.moveCount = 0;
                                    la.x = leftEdge;
                                    la.z = bottomEdge;
                                    break;
                                case 128:
                                    la.moveCount = 0;
                                    la.z = topEdge;
                                    break;
                                case 129:
                                    la.x = la.hitWidth >> 1;
                                    la.attackPower = 0;
                                    la.moveCount = 0;
                                    break;
                                case 130:
                                    la.attackPower = 0;
                                    la.moveCount = 0;
                                    la.x = mapWidth - 2 - (la.hitWidth >> 1);
                                    break;
                                case 144:
                                    la.attackPower = 0;
                                    la.moveCount = 0;
                                    la.x = rightEdge;
                                    la.z = topEdge;
                                    break;
                                case 160:
                                    la.attackPower = 0;
                                    la.moveCount = 0;
                                    la.x = leftEdge;
                                    la.z = topEdge;
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Stop against solid objects
                        GameObject blocker;
                        if ((blocker = findCollision(la, la.attackPower, la.moveCount)) != null
                                && isSolidType(blocker.mode) && !la.dirty) {
                            if (la.attackPower > 0) {
                                la.x = blocker.x - (blocker.hitWidth >> 1) - 1;
                            } else if (la.attackPower < 0) {
                                la.x = blocker.x + (blocker.hitWidth >> 1) + 1;
                            } else if (la.moveCount > 0) {
                                la.z = blocker.z - (blocker.hitHeight >> 1) - 1;
                            } else if (la.moveCount < 0) {
                                la.z = blocker.z + (blocker.hitHeight >> 1) + 1;
                            }
                            la.moveCount = 0;
                            la.attackPower = 0;
                        }
                        if (la.seedA == 7 && la.visible) {
                            setAction(la, (short) 0);
                            return;
                        }
                        updateCollision(la);
                        break;
                    }
                    default:
                        break;
                }
                return;
            case 1:
                switch (la.seedA) {
                    case 256:
                        if (la.visible) {
                            setAction(la, (short) 257);
                            return;
                        }
                        break;
                    case 257:
                    case 258: {
                        if ((heldKey == 53 || heldKey == 5) && la.defense != 0 && la.seedB != 2816
                                && la.seedB != 529 && la.seedB != 530 && la.seedA != 530) {
                            setAction(la, (short) 530);
                        }
                        if (la.defense >= 0 && la.visible) {
                            if (la.getFrameCount() == 7) {
                                playAnimation(la, 8, la.offsetBase, false);
                            } else if (la.getFrameCount() == 8) {
                                playAnimation(la, 9, la.offsetBase, false);
                            }
                        }
                        applyGravity(la);
                        if (la.defense > 0 && la.y >= la.z) {
                            setAction(la, (short) 259);
                        }
                        updateCollision(la);
                        return;
                    }
                    case 259:
                        if (la.visible) {
                            setAction(la, (short) 0);
                            break;
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 2: {
                checkAttackHits();
                if (la.seedA != 530 && la.seedA != 529) {
                    if (la.visible) {
                        // Advance the combo if something was hit
                        if (target != null) {
                            player.state++;
                            if (player.state > 3) {
                                player.state = 0;
                            }
                            speed = 0;
                        }
                        setAction(la, (short) 0);
                        return;
                    }
                    break;
                }
                if (la.visible) {
                    if (la.seedA == 530 && la.defense != 0) {
                        setAction(la, (short) 258);
                    } else if (la.seedA == 529 && la.defense >= 0) {
                        setAction(la, (short) 258);
                        playAnimation(la, 9, la.offsetBase, true);
                    }
                }
                applyGravity(la);
                if (la.defense > 0 && la.y >= la.z) {
                    la.moveCount = 0;
                    la.attackPower = 0;
                    setAction(la, (short) 0);
                }
                updateCollision(la);
                return;
            }
            case 3:
                switch (la.seedA) {
                    case 768:
                    case 769:
                        if (la.visible) {
                            setAction(la, (short) 0);
                            return;
                        }
                        break;
                    case 770:
                    case 771:
                    case 772: {
                        applyGravity(la);
                        if (la.defense > 0 && la.y >= la.z) {
                            if (la.getFrameCount() == 24) {
                                setAction(la, (short) 772);
                            } else if (la.getFrameCount() == 25) {
                                playAnimation(la, 26, la.offsetBase, true);
                            } else {
                                setAction(la, (short) 1792);
                            }
                        }
                        updateCollision(la);
                        return;
                    }
                    case 773:
                        if (la.defense > 0 && la.y >= la.z) {
                            if (la.getFrameCount() == 24) {
                                playAnimation(la, 26, la.offsetBase, true);
                            } else {
                                setAction(la, (short) 1792);
                            }
                        }
                        updateCollision(la);
                        break;
                    default:
                        break;
                }
                return;
            case 4:
                if (la.visible) {
                    setAction(la, (short) 0);
                    return;
                }
                break;
            case 5:
                switch (la.seedA) {
                    case 531:
                        if (la.visible) {
                            phase = 0;
                            player.state = 0;
                            speed = 0;
                            setAction(la, (short) 0);
                            return;
                        }
                        break;
                    case 532:
                        if (la.visible) {
                            if (phase > 2) {
                                phase = 0;
                                player.state = 0;
                                speed = 0;
                                setAction(la, (short) 0);
                                return;
                            }
                            setAction(la, (short) 1280);
                            break;
                        }
                        break;
                    case 1280:
                        if (heldKey != 3 && heldKey != 52) {
                            if (heldKey != 4 && heldKey != 54) {
                                if (heldKey != 5 && heldKey != 53) {
                                    break;
                                }
                                setAction(la, (short) 532);
                                phase++;
                                return;
                            }
                            la.setMode(2);
                            setAction(la, (short) 531);
                            return;
                        }
                        la.setMode(1);
                        setAction(la, (short) 531);
                        return;
                    default:
                        break;
                }
                return;
            case 7:
                if (la.delay <= 0) {
                    changeAction(la, null, (short) 3840);
                    return;
                }
                switch (la.seedA) {
                    case 1792:
                        if (la.seedB != 773 && la.visible) {
                            setAction(la, (short) 2048);
                            return;
                        }
                        break;
                    case 1793:
                        if (la.visible) {
                            setAction(la, (short) 2049);
                            break;
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 8:
                if (la.visible) {
                    setAction(la, (short) 0);
                    return;
                }
                break;
            case 15:
                if (la.visible) {
                    if (la.tick > 0) {
                        setAction(la, (short) 2816);
                        return;
                    }
                    // No lives left
                    TextScreen.screenMode = 5;
                    board.refresh();
                    GameLoop.running = false;
                }
                break;
            case 127:
                if (la.seedA != 0) {
                    la.energy = 0;
                    la.defense = 0;
                    la.moveCount = 0;
                    la.attackPower = 0;
                    la.y = la.z;
                    setAction(la, (short) 0);
                }
                switch (la.seedA) {
                    case 32512:
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    public final void applyAction(GameObject bd, short seed) {
        switch (seed) {
            case 0:
                return;
            case 533:
                nudgeActor(bd, -15, 0, -16, 3);
                playAnimation(bd, 4, bd.offsetBase, true);
                playSound(2, 1);
                startShake(1, 1, true);
                break;
            case 768:
                if (bd.getFrameCount() == 0) {
                    playAnimation(bd, 1, bd.offsetBase, true);
                } else if (bd.getFrameCount() == 1) {
                    playAnimation(bd, 2, bd.offsetBase, true);
                } else if (bd.getFrameCount() == 2) {
                    setAction(bd, (short) 3840);
                }
                setDirection(bd, true, 0);
                playSound(2, 1);
                startShake(1, 1, true);
                return;
            case 3840:
                playAnimation(bd, 3, bd.offsetBase, true);
                return;
            default:
                break;
        }
    }

    public final void updateBreakable(GameObject bd) {
        switch (bd.seedA) {
            case 0:
                return;
            case 533:
            case 3840:
                updateCollision(bd);
                if (bd.defense >= 0 && bd.y >= bd.z) {
                    activateObject(objectById(bd.linkId));
                }
                break;
            case 768:
                if (bd.visible) {
                    setAction(bd, (short) 0);
                    return;
                }
                break;
            default:
                break;
        }
    }
}

/**
 * Holds the state of one movable, animated game entity: world position and velocities, health and
 * magic counters, combat arrays, and per-frame attack and hit boxes taken from a shared LevelData.
 * Positions are converted to and from screen offsets through the camera coordinates in GameCanvas.
 * The animState array carries the current frame in slot 0, the animation id in slot 1 and the tick
 * in slot 3, and the box lookups read the frame slot. The attachment is a second GameObject built
 * from the same kind of resource data.
 */
public final class GameObject {

    public GameObject carriedObject;
    public GameObject attachment;
    public int portrait;
    public int step = 1;
    public int targetX;
    public int targetZ;
    public boolean beingCarried;
    public static boolean slowMode;
    public String label;
    public int lives;
    public int frameState;
    public int hp;
    public int lastIndex;
    public int maxHp;
    public int scale;
    public boolean locked;
    public int actionTicks;
    public int height;
    public int[] drops;
    public int[] attacks;
    public int[] damages;
    public int attackIndex;
    public LevelData animData;
    public int x;
    public int y;
    public int z;

    public int sizeX;
    public int sizeY;
    public int sizeZ;
    public int vz;
    public int vx;
    public int vy;
    public int gravity;
    public byte[][] attackBoxes;
    public byte[][] hitBoxes;
    public int[] resourceIds;
    public int[] animState;
    public int type;
    public int id;
    public String title;
    public int firstCount;
    public int forcedFrame;
    public boolean animDone;
    public boolean ready;
    public boolean animPaused;
    public boolean hidden;
    public short action;
    public short lastAction;
    public int facing;
    public int layer = 1;
    public int actionTimer;
    public int aggression;
    public int loopFrame;
    public int animEvent;
    public int moveState;
    public boolean ignoreCollision;
    public boolean passive;
    public String name;
    public String script;
    public int level;
    public int mp;
    public int maxMp;
    public GameObject animation;

    public final void setAttachment(int[] resourceIds, LevelData animData) {
        // The child gets its own resource ids and LevelData but starts hidden. Its box arrays stay
        // null until setFacing is called on it.
        this.attachment = new GameObject(resourceIds, animData);
        this.attachment.hidden = true;
    }

    public final void copyPosition(GameObject source) {
        this.x = source.x;
        this.y = source.y;
        this.z = source.z;
    }

    public final void setOffsetX(int offset) {
        // Places the object relative to the camera. With cameraX 100 and offset 20, x becomes 120,
        // and toLocalX(120) gives 20 back.
        this.x = GameCanvas.cameraX + offset;
    }

    public final void setOffsetY(int offset) {
        this.y = GameCanvas.cameraY + offset;
    }

    public static int toLocalX(int worldX) {
        return worldX - GameCanvas.cameraX;
    }

    public GameObject() {
        this.portrait = -1;
        this.step = 1;
        this.frameState = 1;
        this.maxHp = 1;
        this.scale = 1;
        this.sizeZ = 5;
        this.animState = new int[4];
        this.id = -1;
        // animState was just created zero-filled, so firstCount always starts at 0.
        this.firstCount = this.animState[0];
        this.forcedFrame = -1;
        this.facing = 2;
    }

    private GameObject(int[] resourceIds) {
        this();
        this.resourceIds = resourceIds;
    }

    private GameObject(int[] resourceIds, LevelData animData) {
        this(resourceIds);
        this.animData = animData;
    }

    public final void setFacing(int facing) {
        this.facing = facing;
        if (this.animData != null) {
            // Odd facing values select the mirrored box sets and even ones the normal sets. The
            // default facing of 2 is even, but the box arrays stay null until this method runs
            // with animData present.
            if ((facing & 1) != 0) {
                this.attackBoxes = this.animData.flippedAttackBoxes;
                this.hitBoxes = this.animData.flippedHitBoxes;
                return;
            }
            this.attackBoxes = this.animData.attackBoxes;
            this.hitBoxes = this.animData.hitBoxes;
        }
    }

    private int getFrame() {
        return this.animState[0];
    }

    public final int getAnimationId() {
        return this.animState[1];
    }

    public final int getAnimTick() {
        return this.animState[3];
    }

    public final int attackBox(int tileIndex) {
        // Indexes the box table by the current frame in animState[0]. It throws if setFacing has
        // not yet run with a non-null animData.
        return this.attackBoxes[this.getFrame()][tileIndex];
    }

    public final int hitBox(int tileIndex) {
        return this.hitBoxes[this.getFrame()][tileIndex];
    }

    public final boolean isNear(GameObject other, int deltaX, int deltaY) {
        int dx = Math.abs(other.x - this.x);
        int dy;
        // Only x and z are compared, never y, and both limits are inclusive. For example, other.x
        // 4 against this.x 10 passes with deltaX 6.
        return ((dy = Math.abs(other.z - this.z)) <= deltaY && dx <= deltaX);
    }

}

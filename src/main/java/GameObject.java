public final class GameObject {

    public GameObject next;
    public GameObject child;
    public int currentIndex;
    public int step = 1;
    public int startX;
    public int startY;
    public boolean dirty;
    public static boolean loaded;
    public String label;
    public int tick;
    public int frameState;
    public int delay;
    public int lastIndex;
    public int speed;
    public int scale;
    public boolean active;
    public int width;
    public int height;
    public int[] xs;
    public int[] ys;
    public int[] zs;
    public int state;
    public LevelData owner;
    public int x;
    public int y;
    public int z;

    public int hitWidth;
    public int skillCount;
    public int levelCount;
    public int moveCount;
    public int attackPower;
    public int defense;
    public int energy;
    public byte[][] tileSetA;
    public byte[][] tileSetB;
    public int[] frameData;
    public int[] counts;
    public int mode;
    public int target;
    public String title;
    public int firstCount;
    public int hitIndex;
    public boolean visible;
    public boolean ready;
    public boolean paused;
    public boolean linked;
    public short seedA;
    public short seedB;
    public int offsetBase;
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

    public final void initWith(int[] levelData, LevelData owner) {
        this.child = new GameObject(levelData, owner);
        this.child.linked = true;
    }

    public final void copyPosition(GameObject source) {
        this.x = source.x;
        this.y = source.y;
        this.z = source.z;
    }

    public final void setOffsetX(int offset) {
        this.x = GameCanvas.cameraX + offset;
    }

    public final void setOffsetY(int offset) {
        this.y = GameCanvas.cameraY + offset;
    }

    public static int toLocalX(int worldX) {
        return worldX - GameCanvas.cameraX;
    }

    public GameObject() {
        this.currentIndex = -1;
        this.step = 1;
        this.frameState = 1;
        this.speed = 1;
        this.scale = 1;
        this.levelCount = 5;
        this.counts = new int[4];
        this.target = -1;
        this.firstCount = this.counts[0];
        this.hitIndex = -1;
        this.offsetBase = 2;
    }

    private GameObject(int[] levelData) {
        this();
        this.frameData = levelData;
    }

    private GameObject(int[] levelData, LevelData owner) {
        this(levelData);
        this.owner = owner;
    }

    public final void setMode(int mode) {
        this.offsetBase = mode;
        if (this.owner != null) {
            if ((mode & 1) != 0) {
                this.tileSetA = this.owner.byteGridA;
                this.tileSetB = this.owner.byteGridB;
                return;
            }
            this.tileSetA = this.owner.byteGridC;
            this.tileSetB = this.owner.byteGridD;
        }
    }

    private int getCurrentIndex() {
        return this.counts[0];
    }

    public final int getFrameCount() {
        return this.counts[1];
    }

    public final int getMaxIndex() {
        return this.counts[3];
    }

    public final int getTileA(int tileIndex) {
        return this.tileSetA[this.getCurrentIndex()][tileIndex];
    }

    public final int getTileB(int tileIndex) {
        return this.tileSetB[this.getCurrentIndex()][tileIndex];
    }

    public final boolean isNear(GameObject other, int deltaX, int deltaY) {
        int dx = Math.abs(other.x - this.x);
        int dy;
        return ((dy = Math.abs(other.z - this.z)) <= deltaY && dx <= deltaX);
    }

}

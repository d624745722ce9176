import javax.microedition.lcdui.Graphics;

/**
 * One animated sprite object at a world position: a paddle's decoration, a shot of Game.shots, an
 * effect of Game.effects, or a helper of build 36 that stores entries (counters[7] of them). type is
 * the current animation, and it is drawn as that frame of the sprite.
 */
final class Animator {
    /**
     * The current animation, and also the sprite frame that paint and render draw.
     */
    int type;

    /**
     * tick copies sequence.pos here.
     */
    int frame;

    // Transform bits for SpriteFrame.draw
    int transform;

    // 0 marks a free slot of Game.shots and Game.effects
    int owner;

    /**
     * A copy of the args it was set up with. A shot reads its velocity from [12] and [13], its side
     * from [14] and its box from [3] and [4].
     */
    int[] args;

    /**
     * Only [7] is used here: the count of stored entries, which popEntry and Game's loaders keep
     * between 0 and entries.length.
     */
    int[] counters = new int[8];

    Sequence sequence = new Sequence();

    /**
     * Created only by createHelper and sized by its capacity arg. On other animators it stays
     * null, and popEntry reads it only while counters[7] is above 0.
     */
    int[] entries;

    boolean active;

    private int x;

    private int y;

    private int spriteId;

    Animator(byte type, int x, int y, int[] args, int spriteId) {
        this.init(type, x, y, args, spriteId);
    }

    // With ten args or more, args[9] is the owner.
    final void init(byte type, int x, int y, int[] args, int spriteId) {
        this.setAnimation(type);
        this.setPosition(x, y);
        this.spriteId = spriteId;
        // Copied so that a shared array, such as Game.effectArgs, can change for the next call
        // without changing this one.
        this.args = new int[args.length];
        System.arraycopy(args, 0, this.args, 0, args.length);
        // With fewer args the owner is 0, so the slot counts as free in Game.shots and
        // Game.effects.
        this.owner = args.length > 9 ? args[9] : 0;
        this.transform = 0;
        // It starts inactive, and moveShots skips it until launch, arm or prime.
        this.active = false;
    }

    // Plays the animation once from its first step
    final void setAnimation(int anim) {
        this.type = anim;
        this.frame = 0;
        this.sequence.pos = 0;
        this.sequence.loop = false;
    }

    // Switches the animation and keeps its step
    final void changeAnimation(int anim) {
        this.type = anim;
    }

    final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    final int getX() {
        return this.x;
    }

    final int getY() {
        return this.y;
    }

    final void tick() {
        // Past the last step a looping sequence wraps to 0, and a one-shot sequence holds at
        // LENGTH - 1.
        if (++this.sequence.pos >= Sequence.LENGTH) {
            this.sequence.pos = this.sequence.loop ? 0 : Sequence.LENGTH - 1;
        }
        this.frame = this.sequence.pos;
    }

    final void playLoop(int anim) {
        // It restarts only when the animation or the loop mode changes, so calling it every frame
        // keeps the sequence running.
        if (this.type != anim || !this.sequence.loop) {
            this.setAnimation(anim);
            this.sequence.loop = true;
        }
    }

    final void playOnce(int anim) {
        // It restarts only when the animation differs or the sequence was looping.
        if (this.type != anim || this.sequence.loop) {
            this.setAnimation(anim);
        }
    }

    // At the world position
    final void paint(Graphics g) {
        // A spriteId below 0, as on helpers, draws nothing.
        if (this.spriteId >= 0) {
            // Fixed point to px, minus the camera, plus the play area's screen offset of (5, 45).
            Game.sprites[this.spriteId].draw(g, this.type, (this.x >> 8) - (Game.cameraX >> 8) + 5,
                    (this.y >> 8) - (Game.cameraY >> 8) + 45, this.transform, 0, 0);
        }
    }

    // At the screen position, on the Game's current graphics
    final void render() {
        // x and y are used as px here, with no camera shift and no transform.
        Game.sprites[this.spriteId].draw(Game.gfx, this.type, this.x, this.y, 0, 0, 0);
    }

    // The last stored entry, or -1 when none is left
    final int popEntry() {
        if (this.counters[7] <= 0) {
            return -1;
        }
        // Last in, first out: the count drops before the read.
        return this.entries[--this.counters[7]];
    }

    final void reset() {
        this.counters[7] = 0;
        this.active = false;
        // Restarts the current animation from step 0.
        this.setAnimation(this.type);
    }

    final void setActive(boolean value) {
        this.active = value;
    }

    // Empties the store before Game.addHelper registers it
    final void prepare() {
        this.counters[7] = 0;
    }

    final void prime() {
        this.setAnimation(this.type);
        this.active = true;
    }

    final void arm() {
        this.active = true;
    }

    // A shot starts flying and counts in Game.shotsFlying until it leaves.
    final void launch() {
        this.active = true;
        Game.shotsFlying++;
    }

    // Pushes it strength away from the unit's centre on each axis
    final void repel(Unit unit, int strength) {
        this.x += this.x < unit.getMidX() ? -strength : strength;
        this.y += this.y < unit.getMidY() ? -strength : strength;
    }

    /**
     * Helpers of build 36 at (x, y) px. [6] is how many entries the store holds, [10] the side and
     * [11] the owner.
     */
    static Animator createLeft(int x, int y, int a, int b, int c, int d, int capacity, int e, int f, int h,
                               int side, int owner) {
        return createHelper((byte) 0, new int[]{x, y, a, b, c, d, capacity, e, f, h, side, owner}, 6, 11);
    }

    static Animator createRight(int x, int y, int a, int b, int c, int d, int capacity, int e, int f, int h,
                                int side, int owner) {
        return createHelper((byte) 1, new int[]{x, y, a, b, c, d, capacity, e, f, h, side, owner}, 6, 11);
    }

    static Animator createAmmo(int x, int y, int capacity, int e, int owner) {
        // The ammo helper's args hold the capacity at [2] and the owner at [4].
        return createHelper((byte) 2, new int[]{x, y, capacity, e, owner}, 2, 4);
    }

    private static Animator createHelper(byte type, int[] args, int capacityAt, int ownerAt) {
        // Positions arrive in px and are kept in fixed point. spriteId -1 keeps paint from drawing
        // it.
        Animator helper = new Animator(type, args[0] << 8, args[1] << 8, args, -1);
        helper.entries = new int[args[capacityAt]];
        // This overrides what init took from args[9]. For the left and right helpers args[9] is h,
        // and the ammo helper's five args leave it 0.
        helper.owner = args[ownerAt];
        return helper;
    }
}

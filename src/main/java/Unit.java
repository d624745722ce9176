/*
 * Models one bar-shaped unit that slides along a lane on one of four sides, places itself under
 * moving targets, fires shots and runs timed builds and skills, all in 8-bit fixed point. update
 * advances one frame in a fixed order: slide in or out, turn-nudge decay, movement with terrain
 * probes, bounds, the build queue and current build, status timers, volley, side bars and buff.
 * paint, paintWithOffset and the draw helpers then render that state. Input arrives through steer,
 * setTarget, moveTowardTarget and the onFire handlers, while applySkill and useSkill change timers
 * and the build queue. Much state lives in Game's static fields, above all the Game.args scratch
 * array, which the constructor, spawnProjectile and moveTowardTarget fill before each animator,
 * shot or search call; the constructor needs Game.queueCapacity from initQueueSlots, and build
 * type 36 needs createHelpers first.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A unit is a bar in 8-bit fixed point (value >> 8 gives pixels): getLength() long and 2560 (10
 * px) thick. Sides 0 and 1 lie along X, sides 2 and 3 along Y. The box used throughout is: left =
 * worldX - half length (sides 0, 1), worldX - 2560 (side 3), worldX (side 2); top = worldY (side
 * 0), worldY - 2560 (side 1), worldY - half length (sides 2, 3); right and bottom mirror these,
 * with getEdgeY() as bottom. So worldX/worldY sits on the face that points along
 * getOffsetX/getOffsetY. Screen position is (world >> 8) - (camera >> 8) + 5 for X and + 45 for Y.
 */
final class Unit {
    /**
     * Copied into every shot this unit launches through Game.args[9] and passed to the three
     * helpers made by createHelpers, so shots and helpers carry their origin.
     */
    int owner;

    /**
     * Fixed-point X of the face point. update moves it by Game.scaleStep(velX), by the turn nudge
     * for sides 2 and 3 and by the slide steps, then clamps the box into minX..maxX for sides 0
     * and 1.
     */
    int worldX;

    /**
     * Fixed-point Y of the face point. Besides velocity and the turn nudge for sides 0 and 1, the
     * type 20 jump lifts it by pendingOffset, which finishBuild adds back.
     */
    int worldY;

    // Home position restored by restorePosition()
    int targetY;

    /**
     * Set to the starting worldX by the constructor. The state 5 slide-in ends when the unit's
     * screen X reaches the screen X of this home point.
     */
    int targetX;

    // Movement bounds
    int minX;

    /**
     * All four bounds are fixed point and are compared with the box edges, not with worldX: update
     * keeps box left at least minX and box right at most maxX for sides 0 and 1, and the box top
     * and bottom within minY..maxY for sides 2 and 3.
     */
    int maxX;

    int minY;

    int maxY;

    // Kind restored by resetState()
    int homeKind;

    /**
     * Index into Levels.unitSize. Change it only through setKind so length stays in step.
     * applySkill keeps it in 0..5, and paintAt uses it as the base sprite frame before adding
     * per-build offsets.
     */
    int kind;

    /**
     * Bar length from Levels.unitSize[kind] << 8. Read it through getLength, getHalfSize
     * and getPixelLength, which add 5120 (20 px) while selected.
     */
    private int length;

    /**
     * Only categories 0 and 1 get 2560 in the constructor; other categories keep 0, which gives
     * isObstructed a zero-height probe and puts the beam right at the home line.
     */
    int range;

    /**
     * Fixed-point lane speed. steer ramps it only for sides 0 and 1, up to ±3072 (±1536 under
     * haste). update zeroes it when no left or right key is held, and the shield zeroes it every
     * frame.
     */
    int velX;

    /**
     * Lane speed for sides 2 and 3, with the same ramp and limits as velX.
     */
    private int velY;

    // Blink counter while stunned
    private int tick;

    /**
     * False hides the unit in isBlinkOn, whatever the stun blink says.
     */
    boolean visible;

    /**
     * Values used here: -1 inactive (clearState), 0 normal, 1 from setStateActive, 2 to 4 the type
     * 20 jump (ready, rising, falling), 5 slide in, 6 slide out. isActive is false for -1 and 1,
     * so paint and update skip both.
     */
    int state = 0;

    int frame;

    /**
     * Jump animation for build type 20. update picks clip kind * 3, plus 0, 1 or 2 for ready,
     * rising and falling.
     */
    private Animator bladeAnim = null;
    /**
     * Created only for side 0. Every other side leaves both bar animators null, so the bar effect
     * in update and paintAt runs only for side-0 units.
     */
    private Animator barLeftAnim = null;
    private Animator barRightAnim = null;
    /**
     * Drawn and ticked only while build type 11 runs. beginBuild rewinds it to clip 6.
     */
    Animator toolAnim = null;
    /**
     * Drawn and ticked only while shieldTimer is positive.
     */
    private Animator boostAnim = null;
    /**
     * Build type 37 animation. paintAt picks clip kind or kind + 6 from flipped.
     */
    private Animator trapAnim = null;
    /**
     * Build type 36 animation. update walks it through clips kind, kind + 6, kind + 12 and kind +
     * 18.
     */
    private Animator spinAnim = null;
    /**
     * Shown while selected. paintAt sets its frame to the turning or blinking variant, and update
     * keeps its clip equal to kind.
     */
    private Animator selectAnim = null;
    /**
     * Drawn only in states 5 and 6. Unlike the other animators, which get world coordinates, it is
     * positioned in screen pixels.
     */
    private Animator stateAnim = null;

    /**
     * True only between a setTarget nudge and the next update, which clears it. While it is true,
     * paintAt uses sprite variant 0.
     */
    private boolean turning = false;
    /**
     * Whole-pixel nudge currently included in worldY (sides 0 and 1) or worldX (sides 2 and 3). It
     * stays within -3..3, and update moves it one step toward 0 per frame.
     */
    private int turnSpeed = 0;
    /**
     * Counts down by Game.frameDelta in update. While it is positive the unit blinks, and tick
     * advances for the stun flicker.
     */
    private long stunTimer;
    /**
     * 0 to 3 as in the class comment. It chooses the axis of every box edge, probe, steering ramp
     * and shot direction.
     */
    int side;
    /**
     * How far the type 20 jump has currently lifted worldY. finishBuild adds it back, so a reset
     * or restart never leaves the unit in the air.
     */
    private int pendingOffset = 0;
    /**
     * Rebuilt each update: true while any status timer runs, then replaced by blinkState so it
     * alternates. paintAt reads it for the sprite variant.
     */
    private boolean blinking;
    /**
     * blinkState is the toggle phase, and blinkStart is the Game.timeNow of the last flip. Both
     * persist from one effect to the next.
     */
    private boolean blinkState = false;
    private long blinkStart = 0L;
    /**
     * Inside this class it only keeps the unit blinking while it counts down.
     */
    long rageTimer;
    /**
     * While positive, update caps velX and velY at ±1536, half the steer maximum.
     */
    private long hasteTimer;
    /**
     * While positive, and only when no move target is set, steer inverts dx and dy.
     */
    private long reversedTimer;
    /**
     * While positive: update zeroes velocity every frame, onFirePressed does nothing, fireGun and
     * volley shots are held back, and boostAnim is drawn.
     */
    long shieldTimer;
    /**
     * Hold time for the side bars, set to 20000 by skill 26. Once it is negative during the hold
     * phase, the bars retract.
     */
    private int barTimer;
    /**
     * Set by update for each frame the bars are extending, shrinking or holding. paintAt draws bar
     * frame 0 while it is set and frame 1 otherwise, and isBusy counts it.
     */
    boolean barsOut;
    /**
     * Shared by all units. update adds one per unit for each frame that unit has barsOut.
     */
    static int drawCount = 0;
    /**
     * Fixed-point distance of each bar from worldX. barLeftX and barRightX are worldX minus and
     * plus it.
     */
    private int barOffset = 0;
    /**
     * 0 idle, 1 extending, 2 shrinking back to extent, 3 retracting, 4 holding, 5 finished (back
     * to 0 on the next update).
     */
    private int barPhase = 0;
    int barLeftX;
    int barRightX;
    /**
     * 0 means no volley. applySkill 9 starts it from levelStats[6] and raises it by one while it
     * is below 5. It is the divisor for effectCooldown and for the marker spacing, which therefore
     * run only while it is positive.
     */
    int volleyLevel;
    private int volleyTimer;
    /**
     * Time until the next volley shot, reset to 300 / volleyLevel by spawnProjectile type 0.
     */
    private int effectCooldown = 0;
    /**
     * Distance along the bar where the next volley shot appears. spawnProjectile bounces it
     * between 0 and getMaxRange.
     */
    private int effectOffset;
    /**
     * +1 or -1: the current sweep direction of effectOffset.
     */
    private int effectStep;
    /**
     * Build type 35 missiles left. It starts at 3 + buildLevel, loses one per target hit on fire,
     * and update ends the build at 0.
     */
    int missileCount;
    /**
     * findUnitAt returns only units that are selectable and not in state -1.
     */
    boolean selectable;
    /**
     * Set by alertAll and cleared by stopAttack. paintAt uses it to pick the trap clip.
     */
    boolean flipped;
    /**
     * Adds 5120 (20 px) to every length getter, widens the getLeftEdge and getTopEdge insets,
     * shows selectAnim and turns on the corner hit checks in update.
     */
    private boolean selected;
    boolean markedHidden;
    /**
     * Fixed-point goal. steer compares both axes to choose its direction, but update stops the
     * unit only along the axis its side moves on.
     */
    private int moveTargetX;
    private int moveTargetY;
    /**
     * While true, steer ignores its input and heads for the goal. update clears it on arrival or
     * when a bound is hit, and stopAttack clears it too.
     */
    boolean hasMoveTarget;
    boolean idleFlag;
    /**
     * While non-zero, findBuildingAhead skips its search. decayShake counts it down.
     */
    int shakeTimer;
    int lastTarget;
    /**
     * Passed to every body sprite draw and OR'ed into animators while they paint: 0 for side 0,
     * and 3, 7 and 4 for sides 1, 2 and 3.
     */
    private int transform;
    boolean enabled;
    /**
     * Gates scanForTargets, alertNearby and clearAlert.
     */
    boolean ready;
    /**
     * Key code lists chosen by loadKeys. update checks them with Game.isAnyHeld to decide whether
     * the unit keeps its lane speed.
     */
    int[] leftKeys;
    int[] rightKeys;
    int[] upKeys;
    int[] downKeys;
    /**
     * Only categories 0 and 1 have behaviour here. They set range and choose the isTargetInRange
     * and checkAlignment rules, and category 1 also fires backward and uses other sprite frames.
     * Any other value gets false from those checks.
     */
    int category;
    /**
     * Minimum gap between gun or wave shots. update clamps it to exactly 0 because fireGun and
     * fireWave fire only when it equals 0.
     */
    private long spawnCooldown = 0L;
    /**
     * Must equal the number of rows in buffColors, because drawBeam indexes row buffLevel -
     * 1. Every constructor resets it to 4 for all units.
     */
    static int maxBuffLevel = 4;
    /**
     * 0 while the beam is off, otherwise the colour row plus one. update removes one level each
     * time buffTimer runs out.
     */
    int buffLevel;
    /**
     * Counts down the current buff level. It is reset to 20000 on each skill 10 level-up and on
     * each decay step.
     */
    private int buffTimer = 1;

    // Beam bounds drawn by drawBeam
    int beamTop = 0;
    int beamBottom = 0;
    int beamLeft = 0;
    int beamRight = 0;

    /**
     * Each row holds the colours of the beam's three parallel lines. The first and third entries
     * are equal, so the band has matching edges around its middle line.
     */
    private static int[][] buffColors = {
            {13686786, 16776960, 13686786},
            {15046659, 16755203, 15046659},
            {12387075, 16711680, 12387075},
            {12387075, 16711680, 12387075}
    };

    /**
     * Number of [type, level] pairs in use at the front of queue. It never exceeds
     * Game.queueCapacity.
     */
    private int queueSize = 0;
    /**
     * -1 when idle. Otherwise the running build type, which selects the per-frame logic in update,
     * the fire-button behaviour and the sprite offsets in paintAt.
     */
    int buildType;
    /**
     * 0..4 for a running build. cancelBuild and clearBuild set it to -1.
     */
    private int buildLevel;

    // Build queue as [type, level] pairs
    private int[] queue;
    /**
     * Counts down by frameDelta on every update, whether or not a build runs. beginBuild sets it
     * from levelStats[12], and each build type ends or winds down once it is 0 or less.
     */
    private int buildTimer;
    /**
     * Build type 36 phase: 0 search, 1 collect, 2 hold, 3 release.
     */
    private int buildStep = 0;
    /**
     * Time since the last build 36 step event. update compares it with reloadTime and with the 300
     * release window.
     */
    private int stepTimer = 0;
    /**
     * Built by createHelpers. shotLeft holds collected entries and ammoAnim holds pending ones;
     * releaseStored empties both into Game.spawnTarget with shotRightId.
     */
    private Animator shotLeft = null;
    private Animator shotRight = null;
    private Animator ammoAnim = null;
    /**
     * -1 means not yet registered with Game.addHelper. beginBuild registers each one once, and
     * createHelpers sets them back to -1 when it creates new animators.
     */
    private int shotLeftId = -1;
    private int shotRightId = -1;
    private int ammoId = -1;
    /**
     * Index into Game.buildings chosen by findBuildingAhead, or -1 when nothing was found.
     */
    private int targetBuilding = -1;
    /**
     * The three build 36 stats are -1 until createHelpers sets the level-0 values 500, 3 and 20.
     * beginBuild 36 then scales them by buildLevel.
     */
    private int reloadTime = -1;
    private int maxAmmo = -1;
    private int volleySize = -1;
    /**
     * Set to buildLevel + 1 (1 to 5) when build 20 starts.
     */
    int shieldLevel = 0;

    /**
     * Game.queueCapacity must already be set by initQueueSlots, because initQueue sizes the build
     * queue from it. The constructor also overwrites Game.args[0..2].
     */
    Unit(int category, int side, int owner) {
        // With active false only the default key lists load; the second argument matters only when
        // active is true.
        this.loadKeys(false, true);
        this.owner = owner;
        this.category = category;
        this.worldX = 30720;
        // Puts the face near the bottom of a field at least 355 px tall. Subtraction binds tighter
        // than <<, so the whole difference is shifted. Example: viewHeight 30 gives 300, raised to
        // 355, and (355 - 41) << 8 = 80384 (314 px).
        this.worldY = (Game.viewHeight * 10 < 355 ? 355 : Game.viewHeight * 10) - 10 - 6 - 25 << 8;
        this.moveTargetX = -1;
        this.moveTargetY = -1;
        this.hasMoveTarget = false;
        this.idleFlag = false;
        this.frame = 0;
        this.targetX = this.worldX;
        this.targetY = this.worldY;
        // Kind 3 is both the starting kind and the home kind, so resetState returns to it unless
        // setHomeKind changes homeKind.
        this.homeKind = 3;

        this.setKind(3);

        switch (this.category) {
            case 0:
                this.range = 2560;
                break;
            case 1:
                this.range = 2560;
                break;
            default:
                break;
        }

        this.rageTimer = 0L;
        this.hasteTimer = 0L;
        this.reversedTimer = 0L;
        this.shieldTimer = 0L;
        this.barsOut = false;
        this.barLeftX = 0;
        this.barRightX = 0;
        this.stunTimer = 0L;
        this.blinking = false;
        this.volleyLevel = 0;
        this.volleyTimer = 0;
        this.effectOffset = 0;
        this.effectStep = 1;
        this.missileCount = 0;
        // The field is at least 230 x 355 px. Example: viewWidth 20 gives 200, raised to 230, so
        // maxX is 58880; maxY follows the same rule as worldY.
        this.setBounds(0, (Game.viewWidth * 10 < 230 ? 230 : Game.viewWidth * 10) << 8, 0,
                (Game.viewHeight * 10 < 355 ? 355 : Game.viewHeight * 10) << 8);
        this.side = side;
        this.selectable = false;
        this.selected = false;
        this.markedHidden = false;
        this.shakeTimer = 0;
        this.lastTarget = -1;
        // Game.args is a shared scratch buffer. All seven animators below read these three
        // values, so they must be written first and must not change between the constructions.
        Game.args[0] = -1;
        Game.args[1] = 0;
        Game.args[2] = 1;
        this.trapAnim = new Animator((byte) 1, 0, 0, Game.args, 98);
        this.spinAnim = new Animator((byte) 1, 0, 0, Game.args, 99);
        this.selectAnim = new Animator((byte) 1, 0, 0, Game.args, 72);
        this.bladeAnim = new Animator((byte) 1, 0, 0, Game.args, 74);
        this.toolAnim = new Animator((byte) 1, 0, 0, Game.args, 75);
        this.boostAnim = new Animator((byte) 1, 0, 0, Game.args, 77);
        this.stateAnim = new Animator((byte) 1, 0, 0, Game.args, 62);
        // toolAnim and boostAnim start on fixed clips. beginBuild type 11 rewinds toolAnim to clip
        // 6 again.
        this.toolAnim.setAnimation(6);
        this.boostAnim.setAnimation(1);

        this.transform = 0;
        this.ready = false;
        this.enabled = true;
        // side chooses the draw transform and whether the side bars exist. Only side 0 gets bar
        // animators, each built from its own array, so Game.args is not involved there.
        switch (this.side) {
            case 0:
                this.barLeftAnim = new Animator((byte) 1, 0, 0, new int[]{0, 0, 1}, 79);
                this.barRightAnim = new Animator((byte) 1, 0, 0, new int[]{1, 0, 1}, 79);
                break;
            case 1:
                this.transform = 3;
                break;
            case 2:
                this.transform = 7;
                break;
            case 3:
                this.transform = 4;
                break;
            default:
                break;
        }

        this.tick = 0;
        this.visible = true;

        maxBuffLevel = 4;
        this.buffLevel = 0;
        this.buffTimer = 0;

        // Must run after the animators exist and after Game.queueCapacity is set. Its clearBuild
        // call tolerates the still-null shot animators.
        this.initQueue();
    }

    final void setState(int value) {
        this.state = value;
    }

    /**
     * State -1 stops paint and update and removes the unit from findUnitAt.
     */
    final void clearState() {
        this.state = -1;
    }

    /**
     * State 1 also stops paint and update, but findUnitAt still accepts the unit.
     */
    final void setStateActive() {
        this.state = 1;
    }

    /**
     * Puts the unit's screen X at minus its pixel length, left of screen X 0, and enters state 5.
     * update then slides it right to targetX through clips 4 and 5. Example: a 40 px bar starts at
     * screen X -40, so its right end is at -20.
     */
    final void startRetreat() {
        this.stateAnim.setAnimation(3);
        this.stateAnim.setPosition(0, (this.worldY >> 8) - (Game.cameraY >> 8) + 45);
        this.worldX = (-getPixelLength() << 8) + Game.cameraX - 1280;
        this.state = 5;
    }

    /**
     * Enters state 6 with stateAnim at screen X 240. update slides the unit right until its screen
     * X reaches 240 plus its pixel length, then clearState makes it inactive.
     */
    final void startIdle() {
        this.stateAnim.setAnimation(0);
        this.stateAnim.setPosition(240, (this.worldY >> 8) - (Game.cameraY >> 8) + 45);
        this.state = 6;
    }

    /**
     * Ends any slide at once. The unit is back at home and in state 0 before Game.onUnitStopped
     * runs, so that callback sees the restored unit.
     */
    final void stop() {
        this.stateAnim.setAnimation(6);
        this.restorePosition();
        this.state = 0;
        Game.onUnitStopped();
    }

    final int getState() {
        return this.state;
    }

    /**
     * Gates paint, paintWithOffset and update.
     */
    final boolean isActive() {
        return this.state != -1 && this.state != 1;
    }

    /**
     * Example: side 2 with a 40 px bar at worldY 25600 gives 25600 + 5120 = 30720.
     */
    public final int getEdgeY() {
        int edgeY = this.worldY;
        switch (this.side) {
            case 0:
                edgeY += 2560;
                break;
            case 2:
            case 3:
                edgeY += getHalfSize();
                break;
            default:
                break;
        }
        return edgeY;
    }

    /**
     * The inner switches repeat the outer one, so each side resolves to one formula. Side 0 gives
     * box left (worldX - half length), side 1 box right (worldX + half length), and sides 2 and 3
     * both give worldX. Example: side 1, worldX 30720, 40 px bar gives 35840.
     */
    final int getLeftX() {
        int leftX = 0;
        switch (this.side) {
            case 0: {
                int left = this.worldX;
                switch (this.side) {
                    case 0:
                    case 1:
                        left -= getHalfSize();
                        break;
                    case 3:
                        left -= 2560;
                        break;
                    default:
                        break;
                }
                leftX = left;
                break;
            }
            case 1: {
                int right = this.worldX;
                switch (this.side) {
                    case 0:
                    case 1:
                        right += getHalfSize();
                        break;
                    case 2:
                        right += 2560;
                        break;
                    default:
                        break;
                }
                leftX = right;
                break;
            }
            case 2: {
                int left = this.worldX;
                switch (this.side) {
                    case 0:
                    case 1:
                        left -= getHalfSize();
                        break;
                    case 3:
                        left -= 2560;
                        break;
                    default:
                        break;
                }
                leftX = left;
                break;
            }
            case 3: {
                int right = this.worldX;
                switch (this.side) {
                    case 0:
                    case 1:
                        right += getHalfSize();
                        break;
                    case 2:
                        right += 2560;
                        break;
                    default:
                        break;
                }
                leftX = right;
                break;
            }
            default:
                break;
        }
        return leftX;
    }

    /**
     * Mirror of getLeftX: side 0 gives box right and side 1 box left. Sides 2 and 3 again give
     * worldX, so for those sides both getters agree.
     */
    final int getRightX() {
        int rightX = 0;
        switch (this.side) {
            case 0: {
                int right = this.worldX;
                switch (this.side) {
                    case 0:
                    case 1:
                        right += getHalfSize();
                        break;
                    case 2:
                        right += 2560;
                        break;
                    default:
                        break;
                }
                rightX = right;
                break;
            }
            case 1: {
                int left = this.worldX;
                switch (this.side) {
                    case 0:
                    case 1:
                        left -= getHalfSize();
                        break;
                    case 3:
                        left -= 2560;
                        break;
                    default:
                        break;
                }
                rightX = left;
                break;
            }
            case 2: {
                int left = this.worldX;
                switch (this.side) {
                    case 0:
                    case 1:
                        left -= getHalfSize();
                        break;
                    case 3:
                        left -= 2560;
                        break;
                    default:
                        break;
                }
                rightX = left;
                break;
            }
            case 3: {
                int right = this.worldX;
                switch (this.side) {
                    case 0:
                    case 1:
                        right += getHalfSize();
                        break;
                    case 2:
                        right += 2560;
                        break;
                    default:
                        break;
                }
                rightX = right;
                break;
            }
            default:
                break;
        }
        return rightX;
    }

    /**
     * Side 0 gives worldY (box top), side 1 worldY (box bottom), side 2 worldY + half length and
     * side 3 worldY - half length.
     */
    final int getFrontY() {
        int frontY = 0;
        switch (this.side) {
            case 0: {
                int top = this.worldY;
                switch (this.side) {
                    case 1:
                        top -= 2560;
                        break;
                    case 2:
                    case 3:
                        top -= getHalfSize();
                        break;
                    default:
                        break;
                }
                frontY = top;
                break;
            }
            case 1:
                frontY = getEdgeY();
                break;
            case 2:
                frontY = getEdgeY();
                break;
            case 3: {
                int top = this.worldY;
                switch (this.side) {
                    case 1:
                        top -= 2560;
                        break;
                    case 2:
                    case 3:
                        top -= getHalfSize();
                        break;
                    default:
                        break;
                }
                frontY = top;
                break;
            }
            default:
                break;
        }
        return frontY;
    }

    /**
     * Equal to getFrontY for sides 0 and 1. For sides 2 and 3 it gives the opposite end of the
     * bar: worldY - half length for side 2 and worldY + half length for side 3.
     */
    final int getBackY() {
        int backY = 0;
        switch (this.side) {
            case 0: {
                int top = this.worldY;
                switch (this.side) {
                    case 1:
                        top -= 2560;
                        break;
                    case 2:
                    case 3:
                        top -= getHalfSize();
                        break;
                    default:
                        break;
                }
                backY = top;
                break;
            }
            case 1:
                backY = getEdgeY();
                break;
            case 2: {
                int top = this.worldY;
                switch (this.side) {
                    case 1:
                        top -= 2560;
                        break;
                    case 2:
                    case 3:
                        top -= getHalfSize();
                        break;
                    default:
                        break;
                }
                backY = top;
                break;
            }
            case 3:
                backY = getEdgeY();
                break;
            default:
                break;
        }
        return backY;
    }

    /**
     * 256 per step, one pixel. spawnProjectile multiplies it by 10 for the shot direction and by a
     * pixel distance for the shot start.
     */
    final int getOffsetX() {
        int offsetX = 0;
        switch (this.side) {
            case 0:
                offsetX = 0;
                break;
            case 1:
                offsetX = 0;
                break;
            case 2:
                offsetX = -256;
                break;
            case 3:
                offsetX = 256;
                break;
            default:
                break;
        }
        return offsetX;
    }

    final int getOffsetY() {
        int offsetY = 0;
        switch (this.side) {
            case 0:
                offsetY = -256;
                break;
            case 1:
                offsetY = 256;
                break;
            case 2:
                offsetY = 0;
                break;
            case 3:
                offsetY = 0;
                break;
            default:
                break;
        }
        return offsetY;
    }

    /**
     * X of a point advance units along the bar, inset by 1280 (5 px), or 3840 while selected. Side
     * 0 counts rightward from box left, side 1 leftward from box right, and sides 2 and 3 stay at
     * worldX. Example: side 0, worldX 30720, 40 px bar, advance 0 gives 25600 + 1280 = 26880.
     */
    private int getLeftEdge(int advance) {
        int leftEdge = 0;
        advance += 1280;
        if (this.selected) {
            advance += 2560;
        }
        switch (this.side) {
            case 0: {
                int left = this.worldX;
                switch (this.side) {
                    case 0:
                    case 1:
                        left -= getHalfSize();
                        break;
                    case 3:
                        left -= 2560;
                        break;
                    default:
                        break;
                }
                leftEdge = left + advance;
                break;
            }
            case 1: {
                int right = this.worldX;
                switch (this.side) {
                    case 0:
                    case 1:
                        right += getHalfSize();
                        break;
                    case 2:
                        right += 2560;
                        break;
                    default:
                        break;
                }
                leftEdge = right - advance;
                break;
            }
            case 2: {
                int left = this.worldX;
                switch (this.side) {
                    case 0:
                    case 1:
                        left -= getHalfSize();
                        break;
                    case 3:
                        left -= 2560;
                        break;
                    default:
                        break;
                }
                leftEdge = left;
                break;
            }
            case 3: {
                int right = this.worldX;
                switch (this.side) {
                    case 0:
                    case 1:
                        right += getHalfSize();
                        break;
                    case 2:
                        right += 2560;
                        break;
                    default:
                        break;
                }
                leftEdge = right;
                break;
            }
            default:
                break;
        }
        return leftEdge;
    }

    /**
     * Y partner of getLeftEdge, with the same 1280 or 3840 inset. Sides 0 and 1 stay at worldY,
     * side 2 counts upward from the box bottom, and side 3 counts downward from the box top.
     */
    private int getTopEdge(int advance) {
        int topEdge = 0;
        advance += 1280;
        if (this.selected) {
            advance += 2560;
        }
        switch (this.side) {
            case 0: {
                int top = this.worldY;
                switch (this.side) {
                    case 1:
                        top -= 2560;
                        break;
                    case 2:
                    case 3:
                        top -= getHalfSize();
                        break;
                    default:
                        break;
                }
                topEdge = top;
                break;
            }
            case 1:
                topEdge = getEdgeY();
                break;
            case 2:
                topEdge = getEdgeY() - advance;
                break;
            case 3: {
                int top = this.worldY;
                switch (this.side) {
                    case 1:
                        top -= 2560;
                        break;
                    case 2:
                    case 3:
                        top -= getHalfSize();
                        break;
                    default:
                        break;
                }
                topEdge = top + advance;
                break;
            }
            default:
                break;
        }
        return topEdge;
    }

    /**
     * Levels.unitSize must have an entry for type. Example: an entry of 40 gives a length of
     * 10240.
     */
    final void setKind(int type) {
        this.kind = type;
        this.length = Levels.unitSize[this.kind] << 8;
    }

    /**
     * The selection bonus is added before the shift, so a 10240 length reads 40 px normally and 60
     * px while selected.
     */
    public final int getPixelLength() {
        if (this.selected) {
            return this.length + 5120 >> 8;
        }
        return this.length >> 8;
    }

    /**
     * Half of getPixelLength, taken with a 9-bit shift: 20 px, or 30 px selected, for a 10240
     * length.
     */
    private int getHalfPixelLength() {
        if (this.selected) {
            return this.length + 5120 >> 9;
        }
        return this.length >> 9;
    }

    public final int getLength() {
        if (this.selected) {
            return this.length + 5120;
        }
        return this.length;
    }

    /**
     * Every box edge along the bar uses this, so selection widens the box by 2560 at each end.
     */
    public final int getHalfSize() {
        if (this.selected) {
            return this.length + 5120 >> 1;
        }
        return this.length >> 1;
    }

    /**
     * finishBuild runs first so any jump height is folded into worldY before state is forced to 0.
     * Kind is restored from homeKind.
     */
    final void resetState() {
        this.finishBuild();
        this.state = 0;
        this.frame = 0;
        this.rageTimer = 0L;
        this.hasteTimer = 0L;
        this.stunTimer = 0L;
        this.reversedTimer = 0L;
        this.shieldTimer = 0L;
        this.volleyLevel = 0;
        this.shakeTimer = 0;
        this.hasMoveTarget = false;
        // Only shotLeft and ammoAnim are reset. Both stay null until createHelpers runs, hence the
        // checks.
        if (this.shotLeft != null) {
            this.shotLeft.reset();
        }
        if (this.ammoAnim != null) {
            this.ammoAnim.reset();
        }
        // cancelBuild clears type and level. clearBuild then also empties the queue, zeroes
        // buildTimer and releases whatever the helpers still hold.
        this.cancelBuild();
        this.clearBuild();
        this.setKind(this.homeKind);
        // Retracts the bars at once and drops the buff level and the volley time.
        this.resetCounters();
        this.volleyLevel = 0;
    }

    public final void setTargetY(int y) {
        this.targetY = y;
    }

    public final void setTargetX(int x) {
        this.targetX = x;
    }

    public final void setHomeKind(int s) {
        this.homeKind = s;
    }

    public final void restorePosition() {
        this.worldX = this.targetX;
        this.worldY = this.targetY;
    }

    /**
     * All arguments are fixed point; see maxX for how update applies them.
     */
    public final void setBounds(int left, int right, int top, int bottom) {
        this.minX = left;
        this.maxX = right;
        this.minY = top;
        this.maxY = bottom;
    }

    /**
     * Largest nudge in pixels. A single setTarget step of 3 reaches it.
     */
    private static final int TURN_MAX = 3;

    /**
     * The old nudge is taken off the coordinate, turnSpeed grows by 3 per unit of input and is
     * clamped to ±TURN_MAX, and the new nudge is applied, so the coordinate never carries more
     * than 3 px of offset. Example: turnSpeed 0, side 0, dy 1 moves worldY by +768; the next three
     * updates take it back 256 at a time.
     */
    public final void setTarget(int dx, int dy) {
        // Units of category 0 always push along their own facing
        switch (this.category) {
            case 0:
                switch (this.side) {
                    case 0:
                        dy = 1;
                        break;
                    case 1:
                        dy = -1;
                        break;
                    case 2:
                        dx = 1;
                        break;
                    case 3:
                        dx = -1;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Input along the lane axis is ignored here; only the other axis is nudged.
        switch (this.side) {
            case 0:
            case 1:
                if (dy != 0) {
                    this.worldY -= this.turnSpeed << 8;
                    this.turnSpeed += dy * 3;
                    this.turnSpeed = TURN_MAX < this.turnSpeed ? TURN_MAX : this.turnSpeed < -TURN_MAX ? -TURN_MAX : this.turnSpeed;
                    this.worldY += this.turnSpeed << 8;
                    this.turning = true;
                }
                break;
            case 2:
            case 3:
                if (dx != 0) {
                    this.worldX -= this.turnSpeed << 8;
                    this.turnSpeed += dx * 3;
                    this.turnSpeed = TURN_MAX < this.turnSpeed ? TURN_MAX : this.turnSpeed < -TURN_MAX ? -TURN_MAX : this.turnSpeed;
                    this.worldX += this.turnSpeed << 8;
                    this.turning = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Category 0 tests only its own side. Side 0 asks whether the target's top edge is below box
     * top, side 1 whether its bottom edge is above box bottom, side 2 whether its left edge is
     * right of box left, and side 3 whether its right edge is left of box right. Category 1
     * chooses the face from the sign of the target's velocity. Other categories get false.
     */
    final boolean isTargetInRange(Target target) {
        boolean inRange = false;
        switch (this.category) {
            case 0:
                switch (this.side) {
                    case 0: {
                        int top = this.worldY;
                        switch (this.side) {
                            case 1:
                                top -= 2560;
                                break;
                            case 2:
                            case 3:
                                top -= getHalfSize();
                                break;
                            default:
                                break;
                        }
                        inRange = target.worldY - target.size > top;
                        break;
                    }
                    case 1:
                        inRange = target.worldY + target.size < getEdgeY();
                        break;
                    case 2: {
                        int left = this.worldX;
                        switch (this.side) {
                            case 0:
                            case 1:
                                left -= getHalfSize();
                                break;
                            case 3:
                                left -= 2560;
                                break;
                            default:
                                break;
                        }
                        inRange = target.worldX - target.size > left;
                        break;
                    }
                    case 3: {
                        int right = this.worldX;
                        switch (this.side) {
                            case 0:
                            case 1:
                                right += getHalfSize();
                                break;
                            case 2:
                                right += 2560;
                                break;
                            default:
                                break;
                        }
                        inRange = target.worldX + target.size < right;
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 1:
                switch (this.side) {
                    case 0:
                    case 1: {
                        // A target with zero velocity on the tested axis never counts.
                        boolean hit = false;
                        if (target.velY > 0) {
                            int top = this.worldY;
                            switch (this.side) {
                                case 1:
                                    top -= 2560;
                                    break;
                                case 2:
                                case 3:
                                    top -= getHalfSize();
                                    break;
                                default:
                                    break;
                            }
                            if (target.worldY - target.size > top) {
                                hit = true;
                            }
                        }
                        if (!hit && target.velY < 0 && target.worldY + target.size < getEdgeY()) {
                            hit = true;
                        }
                        inRange = hit;
                        break;
                    }
                    case 2:
                    case 3: {
                        boolean hit = false;
                        if (target.velX > 0) {
                            int left = this.worldX;
                            switch (this.side) {
                                case 0:
                                case 1:
                                    left -= getHalfSize();
                                    break;
                                case 3:
                                    left -= 2560;
                                    break;
                                default:
                                    break;
                            }
                            if (target.worldX - target.size > left) {
                                hit = true;
                            }
                        }
                        if (!hit && target.velX < 0) {
                            int right = this.worldX;
                            switch (this.side) {
                                case 0:
                                case 1:
                                    right += getHalfSize();
                                    break;
                                case 2:
                                    right += 2560;
                                    break;
                                default:
                                    break;
                            }
                            if (target.worldX + target.size < right) {
                                hit = true;
                            }
                        }
                        inRange = hit;
                        break;
                    }
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return inRange;
    }

    /**
     * Sets Game.hoverUnit when the target lies within 3840 (15 px) of worldY (sides 0 and 1) or
     * worldX (sides 2 and 3), and strictly inside the bounds on the other axis. It never clears
     * the field, so when several units qualify the last one checked wins. Example: worldY 80384
     * and target.worldY 78000 differ by 2384, which is under 3840.
     */
    final void checkTarget(Target target) {
        int absWorldCoord;
        switch (this.side) {
            case 0:
            case 1:
                absWorldCoord = this.worldY - target.worldY;
                if (absWorldCoord < 0)
                    absWorldCoord = -absWorldCoord;
                if (absWorldCoord < 3840 && target.worldX > this.minX && target.worldX < this.maxX)
                    Game.hoverUnit = this;
                break;
            case 2:
            case 3:
                absWorldCoord = this.worldX - target.worldX;
                if (absWorldCoord < 0)
                    absWorldCoord = -absWorldCoord;
                if (absWorldCoord < 3840)
                    if (target.worldY < this.maxY && target.worldY > this.minY)
                        Game.hoverUnit = this;
                break;
            default:
                break;
        }
    }

    /**
     * Searches the visible play area: the camera origin with a width of screenWidth - 10 and a
     * height of screenHeight - 45 pixels, converted to fixed point.
     */
    static Unit findNearest() {
        return findUnitAt(Game.cameraX, Game.cameraY, Game.screenWidth - 10 << 8, Game.screenHeight - 45 << 8);
    }

    /**
     * Returns the lowest-index unit in Game.units[0..19] that is selectable, not in state -1, and
     * whose box Game.hitTest reports as overlapping the rectangle. Returns null when none
     * qualifies. All coordinates are fixed point.
     */
    static Unit findUnitAt(int x, int y, int width, int height) {
        for (int i = 0; i < 20; i++) {
            if (Game.units[i] != null) {
                Unit unit = Game.units[i];
                if (unit.state != -1 && unit.selectable) {
                    int left = unit.worldX;
                    switch (unit.side) {
                        case 0:
                        case 1:
                            left -= unit.getHalfSize();
                            break;
                        case 3:
                            left -= 2560;
                            break;
                        default:
                            break;
                    }
                    int top = unit.worldY;
                    switch (unit.side) {
                        case 1:
                            top -= 2560;
                            break;
                        case 2:
                        case 3:
                            top -= unit.getHalfSize();
                            break;
                        default:
                            break;
                    }
                    int right = unit.worldX;
                    switch (unit.side) {
                        case 0:
                        case 1:
                            right += unit.getHalfSize();
                            break;
                        case 2:
                            right += 2560;
                            break;
                        default:
                            break;
                    }
                    int left2 = unit.worldX;
                    switch (unit.side) {
                        case 0:
                        case 1:
                            left2 -= unit.getHalfSize();
                            break;
                        case 3:
                            left2 -= 2560;
                            break;
                        default:
                            break;
                    }
                    // The box width is right minus left, and the height below is getEdgeY minus
                    // top.
                    int unitWidth = right - left2;
                    int bottom = unit.getEdgeY();
                    int top2 = unit.worldY;
                    switch (unit.side) {
                        case 1:
                            top2 -= 2560;
                            break;
                        case 2:
                        case 3:
                            top2 -= unit.getHalfSize();
                            break;
                        default:
                            break;
                    }
                    if (Game.hitTest(x, y, width, height, left, top, unitWidth, bottom - top2)) {
                        return unit;
                    }
                }
            }
        }
        return null;
    }

    final void moveTowardTarget(Target target) {
        int x1 = 0;
        int x2 = 0;
        int y1 = 0;
        int y2 = 0;
        // Same array as Game.args, which is read back below as the aim point. Calls made in
        // between must leave [0] and [1] holding it.
        int[] outArgs = Game.args;
        outArgs[0] = -1;
        outArgs[1] = -1;
        boolean done;
        // With attackers present and commandMode 0 or lower, one of the two findPathPoint branches
        // always applies. The cell branch is reached only when there are no attackers.
        if (Game.autoMode && (Game.commandMode < 6 && Game.hasAttackers())) {
            done = this.findPathPoint(outArgs);
        } else if (Game.commandMode > 0 && Game.commandMode < 6) {
            done = false;
            // Each side searches only the part of the view between the camera edge and the unit on
            // its facing side, and aims at the building face toward the unit: bottom centre for
            // side 0, top centre for side 1, right middle for side 2 and left middle for side 3.
            // Size and depth count 2560 (10 px) cells.
            switch (this.side) {
                case 0: {
                    Building building;
                    if ((building = Game.findBuildingA(this, Game.cameraX, Game.cameraY,
                            Game.screenWidth - 10 << 8, this.worldY - Game.cameraY)) != null) {
                        outArgs[0] = building.getLeft() + (building.size * 2560 >> 1);
                        outArgs[1] = building.getTop() + building.depth * 2560;
                        done = true;
                    }
                    break;
                }
                case 1: {
                    Building building;
                    if ((building = Game.findBuildingA(this, Game.cameraX, this.worldY,
                            Game.screenWidth - 10 << 8,
                            (Game.screenHeight - 45 << 8) - (this.worldY - Game.cameraY))) != null) {
                        outArgs[0] = building.getLeft() + (building.size * 2560 >> 1);
                        outArgs[1] = building.getTop();
                        done = true;
                    }
                    break;
                }
                case 2: {
                    Building building;
                    if ((building = Game.findBuildingB(this, Game.cameraX, Game.cameraY,
                            this.worldX - Game.cameraX, Game.screenHeight - 45 << 8)) != null) {
                        outArgs[0] = building.getLeft() + building.size * 2560;
                        outArgs[1] = building.getTop() + (building.depth * 2560 >> 1);
                        done = true;
                    }
                    break;
                }
                case 3: {
                    Building building;
                    if ((building = Game.findBuildingB(this, this.worldX, Game.cameraY,
                            (Game.screenWidth - 10 << 8) - (this.worldX - Game.cameraX),
                            Game.screenHeight - 45 << 8)) != null) {
                        outArgs[0] = building.getLeft();
                        outArgs[1] = building.getTop() + (building.depth * 2560 >> 1);
                        done = true;
                    }
                    break;
                }
                default:
                    break;
            }
        } else if (!Game.autoMode && (Game.commandMode < 6 && Game.hasAttackers())) {
            done = this.findPathPoint(outArgs);
        } else if (Game.commandMode < 6 && Game.runningBuild(Game.selectedType) != -1) {
            done = false;
            int cellPosX = outArgs[0];
            int cellPosY = outArgs[1];
            switch (this.side) {
                case 0:
                    outArgs[0] = Game.cameraX;
                    outArgs[1] = Game.cameraY;
                    outArgs[2] = Game.screenWidth - 10 << 8;
                    outArgs[3] = this.worldY - Game.cameraY;
                    break;
                case 1:
                    outArgs[0] = Game.cameraX;
                    outArgs[1] = this.worldY;
                    outArgs[2] = Game.screenWidth - 10 << 8;
                    outArgs[3] = (Game.screenHeight - 45 << 8) - (this.worldY - Game.cameraY);
                    break;
                case 2:
                    outArgs[0] = Game.cameraX;
                    outArgs[1] = Game.cameraY;
                    outArgs[2] = this.worldX - Game.cameraX;
                    outArgs[3] = Game.screenHeight - 45 << 8;
                    break;
                case 3:
                    outArgs[0] = this.worldX;
                    outArgs[1] = Game.cameraY;
                    outArgs[2] = (Game.screenWidth - 10 << 8) - (this.worldX - Game.cameraX);
                    outArgs[3] = Game.screenHeight - 45 << 8;
                    break;
                default:
                    break;
            }
            int cell;
            if ((cell = Game.findCell(outArgs[0], outArgs[1], outArgs[2], outArgs[3])) != -1) {
                cellPosX = Game.cellX(cell);
                cellPosY = Game.cellY(cell);
                done = true;
            }
            outArgs[0] = cellPosX;
            outArgs[1] = cellPosY;
        } else {
            done = false;
        }
        if (!done) {
            return;
        }

        // Reads back the aim point the chosen branch left in the shared array.
        int pointX = Game.args[0];
        int pointY = Game.args[1];
        int pushX = 0;
        int pushY = 0;
        // The line sits 1280 + 256 beyond the face: y = worldY - 1536 for side 0, worldY + 1536
        // for side 1, x = worldX - 1536 for side 2 and worldX + 1536 for side 3. push is the
        // target's velocity across the lane, negated.
        switch (this.side) {
            case 0:
                x1 = 0;
                x2 = 256;
                y1 = this.worldY - 1280 - 256;
                y2 = this.worldY - 1280 - 256;
                pushX = 0;
                pushY = -target.velY;
                break;
            case 1:
                x1 = 0;
                x2 = 256;
                y1 = this.worldY + 1280 + 256;
                y2 = this.worldY + 1280 + 256;
                pushX = 0;
                pushY = -target.velY;
                break;
            case 2:
                y1 = 0;
                y2 = 256;
                x1 = this.worldX - 1280 - 256;
                x2 = this.worldX - 1280 - 256;
                pushX = -target.velX;
                pushY = 0;
                break;
            case 3:
                y1 = 0;
                y2 = 256;
                x1 = this.worldX + 1280 + 256;
                x2 = this.worldX + 1280 + 256;
                pushX = -target.velX;
                pushY = 0;
                break;
            default:
                break;
        }

        // hitX/hitY must be copied right away, because Game.normalize in the loop overwrites
        // resultX/resultY.
        if (Game.crosses(target.worldX, target.worldY, target.worldX + target.velX, target.worldY + target.velY,
                x1, y1, x2, y2, true)) {
            int hitX = Game.resultX;
            int hitY = Game.resultY;
            int best = -1;
            int bestOffset = 0;
            int halfCell;
            // Try each deflection across the unit and keep the one heading closest to the point
            for (int offset = -(halfCell = this.getHalfPixelLength()) + 1; offset < halfCell; offset++) {
                int dx = pushX;
                int dy = pushY;
                int deflect = (-offset << 8 << 1) * target.speed / this.getLength();
                if (this.side != 0 && this.side != 1) {
                    dy = deflect * 5 / 4;
                } else {
                    dx = deflect * 5 / 4;
                }
                if (dx != 0 || dy != 0) {
                    Game.normalize(dx, dy);
                    int newX = Game.resultX;
                    int newY = Game.resultY;
                    int score;
                    // The score is the absolute dot product, through Game.mul, of the normalized
                    // direction with the vector from the hit point to the aim point. The strict
                    // comparison keeps the first, most negative offset on ties.
                    if (Game.mul(newX, pointX - hitX) + Game.mul(newY, pointY - hitY) < 0) {
                        score = -(Game.mul(newX, pointX - hitX) + Game.mul(newY, pointY - hitY));
                    } else {
                        score = Game.mul(newX, pointX - hitX) + Game.mul(newY, pointY - hitY);
                    }
                    if (score > best) {
                        best = score;
                        bestOffset = offset;
                    }
                }
            }
            // Placing the centre at hit + bestOffset px makes the target meet the bar bestOffset
            // px from the centre, on the opposite side.
            Game.hasPathPoint = true;
            if (this.side == 0 || this.side == 1) {
                this.setMoveTarget(hitX + (bestOffset << 8), this.worldY);
                return;
            }
            this.setMoveTarget(this.worldX, hitY + (bestOffset << 8));
        }
    }

    /**
     * Uses the same search areas and face choice as the building branch of moveTowardTarget, but
     * for attackers. Returns whether one was found and leaves outArgs untouched otherwise.
     */
    private boolean findPathPoint(int[] outArgs) {
        boolean done = false;
        Attacker attacker;
        switch (this.side) {
            case 0:
                if ((attacker = Game.findAttacker(this, Game.cameraX, Game.cameraY,
                        Game.screenWidth - 10 << 8, this.worldY - Game.cameraY)) != null) {
                    outArgs[0] = attacker.getLeft() + (attacker.width >> 1);
                    outArgs[1] = attacker.getBottom();
                    done = true;
                }
                break;
            case 1:
                if ((attacker = Game.findAttacker(this, Game.cameraX, this.worldY,
                        Game.screenWidth - 10 << 8,
                        (Game.screenHeight - 45 << 8) - (this.worldY - Game.cameraY))) != null) {
                    outArgs[0] = attacker.getLeft() + (attacker.width >> 1);
                    outArgs[1] = attacker.getTop();
                    done = true;
                }
                break;
            case 2:
                if ((attacker = Game.findAttackerB(this, Game.cameraX, Game.cameraY,
                        this.worldX - Game.cameraX, Game.screenHeight - 45 << 8)) != null) {
                    outArgs[0] = attacker.getRight();
                    outArgs[1] = attacker.getTop() + (attacker.height >> 1);
                    done = true;
                }
                break;
            case 3:
                if ((attacker = Game.findAttackerB(this, this.worldX, Game.cameraY,
                        (Game.screenWidth - 10 << 8) - (this.worldX - Game.cameraX),
                        Game.screenHeight - 45 << 8)) != null) {
                    outArgs[0] = attacker.getLeft();
                    outArgs[1] = attacker.getTop() + (attacker.height >> 1);
                    done = true;
                }
                break;
            default:
                break;
        }
        return done;
    }

    final void addShadow() {
        Game.addDecal(80, 0, 0, this.worldX, this.worldY);
    }

    /**
     * Fixed-point goal. steer then drives toward it, and update snaps onto it once the unit passes
     * it along its lane.
     */
    final void setMoveTarget(int x, int y) {
        this.moveTargetX = x;
        this.moveTargetY = y;
        this.hasMoveTarget = true;
    }

    final void clearTarget() {
        this.hasMoveTarget = false;
    }

    // Checks whether a rectangle moving in the given direction faces this unit's lane
    final boolean checkAlignment(int x, int y, int width, int height, int direction) {
        // Category 0 pairs each direction with one side: direction 0 with side 1, 1 with 0, 2 with
        // 3 and 3 with 2. Category 1 accepts either side on that axis, and other categories get
        // false. The rectangle must overlap the bounds on the other axis and lie less than one
        // screen away: below the unit for direction 0, above for 1, right for 2, left for 3.
        // Example: side 1, direction 0, y 50 px below worldY gives -12800.
        boolean result = false;
        switch (this.category) {
            case 0:
                switch (direction) {
                    case 0:
                        if (this.side == 1 && x + width > this.minX && x < this.maxX
                                && this.worldY - y > -(Game.screenHeight << 8) && this.worldY - y < 0) {
                            result = true;
                            break;
                        }
                        result = false;
                        break;
                    case 1:
                        if (this.side == 0 && x + width > this.minX && x < this.maxX
                                && this.worldY - y < Game.screenHeight << 8 && this.worldY - y > 0) {
                            result = true;
                            break;
                        }
                        result = false;
                        break;
                    case 2:
                        if (this.side == 3 && y + height > this.minY && y < this.maxY
                                && this.worldX - x > -(Game.screenWidth << 8) && this.worldX - x < 0) {
                            result = true;
                            break;
                        }
                        result = false;
                        break;
                    case 3:
                        if (this.side == 2 && y + height > this.minY && y < this.maxY
                                && this.worldX - x < Game.screenWidth << 8 && this.worldX - x > 0) {
                            result = true;
                            break;
                        }
                        result = false;
                        break;
                    default:
                        result = false;
                        break;
                }
                break;
            case 1:
                switch (direction) {
                    case 0:
                        result = (this.side == 1 || this.side == 0) && x + width > this.minX && x < this.maxX
                                && this.worldY - y > -(Game.screenHeight << 8) && this.worldY - y < 0;
                        break;
                    case 1:
                        result = (this.side == 1 || this.side == 0) && x + width > this.minX && x < this.maxX
                                && this.worldY - y < Game.screenHeight << 8 && this.worldY - y > 0;
                        break;
                    case 2:
                        if ((this.side == 3 || this.side == 2) && y + height > this.minY && y < this.maxY
                                && this.worldX - x > -(Game.screenWidth << 8) && this.worldX - x < 0) {
                            result = true;
                            break;
                        }
                        result = false;
                        break;
                    case 3:
                        result = (this.side == 3 || this.side == 2) && y + height > this.minY && y < this.maxY
                                && this.worldX - x < Game.screenWidth << 8 && this.worldX - x > 0;
                        break;
                    default:
                        result = false;
                        break;
                }
                break;
            default:
                break;
        }
        return result;
    }

    // Like checkAlignment, but the rectangle must lie fully inside the bounds
    final boolean checkAlignmentInterior(int x, int y, int width, int height, int direction) {
        // Only the overlap test differs: the rectangle must sit strictly inside minX..maxX or
        // minY..maxY. Example: x = maxX - 512 with width 1024 passes checkAlignment but fails
        // here.
        boolean result = false;
        switch (this.category) {
            case 0:
                switch (direction) {
                    case 0:
                        if (this.side == 1 && x > this.minX && x + width < this.maxX
                                && this.worldY - y > -(Game.screenHeight << 8) && this.worldY - y < 0) {
                            result = true;
                            break;
                        }
                        result = false;
                        break;
                    case 1:
                        if (this.side == 0 && x > this.minX && x + width < this.maxX
                                && this.worldY - y < Game.screenHeight << 8 && this.worldY - y > 0) {
                            result = true;
                            break;
                        }
                        result = false;
                        break;
                    case 2:
                        if (this.side == 3 && y > this.minY && y + height < this.maxY
                                && this.worldX - x > -(Game.screenWidth << 8) && this.worldX - x < 0) {
                            result = true;
                            break;
                        }
                        result = false;
                        break;
                    case 3:
                        if (this.side == 2 && y > this.minY && y + height < this.maxY
                                && this.worldX - x < Game.screenWidth << 8 && this.worldX - x > 0) {
                            result = true;
                            break;
                        }
                        result = false;
                        break;
                    default:
                        result = false;
                        break;
                }
                break;
            case 1:
                switch (direction) {
                    case 0:
                        result = (this.side == 1 || this.side == 0) && x > this.minX && x + width < this.maxX
                                && this.worldY - y > -(Game.screenHeight << 8) && this.worldY - y < 0;
                        break;
                    case 1:
                        result = (this.side == 1 || this.side == 0) && x > this.minX && x + width < this.maxX
                                && this.worldY - y < Game.screenHeight << 8 && this.worldY - y > 0;
                        break;
                    case 2:
                        if ((this.side == 3 || this.side == 2) && y > this.minY && y + height < this.maxY
                                && this.worldX - x > -(Game.screenWidth << 8) && this.worldX - x < 0) {
                            result = true;
                            break;
                        }
                        result = false;
                        break;
                    case 3:
                        result = (this.side == 3 || this.side == 2) && y > this.minY && y + height < this.maxY
                                && this.worldX - x < Game.screenWidth << 8 && this.worldX - x > 0;
                        break;
                    default:
                        result = false;
                        break;
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Sets selected. From then on every length getter adds 5120, paintAt draws selectAnim and
     * update runs the corner hit checks.
     */
    final void markSelected(boolean value) {
        this.selected = true;
    }

    final void markHidden(boolean value) {
        this.markedHidden = true;
    }

    /**
     * Hands the fixed-point box to Game.isRectVisible.
     */
    final boolean isOnScreen() {
        int left = this.worldX;
        switch (this.side) {
            case 0:
            case 1:
                left -= this.getHalfSize();
                break;
            case 3:
                left -= 2560;
                break;
            default:
                break;
        }
        int top = this.worldY;
        switch (this.side) {
            case 1:
                top -= 2560;
                break;
            case 2:
            case 3:
                top -= this.getHalfSize();
                break;
            default:
                break;
        }
        int right = this.worldX;
        switch (this.side) {
            case 0:
            case 1:
                right += this.getHalfSize();
                break;
            case 2:
                right += 2560;
                break;
            default:
                break;
        }
        int left2 = this.worldX;
        switch (this.side) {
            case 0:
            case 1:
                left2 -= this.getHalfSize();
                break;
            case 3:
                left2 -= 2560;
                break;
            default:
                break;
        }
        int width = right - left2;
        int bottom = this.getEdgeY();
        int top2 = this.worldY;
        switch (this.side) {
            case 1:
                top2 -= 2560;
                break;
            case 2:
            case 3:
                top2 -= this.getHalfSize();
                break;
            default:
                break;
        }
        return Game.isRectVisible(left, top, width, bottom - top2);
    }

    /**
     * Never drops below zero, so findBuildingAhead's shakeTimer == 0 check is reached once it runs
     * out.
     */
    final void decayShake() {
        this.shakeTimer--;
        if (this.shakeTimer < 0) {
            this.shakeTimer = 0;
        }
    }

    // Draws the rectangle covering both this unit and the first target
    final void drawBoxWithTarget(int flag) {
        // Game.targets[0] must be non-null, and it is treated as a square with half-size
        // target.size. Example: a unit box spanning 25600..35840 across and a target square
        // spanning 20000..22000 give a left of 20000 and a width of 15840, drawn as 78 and 61 px.
        Target target = Game.targets[0];
        int targetLeft = target.worldX - target.size;
        int targetTop = target.worldY - target.size;
        int targetRight = target.worldX + target.size;
        int targetBottom = target.worldY + target.size;

        int left = this.worldX;
        switch (this.side) {
            case 0:
            case 1:
                left -= this.getHalfSize();
                break;
            case 3:
                left -= 2560;
                break;
            default:
                break;
        }
        int minLeft;
        if (targetLeft < left) {
            minLeft = targetLeft;
        } else {
            int left2 = this.worldX;
            switch (this.side) {
                case 0:
                case 1:
                    left2 -= this.getHalfSize();
                    break;
                case 3:
                    left2 -= 2560;
                    break;
                default:
                    break;
            }
            minLeft = left2;
        }

        int top = this.worldY;
        switch (this.side) {
            case 1:
                top -= 2560;
                break;
            case 2:
            case 3:
                top -= this.getHalfSize();
                break;
            default:
                break;
        }
        int minTop;
        if (targetTop < top) {
            minTop = targetTop;
        } else {
            int top2 = this.worldY;
            switch (this.side) {
                case 1:
                    top2 -= 2560;
                    break;
                case 2:
                case 3:
                    top2 -= this.getHalfSize();
                    break;
                default:
                    break;
            }
            minTop = top2;
        }

        int right = this.worldX;
        switch (this.side) {
            case 0:
            case 1:
                right += this.getHalfSize();
                break;
            case 2:
                right += 2560;
                break;
            default:
                break;
        }
        int maxRight;
        if (targetRight < right) {
            int right2 = this.worldX;
            switch (this.side) {
                case 0:
                case 1:
                    right2 += this.getHalfSize();
                    break;
                case 2:
                    right2 += 2560;
                    break;
                default:
                    break;
            }
            maxRight = right2;
        } else {
            maxRight = targetRight;
        }

        Game.drawRect(minLeft >> 8, minTop >> 8, maxRight - minLeft >> 8,
                (targetBottom < this.getEdgeY() ? this.getEdgeY() : targetBottom) - minTop >> 8, 1, null);
    }

    /**
     * Centre of the box: worldX for sides 0 and 1, worldX + 1280 for side 2 and worldX - 1280 for
     * side 3.
     */
    final int getMidX() {
        int left = this.worldX;
        switch (this.side) {
            case 0:
            case 1:
                left -= this.getHalfSize();
                break;
            case 3:
                left -= 2560;
                break;
            default:
                break;
        }
        int right = this.worldX;
        switch (this.side) {
            case 0:
            case 1:
                right += this.getHalfSize();
                break;
            case 2:
                right += 2560;
                break;
            default:
                break;
        }
        return left + right >> 1;
    }

    /**
     * worldY + 1280 for side 0, worldY - 1280 for side 1, and worldY for sides 2 and 3.
     */
    final int getMidY() {
        int top = this.worldY;
        switch (this.side) {
            case 1:
                top -= 2560;
                break;
            case 2:
            case 3:
                top -= this.getHalfSize();
                break;
            default:
                break;
        }
        return top + this.getEdgeY() >> 1;
    }

    /**
     * Draws the HUD panels or sets the HUD state, then the unit when the blink allows, then
     * stateAnim during the two slides. The panel step is skipped entirely on screen 30.
     */
    final void paint(Graphics g) {
        if (!this.isActive())
            return;
        boolean blinkOn = isBlinkOn();
        // The two panels are drawn only when not paused and not on screens 22, 15 or 13. Otherwise
        // the HUD mode is set, and the HUD is hidden when Game.hudVisible is false.
        if (Game.screen != 30) {
            if (!Game.isPaused && Game.screen != 22 && Game.screen != 15 && Game.screen != 13) {
                Game.drawPanel(1, 7, 0, 0, 45, 120, 355, -1, Icons.leftPanel, 0);
                Game.drawPanel(1, 8, 0, 120, 45, 120, 355, -1, Icons.rightPanel, 0);
            } else {
                Game.setHud(1);
                if (!Game.hudVisible) {
                    Game.hideHud();
                }
            }
        }
        if (blinkOn) {
            this.paintAt(g, this.worldX, this.worldY, false);
        }
        if (this.state == 5 || this.state == 6) {
            this.stateAnim.render();
        }
    }

    /**
     * dy is fixed point and moves only the drawn position. No HUD and no slide animation are drawn
     * here.
     */
    final void paintWithOffset(Graphics g, int dy) {
        if (!this.isActive())
            return;
        if (this.isBlinkOn())
            this.paintAt(g, this.worldX, this.worldY + dy, false);
    }

    /**
     * Draws in this order: side bars, body, shield, tool, volley markers, missiles, blade, trap,
     * spin, the sprite 76 overlay and the selection animation, so later layers cover earlier ones.
     */
    private void paintAt(Graphics g, int px, int py, boolean dimmed) {
        // Variant 2 is the normal look. Blinking is checked last, so it overrides turning.
        int variant = 2;
        if (this.turning)
            variant = 0;
        if (this.blinking)
            variant = 1;
        this.selectAnim.frame = variant;
        Game.sprites[72].setVariant(variant);

        // Side bars while the bar effect runs
        int barFrame = 0;
        // Sixteen segments 5120 (20 px) apart, starting 1280 below worldY and going upward, at the
        // bar X positions update computed.
        if (this.barPhase != 0 && this.barLeftAnim != null) {
            if (!this.barsOut) {
                barFrame = 1;
            }
            int barY = this.worldY + 1280;
            for (int pass = 0; pass < 16; pass++) {
                this.barRightAnim.frame = barFrame;
                this.barRightAnim.setPosition(this.barLeftX, barY);
                this.barRightAnim.paint(g);
                this.barLeftAnim.frame = barFrame;
                this.barLeftAnim.setPosition(this.barRightX, barY);
                this.barLeftAnim.paint(g);
                barY -= 5120;
            }
        }

        // Screen pixels of the requested point, using the same 5 and 45 px offsets as the rest of
        // the class.
        int x = (px >> 8) - (Game.cameraX >> 8) + 5;
        int y = (py >> 8) - (Game.cameraY >> 8) + 45;
        SpriteFrame spr = Game.sprites[72];
        // Body frames come in groups of six per look, offset from kind: +6 for build 14, +12 for
        // 37, +18 for 33, +24 for 20, +30 for 11 and +36 for 35; category 1 uses kind + 68.
        // Example: kind 2 during build 33 draws frame 20.
        int spriteId = this.kind;
        if (this.category == 1) {
            spriteId += 68;
        } else {
            if (this.buildType == 14) {
                spriteId += 6;
            }
            if (this.buildType == 11) {
                spriteId += 30;
            }
            if (this.buildType == 33) {
                spriteId += 18;
            }
            if (this.buildType == 37) {
                spriteId += 12;
            }
            if (this.buildType == 20) {
                spriteId += 24;
            }
            if (this.buildType == 35) {
                spriteId += 36;
            }
        }
        spr.draw(g, spriteId, x, y, this.transform, 0, 0);

        if (this.shieldTimer > 0L) {
            this.boostAnim.transform = 0;
            this.boostAnim.transform |= this.transform;
            this.boostAnim.setPosition(px, py);
            this.boostAnim.paint(g);
        }
        if (this.buildType == 11) {
            this.toolAnim.transform = 0;
            this.toolAnim.transform |= this.transform;
            this.toolAnim.setPosition(px, py);
            this.toolAnim.paint(g);
        }
        // Draws volleyLevel + 1 markers from offset 0 in steps of getMaxRange() / volleyLevel.
        // Example: a 40 px bar at volleyLevel 3 steps by 2560, giving offsets 0, 2560, 5120 and
        // 7680; with the 1280 inset these land 5, 15, 25 and 35 px along the bar.
        if (this.volleyLevel > 0) {
            int offset = 0;
            for (int i = 0; i <= this.volleyLevel; i++) {
                int edgeX = this.getLeftEdge(offset);
                int edgeY = this.getTopEdge(offset);
                SpriteFrame volleySprite = Game.sprites[73];
                int sx = (edgeX >> 8) - (Game.cameraX >> 8) + 5;
                int sy = (edgeY >> 8) - (Game.cameraY >> 8) + 45;
                volleySprite.draw(g, 3, sx, sy, this.transform, 0, 0);
                offset += this.getMaxRange() / this.volleyLevel;
            }
        }
        if (this.buildType == 35) {
            // Frame 61 + missileCount - 1 shows the missiles left. It sits 2304 (9 px) behind the
            // face and is drawn without the unit transform.
            int frameId = 61 + this.missileCount - 1;
            int mx = this.worldX;
            int my = this.worldY;
            switch (this.side) {
                case 0:
                    my += 2304;
                    break;
                case 1:
                    my -= 2304;
                    break;
                case 2:
                    mx += 2304;
                    break;
                case 3:
                    mx -= 2304;
                    break;
                default:
                    break;
            }
            SpriteFrame missileSprite = Game.sprites[72];
            int sx = (mx >> 8) - (Game.cameraX >> 8) + 5;
            int sy = (my >> 8) - (Game.cameraY >> 8) + 45;
            missileSprite.draw(g, frameId, sx, sy, 0, 0, 0);
        }
        if (this.buildType == 20) {
            this.bladeAnim.setPosition(this.worldX, this.worldY);
            this.bladeAnim.paint(g);
        }
        if (this.buildType == 37) {
            int anim;
            // flipped, set by alertAll, picks clip kind; otherwise clip kind + 6 is used.
            if (this.flipped) {
                anim = this.kind;
            } else {
                anim = this.kind + 6;
            }
            if (anim != -1 && this.trapAnim.type != anim)
                this.trapAnim.changeAnimation(anim);
            this.trapAnim.tick();
            this.trapAnim.setPosition(this.worldX, this.worldY);
            // The unit transform is OR'ed in only for this paint and masked out afterwards, so the
            // animator's own bits survive.
            this.trapAnim.transform |= this.transform;
            this.trapAnim.paint(g);
            this.trapAnim.transform &= ~this.transform;
        }
        if (this.buildType == 36) {
            this.spinAnim.setPosition(this.worldX, this.worldY);
            this.spinAnim.paint(g);
        }

        // Overlay frames are kind, or kind + 6 for category 1, with variant 1 while blinking.
        int overlayId = this.kind;
        if (this.category == 1) {
            overlayId += 6;
        }
        Game.sprites[76].setVariant(this.blinking ? 1 : 0);
        spr = Game.sprites[76];
        spr.draw(g, overlayId, x, y, this.transform, 0, 0);
        if (this.selected) {
            this.selectAnim.transform = 0;
            this.selectAnim.transform |= this.transform;
            this.selectAnim.setPosition(px, py);
            this.selectAnim.paint(g);
        }
    }

    /**
     * While stunned, tick runs a 104-step cycle: steps 0-11 flicker (hidden when tick % 6 < 3),
     * 12-51 are hidden, 52-63 flicker, and 64-103 are shown. Example: tick 30 is hidden, tick 58
     * (58 % 6 = 4) is shown. Without a stun only visible decides.
     */
    private boolean isBlinkOn() {
        boolean result = true;
        if (this.stunTimer > 0L) {
            if (this.tick % 104 < 12) {
                if (this.tick % 6 < 3) {
                    result = false;
                }
            } else {
                if (this.tick % 104 < 52) {
                    result = false;
                } else {
                    if (this.tick % 104 < 64) {
                        if (this.tick % 6 < 3) {
                            result = false;
                        }
                    }
                }
            }
        }
        if (!this.visible || !result) {
            return false;
        }
        return true;
    }

    /**
     * Fills the eight sprite slots used by this class's Game.sprites draws and animators.
     * releaseSprites frees the same set.
     */
    static void loadSprites() {
        Game.loadSprite(72, 30, Game.spriteSheetA, true);
        Game.loadSprite(73, 31, Game.spriteSheetB, true);
        Game.loadSprite(74, 32, Game.spriteSheetB, true);
        Game.loadSprite(75, 33, Game.spriteSheetB, true);
        Game.loadSprite(76, 35, Game.spriteSheetC, true);
        Game.loadSprite(77, 34, Game.spriteSheetB, true);
        Game.loadSprite(98, 36, Game.spriteSheetB, true);
        Game.loadSprite(99, 37, Game.spriteSheetB, true);
    }

    static void releaseSprites() {
        Game.releaseSprite(72);
        Game.releaseSprite(73);
        Game.releaseSprite(74);
        Game.releaseSprite(75);
        Game.releaseSprite(76);
        Game.releaseSprite(77);
        Game.releaseSprite(98);
        Game.releaseSprite(99);
    }

    /**
     * Launches one shot from the first free slot of Game.shots; category 1 also launches one
     * backward. Does nothing once Game.shotsFlying reaches 20. If no slot has owner 0, no shot is
     * fired and nothing reports it.
     */
    private void spawnProjectile(int type, int level, int distance) {
        if (Game.shotsFlying >= 20) {
            return;
        }
        switch (type) {
            case 0:
                Game.playSound(25);
                break;
            case 1:
            case 2:
                Game.playSound(38);
                break;
            default:
                break;
        }
        // Types 1 and 2 start at the face point. Type 0 replaces the start with a point along the
        // bar.
        int x = this.worldX;
        int y = this.worldY;
        switch (type) {
            case 0:
                // 300 / volleyLevel spaces volley shots, so level 3 fires every 100. volleyLevel
                // must be positive here.
                this.effectCooldown = 300 / this.volleyLevel;
                x = this.getLeftEdge(this.effectOffset);
                y = this.getTopEdge(this.effectOffset);
                Game.spawnEffect(73, 1, 0, x, y, this.transform);
                // Sweep the spawn point back and forth along the unit
                this.effectOffset += this.effectStep * (this.getMaxRange() / this.volleyLevel);
                // Example: with getMaxRange 7680 at volleyLevel 3, offsets run 0, 2560, 5120, then
                // 7680 (clamped, step reversed), then 5120 and so on.
                if (this.effectOffset <= 0) {
                    this.effectOffset = 0;
                    this.effectStep = -this.effectStep;
                    break;
                }
                if (this.effectOffset >= this.getMaxRange()) {
                    this.effectOffset = this.getMaxRange();
                    this.effectStep = -this.effectStep;
                }
                break;
            case 1:
                this.spawnCooldown = 800L;
                break;
            default:
                break;
        }
        // For category 0 this applies the fixed setTarget nudge as each shot leaves. For other
        // categories zero input leaves the position unchanged.
        this.setTarget(0, 0);
        int slot = 0;
        while (slot < 50) {
            if (Game.shots[slot].owner != 0) {
                slot++;
                continue;
            }
            // init reads these Game.args entries, so they must be written before the call and
            // not reused until then.
            Game.args[0] = type;
            Game.args[10] = level;
            Game.args[12] = getOffsetX() * 10;
            Game.args[13] = getOffsetY() * 10;
            Game.args[14] = this.side;
            Game.args[16] = this.kind;
            Game.args[9] = this.owner;
            // getOffset gives 256 per step, so distance counts whole pixels beyond the face.
            // Example: a distance of 25 starts the shot 6400 ahead.
            int dx = getOffsetX() * distance;
            int dy = getOffsetY() * distance;
            Game.shots[slot].init((byte) 4, x + dx, y + dy, Game.args, -1);
            // Wave shots (type 2) get the bar length and 7680 for args[3] and args[4]. Other shots
            // get 1024 for each.
            if (type == 2) {
                Game.shots[slot].args[3] = this.getLength();
                Game.shots[slot].args[4] = 7680;
            } else {
                Game.shots[slot].args[3] = 1024;
                Game.shots[slot].args[4] = 1024;
            }
            Game.shots[slot].launch();
            break;
        }
        // Category 1 also fires a shot in the opposite direction
        if (this.category == 1) {
            for (int backSlot = 0; backSlot < 50; backSlot++) {
                if (Game.shots[backSlot].owner == 0) {
                    Game.args[0] = type;
                    Game.args[10] = level;
                    Game.args[12] = -getOffsetX() * 10;
                    Game.args[13] = -getOffsetY() * 10;
                    // The backward shot gets the opposite side number (0 and 1 swap, 2 and 3
                    // swap), plus a mirrored direction and start. Wave shots use 1280 instead of
                    // 7680 here.
                    switch (this.side) {
                        case 0:
                            Game.args[14] = 1;
                            break;
                        case 1:
                            Game.args[14] = 0;
                            break;
                        case 2:
                            Game.args[14] = 3;
                            break;
                        case 3:
                            Game.args[14] = 2;
                            break;
                        default:
                            break;
                    }
                    Game.args[9] = this.owner;
                    int dx = -getOffsetX() * distance;
                    int dy = -getOffsetY() * distance;
                    Game.shots[backSlot].init((byte) 4, x + dx, y + dy, Game.args, -1);
                    if (type == 2) {
                        Game.shots[backSlot].args[3] = this.getLength();
                        Game.shots[backSlot].args[4] = 1280;
                    } else {
                        Game.shots[backSlot].args[3] = 1024;
                        Game.shots[backSlot].args[4] = 1024;
                    }
                    Game.shots[backSlot].launch();
                    return;
                }
            }
        }
    }

    /**
     * Each of these three entry points does nothing until ready is true.
     */
    final void scanForTargets() {
        if (!this.ready) {
            return;
        }
        this.holdTargets();
    }

    final void alertNearby() {
        if (!this.ready) {
            return;
        }
        this.alertAll();
    }

    final void clearAlert() {
        if (!this.ready) {
            return;
        }
        this.stopAttack();
    }

    /**
     * Build types 11 and 34 return false.
     */
    final boolean isBuilding() {
        return this.buildType == 20
                || this.buildType == 14
                || this.buildType == 35
                || this.buildType == 36
                || this.buildType == 37
                || this.buildType == 33;
    }

    /**
     * A running shield blocks every fire action.
     */
    final void onFirePressed() {
        if (this.shieldTimer > 0L)
            return;
        // Build 20 starts a jump only from the ready state 2 with time left. update then raises
        // the unit in state 3.
        if (this.buildType == 20) {
            if (this.state == 2 && this.buildTimer > 0) {
                this.state = 3;
                this.pendingOffset = 0;
                Game.playSound(39);
            }
        }
        if (this.buildType == 14) {
            this.fireGun();
        }
        // Spends one missile per living target without flag 0x200, in target order, until the
        // missiles run out. Nothing fires while time is stopped.
        if (this.buildType == 35) {
            for (int i = 0; i < Game.targetCount; i++) {
                if (this.missileCount > 0 && Game.targets[i].isAlive()
                        && (Game.targets[i].flags & 0x200) == 0 && !Game.isTimeStopped()) {
                    Target target = Game.targets[i];
                    Game.spawnBurst(target.worldX, target.worldY, this.buildLevel - 1);
                    this.missileCount--;
                }
            }
        }
        // Build 36: a press in step 1 moves to hold (step 2) only when something is stored. Every
        // press here restarts stepTimer, which update's 300 release window measures from.
        if (this.buildType == 36) {
            switch (this.buildStep) {
                case 1:
                    Game.playSound(17);
                    this.stepTimer = 0;
                    if (this.ammoCount() > 0) {
                        this.buildStep = 2;
                    }
                    break;
                case 2:
                    Game.playSound(17);
                    this.stepTimer = 0;
                    break;
                default:
                    break;
            }
        }
        if (this.buildType == 37) {
            this.holdTargets();
        }
        if (this.buildType == 33) {
            this.fireWave();
        }
    }

    /**
     * Held fire repeats waves, alerts and gun shots. fireWave and fireGun still wait for
     * spawnCooldown, so that cooldown limits the repeat rate.
     */
    final void onFireRepeated() {
        if (this.buildType == 33) {
            this.fireWave();
        }
        if (this.buildType == 36) {
            switch (this.buildStep) {
                case 2:
                    this.buildStep = 2;
                    break;
                default:
                    break;
            }
        }
        if (this.buildType == 37) {
            this.alertAll();
        }
        if (this.buildType == 14) {
            this.fireGun();
        }
    }

    /**
     * A release during hold moves build 36 to step 3, where update fires the stored items.
     * stopAttack runs whatever the build.
     */
    final void onFireReleased() {
        if (this.buildType == 36) {
            switch (this.buildStep) {
                case 2:
                    this.buildStep = 3;
                    break;
                default:
                    break;
            }
        }
        this.stopAttack();
    }

    /**
     * With a move target, dx and dy come from comparing the whole pixels of goal and position, and
     * reversal is ignored. Speed ramps only along the lane axis: from rest or reverse it jumps to
     * 512, below 768 it adds 256, otherwise 512, capped at 3072. Example: 0, 512, 768, 1280, 1792,
     * 2304, 2816, 3072 over seven calls. Zero input leaves speed unchanged.
     */
    final void steer(int dx, int dy) {
        if (!this.hasMoveTarget) {
            if (this.reversedTimer > 0L) {
                dx = -dx;
                dy = -dy;
            }
        } else {
            dx = 0;
            dy = 0;
            if (this.moveTargetX >> 8 > this.worldX >> 8) {
                dx = 1;
            } else if (this.moveTargetX >> 8 < this.worldX >> 8) {
                dx = -1;
            }
            if (this.moveTargetY >> 8 > this.worldY >> 8) {
                dy = 1;
            } else if (this.moveTargetY >> 8 < this.worldY >> 8) {
                dy = -1;
            }
        }
        switch (this.side) {
            case 0:
            case 1:
                if (dx > 0) {
                    if (this.velX <= 0) {
                        this.velX = 512;
                    } else if (this.velX < 768) {
                        this.velX += 256;
                    } else {
                        this.velX += 512;
                    }
                    if (this.velX >= 3072) {
                        this.velX = 3072;
                    }
                } else if (dx < 0) {
                    if (this.velX >= 0) {
                        this.velX = -512;
                    } else if (this.velX > -768) {
                        this.velX -= 256;
                    } else {
                        this.velX -= 512;
                    }
                    if (this.velX <= -3072) {
                        this.velX = -3072;
                    }
                }
                break;
            case 2:
            case 3:
                if (dy > 0) {
                    if (this.velY <= 0) {
                        this.velY = 512;
                    } else if (this.velY < 768) {
                        this.velY += 256;
                    } else {
                        this.velY += 512;
                    }
                    if (this.velY >= 3072) {
                        this.velY = 3072;
                    }
                } else if (dy < 0) {
                    if (this.velY >= 0) {
                        this.velY = -512;
                    } else if (this.velY > -768) {
                        this.velY -= 256;
                    } else {
                        this.velY -= 512;
                    }
                    if (this.velY <= -3072) {
                        this.velY = -3072;
                    }
                }
                break;
            default:
                break;
        }
    }

    final void update() {
        // Everything below uses this frame's Game.frameDelta. Inactive units, state -1 or 1, are
        // not advanced at all.
        if (!this.isActive())
            return;

        // Slide back in to the home position
        if (this.state == 5) {
            this.stateAnim.tick();
            switch (this.stateAnim.type) {
                case 3:
                    if (this.stateAnim.sequence.isFinished())
                        this.stateAnim.setAnimation(4);
                    break;
                case 4: {
                    // Compared in screen pixels. Each frame moves scaleStep(5120), and once the
                    // unit reaches or passes home, restorePosition snaps it exactly onto targetX
                    // and targetY.
                    int homeX = (this.targetX >> 8) - (Game.cameraX >> 8) + 5;
                    int screenX = (this.worldX >> 8) - (Game.cameraX >> 8) + 5;
                    if (screenX < homeX) {
                        this.worldX += Game.scaleStep(5120);
                    }
                    if (screenX >= homeX) {
                        this.restorePosition();
                        this.stateAnim.setAnimation(5);
                    }
                    break;
                }
                case 5:
                    if (this.stateAnim.sequence.isFinished()) {
                        this.state = 0;
                    }
                    break;
                default:
                    break;
            }
        }

        // Slide out of the screen
        if (this.state == 6) {
            this.stateAnim.tick();
            switch (this.stateAnim.type) {
                case 0:
                    if (this.stateAnim.sequence.isFinished())
                        this.stateAnim.setAnimation(1);
                    break;
                case 1: {
                    int screenX = (this.worldX >> 8) - (Game.cameraX >> 8) + 5;
                    // Example: a 40 px bar stops at screen X 280.
                    int limitX = 240 + this.getPixelLength();
                    if (screenX < limitX)
                        this.worldX += Game.scaleStep(5120);
                    if (screenX >= limitX)
                        this.stateAnim.setAnimation(2);
                    break;
                }
                case 2:
                    if (this.stateAnim.sequence.isFinished())
                        this.clearState();
                    break;
                default:
                    break;
            }
        }

        // The nudge decays one pixel per update toward zero. Example: turnSpeed 3 moves the
        // coordinate back by 256 on each of three updates.
        this.turning = false;
        if (this.turnSpeed != 0) {
            int step = 1;
            if (this.turnSpeed > 0) {
                step = -1;
            }
            this.turnSpeed += step;
            int shift = step << 8;
            switch (this.side) {
                case 0:
                case 1:
                    this.worldY += shift;
                    break;
                case 2:
                case 3:
                    this.worldX += shift;
                    break;
                default:
                    break;
            }
        }

        // A blocked full step is retried as a 512 creep; if that is blocked too, the unit stays
        // put with zero speed. Zero velocity takes the left-hand branch.
        int oldX = this.worldX;
        this.worldX += Game.scaleStep(this.velX);
        if (this.velX > 0) {
            if (this.isBlockedRight()) {
                this.velX = 512;
                this.worldX = oldX + Game.scaleStep(this.velX);
                if (this.isBlockedRight()) {
                    this.velX = 0;
                    this.worldX = oldX;
                }
            }
        } else if (this.isBlockedLeft()) {
            this.velX = -512;
            this.worldX = oldX + Game.scaleStep(this.velX);
            if (this.isBlockedLeft()) {
                this.velX = 0;
                this.worldX = oldX;
            }
        }

        // The same scheme on Y, using the down probe for positive speed.
        int oldY = this.worldY;
        this.worldY += Game.scaleStep(this.velY);
        if (this.velY > 0) {
            if (this.isBlockedDown()) {
                this.velY = 512;
                this.worldY = oldY + Game.scaleStep(this.velY);
                if (this.isBlockedDown()) {
                    this.velY = 0;
                    this.worldY = oldY;
                }
            }
        } else if (this.isBlockedUp()) {
            this.velY = -512;
            this.worldY = oldY + Game.scaleStep(this.velY);
            if (this.isBlockedUp()) {
                this.velY = 0;
                this.worldY = oldY;
            }
        }

        // Keep the unit inside its bounds and stop at the move target
        if (Game.screen != 16 && this.state != 5 && this.state != 6) {
            // Skipped on screen 16 and during the slides. Example: minX 0, a 40 px bar and worldX
            // 3000 give a box left of -2120, so worldX becomes 5120, speed drops to 0 and the move
            // target is cleared. Passing the move target, judged by the sign of the speed, snaps
            // onto it.
            switch (this.side) {
                case 0:
                case 1: {
                    int leftX = this.worldX;
                    switch (this.side) {
                        case 0:
                        case 1:
                            leftX -= this.getHalfSize();
                            break;
                        case 3:
                            leftX -= 2560;
                            break;
                        default:
                            break;
                    }
                    int rightX = this.worldX;
                    switch (this.side) {
                        case 0:
                        case 1:
                            rightX += this.getHalfSize();
                            break;
                        case 2:
                            rightX += 2560;
                            break;
                        default:
                            break;
                    }
                    if (leftX < this.minX) {
                        this.worldX += this.minX - leftX;
                        this.velX = 0;
                        this.hasMoveTarget = false;
                    } else if (rightX > this.maxX) {
                        this.worldX -= rightX - this.maxX;
                        this.velX = 0;
                        this.hasMoveTarget = false;
                    } else if (this.hasMoveTarget && (this.velX > 0 && this.worldX > this.moveTargetX
                            || this.velX < 0 && this.worldX < this.moveTargetX)) {
                        this.worldX = this.moveTargetX;
                        this.velX = 0;
                        this.hasMoveTarget = false;
                    }
                    break;
                }
                case 2:
                case 3: {
                    int topY = this.worldY;
                    switch (this.side) {
                        case 1:
                            topY -= 2560;
                            break;
                        case 2:
                        case 3:
                            topY -= this.getHalfSize();
                            break;
                        default:
                            break;
                    }
                    int bottomY = this.getEdgeY();
                    if (topY < this.minY) {
                        this.worldY += this.minY - topY;
                        this.velY = 0;
                        this.hasMoveTarget = false;
                    } else if (bottomY > this.maxY) {
                        this.worldY -= bottomY - this.maxY;
                        this.velY = 0;
                        this.hasMoveTarget = false;
                    } else if (this.hasMoveTarget && (this.velY > 0 && this.worldY > this.moveTargetY
                            || this.velY < 0 && this.worldY < this.moveTargetY)) {
                        this.worldY = this.moveTargetY;
                        this.velY = 0;
                        this.hasMoveTarget = false;
                    }
                    break;
                }
                default:
                    break;
            }
        }

        switch (this.side) {
            case 0:
            case 1:
                // Lane speed is zeroed unless a left or right key is held. Sides 2 and 3 also
                // check the up and down keys.
                if (!Game.isAnyHeld(this.leftKeys) && !Game.isAnyHeld(this.rightKeys)) {
                    this.velX = 0;
                }
                break;
            case 2:
            case 3:
                if (!Game.isAnyHeld(this.upKeys) && !Game.isAnyHeld(this.downKeys)
                        && !Game.isAnyHeld(this.leftKeys) && !Game.isAnyHeld(this.rightKeys)) {
                    this.velY = 0;
                }
                break;
            default:
                break;
        }

        // Key 19, held outside gameState 8 without fire, zeroes buildTimer, so the timeout
        // handling below runs for the current build in this same frame.
        if (Game.isKeyHeld(19) && Game.gameState != 8 && !Game.isFireHeld()) {
            if (this.buildType != -1) {
                Game.playSound(33);
            }
            this.buildTimer = 0;
        } else if (this.buildType == -1) {
            // Start the next queued build
            if (this.queueSize > 0) {
                // Pops the head pair and shifts the rest left by one pair; the old last pair stays
                // in the array beyond queueSize. Example: [11, 2, 36, 0] with size 2 starts build
                // 11 at level 2 and leaves [36, 0, 36, 0] with size 1.
                int qIdx = 0;
                this.beginBuild(this.queue[0], this.queue[1]);
                this.queueSize--;
                for (int i = 0; i < this.queueSize; i++) {
                    int next = qIdx + 2;
                    this.queue[qIdx] = this.queue[next];
                    this.queue[qIdx + 1] = this.queue[next + 1];
                    qIdx = next;
                }
            }
        } else if (this.buildTimer > 0 && Game.gameState != 8 && Game.selectedUnit == this) {
            Game.cursor = 2594;
        }
        // Decrements even with no build running, so it goes negative. beginBuild sets a fresh
        // value.
        this.buildTimer -= Game.frameDelta;

        // Clamped to exactly 0 because fireGun and fireWave test for 0.
        if (this.spawnCooldown > 0L) {
            this.spawnCooldown -= Game.frameDelta;
            if (this.spawnCooldown < 0L) {
                this.spawnCooldown = 0L;
            }
        }

        // Types 14, 33 and 34 simply end when the timer runs out.
        if (this.buildType == 14 && this.buildTimer <= 0) {
            this.cancelBuild();
        }

        if ((this.buildType == 33 || this.buildType == 34) && this.buildTimer <= 0) {
            this.cancelBuild();
        }

        // Build 36 per-frame logic: a collect-and-release cycle driven by buildStep, stepTimer and
        // the fire handlers.
        if (this.buildType == 36) {
            this.stepTimer += Game.frameDelta;
            int targetAnim = this.kind;
            int currentAnim = this.spinAnim.type;
            // Out of time: stored items are released, the closing clip 18 + kind plays, and the
            // build is cancelled once that clip finishes.
            if (this.buildTimer <= 0) {
                if (this.ammoCount() > 0) {
                    this.releaseStored();
                }
                if (currentAnim != this.kind + 18) {
                    this.spinAnim.setAnimation(18 + this.kind);
                } else if (this.spinAnim.sequence.isFinished()) {
                    this.cancelBuild();
                }
            } else {
                // While the build runs, shotLeft is reactivated and Game.loadAmmo links the two
                // helper ids every frame. This relies on createHelpers and the registration in
                // beginBuild.
                if (this.buildLevel >= 0) {
                    this.shotLeft.setActive(true);
                    Game.loadAmmo(this.shotLeftId, this.ammoId);
                }
                switch (this.buildStep) {
                    case 0:
                        targetAnim += 6;
                        this.findBuildingAhead();
                        this.buildStep = 1;
                        break;
                    case 1:
                        targetAnim += 12;
                        this.findBuildingAhead();
                        // Takes one brick per event, only after reloadTime since the last event,
                        // while below maxAmmo and with a live target building; that building's
                        // charge is reset. Example: level 1 gives a reloadTime of 420.
                        if (this.ammoCount() < this.maxAmmo && this.stepTimer >= this.reloadTime
                                && this.targetBuilding >= 0 && Game.buildings[this.targetBuilding] != null) {
                            Game.absorbBrick(this.shotLeftId, this.targetBuilding, 0, true);
                            Building building = Game.buildings[this.targetBuilding];
                            building.charge = 0;
                            this.stepTimer = 0;
                        }
                        break;
                    case 2:
                        targetAnim += 6;
                        if (this.ammoCount() <= 0) {
                            // Empty during hold: back to searching with stepTimer at -500, so the
                            // first reload waits reloadTime + 500.
                            this.stepTimer = -500;
                            this.buildStep = 0;
                            break;
                        }
                        this.buildStep = 2;
                        break;
                    case 3:
                        targetAnim += 12;
                        // The 300 window matters only when buildLevel is below 0, where it spawns
                        // a single entry. Every other path releases all stored items.
                        if (this.stepTimer <= 300) {
                            if (this.buildLevel < 0) {
                                int entry;
                                if ((entry = this.shotLeft.popEntry()) >= 0) {
                                    Game.spawnTarget(this.shotRightId, entry);
                                }
                            } else {
                                this.releaseStored();
                            }
                        } else {
                            this.releaseStored();
                        }
                        this.stepTimer = 0;
                        this.buildStep = 2;
                        break;
                    default:
                        break;
                }
                // The opening clip, kind, plays to its end before a step clip takes over. After
                // that the clip changes only when the wanted one differs. Example: kind 2 shows
                // clip 2, then 8 or 14, and 20 at the close.
                if ((currentAnim != this.kind || currentAnim == this.kind && this.spinAnim.sequence.isFinished())
                        && currentAnim != targetAnim) {
                    this.spinAnim.changeAnimation(targetAnim);
                }
            }
            this.spinAnim.tick();
        }

        // Build 11 ends on timeout and also calls Game.releaseHeld.
        if (this.buildType == 11) {
            this.toolAnim.tick();
            if (this.buildTimer <= 0) {
                this.cancelBuild();
                Game.releaseHeld();
            }
        }

        // Jump: rise, fall, then idle until the build runs out
        if (this.buildType == 20) {
            switch (this.state) {
                case 2:
                    if (this.buildTimer <= 0) {
                        this.state = 0;
                        this.cancelBuild();
                    }
                    break;
                case 3:
                    // Example with frameDelta 50: the unit rises 1250 a frame and reaches 5000, at
                    // least 3840, after four frames. The fall overshoots to -1250, which is added
                    // back so worldY ends exactly where it started.
                    this.worldY -= 25 * Game.frameDelta;
                    this.pendingOffset += 25 * Game.frameDelta;
                    if (this.pendingOffset >= 3840) {
                        this.state = 4;
                    }
                    break;
                case 4:
                    this.worldY += 25 * Game.frameDelta;
                    this.pendingOffset -= 25 * Game.frameDelta;
                    if (this.pendingOffset < 0) {
                        this.worldY += this.pendingOffset;
                        this.pendingOffset = 0;
                        this.state = 2;
                    }
                    break;
                default:
                    break;
            }

            // Clips kind * 3, +1 and +2 for ready, rising and falling. The rising clip plays once;
            // the other two loop.
            int animId = this.kind * 3;
            switch (this.state) {
                case 2:
                    this.bladeAnim.playLoop(animId);
                    break;
                case 3:
                    animId++;
                    this.bladeAnim.playOnce(animId);
                    break;
                case 4:
                    animId += 2;
                    this.bladeAnim.playLoop(animId);
                    break;
                default:
                    break;
            }
            this.bladeAnim.tick();
        }

        if (this.buildType == 35 && (this.missileCount <= 0 || this.buildTimer <= 0)) {
            this.cancelBuild();
        }

        if (this.buildType == 37 && this.buildTimer <= 0) {
            this.stopAttack();
            this.cancelBuild();
        }

        // blinking is rebuilt from the status timers every frame before the toggle below gates it.
        this.blinking = false;
        if (this.hasteTimer > 0L) {
            this.hasteTimer -= Game.frameDelta;
            // Haste caps speed at 1536 in each direction, half the steer maximum.
            this.velX = this.velX > 1536 ? 1536 : this.velX < -1536 ? -1536 : this.velX;
            this.velY = this.velY > 1536 ? 1536 : this.velY < -1536 ? -1536 : this.velY;
            this.blinking = true;
        }
        if (this.rageTimer > 0L) {
            this.rageTimer -= Game.frameDelta;
            this.blinking = true;
        }
        if (this.reversedTimer > 0L) {
            this.blinking = true;
            this.reversedTimer -= Game.frameDelta;
        }
        // The shield freezes the unit in place and animates boostAnim.
        if (this.shieldTimer > 0L) {
            this.blinking = true;
            this.velX = 0;
            this.velY = 0;
            this.boostAnim.tick();
            this.shieldTimer -= Game.frameDelta;
        }
        if (this.stunTimer > 0L) {
            this.blinking = true;
            this.stunTimer -= Game.frameDelta;
            this.tick++;
        }

        // The raw flag becomes the toggling blinkState, flipped once more than 200 of Game.timeNow
        // has passed, so the sprite variant alternates while any effect runs.
        if (this.blinking) {
            if (Game.timeNow - this.blinkStart > 200L) {
                this.blinkState = !this.blinkState;
                this.blinkStart = Game.timeNow;
            }
            this.blinking = this.blinkState;
        }

        // A volley shot fires whenever effectCooldown runs out, unless shielded, and the volley
        // ends when volleyTimer reaches 0. Checking volleyLevel first keeps the divisor in
        // spawnProjectile positive.
        if (this.volleyLevel > 0) {
            this.effectCooldown -= Game.frameDelta;
            this.volleyTimer -= Game.frameDelta;
            if (this.shieldTimer <= 0L && this.effectCooldown <= 0) {
                this.spawnProjectile(0, this.volleyLevel, 0);
            }
            if (this.volleyTimer <= 0) {
                this.volleyLevel = 0;
            }
        }

        // Side bars, side 0 only. extent is half the length minus 384 (1.5 px), less 2560 while
        // selected, and the bars move extent per 1000 of frameDelta. Example: a 40 px bar gives an
        // extent of 4736, so 236 per frame at frameDelta 50.
        this.barsOut = false;
        if (this.barLeftAnim != null && this.barRightAnim != null) {
            this.barTimer -= Game.frameDelta;
            int extent = this.getHalfSize() - 384;
            if (this.selected) {
                extent -= 2560;
            }
            switch (this.barPhase) {
                case 1:
                    this.barOffset += extent * Game.frameDelta / 1000;
                    if (this.barOffset > extent) {
                        this.barOffset = extent;
                        this.barPhase = 4;
                    }
                    this.barsOut = true;
                    break;
                case 2:
                    this.barOffset -= extent * Game.frameDelta / 1000;
                    if (this.barOffset < extent) {
                        this.barOffset = extent;
                        this.barPhase = 4;
                    }
                    this.barsOut = true;
                    break;
                case 3:
                    this.barOffset -= extent * Game.frameDelta / 1000;
                    if (this.barOffset < 0) {
                        this.barOffset = 0;
                        this.barPhase = 5;
                    }
                    break;
                // Later checks override earlier ones here: an expired timer sets phase 3, but a
                // barOffset that differs from extent (after a length change) turns that into 2 or
                // 1 instead.
                case 4:
                    if (this.barTimer < 0) {
                        this.barPhase = 3;
                    }
                    if (this.barOffset > extent) {
                        this.barPhase = 2;
                    }
                    if (this.barOffset < extent) {
                        this.barPhase = 1;
                    }
                    this.barsOut = true;
                    break;
                case 5:
                    this.barPhase = 0;
                    break;
                default:
                    break;
            }
            this.barLeftX = this.worldX - this.barOffset;
            this.barRightX = this.worldX + this.barOffset;
            this.barLeftAnim.tick();
            this.barRightAnim.tick();
            if (this.barsOut) {
                drawCount++;
            }
        }

        // One level is lost each time buffTimer runs out, and the timer restarts at 20000 for the
        // next level.
        if (this.buffLevel > 0) {
            this.buffTimer -= Game.frameDelta;
            if (this.buffTimer < 0) {
                this.buffTimer = 20000;
                this.buffLevel--;
            }
        }

        // Checks all four corners of the box with both hitBrickAt and hitAttackersAt, except while
        // sliding.
        if (this.selected) {
            if (this.state != 5 && this.state != 6) {
                int leftX = this.worldX;
                switch (this.side) {
                    case 0:
                    case 1:
                        leftX -= this.getHalfSize();
                        break;
                    case 3:
                        leftX -= 2560;
                        break;
                    default:
                        break;
                }
                int topY = this.worldY;
                switch (this.side) {
                    case 1:
                        topY -= 2560;
                        break;
                    case 2:
                    case 3:
                        topY -= this.getHalfSize();
                        break;
                    default:
                        break;
                }
                Game.hitBrickAt(leftX, topY, false);

                leftX = this.worldX;
                switch (this.side) {
                    case 0:
                    case 1:
                        leftX -= this.getHalfSize();
                        break;
                    case 3:
                        leftX -= 2560;
                        break;
                    default:
                        break;
                }
                Game.hitBrickAt(leftX, this.getEdgeY(), false);

                int rightX = this.worldX;
                switch (this.side) {
                    case 0:
                    case 1:
                        rightX += this.getHalfSize();
                        break;
                    case 2:
                        rightX += 2560;
                        break;
                    default:
                        break;
                }
                topY = this.worldY;
                switch (this.side) {
                    case 1:
                        topY -= 2560;
                        break;
                    case 2:
                    case 3:
                        topY -= this.getHalfSize();
                        break;
                    default:
                        break;
                }
                Game.hitBrickAt(rightX, topY, false);

                rightX = this.worldX;
                switch (this.side) {
                    case 0:
                    case 1:
                        rightX += this.getHalfSize();
                        break;
                    case 2:
                        rightX += 2560;
                        break;
                    default:
                        break;
                }
                Game.hitBrickAt(rightX, this.getEdgeY(), false);

                leftX = this.worldX;
                switch (this.side) {
                    case 0:
                    case 1:
                        leftX -= this.getHalfSize();
                        break;
                    case 3:
                        leftX -= 2560;
                        break;
                    default:
                        break;
                }
                topY = this.worldY;
                switch (this.side) {
                    case 1:
                        topY -= 2560;
                        break;
                    case 2:
                    case 3:
                        topY -= this.getHalfSize();
                        break;
                    default:
                        break;
                }
                Game.hitAttackersAt(leftX, topY, 0, 1);

                leftX = this.worldX;
                switch (this.side) {
                    case 0:
                    case 1:
                        leftX -= this.getHalfSize();
                        break;
                    case 3:
                        leftX -= 2560;
                        break;
                    default:
                        break;
                }
                Game.hitAttackersAt(leftX, this.getEdgeY(), 0, 1);

                rightX = this.worldX;
                switch (this.side) {
                    case 0:
                    case 1:
                        rightX += this.getHalfSize();
                        break;
                    case 2:
                        rightX += 2560;
                        break;
                    default:
                        break;
                }
                topY = this.worldY;
                switch (this.side) {
                    case 1:
                        topY -= 2560;
                        break;
                    case 2:
                    case 3:
                        topY -= this.getHalfSize();
                        break;
                    default:
                        break;
                }
                Game.hitAttackersAt(rightX, topY, 0, 1);

                rightX = this.worldX;
                switch (this.side) {
                    case 0:
                    case 1:
                        rightX += this.getHalfSize();
                        break;
                    case 2:
                        rightX += 2560;
                        break;
                    default:
                        break;
                }
                Game.hitAttackersAt(rightX, this.getEdgeY(), 0, 1);
            }
            // selectAnim follows kind, so the selection clip matches the bar size.
            if (this.selectAnim.type != this.kind) {
                this.selectAnim.changeAnimation(this.kind);
            }
            this.selectAnim.tick();
        }
    }

    /**
     * Probes the left half of the box: width (box width - 1) / 2 and height box height - 1, so the
     * probe stops one unit short of the far edges. Example: side 0 with a 40 px bar gives a width
     * of 5119 and a height of 2559.
     */
    private boolean isBlockedLeft() {
        int left = this.worldX;
        switch (this.side) {
            case 0:
            case 1:
                left -= this.getHalfSize();
                break;
            case 3:
                left -= 2560;
                break;
            default:
                break;
        }
        int top = this.worldY;
        switch (this.side) {
            case 1:
                top -= 2560;
                break;
            case 2:
            case 3:
                top -= this.getHalfSize();
                break;
            default:
                break;
        }
        int right = this.worldX;
        switch (this.side) {
            case 0:
            case 1:
                right += this.getHalfSize();
                break;
            case 2:
                right += 2560;
                break;
            default:
                break;
        }
        int left2 = this.worldX;
        switch (this.side) {
            case 0:
            case 1:
                left2 -= this.getHalfSize();
                break;
            case 3:
                left2 -= 2560;
                break;
            default:
                break;
        }
        int width = right - left2 - 1 >> 1;
        int bottom = this.getEdgeY();
        int top2 = this.worldY;
        switch (this.side) {
            case 1:
                top2 -= 2560;
                break;
            case 2:
            case 3:
                top2 -= this.getHalfSize();
                break;
            default:
                break;
        }
        return Game.overlapsTerrain(left, top, width, bottom - top2 - 1);
    }

    /**
     * Same probe as isBlockedLeft on the right half, starting at the middle.
     */
    private boolean isBlockedRight() {
        int right = this.worldX;
        switch (this.side) {
            case 0:
            case 1:
                right += this.getHalfSize();
                break;
            case 2:
                right += 2560;
                break;
            default:
                break;
        }
        int left = this.worldX;
        switch (this.side) {
            case 0:
            case 1:
                left -= this.getHalfSize();
                break;
            case 3:
                left -= 2560;
                break;
            default:
                break;
        }
        int middle = right + left >> 1;
        int top = this.worldY;
        switch (this.side) {
            case 1:
                top -= 2560;
                break;
            case 2:
            case 3:
                top -= this.getHalfSize();
                break;
            default:
                break;
        }
        int right2 = this.worldX;
        switch (this.side) {
            case 0:
            case 1:
                right2 += this.getHalfSize();
                break;
            case 2:
                right2 += 2560;
                break;
            default:
                break;
        }
        int left2 = this.worldX;
        switch (this.side) {
            case 0:
            case 1:
                left2 -= this.getHalfSize();
                break;
            case 3:
                left2 -= 2560;
                break;
            default:
                break;
        }
        int width = right2 - left2 - 1 >> 1;
        int bottom = this.getEdgeY();
        int top2 = this.worldY;
        switch (this.side) {
            case 1:
                top2 -= 2560;
                break;
            case 2:
            case 3:
                top2 -= this.getHalfSize();
                break;
            default:
                break;
        }
        return Game.overlapsTerrain(middle, top, width, bottom - top2 - 1);
    }

    /**
     * Probes the lower half: from the vertical middle, full width - 1, and half of (height - 1).
     */
    private boolean isBlockedDown() {
        int left = this.worldX;
        switch (this.side) {
            case 0:
            case 1:
                left -= this.getHalfSize();
                break;
            case 3:
                left -= 2560;
                break;
            default:
                break;
        }
        int top = this.worldY;
        switch (this.side) {
            case 1:
                top -= 2560;
                break;
            case 2:
            case 3:
                top -= this.getHalfSize();
                break;
            default:
                break;
        }
        int middle = top + this.getEdgeY() >> 1;
        int right = this.worldX;
        switch (this.side) {
            case 0:
            case 1:
                right += this.getHalfSize();
                break;
            case 2:
                right += 2560;
                break;
            default:
                break;
        }
        int left2 = this.worldX;
        switch (this.side) {
            case 0:
            case 1:
                left2 -= this.getHalfSize();
                break;
            case 3:
                left2 -= 2560;
                break;
            default:
                break;
        }
        int width = right - left2 - 1;
        int bottom = this.getEdgeY();
        int top2 = this.worldY;
        switch (this.side) {
            case 1:
                top2 -= 2560;
                break;
            case 2:
            case 3:
                top2 -= this.getHalfSize();
                break;
            default:
                break;
        }
        return Game.overlapsTerrain(left, middle, width, bottom - top2 - 1 >> 1);
    }

    /**
     * Probes the upper half from the box top, with the same sizes as isBlockedDown.
     */
    private boolean isBlockedUp() {
        int left = this.worldX;
        switch (this.side) {
            case 0:
            case 1:
                left -= this.getHalfSize();
                break;
            case 3:
                left -= 2560;
                break;
            default:
                break;
        }
        int top = this.worldY;
        switch (this.side) {
            case 1:
                top -= 2560;
                break;
            case 2:
            case 3:
                top -= this.getHalfSize();
                break;
            default:
                break;
        }
        int right = this.worldX;
        switch (this.side) {
            case 0:
            case 1:
                right += this.getHalfSize();
                break;
            case 2:
                right += 2560;
                break;
            default:
                break;
        }
        int left2 = this.worldX;
        switch (this.side) {
            case 0:
            case 1:
                left2 -= this.getHalfSize();
                break;
            case 3:
                left2 -= 2560;
                break;
            default:
                break;
        }
        int width = right - left2 - 1;
        int bottom = this.getEdgeY();
        int top2 = this.worldY;
        switch (this.side) {
            case 1:
                top2 -= 2560;
                break;
            case 2:
            case 3:
                top2 -= this.getHalfSize();
                break;
            default:
                break;
        }
        return Game.overlapsTerrain(left, top, width, bottom - top2 - 1 >> 1);
    }

    /**
     * Starts from the default lists. With active set, mirrored chooses between two left/right
     * pairs and up/down become empty, so sides 2 and 3 then keep their speed only through left or
     * right keys.
     */
    final void loadKeys(boolean active, boolean mirrored) {
        this.leftKeys = Assets.defaultLeftKeys;
        this.rightKeys = Assets.defaultRightKeys;
        this.upKeys = Assets.defaultUpKeys;
        this.downKeys = Assets.defaultDownKeys;

        if (active) {
            if (mirrored) {
                this.leftKeys = Assets.mirroredLeftKeys;
                this.rightKeys = Assets.mirroredRightKeys;
                this.upKeys = Assets.noKeys;
                this.downKeys = Assets.noKeys;
            } else {
                this.leftKeys = Assets.activeLeftKeys;
                this.rightKeys = Assets.activeRightKeys;
                this.upKeys = Assets.noKeys;
                this.downKeys = Assets.noKeys;
            }
        }
    }

    /**
     * Checks one rectangle twice, at box left and box top, getLength wide and range tall: terrain
     * first, then obstacles. Either hit returns true.
     */
    final boolean isObstructed() {
        int left = this.worldX;
        switch (this.side) {
            case 0:
            case 1:
                left -= this.getHalfSize();
                break;
            case 3:
                left -= 2560;
                break;
            default:
                break;
        }
        int top = this.worldY;
        switch (this.side) {
            case 1:
                top -= 2560;
                break;
            case 2:
            case 3:
                top -= this.getHalfSize();
                break;
            default:
                break;
        }
        int width = this.getLength();
        if (Game.overlapsTerrain(left, top, width, this.range)) {
            return true;
        }
        left = this.worldX;
        switch (this.side) {
            case 0:
            case 1:
                left -= this.getHalfSize();
                break;
            case 3:
                left -= 2560;
                break;
            default:
                break;
        }
        top = this.worldY;
        switch (this.side) {
            case 1:
                top -= 2560;
                break;
            case 2:
            case 3:
                top -= this.getHalfSize();
                break;
            default:
                break;
        }
        width = this.getLength();
        return Game.overlapsObstacle(left, top, width, this.range);
    }

    /**
     * volleyLevel is not touched here; resetState zeroes it separately.
     */
    final void resetCounters() {
        this.barTimer = 0;
        this.barOffset = 0;
        this.barPhase = 0;
        this.volleyTimer = 0;
        this.buffLevel = 0;
    }

    /**
     * Applies one skill's immediate effect. Every value, including those without a case here, ends
     * with Game.useSkillEffect.
     */
    final void applySkill(int skillType) {
        Game.lastSkill = Game.skillTable(skillType + 2121 - 1);

        switch (skillType) {
            case 1:
                if (Game.lives < Game.maxLives) {
                    Game.lives++;
                }
                break;

            case 2:
                // Skills 2 and 3 change every target's speed by 256 and keep speedSteps in step,
                // so each must be undone by the other.
                for (int i = 0; i < Game.targetCount; ++i) {
                    Game.targets[i].speed += 256;
                    Game.targets[i].refresh(false);
                }
                Game.speedSteps++;
                break;

            case 3:
                for (int i = 0; i < Game.targetCount; ++i) {
                    Game.targets[i].speed -= 256;
                    Game.targets[i].refresh(false);
                }
                Game.speedSteps--;
                break;

            case 4:
                // kind stays within 0..5, the range the six-frame sprite groups in paintAt cover.
                if (this.kind < 5) {
                    this.setKind(this.kind + 1);
                }
                break;

            case 5:
                if (this.kind > 0) {
                    this.setKind(this.kind - 1);
                }
                break;

            case 6:
                Game.releaseHeld();
                Game.serve(Game.currentUnit, 1);
                break;

            case 8:
                Game.flashScreen(500L);
                break;

            case 9:
                // The first use starts from levelStats[6]; each use then adds one while below 5
                // and restarts the 20000 volley time. The effect appears from level 2. Example:
                // levelStats[6] of 0 gives level 1, and a second use gives level 2.
                this.effectOffset = 0;
                if (this.volleyLevel == 0) {
                    this.volleyLevel = Game.levelStats[6];
                }
                if (this.volleyLevel < 5) {
                    this.volleyLevel++;
                }
                this.volleyTimer = 20000;
                if (this.volleyLevel > 1) {
                    Game.spawnSkillEffect(2663 + this.volleyLevel - 2,
                            Game.unitData[Game.activeSlot][3], this, -skillType, 2560);
                }
                break;

            case 10:
                // A use at the cap adds nothing and does not restart buffTimer. The beam is a 768
                // (3 px) band placed from the home line and range. Example: side 0 with targetY
                // 80384 and range 2560 gives beamTop 82432 and beamBottom 83200.
                if (this.buffLevel <= 0) {
                    this.buffLevel = Game.levelStats[7];
                }
                if (this.buffLevel < maxBuffLevel) {
                    this.buffLevel++;
                    this.buffTimer = 20000;
                    switch (this.side) {
                        case 0:
                            this.beamTop = this.targetY + this.range - 512;
                            this.beamBottom = this.beamTop + 768;
                            this.beamLeft = this.minX;
                            this.beamRight = this.maxX;
                            break;
                        case 1:
                            this.beamTop = this.targetY - this.range - 768 + 512;
                            this.beamBottom = this.beamTop + 768;
                            this.beamLeft = this.minX;
                            this.beamRight = this.maxX;
                            break;
                        case 2:
                            this.beamTop = this.minY;
                            this.beamBottom = this.maxY;
                            this.beamLeft = this.targetX + this.range - 512;
                            this.beamRight = this.beamLeft + 768;
                            break;
                        case 3:
                            this.beamTop = this.minY;
                            this.beamBottom = this.maxY;
                            this.beamLeft = this.targetX - this.range - 768 + 512;
                            this.beamRight = this.beamLeft + 768;
                            break;
                        default:
                            break;
                    }
                }
                break;

            case 12:
                this.stunTimer = 10000L;
                break;

            case 16:
                for (int i = 0; i < Game.targetCount; i++) {
                    Target e = Game.targets[i];
                    if (e.spawnState == 0) {
                        Game.targets[i].addStatus(64);
                    }
                }
                break;

            case 17:
                if (Game.targetCount > 0) {
                    Game.releaseHeld();
                    Game.unselectAll();
                }
                break;

            case 18:
                for (int i = 0; i < Game.targetCount; i++) {
                    Target e = Game.targets[i];
                    if (e.spawnState == 0) {
                        Game.targets[i].addStatus(128);
                    }
                }
                break;

            case 22:
                for (int i = 0; i < Game.targetCount; i++) {
                    Game.targets[i].addStatus(1);
                }
                break;

            case 23:
                for (int i = 0; i < Game.targetCount; i++) {
                    Game.targets[i].addStatus(2);
                }
                break;

            case 24:
                for (int i = 0; i < Game.targetCount; i++) {
                    Game.targets[i].addStatus(4);
                }
                break;

            case 25:
                for (int i = 0; i < Game.targetCount; i++) {
                    Game.targets[i].addStatus(16);
                }
                break;

            case 26:
                // Restarts the bar time. A hold in progress (phase 4) keeps its phase; any other
                // phase starts extending.
                if (this.barPhase != 4) {
                    this.barPhase = 1;
                }
                this.barTimer = 20000;
                break;

            case 27:
                // Toggles: a second use while reversed cancels the reversal.
                if (this.reversedTimer > 0L) {
                    this.reversedTimer = 0L;
                } else {
                    this.reversedTimer = 10000L;
                }
                break;

            case 28:
                for (int i = 0; i < Game.targetCount; i++) {
                    Game.targets[i].addStatus(32);
                }
                break;

            case 29:
                this.rageTimer = 10000L;
                break;

            case 30:
                this.shieldTimer = 1000L;
                break;

            case 31:
                this.hasteTimer = 10000L;
                break;

            case 32:
                Game.bonusTime += 10000L;
                break;

            case 38:
                Game.stopAll();
                Game.resetSpawn();
                break;

            default:
                break;
        }

        Game.useSkillEffect(Game.lastSkill, Game.unitData[Game.activeSlot][3], this, skillType);
    }

    /**
     * True while a volley or the bar timer runs, while selected, or while the bars are out.
     */
    final boolean isBusy() {
        if (this.volleyLevel <= 0 && this.barTimer <= 0) {
            if (!this.selected && !this.barsOut) {
                return false;
            }
        }
        return true;
    }

    /**
     * offset shifts the beam in fixed point. Sides 0 and 1 draw three horizontal lines one pixel
     * apart across beamLeft..beamRight; sides 2 and 3 draw three vertical lines down
     * beamTop..beamBottom. The colours come from row buffLevel - 1.
     */
    final void drawBeam(Graphics g, int offset) {
        if (this.buffLevel > 0) {
            switch (this.side) {
                case 0:
                case 1:
                    for (int i = 0; i < 3; i++) {
                        g.setColor(buffColors[this.buffLevel - 1][i]);
                        g.drawLine((this.beamLeft >> 8) - (Game.cameraX >> 8) + 5,
                                (this.beamTop + offset >> 8) - (Game.cameraY >> 8) + 45 + i,
                                (this.beamRight >> 8) - (Game.cameraX >> 8) + 5,
                                (this.beamTop + offset >> 8) - (Game.cameraY >> 8) + 45 + i);
                    }
                    return;
                case 2:
                case 3:
                    for (int i = 0; i < 3; i++) {
                        g.setColor(buffColors[this.buffLevel - 1][i]);
                        g.drawLine((this.beamLeft >> 8) - (Game.cameraX >> 8) + 5 + i,
                                (this.beamTop + offset >> 8) - (Game.cameraY >> 8) + 45,
                                (this.beamLeft >> 8) - (Game.cameraX >> 8) + 5 + i,
                                (this.beamBottom + offset >> 8) - (Game.cameraY >> 8) + 45);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The selected term cancels getLength's extra 5120, so this is always the base length minus
     * 2560. Example: a 40 px bar gives 30 px.
     */
    private int getMaxRange() {
        int returnVal = this.getLength();
        returnVal -= 2560;
        if (this.selected) {
            returnVal -= 5120;
        }
        return returnVal;
    }

    // Lays out the build queue slots of UI panel 22
    static void initQueueSlots() {
        // Positions come from the current X of slot 3, slot 4 and the last slot, all read before
        // the loop rewrites them. Example: X values 150, 125 and 100 with capacity 3 give startX
        // 145 and stride 25, so slots 3 to 6 sit at 145, 120, 95 and 70.
        Game.queueCapacity = 1 + Game.levelStats[11];
        short frameW = Game.uiData[22][3][2];
        int lastSlot = 3 + Game.queueCapacity;
        int startX = 120 + (frameW - Game.uiData[22][lastSlot][2] >> 1);
        int rowStride = frameW - Game.uiData[22][4][2];
        // Inclusive loop: lays out queueCapacity + 1 slots, from 3 (current build) to 3 +
        // queueCapacity, each rowStride further left.
        for (int i = 0; i <= Game.queueCapacity; i++) {
            Game.setUiSlot(22, i + 3, 2, startX - i * rowStride);
        }
        short numX = Game.uiData[22][7][6];
        Game.setUiSlot(22, 3 + Game.queueCapacity, 6, numX);
    }

    /**
     * clearBuild runs while the shot helpers are still null, and releaseStored checks for that.
     * Each queue pair starts as -1.
     */
    private void initQueue() {
        this.clearBuild();
        this.buildTimer = 0;
        this.queue = new int[Game.queueCapacity << 1];
        for (int i = 0; i < Game.queueCapacity << 1; ++i) {
            this.queue[i] = -1;
        }
    }

    /**
     * Unlike cancelBuild, this also empties the queue, zeroes the timer and releases stored items.
     */
    final void clearBuild() {
        this.buildType = -1;
        this.buildLevel = -1;
        this.queueSize = 0;
        this.buildTimer = 0;
        this.releaseStored();
    }

    /**
     * Three paths. With nothing running or queued, the skill starts at its start level. The
     * running type gains a level, capped at 4, and restarts its timer. Any other skill is queued
     * at its start level or, if already queued, gains a level. A full queue drops the request and
     * level stays 0, so only useSkillEffect runs.
     */
    final void useSkill(int skill, boolean doEffect) {
        int level = 0;
        Game.lastSkill = Game.skillTable(skill + 2121 - 1);

        if (this.queueSize == 0 && this.buildType == -1) {
            Game.drawFrame(
                    Game.uiData[22][3][2] - 11,
                    Game.uiData[22][3][3] - 11,
                    21, 21,
                    7,
                    null,
                    false);
            level = getStartLevel(skill);
            this.beginBuild(skill, level);
        } else if (this.buildType == skill) {
            this.buildLevel++;
            if (this.buildLevel > 4) {
                this.buildLevel = 4;
            }
            this.beginBuild(this.buildType, this.buildLevel);
            level = this.buildLevel;
        } else {
            // Look for this skill in the queue
            int found = -1;
            for (int i = 0; i < this.queueSize; i++) {
                if (this.queue[i << 1] == skill) {
                    found = i;
                    break;
                }
            }

            int slot;
            if (found == -1) {
                if (this.queueSize < Game.queueCapacity) {
                    slot = this.queueSize << 1;
                    this.queue[slot] = skill;
                    this.queue[slot + 1] = getStartLevel(skill);
                    this.queueSize++;
                    Game.drawFrame(
                            Game.uiData[22][3][2] - 11,
                            Game.uiData[22][3][3] - 11,
                            21, 21,
                            6,
                            null,
                            false);
                    level = this.queue[slot + 1];
                }
            } else {
                slot = found << 1;
                this.queue[slot + 1]++;
                if (this.queue[slot + 1] > 4) {
                    this.queue[slot + 1] = 4;
                }
                level = this.queue[slot + 1];
            }
        }
        if (doEffect) {
            if (level >= 1) {
                Game.spawnSkillEffect(level + 2663 - 1, Game.unitData[Game.activeSlot][3], this, -skill, 2560);
            }
            Game.useSkillEffect(Game.lastSkill, Game.unitData[Game.activeSlot][3], this, skill);
        }
    }

    /**
     * Duration follows levelStats[12]: 0, 1, 2 and 3 give 20000, 25000, 30000 and 40000; any other
     * value keeps the old buildTimer. The level is capped at 4.
     */
    private void beginBuild(int type, int level) {
        this.buildType = type;
        this.buildLevel = level;
        if (this.buildLevel > 4) {
            this.buildLevel = 4;
        }
        if (Game.levelStats[12] == 0) {
            this.buildTimer = 20000;
        } else if (Game.levelStats[12] == 1) {
            this.buildTimer = 25000;
        } else if (Game.levelStats[12] == 2) {
            this.buildTimer = 30000;
        } else if (Game.levelStats[12] == 3) {
            this.buildTimer = 40000;
        }
        switch (type) {
            case 11:
                Game.buildSound = (byte) Game.statFor(2, this.buildLevel);
                this.toolAnim.setAnimation(6);
                return;
            case 14:
                return;
            case 20: {
                // shieldLevel is buildLevel + 1, from 1 to 5. finishBuild then folds back any jump
                // height and sets state 2, the jump-ready state.
                int strength;
                if (this.buildLevel == 0) {
                    strength = 1;
                } else if (this.buildLevel == 1) {
                    strength = 2;
                } else if (this.buildLevel == 2) {
                    strength = 3;
                } else if (this.buildLevel == 3) {
                    strength = 4;
                } else {
                    strength = 5;
                }
                this.shieldLevel = strength;
                this.finishBuild();
                return;
            }
            case 33:
                return;
            case 34:
                return;
            case 35:
                this.missileCount = 3 + this.buildLevel;
                return;
            // shotLeft, shotRight and ammoAnim must already exist (createHelpers). Each is
            // registered with Game.addHelper only while its id is -1.
            case 36: {
                this.spinAnim.setAnimation(this.kind);
                if (this.shotLeftId == -1) {
                    this.shotLeft.prepare();
                    this.shotLeftId = Game.addHelper(this.shotLeft);
                }
                if (this.shotRightId == -1) {
                    this.shotRightId = Game.addHelper(this.shotRight);
                }
                if (this.ammoId == -1) {
                    this.ammoId = Game.addHelper(this.ammoAnim);
                }
                this.shotLeft.prime();
                this.shotRight.arm();
                // Example: level 0 gives reload 500, capacity 3 and volley 20; level 4 gives 180,
                // 15 and 24.
                this.reloadTime = 500 - this.buildLevel * 80;
                this.maxAmmo = 3 + this.buildLevel * 3;
                this.volleySize = 20 + this.buildLevel;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Reads each type's level from its own levelStats slot. Other types start at 0.
     */
    private static int getStartLevel(int type) {
        byte level;
        switch (type) {
            case 11:
                level = Game.levelStats[0];
                break;
            case 14:
                level = Game.levelStats[4];
                break;
            case 20:
                level = Game.levelStats[3];
                break;
            case 33:
                level = Game.levelStats[5];
                break;
            case 35:
                level = Game.levelStats[2];
                break;
            case 36:
                level = Game.levelStats[1];
                break;
            case 37:
                level = Game.levelStats[13];
                break;
            default:
                level = 0;
                break;
        }
        return level;
    }

    // Draws the queued builds and a white outline tracing the current build's progress
    final void drawBuildQueue(Graphics g) {
        if (this.queueSize > 0) {
            for (int i = 0; i < this.queueSize; i++) {
                // Queued icons go in slots 4 onward, each showing frame type - 1 of sprite 7.
                short x = Game.uiData[22][i + 4][2];
                short y = Game.uiData[22][i + 4][3];
                Game.sprites[7].draw(g, this.queue[i << 1] - 1, x, y, 0, 0, 0);
            }
        }

        if (this.buildType >= 0) {
            short x = Game.uiData[22][3][2];
            short y = Game.uiData[22][3][3];
            Game.sprites[7].draw(g, this.buildType - 1, x, y, 0, 0, 0);

            // Progress is the elapsed share of Game.maxBuildTime, capped at 100. It is traced
            // clockwise round a 21 px square from the top-left, one side per quarter. Example:
            // progress 60 draws the top and right sides and 21 * 10 / 25 = 8 px of the bottom,
            // right to left.
            int progress;
            if ((progress = (Game.maxBuildTime - this.buildTimer) * 100 / Game.maxBuildTime) > 100) {
                progress = 100;
            }
            int top = y - 11;
            int left = x - 11;
            g.setColor(16777215);
            if (progress < 25) {
                g.fillRect(left + 1, top, progress * 21 / 25, 1);
                return;
            }
            if (progress < 50) {
                int len = 21 * (progress - 25) / 25;
                g.fillRect(left + 1, top, 21, 1);
                g.fillRect(left + 21, top + 1, 1, len);
                return;
            }
            if (progress < 75) {
                int len = 21 * (progress - 50) / 25;
                g.fillRect(left + 1, top, 21, 1);
                g.fillRect(left + 21, top + 1, 1, 21);
                g.fillRect(left + 21 - len, top + 21, len, 1);
                return;
            }
            int len = 21 * (progress - 75) / 25;
            g.fillRect(left + 1, top, 21, 1);
            g.fillRect(left + 21, top + 1, 1, 21);
            g.fillRect(left, top + 21, 21, 1);
            g.fillRect(left, top + 21 - len, 1, len);
        }
    }

    /**
     * Keeps the timer, the queue and stored items. Because buildType becomes -1, a later update
     * starts the next queued build.
     */
    final void cancelBuild() {
        this.buildType = -1;
        this.buildLevel = -1;
    }

    /**
     * Fires buildLevel + 1 gun shots 25 px apart, from buildLevel * 25 px ahead back to the face;
     * each spawnProjectile call sets the 800 cooldown. Example: level 2 launches at 50, 25 and 0
     * px.
     */
    private void fireGun() {
        if (this.shieldTimer <= 0L && this.spawnCooldown == 0L) {
            int distance = this.buildLevel * 25;
            this.spawnProjectile(1, this.buildLevel, distance);
            for (int i = 0; i < this.buildLevel; ++i) {
                this.spawnProjectile(1, this.buildLevel, distance - (i + 1) * 25);
            }
        }
    }

    /**
     * Builds the three build 36 helpers at the bar's pixel X (box left plus half the length) and
     * box top. It resets their ids to -1 so beginBuild registers the new objects, and restores the
     * level-0 stats. Must run before beginBuild 36 and before any type 36 update.
     */
    final void createHelpers() {
        this.stepTimer = 0;
        this.buildStep = 0;

        int px = this.worldX;
        switch (this.side) {
            case 0:
            case 1:
                px -= this.getHalfSize();
                break;
            case 3:
                px -= 2560;
                break;
            default:
                break;
        }
        int cellX = (px >> 8) + this.getHalfPixelLength();
        int py = this.worldY;
        switch (this.side) {
            case 1:
                py -= 2560;
                break;
            case 2:
            case 3:
                py -= this.getHalfSize();
                break;
            default:
                break;
        }
        this.shotLeft = Animator.createLeft(cellX, py >> 8, 0, 0, 0, -1, 15, 0, 0, -1, this.side, this.owner);

        px = this.worldX;
        switch (this.side) {
            case 0:
            case 1:
                px -= this.getHalfSize();
                break;
            case 3:
                px -= 2560;
                break;
            default:
                break;
        }
        cellX = (px >> 8) + this.getHalfPixelLength();
        py = this.worldY;
        switch (this.side) {
            case 1:
                py -= 2560;
                break;
            case 2:
            case 3:
                py -= this.getHalfSize();
                break;
            default:
                break;
        }
        this.shotRight = Animator.createRight(cellX, py >> 8, 0, 0, 0, -1, 15, 0, 0, -1, this.side, this.owner);

        px = this.worldX;
        switch (this.side) {
            case 0:
            case 1:
                px -= this.getHalfSize();
                break;
            case 3:
                px -= 2560;
                break;
            default:
                break;
        }
        cellX = (px >> 8) + this.getHalfPixelLength();
        py = this.worldY;
        switch (this.side) {
            case 1:
                py -= 2560;
                break;
            case 2:
            case 3:
                py -= this.getHalfSize();
                break;
            default:
                break;
        }
        this.ammoAnim = Animator.createAmmo(cellX, py >> 8, 15, 5, this.owner);

        this.shotLeftId = -1;
        this.shotRightId = -1;
        this.ammoId = -1;
        this.targetBuilding = -1;
        this.reloadTime = 500;
        this.maxAmmo = 3;
        this.volleySize = 20;
    }

    // Picks the building ahead of the unit with the higher priority
    private void findBuildingAhead() {
        // Searches only while not shaken, with time left and ammo below capacity. Otherwise
        // targetBuilding keeps its previous value.
        if (this.shakeTimer == 0 && this.buildTimer > 0 && this.ammoCount() < this.maxAmmo) {
            int left = this.worldX;
            switch (this.side) {
                case 0:
                case 1:
                    left -= this.getHalfSize();
                    break;
                case 3:
                    left -= 2560;
                    break;
                default:
                    break;
            }
            int width = this.getLength();
            int top = this.worldY;
            switch (this.side) {
                case 1:
                    top -= 2560;
                    break;
                case 2:
                case 3:
                    top -= this.getHalfSize();
                    break;
                default:
                    break;
            }
            int found;
            int h;
            // The search height runs from the camera top down to the box top, capped at 355 px. A
            // unit at or above the camera top finds nothing. The area always lies above the box,
            // whatever the side.
            if ((h = top - Game.cameraY) <= 0) {
                found = -1;
            } else {
                if (h > 355 << 8) {
                    h = 355 << 8;
                }
                // Cells are 2560 (10 px). Example: a box top of 76800 with cameraY 0 gives h
                // 76800, hCells 30 and topCell 0.
                int hCells = h / 2560;
                int topCell = top / 2560 - hCells;
                int left2 = this.worldX;
                switch (this.side) {
                    case 0:
                    case 1:
                        left2 -= this.getHalfSize();
                        break;
                    case 3:
                        left2 -= 2560;
                        break;
                    default:
                        break;
                }
                int rectHit = Game.findBuildingInRect(left2 / 2560, topCell, this.getLength() / 2560, hCells);
                // The sentinel sits above any real bottom edge, so a miss never wins.
                int rectPriority = -256000;
                if (rectHit > -1) {
                    rectPriority = Game.buildings[rectHit].getBottom();
                }
                int columnHit;
                // A strip one cell wide, centred on the bar, is tried first; the full width is
                // searched only if it misses. Example: a 40 px bar starts the strip at left +
                // 3840.
                if ((columnHit = Game.findBuildingInColumn(left + (width - 2560 >> 1), top - h, 2560, h)) < 0) {
                    columnHit = Game.findBuildingInColumn(left, top - h, width, h);
                }
                int columnPriority = -256000;
                if (columnHit > -1) {
                    columnPriority = Game.buildings[columnHit].getBottom();
                }
                // On an equal bottom edge the column result wins.
                found = rectPriority > columnPriority ? rectHit : columnHit;
            }
            this.targetBuilding = found;
            if (this.targetBuilding >= 0 && Game.buildings[this.targetBuilding] != null) {
                Game.buildings[this.targetBuilding].targeted = true;
            }
        }
    }

    /**
     * Empties the pending ammo, then up to volleySize stored items, each through Game.spawnTarget
     * with shotRightId. Each loop stops at the first negative popEntry result. Sound 44 plays when
     * the shotLeft loop ended that way, or, without shotLeft, when the ammo loop did.
     */
    private void releaseStored() {
        int spawnMiss = 0;
        int pending;
        if (this.ammoAnim != null && (pending = this.ammoAnim.counters[7]) > 0) {
            for (int i = 0; i < pending && spawnMiss == 0; i++) {
                int id;
                if ((id = this.ammoAnim.popEntry()) >= 0) {
                    Game.spawnTarget(this.shotRightId, id);
                } else {
                    spawnMiss = 1;
                }
            }
        }
        if (this.shotLeft != null) {
            spawnMiss = 0;
            for (int i = 0; i < this.volleySize && spawnMiss == 0; i++) {
                int id;
                if ((id = this.shotLeft.popEntry()) >= 0) {
                    Game.spawnTarget(this.shotRightId, id);
                } else {
                    spawnMiss = 1;
                }
            }
        }
        if (spawnMiss != 0) {
            Game.playSound(44);
        }
    }

    /**
     * Rejects null, a size above 6 and the listed kinds and tags. Anything else may be absorbed.
     */
    static boolean canAbsorb(Building building) {
        if (building == null || building.size > 6 || building.kind == 8 || building.kind == 9 || building.kind == 12
                || building.tags[0] == 22 || building.tags[0] == 19 || building.kind == 17 || building.tags[0] == 30) {
            return false;
        }
        return true;
    }

    /**
     * Requires both shotLeft and ammoAnim, which exist only after createHelpers.
     */
    private int ammoCount() {
        return this.shotLeft.counters[7] + this.ammoAnim.counters[7];
    }

    /**
     * Every type 1 target stops, loses its wait and return state, and is alerted only if
     * Game.isInTargetArea says so. Sound and effects play once if any target was alerted, and
     * hasPathPoint is cleared in every case.
     */
    private void holdTargets() {
        boolean found = false;
        for (int i = 0; i < Game.targetCount; i++) {
            Target target;
            if ((target = Game.targets[i]) != null && target.type == 1) {
                target.moving = false;
                target.waitTime = 0;
                target.returning = false;
                target.alerted = Game.isInTargetArea(target, this);
                if (target.alerted)
                    found = true;
            }
        }
        if (found) {
            Game.playSound(17);
            this.spawnEffects();
        }
        Game.hasPathPoint = false;
    }

    /**
     * Targets that are already alerted go to Game.alertTarget; the rest may become alerted by
     * area. With levelStats[13] above 0 during build 37, every effect slot with a non-zero owner
     * is repelled with strength 256 * (1 + levelStats[13]). Example: level 2 gives 768.
     */
    private void alertAll() {
        boolean alert = false;
        this.flipped = true;
        for (int i = 0; i < Game.targetCount; i++) {
            Target target;
            if ((target = Game.targets[i]) == null || !target.isActive())
                continue;
            if (target.alerted) {
                Game.alertTarget(target, this);
                continue;
            }
            target.alerted = target.alerted || Game.isInTargetArea(target, this);
            if (target.alerted) {
                alert = true;
            }
        }
        if (Game.levelStats[13] > 0 && this.buildType == 37) {
            for (int i = 0; i < 50; i++) {
                if (Game.effects[i].owner == 0)
                    continue;
                Game.effects[i].repel(this, 256 + 256 * Game.levelStats[13]);
            }
        }
        if (alert) {
            this.spawnEffects();
        }
    }

    private void stopAttack() {
        this.hasMoveTarget = false;
        this.flipped = false;
    }

    private void spawnEffects() {
        Game.spawnEffect(98, 12, 0, this.worldX, this.worldY, this.transform);
        Game.spawnEffect(98, 13, 0, this.worldX, this.worldY, this.transform);
    }

    /**
     * The cooldown shrinks by 70 per level: 600 at level 0, 320 at level 4. It is set after
     * spawnProjectile, which leaves spawnCooldown alone for type 2.
     */
    private void fireWave() {
        if (this.spawnCooldown == 0L) {
            this.spawnProjectile(2, this.buildLevel, 0);
            this.spawnCooldown = 600 - this.buildLevel * 70;
        }
    }

    /**
     * Leaves the unit in state 2, the only state from which onFirePressed starts a jump.
     */
    private void finishBuild() {
        this.worldY += this.pendingOffset;
        this.pendingOffset = 0;
        this.state = 2;
    }
}

/*
 * Runs a whole Nokia full-screen game as a state machine keyed on the static byte `state`: `paint`
 * draws the current screen for each value, and `keyPressed` moves between states and forwards
 * gameplay keys to the player. A new game goes through a step-by-step loader, then `initLevel`,
 * which rebuilds every enemy, coffin, pickup, door, platform, rock trap and flame array from
 * per-level tables. During play, `drawGame` updates and draws these objects each frame, and
 * `scrollView` shifts all of them by the same amount so their positions stay in screen
 * coordinates. Most fields are static and shared across the program, and a few counters
 * (`menuIndex`, `frameCounter`) serve more than one screen, so each state change resets them
 * before the next screen uses them.
 */
package unnamed;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends the Nokia `FullCanvas`, which fills the display and shows no command labels, so soft
 * keys reach `keyPressed` as raw negative key codes.
 */
public class GameCanvas extends FullCanvas {

    /**
     * Created once during loading step 4 and repositioned on every later load or level change;
     * nearly every gameplay method dereferences it, so it must exist before state 1 runs.
     */
    public static BoySprite player;           // main player character

    /**
     * Set from the instance constructor even though the field is static; used for full-screen
     * fills, clip resets and the wipe effects, while most layout positions are fixed numbers.
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Countdown shown on the HUD; `initLevel` sets it to 4 and 60, and `tickTimer` decrements it.
     */
    public static byte timerMinutes, timerSeconds;

    /**
     * Zero means the current splash screen has not been drawn yet; each splash case stores the
     * time of its first paint here and puts it back to 0 when it moves on, and so does any key
     * that skips a splash.
     */
    public long stateStartTime = 0;

    /**
     * At most one potion exists at a time; `dropPotion` replaces it, `drawObjects` clears it once
     * it reaches state 3, and `initLevel` clears it for a new level.
     */
    public static Hazard potion;

    public static Random random = new Random();
    /**
     * `nextInt` returns any int, negatives included, and Java's `%` keeps the sign of the
     * dividend, so the result lies between offset-(bound-offset-1) and bound-1; for example bound
     * 14 and offset 0 give -13..13. `bound` must differ from `offset`, or the modulo throws
     * `ArithmeticException`.
     */
    public int randomInt(int bound, int offset) {
        int val = random.nextInt();
        return val % (bound - offset) + offset;
    }

    /**
     * Created once in loading step 3; its level is set again whenever a level starts, and
     * `scrollView` moves its scroll position.
     */
    public static MapRenderer stage;
    /**
     * Built by `initLevel` from the mummy table, four entries per level.
     */
    public static Enemy[] monsters;
    /**
     * Built by `initLevel` from the second enemy table, with 15, 6, 9 and 9 entries for levels 0
     * to 3.
     */
    public static Enemy[] snakesAndBats;

    /**
     * `coffins` and `coffinInsides` always have the same length, and entry i of one sits at the
     * same spot as entry i of the other.
     */
    public static Hazard[] coffins;
    public static Hazard[] coffinInsides;
    /**
     * Pickup kinds come from the table (2, 3 or 4) and also index `propertyImages`, so each kind
     * has its own lazily loaded image slot.
     */
    public static Hazard[] pickups;
    public static Hazard door;
    /**
     * Empty for levels 0 and 2.
     */
    public static Platform[] blocks;

    public static FallingRock[] rocks;
    public static Flame[] flames;

    public static Image fadeImage;
    /**
     * Only ever cleared in the code shown; `paint` drops it on the second splash screen.
     */
    public static Image pauseImage;
    public static Image splashImage;
    public Image gameOverImage;

    /**
     * Nine menu graphics, loaded by the constructor only if the array is still null, so a later
     * canvas reuses them.
     */
    public static Image[] menuImages;
    /**
     * Slots 0..5 are loaded in loading step 9; slot 3 is the score digit strip, 4 the lives digit
     * strip, 5 the timer digit strip, and slots 1 and 2 are the key slot icons, with slot 2 also
     * dropped and reloaded by `drawKeyIcons`.
     */
    public static Image[] hudImages = new Image[6];
    /**
     * Loaded only while the player's weapon flag is 1, and released as soon as it is not.
     */
    public static Image weaponImage;
    /**
     * Indexed by a `Hazard` kind (0..8); slot 0 is loaded in loading step 8 and kept, while slots
     * 1..8 are loaded on first use and cleared by `initLevel`.
     */
    public static Image[] propertyImages;

    // monster animation frames
    public static Image[] snakeIdle = new Image[1];
    /**
     * Walk strips hold four entries, but only two or three distinct images; `loadAssets` fills the
     * rest by pointing at another frame.
     */
    public static Image[] snakeWalk = new Image[4];
    public static Image[] snakeEat = new Image[3];
    public static Image[] snakeHit = new Image[3];
    public static Image[] batIdle = new Image[1];
    public static Image[] batFly = new Image[4];
    public static Image[] batFrames = new Image[3];
    public static Image[] batHit = new Image[3];
    public static Image[] mummyIdle = new Image[1];
    public static Image[] mummyWalk = new Image[4];
    public static Image[] mummyHit = new Image[3];
    public static Image[] mummyFrames = new Image[3];
    public static Image[] mummyFall = new Image[3];
    public static Image[] mummyDead = new Image[1];
    /**
     * The table captures references to the arrays above when the class is initialised, so images
     * that `loadAssets` writes into those arrays later show up through it without rebuilding the
     * table; row 0 is the snake, row 1 the bat and row 2 the mummy set, with 4, 4 and 6 columns.
     */
    public static Image[][][] frameTable = {
            { snakeIdle, snakeWalk, snakeEat, snakeHit },
            { batIdle, batFly, batFrames, batHit },
            { mummyIdle, mummyWalk, mummyHit, mummyFrames, mummyFall, mummyDead },
    };

    /**
     * Ranges 0..3 and indexes every per-level table in `initLevel` and both spawn-position tables.
     */
    public static byte levelIndex = 0;

    /**
     * Holds the same value as the sound-settings case of `paint`.
     */
    private final int initialState = -100;

    /**
     * Reset to 0 when loading finishes; `drawHud` prints it digit by digit.
     */
    public static int score=0;

    /**
     * Read by `playSound`, which returns at once while it is false; toggled by `*` in the menu and
     * in play, and by the arrows in the sound screen.
     */
    public static boolean soundOn      = true;
    /**
     * Value of `soundOn` before the most recent toggle in the sound screen; the right soft key
     * restores it.
     */
    private boolean soundBackup  = true;

    /**
     * True while a level has been built but its opening wipe has not finished. During that time
     * gameplay draws the wipe and hides the HUD, which also stops the timer. Key handlers use it
     * to choose between the main menu (true) and the in-game menu (false), and `drawMenu` uses it
     * to choose the first item's image and the soft-key labels. Only `drawWipeOpen` sets it false.
     */
    public static boolean levelReady = true;

    // current screen; see the cases in paint()
    public static byte state = -3;

    /**
     * Set by the menus' fourth item and cleared by `initLevel`; nothing else in this class reads
     * it.
     */
    public static volatile boolean exitRequested = false;

    /**
     * Set on key presses and by `initLevel`, and cleared after the still screens (menu, help,
     * pause) are drawn; this class never reads it.
     */
    public static volatile boolean repaintNeeded = true;

    /**
     * Help page shown, 0..2, wrapping at both ends in `keyPressed`.
     */
    public int helpPage = 0;

    /**
     * Serves two screens: in states 0 and 2 it is the menu cursor (0..3), and in state -2 it is
     * the loading step, which also sets the width of the progress bar. Loading and wipe-out set it
     * back to 0 when they finish.
     */
    public static int menuIndex;

    /**
     * Shared by the loader, all three wipes and the timer; each user assumes it starts from 0, so
     * every state change that hands over to one of them zeroes it first.
     */
    public static byte frameCounter = 0;

    /**
     * After the first full load, later loads skip creating the stage and player and skip reloading
     * images, but still reset the level, the spawn point and the level objects.
     */
    public static boolean assetsLoaded = false;

    /**
     * Three pages of exactly ten lines each; `drawHelp` always draws ten entries, so the empty
     * strings keep the last page's length.
     */
    public final String help[][] = {
            {
                    "Introduction:","Player is a gravedigger--A Long",
                    "During the game, the player kills",
                    "various monsters and finds the",
                    "magic key in the coffins to open",
                    "the transport-door.","",
                    "Rules:",
                    "This game is divided into four",
                    "barriers. When the player kills"
            },
            {
                    "the skeleton, vampire bats, ",
                    "venoms,he can get the scores and",
                    "the powerful drug to replenish",
                    "blood. Every 10000-mark can get",
                    "one more life. Open the coffin, ",
                    "there is magic crossbow or key.",
                    "Every barrier has four coffins. ",
                    "When player collects three keys,",
                    "he can go to the next barrier",
                    "through the transport-door."
            },
            {
                    "Input:",
                    "Move: Direction key",
                    "Attack: Key 3",
                    "Jump forword: Key 1",
                    "Sound: * Key",
                    "pause: # Key",
                    "Left soft-key: OK/Menu",
                    "Right soft-key: Back","",""
            }
    };

    /**
     * Loads the splash and game-over images; a failed load only prints the trace and leaves that
     * field null.
     */
    public GameCanvas() {
        this.screenWidth = getWidth();
        this.screenHeight = getHeight();
        try {
            splashImage = Image.createImage("/images/sp.png");
            gameOverImage=Image.createImage("/images/over.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The guard keeps an already filled static array from being loaded again.
        if (menuImages == null) {
            menuImages = new Image[9];
            try {
                // One exception ends the loop, so every later menu image stays null.
                for (int i = 0; i < menuImages.length; i++)
                    menuImages[i] = Image.createImage("/images/" +"playmenu"+ i+ ".png");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // loads one group of level assets per loading step
    private void loadAssets() {
        // `drawLoading` raises `menuIndex` on its first three frames before calling here, so
        // starting from 0 the first call sees 1, then 2, then 3; cases 3 to 9 each do one step per
        // frame and advance `menuIndex`, and once it reaches 10 no case matches.
        switch (menuIndex) {
            case 3: // level stage
                // The stage is created only once, but its level is reset on every load.
                if (!assetsLoaded) stage = new MapRenderer();
                stage.setLevel(levelIndex, 0, 0);
                menuIndex++;
                break;
            case 4: // player
                if (!assetsLoaded) player = new BoySprite(this);
                {
                    // Player start point per level as {x, y}; `drawWipeOut` keeps its own copy of
                    // this table, and the two must match.
                    int[][] spawnPos = {{64,82},{80,66},{80,66},{80,66}};
                    player.resetAt(spawnPos[levelIndex][0],spawnPos[levelIndex][1],1);
                }
                menuIndex++;
                break;
            case 5: // snake
                if (!assetsLoaded) {
                    // Loading stops at the first image that fails, so the rest of this group stays
                    // null.
                    try {
                        snakeIdle[0] = Image.createImage("/images/" + "snaker1" + ".png");
                        snakeWalk[0] = Image.createImage("/images/" + "snakew1" + ".png");
                        snakeWalk[2] = Image.createImage("/images/" + "snakew3" + ".png");
                        // Walk slots 1 and 3 reuse the idle image, so the four-step walk cycle
                        // alternates between drawn frames and the idle pose.
                        snakeWalk[1] = snakeIdle[0];
                        snakeWalk[3] = snakeIdle[0];
                        for (int i = 0; i < snakeEat.length; i++)
                            snakeEat[i] = Image.createImage("/images/" + "snakee" + (i + 1) + ".png");
                        for (int i = 0; i < snakeHit.length; i++)
                            snakeHit[i] = Image.createImage("/images/" + "snakef" + (i + 1) + ".png");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                menuIndex++;
                break;
            case 6: // bat
                if (!assetsLoaded) {
                    try {
                        batIdle[0] = Image.createImage("/images/" + "batr1" + ".png");
                        batFly[0] = Image.createImage("/images/" + "batw1" + ".png");
                        batFly[2] = Image.createImage("/images/" + "batw3" + ".png");
                        // Bat walk slots 1 and 3 reuse the first fly frame, not the idle frame.
                        batFly[1] = batFly[0];
                        batFly[3] = batFly[0];
                        for (int i = 0; i < batFrames.length; i++)
                            batFrames[i] = Image.createImage("/images/" + "batee" + (i + 1) + ".png");
                        // The bat hit frames are the snake's hit images, so the snake step (case
                        // 5) must run before this one.
                        for (int i = 0; i < batHit.length; i++)
                            batHit[i] = snakeHit[i];
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                menuIndex++;
                break;
            case 7: // mummy
                if (!assetsLoaded) {
                    try {
                        mummyIdle[0] = Image.createImage("/images/" + "mummyr1" + ".png");
                        mummyWalk[1] = Image.createImage("/images/" + "mummyw2" + ".png");
                        mummyWalk[2] = Image.createImage("/images/" + "mummyw3" + ".png");
                        // Mummy walk slots 0 and 3 reuse the idle image.
                        mummyWalk[0] = mummyIdle[0];
                        mummyWalk[3] = mummyIdle[0];
                        for (int i = 0; i < mummyFrames.length; i++)
                            mummyFrames[i] = Image.createImage("/images/" + "mummyf" + (i + 1) + ".png");
                        // `mummyHit` shares the images just loaded into `mummyFrames`, so it must
                        // be filled after that loop.
                        for (int i = 0; i < mummyHit.length; i++)
                            mummyHit[i] = mummyFrames[i];
                        for (int i = 0; i < mummyFall.length; i++)
                            mummyFall[i] = Image.createImage("/images/" + "mummyft" + (i + 1) + ".png");
                        mummyDead[0] = Image.createImage("/images/" + "mummybefighted" + ".png");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                menuIndex++;
                break;
            case 8: // props
                if (!assetsLoaded) {
                    // The array has to exist before `initLevel` below, which writes null into
                    // eight of its slots.
                    propertyImages = new Image[9];
                    try {
                        propertyImages[0] = Image.createImage("/images/" + "property" + 0 + ".png");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Builds the level objects once `propertyImages` exists; this runs on every load,
                // not just the first.
                initLevel(levelIndex);
                menuIndex++;
                break;
            case 9: // hud
                if (!assetsLoaded) {
                    try {
                        for (int i = 0; i < hudImages.length; i++)
                            hudImages[i] = Image.createImage("/images/" + "mapelement" + i + ".png");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                menuIndex++;
                break;
        }
    }

    // fill the whole screen with a solid color
    private void fillScreen(Graphics g, int color) {
        // Leaves the given color set on `g` for the caller.
        g.setColor(color);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * This rebuilds all enemies, items, the door, platforms and traps for the given level, and
     * drops any potion. It also sets levelReady so that the opening wipe plays.
     */
    public void initLevel(int level) {
        // Set at the start and again at the end, so the opening wipe plays for the new level.
        levelReady = true;
        // With seconds starting at 60 and rolling back to 60 after reaching 0, the countdown runs
        // five full minutes of 60 ticks before `timerMinutes` hits -1.
        GameCanvas.timerMinutes = 4;
        GameCanvas.timerSeconds = 60;

        int[][][] mummySpawn = {   // per level: x, y and constructor arguments
                {
                        {
                                138, 162, 1, 2, 104
                        },
                        {
                                426, 242, 1, 2, 160
                        },
                        {
                                842, 162, 0, 2, 48
                        },
                        {
                                1008, 82, 1, 2, 96
                        },
                }
                ,
                {
                        {
                                176, 226, 1, 2, 80
                        },
                        {
                                448, 66, 0, 2, 64
                        },
                        {
                                656, 226, 1, 2, 60
                        },
                        {
                                960, 226, 0, 2, 64
                        },
                }
                ,
                {
                        {
                                144, 226, 0, 2, 112
                        },
                        {
                                384, 226, 1, 2, 64
                        },
                        {
                                448, 66, 1, 2, 92
                        },
                        {
                                1056, 146, 0, 2, 56
                        },
                }
                ,
                {
                        {
                                128, 226, 1, 2, 96
                        },
                        {
                                432, 146, 0, 2, 80
                        },
                        {
                                576, 114, 1, 2, 64
                        },
                        {
                                800, 66, 0, 2, 64
                        },
                }
        };

        monsters = null;
        // Per level, each row is {x, y, third argument, fourth argument, fifth argument}, passed
        // to the constructor in that order.
        monsters = new Enemy[mummySpawn[level].length];
        for (int i = 0; i < mummySpawn[level].length; i++) {
            // The fourth column, cast to byte, is 2 in every row of this table and 0 or 1 in the
            // snake and bat table, the same numbers as the rows of `frameTable`.
            monsters[i] = new Enemy(this, mummySpawn[level][i][0], mummySpawn[level][i][1], mummySpawn[level][i][2], (byte) mummySpawn[level][i][3], mummySpawn[level][i][4]);
        }
        mummySpawn = null; // free spawn data

        int[][][] snakeAndBatSpawn = {   // per level: x, y and constructor arguments
                {
                        {
                                128, 82, 0, 0, 80
                        },
                        {
                                384, 82, 0, 0, 96
                        },
                        {
                                896, 82, 0, 0, 96
                        },
                        {
                                288, 162, 1, 0, 96
                        },
                        {
                                1056, 162, 0, 0, 64
                        },
                        {
                                768, 242, 1, 0, 96
                        },
                        {
                                992, 242, 0, 0, 128
                        },
                        {
                                288, 66, 1, 1, 160
                        },
                        {
                                896, 66, 1, 1, 160
                        },
                        {
                                288, 146, 0, 1, 160
                        },
                        {
                                576, 146, 1, 1, 96
                        },
                        {
                                832, 146, 1, 1, 96
                        },
                        {
                                288, 226, 1, 1, 160
                        },
                        {
                                832, 226, 0, 1, 64
                        },
                        {
                                896, 226, 1, 1, 224
                        },
                }
                ,
                {
                        {
                                192, 66, 1, 0, 64
                        },
                        {
                                480, 146, 0, 0, 80
                        },
                        {
                                736, 146, 1, 0, 64
                        },
                        {
                                480, 50, 0, 1, 80
                        },
                        {
                                784, 130, 1, 1, 128
                        },
                        {
                                976, 114, 0, 1, 112
                        },
                }
                ,
                {
                        {
                                208, 66, 1, 0, 48
                        },
                        {
                                496, 146, 0, 0, 48
                        },
                        {
                                720, 226, 1, 0, 80
                        },
                        {
                                864, 66, 0, 0, 64
                        },
                        {
                                1024, 226, 1, 0, 96
                        },
                        {
                                288, 130, 0, 1, 160
                        },
                        {
                                640, 130, 1, 1, 160
                        },
                        {
                                816, 50, 0, 1, 160
                        },
                        {
                                864, 210, 1, 1, 160
                        },
                }
                ,
                {
                        {
                                128, 146, 0, 0, 32
                        },
                        {
                                576, 226, 1, 0, 64
                        },
                        {
                                896, 226, 0, 0, 64
                        },
                        {
                                960, 226, 1, 0, 64
                        },
                        {
                                272, 50, 1, 1, 128
                        },
                        {
                                400, 50, 0, 1, 80
                        },
                        {
                                416, 210, 1, 1, 128
                        },
                        {
                                976, 50, 0, 1, 96
                        },
                        {
                                896, 130, 1, 1, 80
                        },
                }
        };

        snakesAndBats = null;
        // Same five-column layout as the mummy table, passed to the same constructor.
        snakesAndBats = new Enemy[snakeAndBatSpawn[level].length];
        for (int i = 0; i < snakeAndBatSpawn[level].length; i++) {
            snakesAndBats[i] = new Enemy(this, snakeAndBatSpawn[level][i][0], snakeAndBatSpawn[level][i][1], snakeAndBatSpawn[level][i][2], (byte) snakeAndBatSpawn[level][i][3], snakeAndBatSpawn[level][i][4]);
        }
        snakeAndBatSpawn = null; // free spawn data

        int[][][] coffinSpawn = {   // {x, y}
                {
                        {
                                43, 162
                        },
                        {
                                491, 242
                        },
                        {
                                843, 162
                        },
                        {
                                1083, 82
                        },
                }
                ,
                {
                        {
                                107, 226
                        },
                        {
                                427, 66
                        },
                        {
                                587, 226
                        },
                        {
                                971, 226
                        },
                }
                ,
                {
                        {
                                43, 226
                        },
                        {
                                395, 226
                        },
                        {
                                459, 66
                        },
                        {
                                1003, 146
                        },
                }
                ,
                {
                        {
                                43, 226
                        },
                        {
                                427, 146
                        },
                        {
                                579, 114
                        },
                        {
                                795, 66
                        },
                }
        };

        coffins = null;
        coffinInsides = null;
        // Each coffin has a partner at the same spot with kind 1 and the same index. The partner
        // is drawn only once that coffin is triggered.
        coffins = new Hazard[coffinSpawn[level].length];
        coffinInsides = new Hazard[coffinSpawn[level].length];
        for (int i = 0; i < coffinSpawn[level].length; i++) {
            // The last argument is the coffin's index, so each coffin and its partner share the
            // same i.
            coffins[i] = new Hazard(this, coffinSpawn[level][i][0], coffinSpawn[level][i][1], (byte) 0, (byte) i);
            coffinInsides[i] = new Hazard(this, coffinSpawn[level][i][0], coffinSpawn[level][i][1], (byte) 1, (byte) i);
        }
        coffinSpawn = null; // free spawn data

        int[][][] pickupData = {   // {x, y, type}
                // level 0 collectibles
                {
                        {
                                592, 130, 2
                        },
                        {
                                1056, 130, 2
                        },
                        {
                                248, 50, 3
                        },
                        {
                                800, 210, 3
                        },
                        {
                                768, 50, 4
                        },
                        {
                                160, 210, 4
                        },
                }
                ,
                // level 1 collectibles
                {
                        {
                                656, 114, 2
                        },
                        {
                                56, 130, 3
                        },
                        {
                                976, 98, 3
                        },
                        {
                                288, 130, 4
                        },
                }
                ,
                // level 2 collectibles
                {
                        {
                                864, 194, 2
                        },
                        {
                                160, 194, 3
                        },
                        {
                                416, 162, 4
                        },
                        {
                                672, 114, 4
                        },
                }
                ,
                // level 3 collectibles
                {
                        {
                                544, 194, 2
                        },
                        {
                                896, 194, 2
                        },
                        {
                                128, 114, 3
                        },
                        {
                                896, 114, 3
                        },
                        {
                                384, 34, 4
                        },
                        {
                                160, 194, 4
                        },
                }
        };

        pickups = null;
        // Rows are {x, y, kind}; the row index is passed as each pickup's own index.
        pickups = new Hazard[pickupData[level].length];
        for (int i = 0; i < pickupData[level].length; i++) {
            pickups[i] = new Hazard(this, pickupData[level][i][0], pickupData[level][i][1], (byte) pickupData[level][i][2], (byte) i);
        }
        pickupData = null;

        int[][] doorData = {   // {x, y} exit location per level
                {
                        48, 242
                },
                {
                        1040, 66
                },
                {
                        96, 146
                },
                {
                        48, 66
                },
        };

        door = null;
        // The door is a `Hazard` of kind 5, so `drawObjects` keeps its image in
        // `propertyImages[5]`.
        door = new Hazard(this, doorData[level][0], doorData[level][1], (byte) 5, (byte) 0);
        doorData = null;

        int[][][] blockData = {   // per level: x, y and constructor arguments
                {}
                ,
                {
                        {
                                336, 160, 11, 80
                        },
                        {
                                624, 160, 10, 16
                        },
                        {
                                784, 240, 10, 32
                        },
                        {
                                864, 192, 11, 48
                        },
                }
                ,
                {}
                ,
                {
                        {
                                432, 240, 10, 32
                        },
                        {
                                736, 240, 10, 48
                        },
                        {
                                272, 160, 11, 80
                        },
                        {
                                1072, 160, 11, 80
                        },
                }
        };

        blocks = null;
        // Levels 0 and 2 have no platforms, and levels 0 and 1 have no rock traps or flames.
        // Those arrays are empty, so the loops over them do nothing.
        blocks = new Platform[blockData[level].length];
        for (int i = 0; i < blockData[level].length; i++) {
            // Rows are {x, y, byte argument, int argument}, followed by the platform's index.
            blocks[i] = new Platform(this, blockData[level][i][0], blockData[level][i][1], (byte) blockData[level][i][2], blockData[level][i][3], (byte) i);
        }
        blockData = null;

        int[][][] rockData = {   // per level: constructor arguments
                {}
                ,
                {}
                ,
                {
                        {
                                4, 4, 7, 128
                        },
                        {
                                11, 4, 7, 128
                        },
                        {
                                17, 9, 7, 48
                        },
                        {
                                18, 4, 7, 128
                        },
                        {
                                24, 4, 7, 128
                        },
                        {
                                29, 4, 7, 128
                        },
                }
                ,
                {
                        {
                                3, 4, 7, 48
                        },
                        {
                                5, 9, 7, 48
                        },
                        {
                                12, 4, 7, 48
                        },
                        {
                                28, 9, 7, 48
                        },
                        {
                                30, 4, 7, 128
                        },
                }
        };

        rocks = null;
        rocks = new FallingRock[rockData[level].length];
        for (int i = 0; i < rockData[level].length; i++) {
            // Rows are passed as given, with the third column cast to byte.
            rocks[i] = new FallingRock(this, rockData[level][i][0], rockData[level][i][1], (byte) rockData[level][i][2], rockData[level][i][3]);
        }
        rockData = null;

        int[][][] flameData = {   // per level: x, y and constructor arguments
                {}
                ,
                {}
                ,
                {
                        {
                                280, 64, 8, 0
                        },
                        {
                                280, 224, 8, 0
                        },
                        {
                                616, 224, 8, 0
                        },
                        {
                                824, 224, 8, 0
                        },
                        {
                                904, 224, 8, 0
                        },
                }
                ,
                {
                        {
                                80, 144, 8, 0
                        },
                        {
                                168, 64, 8, 0
                        },
                        {
                                240, 64, 8, 0
                        },
                        {
                                240, 224, 8, 0
                        },
                        {
                                368, 224, 8, 0
                        },
                        {
                                816, 224, 8, 0
                        },
                        {
                                1040, 224, 8, 0
                        },
                }
        };

        flames = null;
        flames = new Flame[flameData[level].length];
        for (int i = 0; i < flameData[level].length; i++) {
            // Rows are {x, y, byte argument, int argument}, passed in that order.
            flames[i] = new Flame(this, flameData[level][i][0], flameData[level][i][1], (byte) flameData[level][i][2], flameData[level][i][3]);
        }
        flameData = null;

        // Drops the lazily loaded weapon, potion, door, coffin and pickup images so the new level
        // loads them on first use; slot 0 is kept because it is loaded only once, in loading step
        // 8.
        weaponImage = null;
        if (potion != null) potion = null;
        propertyImages[6] = null;
        propertyImages[1] = null;
        propertyImages[2] = null;
        propertyImages[3] = null;
        propertyImages[4] = null;
        propertyImages[5] = null;
        propertyImages[7] = null;
        propertyImages[8] = null;
        repaintNeeded = true;
        exitRequested = false;
        levelReady = true;
    }

    //clip drawing to sub-rectangle (sprite frame, digit, etc.)
    public void drawClipped(Graphics g, int x, int y, Image img, int clipX, int clipY, int w, int h) {
        // Limits drawing to a w×h window at (x, y) and shifts the image so that its sub-rectangle
        // starting at (clipX, clipY) lands in that window. For example, the score digit 7 uses
        // clipY 42, so image rows 42..46 appear at screen rows 15..19. The clip is then reset to
        // the full screen, so callers can't keep a clip of their own across this call.
        g.setClip(x, y, w, h);
        g.drawImage(img, x - clipX, y - clipY, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Draws the HUD over the playfield, and also runs the level timer through `tickTimer`, so the
     * timer advances only on frames where this runs.
     */
    public void drawHud(Graphics g) {
        // `drawTime` converts these coordinates, putting the timer digits near the top right at y
        // 8.
        tickTimer(g, 118, 118);
        g.drawImage(hudImages[0], 4, 3, Graphics.TOP | Graphics.LEFT);
        // score digits, right to left
        int value = score;
        // The score is drawn right to left from x 62, 5 px apart, using glyphs 6 px apart in the
        // strip; for example 305 puts 5 at x 62, 0 at 57 and 3 at 52. The do-while draws one "0"
        // when the score is 0.
        int x = 62;
        do {
            drawClipped(g, x, 15, hudImages[3], 0, value % 10 * 6, 4, 5);
            value /= 10;
            x -= 5;
        } while (value > 0);
        drawDigit(g, 27, 14, this.player.lives);
        drawKeyIcons(g, this.player.keyCount);
        g.setColor(0xff0000);
        // Bar width is energy*40/20, that is twice the energy; an energy of 20 gives 40 px.
        g.fillRect(26, 7, this.player.energy * 40 / 20, 5);
        // The dot and the arcs always take opposite colors: a red dot with green arcs while sound
        // is on, and the reverse while it is off.
        if (soundOn) {
            g.setColor(0xff0000);
        } else {
            g.setColor(0x00ff00);
        }
        g.fillRect(6, 194, 3, 3);
        if (!soundOn) {
            g.setColor(0xff0000);
        } else {
            g.setColor(0x00ff00);
        }
        g.drawArc(-12, 179, 32, 32, -20, 40);
        g.drawArc(-12, 181, 28, 28, -18, 36);
        g.drawArc(-12, 183, 24, 24, -10, 20);
        // The weapon icon's image is kept only while it is needed: loaded on the first frame the
        // flag is 1, then released on any frame it is not.
        if (this.player.weaponActive == 1) {
            if (weaponImage == null) {
                try {
                    weaponImage = Image.createImage("/images/" + "weapon" + ".png");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            g.drawImage(weaponImage, 70, 5, Graphics.TOP | Graphics.LEFT);
        } else {
            weaponImage = null;
        }
    }

    /**
     * Runs once per HUD frame. `frameCounter` cycles 0..4, so one timer second passes every five
     * frames; seconds dropping to 0 turn straight into 60 and take one minute off. From 4:60 the
     * minutes reach -1 after 300 timer seconds, that is 1500 frames.
     */
    public void tickTimer(Graphics g, int numX, int numY) {
        g.setColor(0xffffff);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        frameCounter++;
        frameCounter %= 5;
        if (frameCounter == 4) {
            timerSeconds--;
        }
        if (timerSeconds < 1) {
            timerMinutes--;
            timerSeconds = 60;
        }
        // On time-out the player respawns while more than one life is left; otherwise play
        // switches to the wipe-in with `frameCounter` zeroed, because the wipe counts up from it.
        if (timerMinutes == -1) {
            if (this.player.lives > 1) {
                this.player.respawn();
            } else {
                state = 3;
                frameCounter = 0;
                playSound(4);
            }
        } else {
            drawTime(g, numX, numY, timerMinutes, timerSeconds);
        }
    }

    //  draw MM:SS as 4 digit sprites
    public void drawTime(Graphics g, int x, int y, int minutes, int seconds) {
        // `x` and `y` are turned into screen positions by the fixed offsets below. With 118, 118
        // the seconds' ones digit lands at x 168, the tens at 160, the colon at 154, and the
        // minutes' ones and tens at 148 and 140, all at y 8. Glyphs are 8 px apart in the strip,
        // and glyph 10 is the colon.
        int sy = x - 18;
        drawClipped(g, x + 50, y - 110, hudImages[5], 0, seconds % 10 * 8, 6, 8);
        int val = seconds / 10;
        drawClipped(g, x - 8 + 50, y - 110, hudImages[5], 0, val % 10 * 8, 6, 8);
        drawClipped(g, x - 14 + 50, y - 110, hudImages[5], 0, 10 * 8, 6, 8); // colon
        drawClipped(g, sy + -2 + 50, y - 110, hudImages[5], 0, minutes % 10 * 8, 6, 8);
        val = minutes / 10;
        drawClipped(g, sy + -10 + 50, y - 110, hudImages[5], 0, val % 10 * 8, 6, 8);
    }

    /**
     * Draws one glyph from the lives strip, which has glyphs 6 px apart and 5 px wide.
     */
    public void drawDigit(Graphics g, int x, int y, int digit) {
        drawClipped(g, x, y, hudImages[4], 0, digit *6, 5, 5);
    }

    /**
     * Draws three key slots at x 84, 98 and 112. Slot i shows `hudImages[2]` when bit i of the
     * mask is set, and `hudImages[1]` otherwise. The mask table turns a count of 0..3 into that
     * many low bits set; for example 2 gives 3, so the first two slots show image 2 and the third
     * shows image 1. The table is local and rebuilt on every call, so dividing it in place does
     * not carry over between frames. Image 2 is loaded only while a key is held, which is the only
     * case that draws it.
     */
    public void drawKeyIcons(Graphics g, int keyCount) {
        if (keyCount > 0) {
            if (hudImages[2] == null) {
                try {
                    hudImages[2] = Image.createImage("/images/" + "mapelement" + 2 + ".png");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (hudImages[2] != null) {
            hudImages[2] = null;
        }
        byte[] keyBits = { 0, 1, 3 ,7 };

        for (int i = 0; i < 3; i++) {
            g.drawImage(hudImages[(keyBits[keyCount]%2+1) ], 84 + 14 * i, 5, Graphics.TOP | Graphics.LEFT);
            keyBits[keyCount] /=2 ;
        }
    }

    /**
     * Mummies use a window of -128..256, wider than the other object types.
     */
    public void drawMonsters(Graphics g) {
        for (int i = 0; i < monsters.length; i++) {
            // A mummy is drawn if either its home point or its current position is near the view,
            // so it still shows while it wanders away from home.
            if ((monsters[i].homeX > -128 && monsters[i].homeX < 256)||
                (monsters[i].posX > -128 && monsters[i].posX < 256)){
                monsters[i].paint(g);
            }
        }
    }

    /**
     * Snakes and bats are drawn only while their position lies within -64..192.
     */
    public void drawSnakesAndBats(Graphics g){
        for (int i = 0; i < snakesAndBats.length; i++) {
            if (((snakesAndBats[i].posX > -64) && (snakesAndBats[i].posX < 192))) {
                snakesAndBats[i].paint(g);
            }
        }
    }

    /**
     * Draws in this order, with each later group over the earlier ones: flames, rock traps,
     * platforms, door, coffins, pickups, potion. Each type has its own horizontal window: -8..136
     * for flames, -32..160 for rocks, -64..192 for platforms, the door and coffins, and -16..144
     * for pickups.
     */
    public void drawObjects(Graphics g) {
        for (int i = 0; i < flames.length; i++) {
            if (((flames[i].posX > -8) && (flames[i].posX < 136))) {
                // Flames, rock traps, coffins and pickups are only updated while inside their
                // window, so offscreen ones stay frozen.
                flames[i].update();
                flames[i].paint(g);
            }
        }
        for (int i = 0; i < rocks.length; i++) {
            if (((rocks[i].posX > -32) && (rocks[i].posX < 160)) ) {
                rocks[i].updateState();
                rocks[i].render(g);
            }
        }
        for (int i = 0; i < blocks.length; i++) {
            if ((blocks[i].posX > -64) && (blocks[i].posX < 192)) {
                blocks[i].paint(g);
            }
        }
        // The door is updated only inside its window, but it is drawn whenever its state is 1,
        // wherever it is.
        if (((door.posX > -64) && (door.posX < 192))) {
            door.updateState();
        }

        if (door.state == 1) {
            // The check uses slot 5 and the load writes `door.kind`, which are the same slot
            // because `initLevel` always creates the door with kind 5.
            if (propertyImages[5] == null) {
                try {
                    propertyImages[door.kind] = Image.createImage("/images/" +"property5"+ ".png");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            door.render(g);
        }
        for (int i = 0; i < coffins.length; i++) {
            if (coffins[i].posX > -64 && coffins[i].posX < 192) {
                coffins[i].updateState();
                // A triggered coffin's partner is drawn first, so the coffin is drawn over it.
                if (coffins[i].triggered) {
                    if (propertyImages[1] == null) {
                        try {
                            propertyImages[1] = Image.createImage("/images/" +"property1"+ ".png");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    coffinInsides[i].render(g);
                }
                coffins[i].render(g);
            }
        }
        for (int i = 0; i < pickups.length; i++) {
            if (pickups[i].posX > -16 && pickups[i].posX < 144) {
                pickups[i].updateState();
                // Pickups are drawn only in state 1, after their kind's image has been loaded.
                if (pickups[i].state == 1) {
                    if (propertyImages[pickups[i].kind] == null) {
                        try {
                            propertyImages[pickups[i].kind] = Image.createImage("/images/" +"property"+pickups[i].kind+ ".png");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    pickups[i].render(g);
                }
            }
        }
        if (potion != null) {
            // A potion in state 3 is dropped along with its image, so the next potion loads its
            // image again.
            if (potion.state == 3) {
                potion = null;
                propertyImages[6]= null;
            } else {
                potion.updateState();
                // On the frame the potion image is missing, it is only loaded and not drawn. The
                // potion first appears on the next frame.
                if (propertyImages[6] == null) {
                    try {
                        propertyImages[6] = Image.createImage("/images/" +"property6"+ ".png");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    potion.render(g);
                }
            }
        }
    }

    /**
     * Updates platforms inside -128..256, applies the player's offset, then draws the background,
     * objects, mummies, snakes and bats, and the player last so the player is on top. The HUD is
     * added only once the opening wipe is over.
     */
    private void drawGame(Graphics g) {
        for (int i = 0; i < blocks.length; i++) {
            if ((blocks[i].posX > -128 && blocks[i].posX < 256)) {
                blocks[i].update();
            }
        }
        player.applyOffset();
        stage.drawBackground(g);
        player.updateFrame();
        drawObjects(g);
        drawMonsters(g);
        drawSnakesAndBats(g);
        this.player.render(g);
        // While the opening wipe runs, the HUD and its timer tick are skipped, so `drawWipeOpen`
        // has `frameCounter` to itself.
        if (!levelReady) {
            drawHud(g);
        }
    }

    public void scrollView(int dx, int dy) {
        // The stage scroll and every object move by the same amount, so the objects' positions
        // stay relative to the screen and the windows in the draw methods keep working; a new kind
        // of level object needs a loop here too.
        stage.scrollX = stage.scrollX + dx;
        stage.scrollY =stage.scrollY + dy;
        for (int i = 0; i < monsters.length; i++) {
            monsters[i].move(dx, dy);
        }

        for (int i = 0; i < snakesAndBats.length; i++) {
            snakesAndBats[i].move(dx, dy);
        }
        for (int i = 0; i < coffins.length; i++) {
            coffins[i].moveBy(dx, dy);
            // Moving both arrays together keeps each coffin's partner at the same spot as the
            // coffin.
            coffinInsides[i].moveBy(dx, dy);
        }
        for (int i = 0; i < pickups.length; i++) {
            pickups[i].moveBy(dx, dy);
        }
        door.moveBy(dx, dy);
        for (int i = 0; i < blocks.length; i++) {
            blocks[i].move(dx, dy);
        }
        for (int i = 0; i < rocks.length; i++) {
            rocks[i].moveBy(dx, dy);
        }
        for (int i = 0; i < flames.length; i++) {
            flames[i].move(dx, dy);
        }
        if (potion != null) {
            potion.moveBy(dx, dy);
        }
    }

    public void dropPotion(int kind, int x, int y) {
        // Taking abs of randomInt(14, 0) gives 0..13 with about equal weight, since 0 gets both
        // signs' share. Kind 0 therefore drops one with odds 2 in 14, about 1 in 7, and kind 2
        // with 4 in 14, about 2 in 7. Any other kind never drops one.
        int chance = Math.abs(randomInt(14, 0));
        if ((chance < 2 && kind == 0) ||
                (chance < 4 && kind == 2)) {
            potion = null;
            // Kind 6 makes the potion use `propertyImages[6]`. It starts already triggered, in
            // state 1, with both timestamps set to the same moment, so `drawObjects` updates it on
            // the very next frame.
            potion = new Hazard(this, x, y, (byte) 6, (byte) 0);
            potion.triggered = true;
            potion.lastTime = System.currentTimeMillis();
            potion.triggerTime = potion.lastTime;
            potion.state = 1;
        }
    }

    /**
     * Draws one loading frame and runs one step of `loadAssets`. Starting from `menuIndex` 0 and
     * `frameCounter` 0, frames 1 to 3 raise `menuIndex` to 3, and frames 3 to 9 run steps 3 to 9,
     * leaving `menuIndex` at 10. The last `frameCounter` increment lands on 20, at frame 20, which
     * ends loading. The bar is drawn before that frame's step, so it reaches at most 80 px inside
     * the 81 px frame.
     */
    private void drawLoading(Graphics g) {
        g.setColor(0xffffff);
        g.drawRect(43, 100, 81, 7);
        g.fillRect(42, 101, 1, 6);
        g.fillRect(125, 101, 1, 6);
        g.fillRect(41, 102, 1, 4);
        g.fillRect(126, 102, 1, 4);
        g.setColor(0xf1c97f);
        g.fillRect(44, 101, menuIndex * 8, 6);//progress bar
        if (frameCounter < 3)
            menuIndex++;
        frameCounter++;
        loadAssets();
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString("Loading",43,71, Graphics.TOP | Graphics.LEFT);
        // (menuIndex+1)%4 gives the number of dots: 1, 2 or 3 dots, and none at 0. For example
        // `menuIndex` 4 gives 5%4 = 1 and draws one dot.
        if (((menuIndex + 1) % 4 )!= 0)
            g.drawString(".",90,71, Graphics.TOP | Graphics.LEFT);
        if (((menuIndex + 1) % 4 != 0) && ((menuIndex + 1) % 4 != 1))
            g.drawString(".",95,71, Graphics.TOP | Graphics.LEFT);
        if ((menuIndex + 1) % 4 == 3)
            g.drawString(".",100,71, Graphics.TOP | Graphics.LEFT);
        // Ends loading: resets score, lives and `lifeProgress`, frees `menuIndex` for the menu
        // cursor again, starts play, and marks assets as loaded.
        if (frameCounter > 19) {
            frameCounter=0;
            menuIndex=0;
            score=0;
            this.player.lives=3;
            this.player.lifeProgress=0;
            state =1;
            assetsLoaded=true;
        }
    }

    /**
     * Stacks three background layers at the centre, then draws the four items at y 79, 94, 109 and
     * 124. The cursor at y 79+menuIndex*15 lines up with those rows. The first item uses image 7
     * during a game and image 3 otherwise.
     */
    private void drawMenu(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(menuImages[0],88,104,Graphics.HCENTER|Graphics.VCENTER);
        g.drawImage(menuImages[1],88,104,Graphics.HCENTER|Graphics.VCENTER);
        g.drawImage(menuImages[2],88,104,Graphics.HCENTER|Graphics.VCENTER);
        if(!levelReady){
            g.drawImage(menuImages[7],63, 79,Graphics.TOP|Graphics.LEFT);
        }else {
            g.drawImage(menuImages[3], 63, 79, Graphics.TOP | Graphics.LEFT);
        }
        g.drawImage(menuImages[4],63, 94,Graphics.TOP|Graphics.LEFT);
        g.drawImage(menuImages[8],63, 109,Graphics.TOP|Graphics.LEFT);
        g.drawImage(menuImages[5],63, 124,Graphics.TOP|Graphics.LEFT);
        g.drawImage(menuImages[6],50,79+menuIndex*15,Graphics.TOP|Graphics.LEFT);
        if (soundOn) {
            g.setColor(0xff0000);
        } else {
            g.setColor(0x00ff00);
        }

        // The second branch overrides the first, so the labels below are green while sound is on
        // and red while it is off.
        if (!soundOn) {
            g.setColor(0xff0000);
        } else {
            g.setColor(0x00ff00);
        }

        // An anchor of 0 is treated by MIDP as TOP|LEFT. A second soft-key label appears only
        // during a game.
        if (!levelReady) {
            g.drawString("OK", 5, this.getHeight()-20, 0);
            g.drawString("Cancle", this.getWidth()-30, this.getHeight()-20, 0);
        }else {
            g.drawString("OK", 5, this.getHeight()-20, 0);
        }
        repaintNeeded = false;
    }

    /**
     * Black bars grow 2 px per frame from all four edges; once `frameCounter` reaches 66, after 33
     * frames, the screen moves to game over.
     */
    private void drawWipeIn(Graphics g) {
        g.setColor(0x000000);
        frameCounter += 2;
        if (frameCounter < 66) {
            g.fillRect(0, 0, screenWidth, frameCounter);//top
            g.fillRect(0, 0, frameCounter, screenHeight);//left
            g.fillRect(screenWidth - frameCounter, 0, frameCounter, screenHeight);//right
            g.fillRect(0, screenHeight - frameCounter, screenWidth, frameCounter); // bottom
        } else {
            frameCounter = 0;
            state = 5;
        }
    }

    /**
     * Two black panels, one on each side of the centre, each get 3 px narrower per frame from the
     * edges of a central gap. With a 176 px screen the wipe draws at 3..87 and ends at 90, after
     * 30 frames, by clearing `levelReady`.
     */
    private void drawWipeOpen(Graphics g) {
        g.setColor(0x000000);
        frameCounter += 3;
        if (frameCounter < screenWidth / 2 + 1) {
            g.fillRect(0, 0, screenWidth / 2 - frameCounter, screenHeight);
            g.fillRect(screenWidth / 2 + frameCounter, 0, screenWidth / 2 - frameCounter, screenHeight);
        } else {
            levelReady = false;
            frameCounter = 0;
        }
    }

    private void drawHelp(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(0xf1c97f);
        for (int i = 0; i < 10; i++) {
            g.drawString(help[helpPage][i], 10, 27 + i * 16, Graphics.TOP | Graphics.LEFT);
        }
        g.drawString("Back",150,188, 0);
        repaintNeeded = false;
    }

    private void drawGameOver(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(0xffffff);
        g.drawImage(gameOverImage,65,84,Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Grows four black squares in the corners, 2 px per frame, for 33 frames. After that, levels
     * 0..2 add a bonus of five points per second left and start the next level; after level 3 it
     * goes to the wipe-in and then game over. For example 2:30 left gives (2*60+30)*5 = 750.
     */
    public void drawWipeOut(Graphics g) {
        g.setColor(0x000000);
        frameCounter += 2;
        if (frameCounter < 66) {
            g.fillRect(0, 0, frameCounter, frameCounter);
            g.fillRect(0, screenHeight - frameCounter, frameCounter, frameCounter);
            g.fillRect(screenWidth - frameCounter, 0, frameCounter, frameCounter);
            g.fillRect(screenWidth - frameCounter, screenHeight - frameCounter, frameCounter, frameCounter);
        } else {
            frameCounter = 0;
            menuIndex =0;
            playSound(4);
            if (levelIndex < 3) {
                player.addScore((timerMinutes*60+ timerSeconds)*5);
                state = 1;
                // `levelIndex` is raised before the stage, the spawn point and `initLevel` use it,
                // so all three load the next level.
                levelIndex++;
                frameCounter = 0;
                stage.setLevel(levelIndex, 0, 0);
                {
                    int[][] spawnPos = {{64,82},{80,66},{80,66},{80,66}};
                    player.resetAt(spawnPos[levelIndex][0],spawnPos[levelIndex][1],1);
                }
                // `initLevel` also sets `levelReady`, so the new level opens with the opening
                // wipe.
                initLevel(levelIndex);
            } else {
                frameCounter = 0;
                state = 3;
            }
        }
    }

    /**
     * Pause draws only its text; case 7 does not clear the screen first.
     */
    public void drawPause(Graphics g) {
        g.setColor(0xf1c97f);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString("Pause", 64, 84, Graphics.TOP | Graphics.LEFT);
        repaintNeeded = false;
    }

    public void paint(Graphics g) {
        // Resets the clip every frame, because `drawClipped` and the platform may leave a smaller
        // one.
        g.setClip(0, 0, screenWidth, screenHeight);
        switch (state) {
            case -100://= sound settings
                fillScreen(g, 0x000000);
                g.setColor(0xf1c97f);
                g.drawString("Sound", 88, 50, Graphics.HCENTER | Graphics.TOP);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                g.drawString("Back",150,188, 0);
                // The cursor keys toggle the value shown here; see the sound settings case in
                // `keyPressed`.
                if (soundOn) {
                    g.drawString("[On]", 88, 70,  Graphics.HCENTER | Graphics.TOP);
                } else {
                    g.drawString("[Off]", 88, 70,  Graphics.HCENTER | Graphics.TOP);
                }
            break;
            case -1://= splash (second)
                pauseImage = null;
                // Each splash screen is drawn only on its first paint, and later paints in the
                // same state draw nothing until 1000 ms have passed; a key press also moves on at
                // once.
                if (stateStartTime == 0) {
                    g.setColor(0x000000);
                    fillScreen(g, 0);
                    drawSplash(g);
                    stateStartTime = System.currentTimeMillis();
                }
                if (System.currentTimeMillis() - stateStartTime > 1000) {
                    state =(byte)-4;
                    stateStartTime = 0;
                }
                break;
            case -4://= splash (third)
                fadeImage = null;
                if (stateStartTime == 0) {
                    g.setColor(0x000000);
                    fillScreen(g, 0);
                    g.drawImage(splashImage,88,104,Graphics.HCENTER|Graphics.VCENTER);
                    stateStartTime = System.currentTimeMillis();
                }
                if (System.currentTimeMillis() - stateStartTime > 1000) {
                    state = 0;
                    stateStartTime = 0;
                }
                break;
            case 0://= main menu
                drawMenu(g);
                break;
            case 1://= gameplay
                // The green fill is drawn first, and everything in `drawGame` covers it.
                fillScreen(g, 0x00ff00);
                drawGame(g);
                // Drawn after `drawGame` so the black panels cover the playfield.
                if (levelReady) {
                    drawWipeOpen(g);
                }
                break;
            case 2://= in-game menu
                drawMenu(g);
                break;
            case 3://= wipe-in
                drawWipeIn(g);
                break;
            case 4://= help screen
                fillScreen(g, 0x000000);
                drawHelp(g);
                break;
            case 5://= game over / retry
                fillScreen(g, 0x000000);
                drawGameOver(g);
                break;
            case 6://= level complete / wipe-out
                drawWipeOut(g);
                break;
            case 7://= paused
                drawPause(g);
                break;
            case -2://= loading
                // Drops the splash image once loading starts, since no splash screen is shown
                // after that.
                splashImage = null;
                fillScreen(g, 0x000000);
                drawLoading(g);
                break;
            case -3://= splash (initial)
                if (stateStartTime == 0) {
                    g.setColor(0x000000);
                    fillScreen(g, 0);
                    drawSplash(g);
                    stateStartTime = System.currentTimeMillis();
                }
                if (System.currentTimeMillis() - stateStartTime > 1000) {
                    state = -1;
                    stateStartTime = 0;
                }
                break;
        }
    }

    private void drawSplash(Graphics g) {
        // draw the splash image centred
        g.drawImage(splashImage,88,104,Graphics.HCENTER|Graphics.VCENTER);
    }

    /**
     * Does nothing while sound is off. Otherwise it turns one of five fixed int tables into bytes
     * (values above 127 become negative bytes), builds a Nokia `Sound` in tone format at full gain
     * and plays it once. Any exception is caught and ignored, so a sound failure never stops a
     * frame. Index 0 plays when a new game starts and index 4 on time-out and at the end of a
     * level; any other index plays nothing.
     */
    public static void playSound(int index) {
        if (!soundOn) {
            return;
        }
        try {
            Sound sound = null;
            switch(index) {
                case 0://开启声音
                    int data[] = {0x02, 0x4a, 0x3a, 0x40, 0x04, 0x00,
                            0x17, 0x18, 0x55, 0xa4, 0x28, 0x55, 0xa4,
                            0x18, 0x45, 0x84, 0x18, 0x42, 0x84,0x28,
                            0x83, 0x08, 0x00};
                    byte b[] = new byte[data.length];
                    for (int i = 0; i < b.length; i++) {
                        b[i] = (byte) (data[i]);
                    }
                    sound = new Sound(b, Sound.FORMAT_TONE);
                    sound.init(b, Sound.FORMAT_TONE);
                    sound.setGain(255);
                    sound.play(1);//循环播放一次
                    sound = null;
                break;
                case 1:
                    int data1[] = {0x02, 0x4a, 0x3a, 0x40, 0x04, 0x00,
                            0x09, 0x18, 0x82, 0x34, 0x23, 0x40, 0x00};
                    byte b1[] = new byte[data1.length];
                    for (int i = 0; i < b1.length; i++) {
                        b1[i] = (byte) (data1[i]);
                    }
                    sound = new Sound(b1, Sound.FORMAT_TONE);
                    sound.init(b1, Sound.FORMAT_TONE);
                    sound.setGain(255);
                    sound.play(1);
                    sound = null;
                break;
                case 2:
                    int data2[] = {0x02, 0x4a, 0x3a, 0x40, 0x04, 0x00,
                            0x0d, 0x18, 0x82, 0x34, 0x31, 0x44, 0x91, 0xa0, 0x00};
                    byte b2[] = new byte[data2.length];
                    for (int i = 0; i < b2.length; i++) {
                        b2[i] = (byte) (data2[i]);
                    }
                    sound = new Sound(b2, Sound.FORMAT_TONE);
                    sound.init(b2, Sound.FORMAT_TONE);
                    sound.setGain(255);
                    sound.play(1);
                    sound = null;
                break;
                case 3:
                    int data3[] = {0x02, 0x4a, 0x3a, 0x40, 0x04, 0x00,
                            0x0b, 0x18, 0x82, 0x30, 0x49, 0x18, 0x00, 0x00};
                    byte b3[] = new byte[data3.length];
                    for (int i = 0; i < b3.length; i++) {
                        b3[i] = (byte) (data3[i]);
                    }
                    sound = new Sound(b3, Sound.FORMAT_TONE);
                    sound.init(b3, Sound.FORMAT_TONE);
                    sound.setGain(255);
                    sound.play(1);//播放一次
                    sound = null;
                break;
                case 4://过关/失败声音
                    int data4[] = {0x02, 0x4a, 0x3a, 0x40, 0x04, 0x00,
                            0x19, 0x18, 0x82, 0xac, 0x31, 0x03, 0x10,
                            0x34, 0xc3, 0x90, 0x49, 0x16, 0x10, 0xa2,
                            0x08, 0xa0, 0x00};
                    byte b4[] = new byte[data4.length];
                    for (int i = 0; i < b4.length; i++) {
                        b4[i] = (byte) (data4[i]);
                    }
                    sound = new Sound(b4, Sound.FORMAT_TONE);
                    sound.init(b4, Sound.FORMAT_TONE);
                    sound.setGain(255);
                    sound.play(1);//播放一次
                    sound = null;
                break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * The negative codes are the Nokia device keys: -1 to -4 are up, down, left and right, -5 is
     * the centre select, and -6 and -7 are the left and right soft keys. The number keys act as a
     * second set of arrows.
     */
    public void keyPressed(int keyCode) {
        switch (state) {
            case -100:
                repaintNeeded = true;
                // Each press of any cursor key toggles once and stores the value from before that
                // press. For example, on → off (backup on) → on (backup off) → right soft key
                // gives off, so cancel undoes only the last toggle.
                if (keyCode == -3 || keyCode == -1 ||
                        keyCode == -4 || keyCode == -2) {
                    soundBackup = soundOn;
                    soundOn = !soundOn;
                }
                if (keyCode == -6 || keyCode == -7 ){
                    if (keyCode == -7){//Cancel
                        soundOn = soundBackup;
                    }
                    if(levelReady){
                        state = 0;
                    }else {
                        state = 2;
                    }
                }
            break;
            // Any key skips the current splash screen; clearing `stateStartTime` lets the next
            // screen time itself from its own first paint.
            case -1:
                stateStartTime = 0;
                state = -4;
                break;
            case -3:
                stateStartTime = 0;
                state = -1;
            break;
            case -4:
                stateStartTime = 0;
                state = 0;
            break;
            case 0:
                repaintNeeded = true;
                switch(keyCode) {
                    case Canvas.KEY_NUM2:
                    case -1:
                        // The cursor is clamped to 0..3 and does not wrap.
                        if (--menuIndex < 0) {
                            menuIndex = 0;
                        }
                    break;
                    case Canvas.KEY_NUM8:
                    case -2:
                        if (++menuIndex > 3) {
                            menuIndex = 3;
                        }
                    break;
                    case Canvas.KEY_NUM5:
                    case -5:
                    case -6:
                        switch(menuIndex) {
                            case 0:
                                // Starts loading with `frameCounter` at 0. `menuIndex` is 0 here
                                // because the first item was chosen, which is the start point the
                                // loader's step count relies on.
                                state = -2;
                                frameCounter = 0;
                                levelIndex = 0;
                                playSound(0);
                            break;
                            case 1:
                                state = 4;
                            break;
                            case 2:
                                state = -100;
                            break;
                            case 3:
                                exitRequested = true;
                            break;
                        }
                    break;
                    case Canvas.KEY_STAR:
                        if(soundOn){
                            soundOn = false;
                        }else {
                            soundOn = true;
                        }
                    break;
                }
            break;
            case 1:
                switch(keyCode) {
                    case Canvas.KEY_STAR:
                        if(soundOn){
                            soundOn = false;
                        }else {
                            soundOn = true;
                        }
                    break;
                    // In play, key 3 attacks, key 1 jumps, and the left soft key pauses.
                    case Canvas.KEY_NUM3:
                        this.player.attack();
                    break;
                    case -3:
                    case Canvas.KEY_NUM4:
                        this.player.moveLeft();
                    break;
                    case -4:
                    case Canvas.KEY_NUM6:
                        this.player.moveRight();
                    break;
                    case -1:
                    case Canvas.KEY_NUM2:
                        this.player.moveUp();
                    break;
                    case -2:
                    case Canvas.KEY_NUM8:
                        this.player.moveDown();
                    break;
                    case Canvas.KEY_NUM1:
                        this.player.startJump();
                    break;
                    case -6:
                        state = 7;
                    break;
                    case -5:
                    case -7:
                        // The in-game menu opens only after the opening wipe, with its cursor
                        // reset to the first item.
                        if (!levelReady) {
                            menuIndex = 0;
                            state = 2;
                        }
                    break;
                }
            break;
            case 2:
                repaintNeeded = true;
                switch(keyCode) {
                    case Canvas.KEY_NUM2:
                    case -1:
                        if (--menuIndex < 0) {
                            menuIndex = 0;
                        }
                    break;
                    case Canvas.KEY_NUM8:
                    case -2:
                        if (++menuIndex > 3) {
                            menuIndex = 3;
                        }
                    break;
                    case Canvas.KEY_NUM5:
                    case -5:
                    case -6:
                        switch(menuIndex) {
                            case 0:
                                // Resuming keeps the level as it is; the wipe does not play again
                                // because `levelReady` stays false.
                                state = 1;
                            break;
                            case 1:
                                state = 4;
                            break;
                            case 2:
                                state = -100;
                            break;
                            case 3:
                                exitRequested = true;
                            break;
                        }
                    break;
                    case -7:
                        state = 1;
                    break;
                }
            break;
            case 4:
                repaintNeeded = true;
                // Left/up go back a page and right/down/left soft key go forward, wrapping within
                // 0..2.
                if (keyCode == -3 || keyCode == -1 ) {
                    helpPage--;
                    if (helpPage < 0) {
                        helpPage = 2;
                    }
                }
                if (keyCode == -4 || keyCode == -2 || keyCode == -6 ) {
                    helpPage++;
                    if (helpPage >= 3) {
                        helpPage = 0;
                    }
                }
                // Help returns to whichever menu opened it, depending on `levelReady`.
                if (keyCode == -7 || keyCode == Canvas.KEY_NUM5 || keyCode == -5) {
                    if(levelReady) {
                        state = 0;
                    }else {
                        state = 2;
                    }
                }
            break;
            case 5:
                if (keyCode == -6 || keyCode == Canvas.KEY_NUM5) {
                    // Setting `levelReady` makes the main menu show the new-game item and a single
                    // soft-key label.
                    levelReady=true;
                    state = 0;
                }
            break;
            case 7:
                // Only the left soft key leaves pause.
                if (keyCode == -6) {
                    repaintNeeded = true;
                    state = 1;
                }
            break;
        }
    }

    /**
     * Any key release during play ends the player's state-1 action, whichever key was pressed.
     * Kind 6 clears only the horizontal offset. Kinds 0 and 1 clear the horizontal offset and set
     * the state back to 0. Kinds 2 and 3 clear only the vertical offset. Other kinds are left
     * unchanged.
     */
    public void keyReleased(int keyCode) {
        if (state == 1) {
            if (player.state == 1) {
                if (player.kind == 6) {
                    this.player.offsetX = 0;
                } else {
                    if (player.kind == 0 || player.kind == 1) {
                        this.player.offsetX = 0;
                        player.state = 0;
                    } else if (player.kind == 2 || player.kind == 3) {
                        this.player.offsetY = 0;
                    }
                }
            }
        }
    }

}

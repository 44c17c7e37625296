package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

import framework.Director;

/**
 * Starts the MIDlet the way the host does (MicroEmulator's Headless) and runs test steps on the
 * host's event thread, where the repaint thread's frames are painted too, so each step paints its
 * own frames undisturbed.
 */
public abstract class GameHost {

    protected static GameCanvas game;
    protected static Image screen;

    protected interface Step {
        void run() throws Exception;
    }

    @BeforeClass
    public static void startHost() throws Exception {
        if (game != null)
            return;
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--quiet", "--appclassloader", "system", "unnamed.JueMuZhe"});
        waitFor(() -> JueMuZhe.game != null && JueMuZhe.game.isShown(), 20000);
        game = JueMuZhe.game;
        screen = Image.createImage(176, 220);
    }

    protected static void waitFor(java.util.function.BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Runs the step on the host's event thread and rethrows what it threw. */
    protected static void onEventThread(Step step) throws Throwable {
        final Throwable[] thrown = new Throwable[1];
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(Director.midlet).callSerially(() -> {
            try {
                step.run();
            } catch (Throwable t) {
                thrown[0] = t;
            } finally {
                done.countDown();
            }
        });
        assertTrue("event thread busy", done.await(60, TimeUnit.SECONDS));
        if (thrown[0] != null)
            throw thrown[0];
    }

    /** Once the splash screens are over, runs the step on the event thread from the main menu. */
    protected static void fromMainMenu(Step step) throws Throwable {
        waitFor(() -> GameCanvas.state != -3 && GameCanvas.state != -1 && GameCanvas.state != -4, 10000);
        onEventThread(() -> {
            GameCanvas.levelReady = true;
            GameCanvas.state = 0;
            GameCanvas.menuIndex = 0;
            step.run();
        });
    }

    protected static void frames(int n) {
        for (int i = 0; i < n; i++)
            game.paint(screen.getGraphics());
    }

    protected static void press(int key) {
        game.keyPressed(key);
        game.keyReleased(key);
    }

    /** Paints frames until the condition holds, at most max of them. */
    protected static void framesUntil(java.util.function.BooleanSupplier done, int max) {
        for (int i = 0; i < max && !done.getAsBoolean(); i++)
            frames(1);
        assertTrue("not reached in " + max + " frames", done.getAsBoolean());
    }

    /**
     * From the main menu, opens a new game and plays the loading screen and the opening wipe; then
     * sends the enemies away and lets the player stand.
     */
    protected static void newGame() {
        press(-5);
        framesUntil(() -> GameCanvas.state == 1 && !GameCanvas.levelReady, 80);
        settle();
    }

    /** From play, goes through the door's wipe to the given level and plays its opening wipe. */
    protected static void toLevel(int level) {
        GameCanvas.levelIndex = (byte) (level - 1);
        GameCanvas.state = 6;
        GameCanvas.frameCounter = 0;
        framesUntil(() -> GameCanvas.levelIndex == level && !GameCanvas.levelReady, 80);
        settle();
    }

    /** Sends the enemies away and lets the player stand. */
    private static void settle() {
        clearEnemies();
        framesUntil(() -> GameCanvas.player.state == 0 && !BoySprite.flashing, 25);
    }

    protected static BoySprite player() {
        return GameCanvas.player;
    }

    /** The player's map cell: column and row. */
    protected static int[] cell() {
        int[] t = GameCanvas.player.toTileCoords(MapRenderer.scrollX, MapRenderer.scrollY);
        return new int[] {t[0], t[1]};
    }

    /** Scrolls the view and puts the player's feet at world x, y, standing still. */
    protected static void placeAt(int x, int y) {
        int sx = Math.max(-1008, Math.min(0, 64 - x)), sy = Math.max(-48, Math.min(0, 82 - y));
        game.scrollView(sx - MapRenderer.scrollX, sy - MapRenderer.scrollY);
        BoySprite p = GameCanvas.player;
        p.setPosition(x + sx, y + sy);
        p.state = 0;
        p.kind = 0;
        BoySprite.offsetX = BoySprite.offsetY = 0;
    }

    /** Sends every enemy away to wait for its respawn, which takes seconds. */
    protected static void clearEnemies() {
        long now = System.currentTimeMillis();
        for (Enemy[] enemies : new Enemy[][] {GameCanvas.monsters, GameCanvas.snakesAndBats})
            for (Enemy e : enemies) {
                e.state = 3;
                e.waiting = false;
                e.stateStartMs = e.lastTickMs = now;
            }
    }

    /** Puts the enemy, standing still and facing the player, dx right of the player. */
    protected static Enemy besidePlayer(Enemy e, int dx) {
        e.posX = GameCanvas.player.posX + dx;
        e.posY = GameCanvas.player.posY;
        e.state = 1;
        e.speed = 0;
        e.facing = 0;
        e.hasHit = false;
        return e;
    }

    /** The pixel at x, y of the last frame painted. */
    protected static int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }
}

/*
 * Drives the menus by key presses on the event thread: the main menu cursor, the help pages, the
 * sound setting, pause, the in-game menu and the splash screens. Results are read from the state
 * fields and from sampled pixels.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenusTest extends GameHost {

    @Test
    public void mainMenuCursorIsHeldToFourItemsAndOpensTheChosenOne() throws Throwable {
        fromMainMenu(() -> {
            // The cursor is held at 0 and, after five presses of 8, at 3; after 2, -2 and -1 it
            // stands at item 2.
            press(-1);
            assertEquals(0, GameCanvas.menuIndex);
            for (int i = 0; i < 5; i++)
                press(Canvas.KEY_NUM8);
            assertEquals(3, GameCanvas.menuIndex);
            press(Canvas.KEY_NUM2);
            press(-2);
            press(-1);
            assertEquals(2, GameCanvas.menuIndex);
            frames(1);
            // Items sit 15 pixels apart from y 79, so the cursor for item 2 is sampled at y 114.
            assertEquals("cursor beside item 2", 0xff0000, pixel(55, 79 + 2 * 15 + 5));
            boolean sound = GameCanvas.soundOn;
            // Two star presses flip soundOn and flip it back.
            press(Canvas.KEY_STAR);
            assertEquals(!sound, GameCanvas.soundOn);
            press(Canvas.KEY_STAR);
            // Key -6 on the main menu opens the sound setting, state -100, as item 2 does below;
            // -7 leaves it, and item 1 opens help, state 4.
            press(-6);
            assertEquals(-100, GameCanvas.state);
            press(-7);
            GameCanvas.menuIndex = 1;
            press(-5);
            assertEquals(4, GameCanvas.state);
        });
    }

    @Test
    public void helpPagesWrapBothWaysAndGoBackToTheMenuTheyCameFrom() throws Throwable {
        fromMainMenu(() -> {
            GameCanvas.menuIndex = 1;
            press(Canvas.KEY_NUM5);
            assertEquals(4, GameCanvas.state);
            // Keys -4 then -2 take page 0 to 2; -6 moves right, wrapping 2 to 0, -3 moves left,
            // wrapping 0 to 2, and -1 takes 2 to 1.
            game.helpPage = 0;
            press(-4);
            press(-2);
            assertEquals(2, game.helpPage);
            press(-6);
            assertEquals("right of the last page is the first", 0, game.helpPage);
            press(-3);
            assertEquals("left of the first page is the last", 2, game.helpPage);
            press(-1);
            assertEquals(1, game.helpPage);
            frames(1);
            // Leaving help returns to state 0 while levelReady is set, and to the in-game menu,
            // state 2, while it is clear.
            press(-7);
            assertEquals(0, GameCanvas.state);
            GameCanvas.levelReady = false;
            GameCanvas.state = 4;
            press(-5);
            assertEquals("during a game, back to the in-game menu", 2, GameCanvas.state);
        });
    }

    @Test
    public void soundSettingFlipsWithArrowsAndCancelUndoesOnlyTheLastFlip() throws Throwable {
        fromMainMenu(() -> {
            GameCanvas.soundOn = true;
            GameCanvas.menuIndex = 2;
            press(-5);
            assertEquals(-100, GameCanvas.state);
            // Key -3 turns sound off and -6 keeps it, back at state 0. Once reopened, -4 and -1
            // leave it off, and Cancel, -7, turns it back on.
            press(-3);
            assertFalse(GameCanvas.soundOn);
            frames(1);
            press(-6);
            assertFalse("the left soft key keeps it", GameCanvas.soundOn);
            assertEquals(0, GameCanvas.state);
            press(-5);
            press(-4);
            press(-1);
            assertFalse(GameCanvas.soundOn);
            press(-7);
            assertTrue("Cancel undoes the last flip alone", GameCanvas.soundOn);
            assertEquals(0, GameCanvas.state);
            GameCanvas.levelReady = false;
            GameCanvas.state = -100;
            press(-2);
            press(-7);
            assertEquals("during a game, back to the in-game menu", 2, GameCanvas.state);

            GameCanvas.state = 0;
            GameCanvas.levelReady = true;
            GameCanvas.menuIndex = 0;
            newGame();
            // In play the HUD mark at 7, 195 is 0xff0000 while soundOn is set and 0x00ff00 while
            // it is clear, changing with each star press.
            press(Canvas.KEY_STAR);
            boolean sound = GameCanvas.soundOn;
            frames(1);
            assertEquals("HUD sound mark", sound ? 0xff0000 : 0x00ff00, pixel(7, 195));
            press(Canvas.KEY_STAR);
            frames(1);
            assertEquals(sound ? 0x00ff00 : 0xff0000, pixel(7, 195));
        });
    }

    @Test
    public void pauseHoldsPlayUntilTheLeftSoftKey() throws Throwable {
        fromMainMenu(() -> {
            newGame();
            // Key -6 pauses into state 7, where ten frames leave the clock standing; pressing it
            // again resumes state 1 and the countdown.
            press(-6);
            assertEquals(7, GameCanvas.state);
            int seconds = GameCanvas.timerSeconds;
            frames(10);
            assertEquals("paused: the clock stands", seconds, GameCanvas.timerSeconds);
            press(-6);
            assertEquals(1, GameCanvas.state);
            frames(10);
            assertTrue(GameCanvas.timerSeconds < seconds);
        });
    }

    @Test
    public void inGameMenuOpensAfterTheOpeningWipeAndGoesBackToPlay() throws Throwable {
        fromMainMenu(() -> {
            press(-5);
            framesUntil(() -> GameCanvas.state == 1, 30);
            // During the opening wipe, with levelReady set, -7 leaves state 1. After the wipe, -5
            // opens the in-game menu, state 2, and resets menuIndex from 2 to 0.
            press(-7);
            assertEquals("no menu during the opening wipe", 1, GameCanvas.state);
            framesUntil(() -> !GameCanvas.levelReady, 40);
            clearEnemies();
            GameCanvas.menuIndex = 2;
            press(-5);
            assertEquals(2, GameCanvas.state);
            assertEquals(0, GameCanvas.menuIndex);
            frames(1);
            assertEquals("Continue is the first item", 0x80c0e0, pixel(70, 84));
            // Key -7 closes the menu to state 1, a second -7 reopens it, and 5 picks the first
            // item, Continue, back to play.
            press(-7);
            assertEquals(1, GameCanvas.state);
            press(-7);
            press(Canvas.KEY_NUM5);
            assertEquals("Continue", 1, GameCanvas.state);
        });
    }

    @Test
    public void anyKeySkipsEachSplashScreen() throws Throwable {
        fromMainMenu(() -> {
            // From the first splash, state -3, each press, here 7, -6 and #, moves on: to -1, then
            // to -4, then to the main menu, state 0.
            GameCanvas.state = -3;
            press(Canvas.KEY_NUM7);
            assertEquals(-1, GameCanvas.state);
            press(-6);
            assertEquals(-4, GameCanvas.state);
            press(Canvas.KEY_POUND);
            assertEquals(0, GameCanvas.state);
        });
    }
}

/*
 * Plays a game through keys and painted frames on the event thread, checking the new-game reset,
 * walking and scrolling, jumps, ladders and holes, blows and crossbow bolts, kills and respawns,
 * patrols, potions, coffins, treasure and extra lives from score. World x is read as posX minus
 * scrollX, and cells as column and row.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PlayTest extends GameHost {

    @Test
    public void newGameLoadsTheLevelAndOpensOnThreeLivesNoScoreAndAFullClock() throws Throwable {
        fromMainMenu(() -> {
            // Score 1234 is set to show that a new game zeroes it. Key 5 enters loading, state -2,
            // whose progress bar shows by the fifth frame.
            GameCanvas.score = 1234;
            press(Canvas.KEY_NUM5);
            assertEquals(-2, GameCanvas.state);
            frames(5);
            assertEquals("progress bar", 0xf1c97f, pixel(46, 103));
            framesUntil(() -> GameCanvas.state == 1, 20);
            // Play, state 1, opens with levelReady set during the wipe, three lives, score 0,
            // clock 4:60, the player at column 2 row 5, 4 mummies, and 15 snakes and bats; the
            // energy bar appears after the wipe.
            assertTrue("opening wipe", GameCanvas.levelReady);
            assertEquals(3, BoySprite.lives);
            assertEquals(0, GameCanvas.score);
            assertEquals(4, GameCanvas.timerMinutes);
            assertEquals(60, GameCanvas.timerSeconds);
            assertArrayEquals(new int[] {2, 5}, cell());
            assertEquals(4, GameCanvas.monsters.length);
            assertEquals(15, GameCanvas.snakesAndBats.length);
            frames(1);
            assertEquals("curtain", 0x000000, pixel(5, 100));
            framesUntil(() -> !GameCanvas.levelReady, 40);
            frames(1);
            assertEquals("energy bar", 0xff0000, pixel(30, 8));
        });
    }

    @Test
    public void walkingScrollsTheViewAndEveryObjectWithItAndReleaseStops() throws Throwable {
        fromMainMenu(() -> {
            newGame();
            int x = player().posX, scroll = MapRenderer.scrollX, coffin = GameCanvas.coffins[1].posX;
            // Holding 6 for four frames scrolls 32 pixels, 8 a frame. The player's posX stays put,
            // while the objects, such as a coffin and its inside, move left by the same 32. After
            // release, three frames add no scroll.
            game.keyPressed(Canvas.KEY_NUM6);
            frames(4);
            int moved = scroll - MapRenderer.scrollX;
            assertEquals(32, moved);
            assertEquals("the view moves, not the player", x, player().posX);
            assertEquals(coffin - moved, GameCanvas.coffins[1].posX);
            assertEquals(coffin - moved, GameCanvas.coffinInsides[1].posX);
            game.keyReleased(Canvas.KEY_NUM6);
            frames(3);
            assertEquals(scroll - moved, MapRenderer.scrollX);
            // Twenty frames of -3 walk back past the start: the scroll stops at 0, and the player
            // stops at column 1, beside the wall in column 0.
            game.keyPressed(-3);
            frames(20);
            game.keyReleased(-3);
            assertEquals(0, MapRenderer.scrollX);
            assertArrayEquals("the wall of column 0 stops the walk", new int[] {1, 5}, cell());
        });
    }

    @Test
    public void jumpsLiftThePlayerAndLandHimOnTheSameFloor() throws Throwable {
        fromMainMenu(() -> {
            newGame();
            // Feet at 144, 82 are mid column 4, on row 5.
            placeAt(4 * 32 + 16, 5 * 16 + 2);
            int y = player().posY, world = player().posX - MapRenderer.scrollX;
            // Key -1 jumps in place, 16 pixels up on the first frame and back to the same y within
            // five; 1 does the same but lands 48 pixels further in world x.
            press(-1);
            frames(1);
            assertEquals("in place", y - 16, player().posY);
            framesUntil(() -> player().state == 0, 5);
            assertEquals(y, player().posY);
            press(Canvas.KEY_NUM1);
            frames(1);
            assertEquals(y - 16, player().posY);
            framesUntil(() -> player().state == 0, 5);
            assertEquals(y, player().posY);
            assertEquals("forward", world + 48, player().posX - MapRenderer.scrollX);
            // Key 8 crouches, giving kind 5 in state 1.
            press(Canvas.KEY_NUM8);
            assertEquals("crouched", 5, player().kind);
            assertEquals(1, player().state);
        });
    }

    @Test
    public void laddersClimbBetweenFloorsAndAHoleDropsToTheFloorBelow() throws Throwable {
        fromMainMenu(() -> {
            newGame();
            // Holding 2 at column 10 row 10 climbs to row 5, and holding -2 climbs back; each
            // climb runs until the player stands again, state 0.
            placeAt(10 * 32 + 16, 10 * 16 + 2);
            game.keyPressed(Canvas.KEY_NUM2);
            framesUntil(() -> player().state == 0, 40);
            game.keyReleased(Canvas.KEY_NUM2);
            assertArrayEquals(new int[] {10, 5}, cell());
            game.keyPressed(-2);
            framesUntil(() -> player().state == 0, 40);
            game.keyReleased(-2);
            assertArrayEquals(new int[] {10, 10}, cell());

            // Three frames of -4 from column 15 row 5 reach column 16, where the player drops to
            // row 10.
            placeAt(15 * 32 + 16, 5 * 16 + 2);
            game.keyPressed(-4);
            frames(3);
            game.keyReleased(-4);
            framesUntil(() -> player().state == 0, 20);
            assertArrayEquals(new int[] {16, 10}, cell());
        });
    }

    @Test
    public void attackStrikesStandingOrCrouchedAndTheCrossbowThrowsBoltsThatHit() throws Throwable {
        fromMainMenu(() -> {
            newGame();
            int x = player().posX;
            // Key 3 strikes, state 4, lunging 4 pixels on the first frame and stepping back before
            // standing again; from a crouch the strike ends crouched, state 1.
            press(Canvas.KEY_NUM3);
            assertEquals(4, player().state);
            frames(1);
            assertEquals("lunge", x + 4, player().posX);
            framesUntil(() -> player().state != 4, 5);
            assertEquals(0, player().state);
            assertEquals(x, player().posX);
            press(Canvas.KEY_NUM8);
            press(Canvas.KEY_NUM3);
            framesUntil(() -> player().state != 4, 5);
            assertEquals("back to the crouch", 1, player().state);

            // With the crossbow loaded and a snake 80 pixels ahead, 3 throws a bolt into
            // projectiles[0]: index 2 turns non-zero and index 0 gains 10 a frame. On the hit,
            // index 2 is -1 and the snake is in state 2.
            player().loadWeapon();
            Enemy snake = besidePlayer(GameCanvas.snakesAndBats[0], 80);
            press(Canvas.KEY_NUM3);
            framesUntil(() -> BoySprite.projectiles[0][2] != 0, 3);
            int bolt = BoySprite.projectiles[0][0];
            frames(1);
            assertEquals("flies", bolt + 10, BoySprite.projectiles[0][0]);
            framesUntil(() -> snake.state == 2, 10);
            assertEquals("spent on the hit", -1, BoySprite.projectiles[0][2]);
        });
    }

    @Test
    public void boltsRunOutAfterFourteenThrows() throws Throwable {
        fromMainMenu(() -> {
            newGame();
            player().loadWeapon();
            // fireProjectile() succeeds fourteen times; the fifteenth call fails, clears
            // weaponActive and leaves projectiles null.
            for (int i = 0; i < 14; i++)
                assertTrue(player().fireProjectile(BoySprite.projectiles, 100, 100));
            assertFalse(player().fireProjectile(BoySprite.projectiles, 100, 100));
            assertEquals(0, BoySprite.weaponActive);
            assertNull(BoySprite.projectiles);
        });
    }

    @Test
    public void aSnakeKilledByABlowScoresAndComesBackHomeAfterItsWait() throws Throwable {
        fromMainMenu(() -> {
            newGame();
            Enemy snake = GameCanvas.snakesAndBats[0];
            int home = snake.homeX;
            besidePlayer(snake, 12);
            // A blow at 12 pixels kills the snake: state 2 on the next frame, then state 3,
            // scoring 100.
            press(Canvas.KEY_NUM3);
            frames(1);
            assertEquals(2, snake.state);
            framesUntil(() -> snake.state == 3, 5);
            assertEquals(100, GameCanvas.score);
            long dead = System.currentTimeMillis();
            // Respawn is timed in wall-clock milliseconds, so frames are painted 50 ms apart until
            // the snake leaves state 3; it must return at homeX between 3.4 and 6 seconds later.
            while (snake.state == 3 && System.currentTimeMillis() - dead < 6000) {
                Thread.sleep(50);
                frames(1);
            }
            long waited = System.currentTimeMillis() - dead;
            assertTrue("back after " + waited + " ms", waited >= 3400 && waited < 6000);
            assertEquals(home, snake.posX);
        });
    }

    @Test
    public void aMummyTakesThreeBlowsAndHurtsOnlyFromItsFront() throws Throwable {
        fromMainMenu(() -> {
            newGame();
            Enemy mummy = GameCanvas.monsters[3];
            // Each blow is struck at 12 pixels, then the mummy is moved 100 pixels away, out of
            // reach. The first two blows leave it in state 5, the third sets state 2, and the kill
            // scores 300.
            for (int blow = 1; blow <= 3; blow++) {
                besidePlayer(mummy, 12);
                press(Canvas.KEY_NUM3);
                frames(1);
                assertEquals("blow " + blow, blow < 3 ? 5 : 2, mummy.state);
                mummy.posX += 100;
                framesUntil(() -> player().state == 0, 6);
            }
            framesUntil(() -> mummy.state == 3, 5);
            assertEquals(300, GameCanvas.score);

            int energy = BoySprite.energy;
            // A snake facing 1 touches the player without harm; facing 0, toward him, its touch
            // costs 2 energy and puts the player in state 2.
            Enemy snake = besidePlayer(GameCanvas.snakesAndBats[1], 12);
            snake.facing = 1;
            frames(1);
            assertEquals("touched from behind", energy, BoySprite.energy);
            besidePlayer(snake, 12);
            frames(1);
            assertEquals("touched from the front", energy - 2, BoySprite.energy);
            assertEquals(2, player().state);
        });
    }

    @Test
    public void enemiesPatrolWithinTheirRange() throws Throwable {
        fromMainMenu(() -> {
            newGame();
            placeAt(28 * 32, 10 * 16 + 2); // the snake's whole range, 800 to 992, is painted
            Enemy snake = GameCanvas.snakesAndBats[2];
            // The snake is reset to state 0 and frame 0 with waiting set. Over 150 frames it must
            // turn, and stray from homeX by more than 0 and at most range + 2.
            snake.state = 0;
            snake.frame = 0;
            snake.waiting = true;
            int facing = snake.facing, far = 0;
            boolean turned = false;
            for (int i = 0; i < 150; i++) {
                frames(1);
                far = Math.max(far, Math.abs(snake.posX - snake.homeX));
                turned |= snake.facing != facing;
            }
            assertTrue(turned);
            assertTrue("went " + far, far > 0 && far <= snake.range + 2);
        });
    }

    @Test
    public void aPotionRestoresTenEnergyUpToTwenty() throws Throwable {
        fromMainMenu(() -> {
            newGame();
            for (int energy : new int[] {5, 15}) {
                BoySprite.energy = (byte) energy;
                // A potion in state 1 placed on the player adds 10 energy, capped at 20 (5 to 15,
                // 15 to 20), and is set to null within two frames.
                GameCanvas.potion = new Hazard(game, player().posX, player().posY, (byte) 6, (byte) 0);
                GameCanvas.potion.state = 1;
                frames(2);
                assertEquals(Math.min(20, energy + 10), BoySprite.energy);
                assertNull("the potion is used up", GameCanvas.potion);
            }
        });
    }

    @Test
    public void aDeadMummysCoffinOpensOnABlowOrABoltAndGivesTheCrossbowOrAKey() throws Throwable {
        fromMainMenu(() -> {
            newGame();
            Hazard coffin = GameCanvas.coffins[0];
            // Struck with three keys held, coffins[0] slides open to offset 10 and gives the
            // crossbow, shown as 0xc0c0c0 at 72, 7 in the HUD.
            placeAt(43 + 12, 162);
            BoySprite.keyCount = 3;
            press(Canvas.KEY_NUM3);
            framesUntil(() -> coffin.slideOffset >= 10, 10);
            assertEquals("with three keys, the crossbow", 1, BoySprite.weaponActive);
            framesUntil(() -> player().state == 0, 5);
            frames(1);
            assertEquals("HUD weapon", 0xc0c0c0, pixel(72, 7));

            // With no keys and the crossbow held, the second coffin gives a key instead: the slot
            // at 86 turns gold and the one at 100 stays grey.
            BoySprite.keyCount = 0;
            Hazard second = GameCanvas.coffins[1];
            placeAt(491 - 60, 242);
            press(Canvas.KEY_NUM3);
            framesUntil(() -> second.slideOffset >= 10, 20);
            assertEquals("holding the crossbow, a key", 1, BoySprite.keyCount);
            frames(1);
            assertEquals("HUD key", 0xffd700, pixel(86, 7));
            assertEquals("HUD empty key", 0x808080, pixel(100, 7));
        });
    }

    @Test
    public void jumpingIntoTreasureShowsItThenGivesAThousandPoints() throws Throwable {
        fromMainMenu(() -> {
            newGame();
            Hazard item = GameCanvas.pickups[2];
            // A jump at 248, 82 reveals pickups[2], state 1; a second jump 250 ms of wall time
            // later takes it, state 2, for 1000 points.
            placeAt(248, 82);
            press(-1);
            framesUntil(() -> player().state == 0, 5);
            assertEquals("shown", 1, item.state);
            Thread.sleep(250);
            press(-1);
            framesUntil(() -> player().state == 0, 5);
            assertEquals("taken", 2, item.state);
            assertEquals(1000, GameCanvas.score);
        });
    }

    @Test
    public void everyTenThousandPointsGiveALifeUpToNineAndTheScoreStopsAt999999() throws Throwable {
        fromMainMenu(() -> {
            newGame();
            // From 8 lives, 25000 points pass two steps of 10000, but lives stop at 9 and
            // lifeProgress keeps the remainder, 5000. Then 999000 plus 5000 stops at 999999, and
            // the added 5000 brings lifeProgress to 10000, which leaves 0 with no tenth life.
            BoySprite.lives = 8;
            player().addScore(25000);
            assertEquals(9, BoySprite.lives);
            assertEquals(5000, BoySprite.lifeProgress);
            GameCanvas.score = 999000;
            player().addScore(5000);
            assertEquals(999999, GameCanvas.score);
            assertEquals(9, BoySprite.lives);
            assertEquals(0, BoySprite.lifeProgress);
        });
    }
}

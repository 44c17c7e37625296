/*
 * Plays the level features frame by frame on the event thread: flames and rocks, a moving
 * platform, the HUD and clock, lives and respawn, the key-gated door, every shipped map's layout
 * and box overlap. Map cells are tileGrid[column][row], with tiles 32 pixels wide and 16 tall.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelsTest extends GameHost {

    /**
     * Zeroing frameCounter restarts the count toward the next second, so from 4:60 the HUD test's
     * five frames end at 4:59.
     */
    private static void clockAt(int minutes, int seconds) {
        GameCanvas.timerMinutes = (byte) minutes;
        GameCanvas.timerSeconds = (byte) seconds;
        GameCanvas.frameCounter = 0;
    }

    @Test
    public void flamesRiseAndHurtRocksDropAndHurtAndTheirTileComesBack() throws Throwable {
        fromMainMenu(() -> {
            newGame();
            toLevel(2);
            Flame flame = GameCanvas.flames[0];
            // One frame beside flames[0] must leave energy at 16; once the flame reaches state 1,
            // its height, size[1], grows within two frames.
            placeAt(280, 66);
            frames(1);
            assertEquals(16, BoySprite.energy);
            framesUntil(() -> flame.state == 1, 60);
            int height = flame.size[1];
            frames(2);
            assertTrue("rises", flame.size[1] > height);

            FallingRock rock = GameCanvas.rocks[0];
            // Feet at 144, 146 are mid column 4 and two pixels into row 9. During one drop the
            // rock's cell, column 4 row 4, reads 0 in state 1, the hit in state 2 costs 4 (20 to
            // 16), and state 0 restores the 1.
            placeAt(4 * 32 + 16, 9 * 16 + 2);
            BoySprite.energy = 20;
            framesUntil(() -> rock.state == 0, 120);
            framesUntil(() -> rock.state == 1, 60);
            assertEquals("the floor opens", 0, MapRenderer.tileGrid[4][4]);
            framesUntil(() -> rock.state == 2, 12);
            assertEquals(16, BoySprite.energy);
            framesUntil(() -> rock.state == 0, 60);
            assertEquals(1, MapRenderer.tileGrid[4][4]);
        });
    }

    @Test
    public void aPlatformCarriesThePlayer() throws Throwable {
        fromMainMenu(() -> {
            newGame();
            toLevel(1);
            Platform lift = GameCanvas.blocks[0];
            // placeAt() scrolls to -208 (64 - 272) so x 272 shows at screen x 64, and 82 - 226 is
            // clamped to a vertical scroll of -48; the lift is first waited to screen y 240, at
            // rest.
            placeAt(8 * 32 + 16, 14 * 16 + 2);
            framesUntil(() -> lift.posY - MapRenderer.scrollY == 240 && lift.velocity == 0, 150);
            placeAt(10 * 32 + 16, 14 * 16 + 2);
            frames(1);
            assertEquals(0, BoySprite.grabIndex);
            framesUntil(() -> lift.velocity != 0, 20);
            int y = player().posY;
            // After one frame at column 10, grabIndex names blocks[0]; ten frames of motion raise
            // the player 40 pixels, 4 a frame, with his feet kept 14 above the lift's posY.
            frames(10);
            assertEquals("rides up", y - 40, player().posY);
            assertEquals(lift.posY - 14, player().posY);
        });
    }

    @Test
    public void hudShowsScoreLivesEnergyAndKeysAndTheClockCountsDown() throws Throwable {
        fromMainMenu(() -> {
            newGame();
            clockAt(4, 60);
            BoySprite.energy = 10;
            BoySprite.keyCount = 2;
            frames(5);
            assertEquals(59, GameCanvas.timerSeconds);
            assertEquals(0xffffff, pixel(168, 9));
            assertEquals("score digit", 0xffffff, pixel(63, 16));
            assertEquals("lives digit", 0xffffff, pixel(28, 15));
            assertEquals(0xff0000, pixel(45, 8));
            // Energy is drawn at 2 pixels a point, so 10 points end in red at x 45 and x 46 shows
            // the unfilled 0x404040.
            assertEquals("energy 10 is 20 px", 0x404040, pixel(46, 8));
            // Key slots lie 14 pixels apart, at 86, 100 and 114; with two keys the slot at 100 is
            // gold and the one at 114 is grey.
            assertEquals(0xffd700, pixel(100, 7));
            assertEquals(0x808080, pixel(114, 7));
        });
    }

    @Test
    public void theClockRollsOverMinutesAndRunningOutCostsALifeOrTheGame() throws Throwable {
        fromMainMenu(() -> {
            newGame();
            // Seconds count down from 60, so 4:01 rolls to 3:60, not 4:00.
            clockAt(4, 1);
            frames(5);
            assertEquals(3, GameCanvas.timerMinutes);
            assertEquals(60, GameCanvas.timerSeconds);

            // Running out with lives left costs one life and restarts the clock at 4:60; on the
            // last life it gives state 3, then 5.
            clockAt(0, 1);
            frames(5);
            assertEquals(2, BoySprite.lives);
            assertEquals(4, GameCanvas.timerMinutes);
            assertEquals(60, GameCanvas.timerSeconds);

            BoySprite.lives = 1;
            clockAt(0, 1);
            frames(5);
            assertEquals(3, GameCanvas.state);
            framesUntil(() -> GameCanvas.state == 5, 40);
        });
    }

    @Test
    public void losingEnergyOrFallingOffRespawnsAtTheStartAndTheLastLifeEndsTheGame() throws Throwable {
        fromMainMenu(() -> {
            newGame();
            toLevel(1);
            // Once blocks[2] rests at screen x 816, the held key takes the player to kind 6 and
            // off the map. He comes back standing at column 2 row 4 with energy 16 and his lives
            // unchanged.
            Platform pit = GameCanvas.blocks[2];
            placeAt(23 * 32 + 16, 14 * 16 + 2);
            framesUntil(() -> pit.posX - MapRenderer.scrollX == 816 && pit.velocity == 0, 60);
            game.keyPressed(-4);
            framesUntil(() -> player().kind == 6, 6);
            game.keyReleased(-4);
            framesUntil(() -> player().state == 0 && MapRenderer.scrollX == 0, 20);
            assertEquals("fell off the map", 16, BoySprite.energy);
            assertEquals(3, BoySprite.lives);
            assertArrayEquals(new int[] {2, 4}, cell());

            // At energy 2, one frontal snake touch, which costs 2, empties it: lives fall from 3
            // to 2, and the player restarts at the start cell with 20 energy and the view at 0.
            BoySprite.flashing = false;
            BoySprite.energy = 2;
            placeAt(20 * 32, 4 * 16 + 2);
            Enemy snake = besidePlayer(GameCanvas.snakesAndBats[0], 12);
            frames(1);
            assertEquals(2, BoySprite.lives);
            assertEquals(20, BoySprite.energy);
            assertEquals(0, MapRenderer.scrollX);
            assertArrayEquals("back at the start", new int[] {2, 4}, cell());

            // With one life left the same touch gives state 3, then 5. The left soft key there
            // returns to state 0, and a new game restarts at levelIndex 0 with three lives.
            BoySprite.lives = 1;
            BoySprite.flashing = false;
            BoySprite.energy = 2;
            placeAt(20 * 32, 4 * 16 + 2);
            besidePlayer(snake, 12);
            frames(1);
            assertEquals(3, GameCanvas.state);
            framesUntil(() -> GameCanvas.state == 5, 40);
            press(-6);
            assertEquals(0, GameCanvas.state);
            newGame();
            assertEquals(0, GameCanvas.levelIndex);
            assertEquals(3, BoySprite.lives);
        });
    }

    @Test
    public void threeKeysShowTheDoorThatLeadsToTheNextLevelWithATimeBonus() throws Throwable {
        fromMainMenu(() -> {
            newGame();
            // The door stays hidden, state 0, until keyCount reaches 3; it then turns to state 1
            // and is painted above its position.
            Hazard door = GameCanvas.door;
            placeAt(48 + 40, 242);
            frames(1);
            assertEquals("hidden", 0, door.state);
            BoySprite.keyCount = 3;
            frames(1);
            assertEquals("shown", 1, door.state);
            assertEquals(0x00c0c0, pixel(door.posX, door.posY - 10));
            // The bonus is 5 points per second left: 2:30 is 2 * 60 + 30 = 150 seconds, giving
            // 750. The held key's wipe, state 6, then loads levelIndex 1.
            GameCanvas.score = 0;
            clockAt(2, 30);
            game.keyPressed(-3);
            framesUntil(() -> GameCanvas.state == 6, 8);
            game.keyReleased(-3);
            framesUntil(() -> GameCanvas.state == 1, 40);
            assertEquals(1, GameCanvas.levelIndex);
            assertEquals("five points a second left", 750, GameCanvas.score);
            assertEquals(4, GameCanvas.timerMinutes);
            assertEquals(60, GameCanvas.timerSeconds);
            assertEquals(0, BoySprite.keyCount);
            assertArrayEquals(new int[] {2, 4}, cell());
            assertEquals(1, MapRenderer.tileGrid[2][4]);
            assertEquals(6, GameCanvas.snakesAndBats.length);
            assertEquals(4, GameCanvas.blocks.length);

            // A door wipe from the level with index 3 ends in state 3 and then 5, as a lost game
            // does.
            toLevel(3);
            assertEquals(5, GameCanvas.rocks.length);
            GameCanvas.state = 6;
            framesUntil(() -> GameCanvas.state == 3, 40);
            framesUntil(() -> GameCanvas.state == 5, 40);
        });
    }

    @Test
    public void shippedMapsStandEveryCoffinDoorMummyFlameAndRockOnFloor() throws Throwable {
        fromMainMenu(() -> {
            newGame();
            // Each map is 37 columns by 16 rows, walled by 1s in columns 0 and 36. Every coffin,
            // mummy, flame and rock, and the door, has value 1 at the cell given by its position
            // divided by 32 and 16.
            for (byte level = 0; level < 4; level++) {
                game.stage.setLevel(level, 0, 0);
                game.initLevel(level);
                byte[][] grid = MapRenderer.tileGrid;
                assertEquals(37, grid.length);
                assertEquals(16, grid[0].length);
                for (int row = 0; row < 16; row++)
                    assertTrue(grid[0][row] == 1 && grid[36][row] == 1);
                for (Entity e : GameCanvas.coffins)
                    assertEquals("coffin", 1, grid[e.posX / 32][e.posY / 16]);
                for (Entity e : GameCanvas.monsters)
                    assertEquals("mummy", 1, grid[e.posX / 32][e.posY / 16]);
                assertEquals("door", 1, grid[GameCanvas.door.posX / 32][GameCanvas.door.posY / 16]);
                for (Entity e : GameCanvas.flames)
                    assertEquals("flame", 1, grid[e.posX / 32][e.posY / 16]);
                for (FallingRock r : GameCanvas.rocks)
                    assertEquals("rock", 1, grid[r.column][r.row]);
            }
        });
    }

    @Test
    public void overlapsReachesHalfOfBothWidthsAndEachOnesHeight() throws Throwable {
        fromMainMenu(() -> {
            // For a potion at 100, 100 and a 20-by-30 box, x may differ by up to 16 either way,
            // and y may be up to 12 above or 30 below. Each edge counts as overlap; one pixel
            // further does not.
            Hazard potion = new Hazard(game, 100, 100, (byte) 6, (byte) 0);
            byte[] boy = {20, 30};
            assertTrue(potion.overlaps(116, 100, boy));
            assertFalse(potion.overlaps(117, 100, boy));
            assertTrue(potion.overlaps(84, 100, boy));
            assertFalse(potion.overlaps(83, 100, boy));
            assertTrue(potion.overlaps(100, 88, boy));
            assertFalse(potion.overlaps(100, 87, boy));
            assertTrue(potion.overlaps(100, 130, boy));
            assertFalse(potion.overlaps(100, 131, boy));
        });
    }
}

/*
 * Animates a rock that drops from a fixed tile, hurts the player it touches, and then returns to
 * its resting place. updateState runs a cycle of states: 3 waits and restores the tile, 0 waits
 * and removes it, 1 falls and checks for hits, and 2 shows a two-frame impact. checkContact
 * applies the damage while falling and allows at most one hit per second. moveBy shifts the live
 * position and the resting anchor together, so scrolling keeps both aligned.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FallingRock extends Entity {
    /**
     * Shared by every rock and refilled by each constructor; it holds the two impact frames that
     * render indexes by tick.
     */
    public static Image[] rockImages;

    public int restX;
    public int restY;
    public int column;
    public int row;
    public int dropHeight = 0;
    public int waitTicks;
    public int tick;
    public boolean hitActive = false;
    public long hitStartTime = 0;
    public long hitTime = 0;

    static {
        rockImages = new Image[2];
    }

    /**
     * Converts grid cell to pixels: column 2, row 3 gives posX 80 and posY 66. The rock starts in
     * state 3, so its first action is to wait and put its tile back.
     */
    public FallingRock(GameCanvas canvas, int x, int y, byte entityType, int height) {
        game = canvas;
        tick = 0;
        column = x;
        row = y;
        posX = x * 32 + 16;
        posY = y * 16 + 16 + 2;
        setPosition(posX, posY);
        // restX/restY keep the resting spot the rock returns to in state 3.
        restX = posX;
        restY = posY;
        kind = entityType;
        waitTicks = Math.abs(game.randomInt(27, 0));
        dropHeight = height;
        state = 3;
        size[0] = 20;
        size[1] = 16;
        loadImages();
    }

    /**
     * Loads rock1.png and rock2.png; a failed load is only printed, which can leave entries null
     * for render.
     */
    public void loadImages() {
        try {
            for (int i = 0; i < rockImages.length; i++) {
                rockImages[i] = Image.createImage("/images/rock" + (i + 1) + ".png");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shifting the rest point too keeps the rock's return spot in step with the scrolled world.
     */
    public void moveBy(int deltaX, int deltaY) {
        posX += deltaX;
        posY += deltaY;
        restX += deltaX;
        restY += deltaY;
    }

    /**
     * Damage is taken only when no hit window is open, the player overlaps, and the player is not
     * flashing. An open window closes after more than 1000 ms.
     */
    private void checkContact(BoySprite boy) {
        if (!hitActive) {
            if (overlaps(boy.posX, boy.posY, boy.size) && !BoySprite.flashing) {
                hitActive = true;
                hitStartTime = System.currentTimeMillis();
                hitTime = hitStartTime;
                if (boy.state == 1 && boy.kind == 5) {
                    boy.state = 2;
                    boy.frameIndex = 0;
                    if (boy.attackFrames != null) {
                        boy.attackFrames = null;
                    }
                } else if (boy.kind < 2 && boy.state == 1 || boy.state == 0) {
                    boy.state = 2;
                    boy.frameIndex = 0;
                    boy.offsetX = 0;
                }

                BoySprite.frame = BoySprite.endureImage;
                // Each hit costs 4 energy; at zero or below the player respawns while more than
                // one life remains, otherwise the game moves to state 3 with sound 4.
                BoySprite.energy -= 4;
                if (BoySprite.energy <= 0) {
                    if (BoySprite.lives > 1) {
                        boy.respawn();
                    } else {
                        game.state = 3;
                        game.frameCounter = 0;
                        game.playSound(4);
                    }
                } else {
                    game.playSound(3);
                }
            } else {
                // Leaving contact without being hit also clears the flag, so the next overlap can
                // hit at once.
                hitActive = false;
            }
        } else {
            hitTime = System.currentTimeMillis();
            if (hitTime - hitStartTime > 1000L) {
                hitActive = false;
            }
        }
    }

    /**
     * tick is reset on each state change, so each waiting state counts from zero.
     */
    public void updateState() {
        switch (state) {
            case 0:
                ++tick;
                // The wait is always at least 10 ticks longer than the random part.
                if (tick >= waitTicks + 10) {
                    tick = 0;
                    state = 1;
                    // Emptying the cell lets the falling rock replace the tile; a player standing
                    // on it is made to tumble.
                    game.stage.tileGrid[column][row] = 0;
                    if (overlaps(game.player.posX, game.player.posY, game.player.size)) {
                        game.player.state = 1;
                        game.player.tumble();
                    }
                }
                break;
            case 1:
                checkContact(game.player);
                // The distance check comes before the 16 px step. With dropHeight 48 the checks
                // see 0, 16, 32 and then 48, so the rock stops 64 px below rest.
                if (Math.abs(restY - posY) >= dropHeight) {
                    state = 2;
                }
                posY += 16;
                break;
            case 2:
                ++tick;
                // Leaving at tick 2 keeps tick at 0 or 1, within rockImages.
                if (tick == 2) {
                    state = 3;
                    tick = 0;
                    waitTicks = 8 + Math.abs(game.randomInt(24, 0));
                }
                break;
            case 3:
                ++tick;
                if (tick >= waitTicks) {
                    // Until the player steps off, this repeats every tick and the rock stays in
                    // state 3.
                    setPosition(restX, restY);
                    // The tile is restored only once the player no longer stands on it
                    if (!overlaps(game.player.posX, game.player.posY, game.player.size)) {
                        game.stage.tileGrid[column][row] = 1;
                        tick = 0;
                        state = 0;
                    }
                }
            default:
        }
    }

    public void render(Graphics graphics) {
        if (state == 1) {
            // The offsets undo the +16 and +18 added to the cell corner.
            graphics.drawImage(game.stage.tiles[1], posX - 16, posY - 18, Graphics.TOP | Graphics.LEFT);
        } else if (state == 2) {
            // The impact frame is drawn 24 px left and 26 px above the rock's point.
            graphics.drawImage(rockImages[tick], posX - 24, posY - 24 - 2, Graphics.TOP | Graphics.LEFT);
        }
    }
}

/*
 * Runs a fire trap that rises, burns at full height and dies back in a cycle driven by update().
 * State 0 counts down a random delay, state 1 moves the head marker in flameLayers up one slot per
 * tick, and state 2 holds full height for 14 ticks before resetting. checkPlayer runs in every
 * state and applies the same player-damage steps as Enemy with a fixed 4 energy. paint() draws the
 * body below the head and then the alternating head, without calling update() itself.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Flame extends Entity
{

    /**
     * Shared by all flames: 0 base, 1 body, 2 and 3 the alternating head; every constructor
     * reloads them.
     */
    public static Image frames[] = new Image[4];
    /**
     * One entry per 8 px slot: the 2 marks the head, slots below it are 0 or 1, and slots above it
     * are not drawn.
     */
    public byte flameLayers[] = {
        0, 2, 0, 0, 0, 0, 0
    };
    public int delayTicks;
    public int counter;
    /**
     * True for 250 ms after damaging the player; no overlap test runs meanwhile.
     */
    public boolean hitting;
    public long hitStartMs;
    public long nowMs;

    public Flame(GameCanvas canvas, int x, int y, byte entityType, int k)
    {
        delayTicks = 0;
        counter = 0;
        hitting = false;
        hitStartMs = 0L;
        nowMs = 0L;
        game = canvas;
        setPosition(x, y);
        kind = entityType;
        delayTicks = 5 + Math.abs(game.randomInt(17, 0));
        counter = 0;
        // A new flame starts in state 2, so it holds for 14 ticks and then draws a delay of 7 plus
        // the absolute random value.
        state = 2;
        size[0] = 12;
        size[1] = 8;
        loadFrames();
    }

    public void loadFrames()
    {
        try
        {
            for(int i = 0; i < frames.length; i++)
                frames[i] = Image.createImage("/images/fire" + i + ".png");

        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public void move(int dx, int dy)
    {
        posX += dx;
        posY += dy;
    }

    /**
     * Moves the head one slot up, turning its old slot into body, and sets the hit height to
     * 8*i+8; from the start layout the height goes 16, 24, 32, 40, 48 over five calls, and the
     * sixth finds the head in the last slot and returns false.
     */
    public boolean advanceLayers()
    {
        for(int i = 0; i < flameLayers.length; i++)
            if(flameLayers[i] == 2)
            {
                if(i == flameLayers.length - 1)
                    return false;
                flameLayers[i + 1] = 2;
                flameLayers[i] = 1;
                size[1] = (byte)(8 * i + 8);
                return true;
            }

        return true;
    }

    private void checkPlayer(BoySprite boysprite)
    {
        if(!hitting)
        {
            if(overlaps(boysprite.posX, boysprite.posY, boysprite.size) && !BoySprite.flashing)
            {
                hitting = true;
                hitStartMs = System.currentTimeMillis();
                nowMs = hitStartMs;
                if(boysprite.state == 1 && boysprite.kind == 5)
                {
                    boysprite.state = 2;
                    BoySprite.frameIndex = 0;
                    if(BoySprite.attackFrames != null)
                        BoySprite.attackFrames = null;
                } else
                if(boysprite.kind < 2 && boysprite.state == 1 || boysprite.state == 0)
                {
                    boysprite.state = 2;
                    BoySprite.frameIndex = 0;
                    BoySprite.offsetX = 0;
                }
                BoySprite.frame = BoySprite.endureImage;
                BoySprite.energy -= 4;
                if(BoySprite.energy <= 0)
                {
                    if(BoySprite.lives <= 1)
                    {
                        GameCanvas.state = 3;
                        GameCanvas.frameCounter = 0;
                        game.playSound(4);
                        return;
                    }
                    boysprite.respawn();
                } else
                {
                    game.playSound(3);
                }
            } else
            {
                hitting = false;
            }
            return;
        }
        nowMs = System.currentTimeMillis();
        // Damage can repeat at most once per 250 ms while the player stays in the fire and is not
        // flashing.
        if(nowMs - hitStartMs > 250L)
            hitting = false;
    }

    public void update()
    {
        switch(state)
        {
        case 0:
            checkPlayer(game.player);
            counter++;
            if(counter >= delayTicks)
            {
                counter = 0;
                state = 1;
            }
            break;

        case 1:
            checkPlayer(game.player);
            if(!advanceLayers())
            {
                state = 2;
                size[1] = 48;
                counter = 0;
            }
            break;

        case 2:
            counter++;
            checkPlayer(game.player);
            // After 14 full ticks the layers return to the start layout with height 10, and a new
            // delay is drawn.
            if(counter >= 14)
            {
                byte startLayers[] = {
                    0, 2, 0, 0, 0, 0, 0
                };
                for(int i = 0; i < flameLayers.length; i++)
                    flameLayers[i] = startLayers[i];

                size[1] = 10;
                counter = 0;
                state = 0;
                delayTicks = 7 + Math.abs(game.randomInt(18, 0));
            }
            break;
        }
    }

    public void paint(Graphics graphics)
    {
        if(state != 3)
        {
            // Stops at the head, drawing slot i 8*i px above posY.
            for(int i = 0; i < flameLayers.length && flameLayers[i] != 2; i++)
                graphics.drawImage(frames[flameLayers[i]], posX - 5, posY - 8 * i, Graphics.TOP | Graphics.LEFT);

            // kind doubles as the head toggle, alternating 0 and 1 each paint to pick image 2 or
            // 3.
            kind++;
            kind %= 2;
            graphics.drawImage(frames[2 + kind], posX - 5, posY - 2 - size[1], Graphics.TOP | Graphics.LEFT);
        }
    }
}

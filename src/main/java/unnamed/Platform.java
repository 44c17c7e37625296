/*
 * Moves a platform back and forth, horizontally for kind 10 or vertically for kind 11, and carries
 * the player standing on it. Each update() first runs carryPlayer, then adds velocity to the
 * position. carryPlayer reverses the platform after a pause at its travel limit and passes its
 * motion to the player through BoySprite.grabIndex, offsetX and offsetY. grabIndex holds the
 * platformId of the platform the player is on, or -1 once the player steps off.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Platform extends Entity
{

    public int baseX;
    public int baseY;
    /**
     * Signed pixels per tick; 0 while paused at a limit.
     */
    public int velocity;
    /**
     * 0 or 1; after each pause velocity becomes +4 for phase 0 and -4 for phase 1.
     */
    public byte phase;
    public byte platformId;
    public int range;
    public int pauseTicks;

    public Platform(GameCanvas canvas, int x, int y, byte entityType, int moveRange, byte id)
    {
        velocity = 0;
        phase = 0;
        range = 0;
        pauseTicks = 0;
        game = canvas;
        setPosition(x, y);
        baseX = x;
        baseY = y;
        kind = entityType;
        range = moveRange;
        platformId = id;
        phase = 0;
        state = 1;
        size[0] = 20;
        size[1] = 16;
        velocity = 4;
    }

    public void move(int dx, int dy)
    {
        posX += dx;
        posY += dy;
        baseX += dx;
        baseY += dy;
    }

    private void carryPlayer(BoySprite boysprite)
    {
        if(kind == 10)
        {
            // The limit is measured from baseX on both sides: with range 16 the platform reaches
            // baseX+16 after 4 ticks, then after the pause travels 8 ticks back to baseX-16. A
            // range that is not a multiple of 4 overshoots.
            if(Math.abs(baseX - posX) >= range && velocity != 0)
            {
                velocity = 0;
                if(BoySprite.grabIndex == platformId)
                {
                    BoySprite.offsetX = 0;
                    // Snaps the carried player's posY to 14 px above the platform's posY and stops
                    // passing on horizontal motion.
                    boysprite.posY = posY - 16 + 2;
                }
            }
            if(velocity == 0)
            {
                pauseTicks++;
                // Pauses for 13 calls, counting the stopping call, before reversing; kind 11 waits
                // 15.
                if(pauseTicks > 12)
                {
                    pauseTicks = 0;
                    phase++;
                    phase %= 2;
                    velocity = -(phase * 2 - 1) * 4;
                    if(BoySprite.grabIndex == platformId)
                    {
                        BoySprite.offsetX = -velocity;
                        boysprite.posY = posY - 16 + 2;
                    }
                }
            } else
            if(BoySprite.grabIndex == platformId && boysprite.state == 0)
            {
                BoySprite.offsetX = -velocity;
                boysprite.posY = posY - 16 + 2;
            }
        } else
        if(kind == 11)
        {
            if(Math.abs(baseY - posY) >= range && velocity != 0)
            {
                velocity = 0;
                if(BoySprite.grabIndex == platformId)
                {
                    BoySprite.offsetY = 0;
                    boysprite.posY = posY - 16 + 2;
                }
            }
            if(velocity == 0)
            {
                pauseTicks++;
                if(pauseTicks > 14)
                {
                    pauseTicks = 0;
                    phase++;
                    phase %= 2;
                    velocity = -(phase * 2 - 1) * 4;
                    if(BoySprite.grabIndex == platformId)
                    {
                        BoySprite.offsetY = -velocity;
                        boysprite.posY = posY - 16 + 2;
                    }
                }
            }
        }
        // With the platform's 20x16 size this footprint accepts a player whose posX is within 19
        // px and whose posY is from 16 px above to 2 px below the platform's posY.
        byte footprint[] = {
            19, 2
        };
        if(overlaps(boysprite.posX, boysprite.posY, footprint))
        {
            // Skips a platform already grabbed and a player in state 1 with kind 4; a player in
            // state 1 with kind 6 is set to state 0 with height 30.
            if(platformId != BoySprite.grabIndex && (boysprite.state != 1 || boysprite.kind != 4))
            {
                BoySprite.grabIndex = platformId;
                if(kind == 10)
                {
                    BoySprite.offsetX = -velocity;
                    boysprite.posY = posY - 16 + 2;
                    if(boysprite.state == 1 && boysprite.kind == 6)
                    {
                        boysprite.state = 0;
                        boysprite.size[1] = 30;
                        BoySprite.offsetY = 0;
                    }
                } else
                if(kind == 11)
                {
                    BoySprite.offsetY = -velocity;
                    boysprite.posY = posY - 16 + 2;
                    if(boysprite.state == 1 && (boysprite.kind == 4 || boysprite.kind == 6))
                    {
                        boysprite.state = 0;
                        boysprite.size[1] = 30;
                    }
                }
            }
        } else
        if(BoySprite.grabIndex == platformId && boysprite.state != 4)
        {
            // Leaving a grabbed platform, except while attacking (state 4), releases it and the
            // player tumbles down.
            BoySprite.grabIndex = -1;
            boysprite.state = 1;
            boysprite.tumble();
        }
    }

    public void update()
    {
        switch(state)
        {
        // carryPlayer runs before the move, so it snaps the player to the position before this
        // tick's step.
        case 1:
            carryPlayer(game.player);
            if(kind == 10)
                posX += velocity;
            else
            if(kind == 11)
                posY += velocity;
            break;
        }
    }

    public void paint(Graphics graphics)
    {
        // Reuses map tile 1, drawn with its top-left 16 px left of and above the platform's
        // position.
        graphics.drawImage(MapRenderer.tiles[1], posX - 16, posY - 16, Graphics.TOP | Graphics.LEFT);
    }
}

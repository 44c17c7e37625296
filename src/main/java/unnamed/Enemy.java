/*
 * Runs a patrolling enemy as a state machine that paint() advances one tick before drawing. State
 * 0 plays an appear animation, 1 walks and checks contact with the player, 2 plays the death
 * animation and pays the score, and 3 waits hidden before reappearing at home. State 4 pauses kind
 * 2 after it strikes, and 5 staggers an enemy that survives a player attack. resolveCollision runs
 * only in state 1: it damages the player through BoySprite's static fields and turns the enemy at
 * its patrol limits. posX is a centre, posY a bottom edge, and facing 0 or 1 becomes a direction
 * of -1 or +1 through facing*2-1.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

public class Enemy extends Entity
{

    /**
     * Patrol centre and respawn point; move() shifts it along with the position.
     */
    public int homeX;
    public int homeY;
    /**
     * Signed horizontal pixels per tick, added to posX in state 1 only while non-zero.
     */
    public int speed;
    public byte dy;
    /**
     * 0 or 1; facing 0 draws the frame flipped horizontally.
     */
    public int facing;
    /**
     * Remaining hit points; each player attack takes 2.
     */
    public byte hits;
    /**
     * stateStartMs and lastTickMs time the hidden wait of state 3; lastTickMs advances only while
     * waiting is false.
     */
    public long stateStartMs;
    public long lastTickMs;
    /**
     * True from the hidden wait until walking starts; paint() uses it with state 0 to pick
     * animation row 3.
     */
    public boolean waiting;
    public int scoreValue;
    public int range;
    public int timer;
    public int frame;
    public byte damage;
    /**
     * Set once the enemy touches the player, so one contact damages only once until a turn, a
     * state change or, for kinds 0 and 1, 2300 ms have passed.
     */
    public boolean hasHit;
    public long hitTimeMs;
    public long nowMs;

    /**
     * scoreValue is awarded on defeat. Kind 1 gives 200, deals 1 damage and is 12x10. Kind 0
     * gives 100 and is 16x16. Any other kind takes 6 hit points, gives 300 and is 26x35.
     */
    public Enemy(GameCanvas canvas, int x, int y, int direction, byte entityType, int patrolRange)
    {
        speed = 0;
        dy = 0;
        facing = 0;
        hits = 2;
        stateStartMs = 0L;
        lastTickMs = 0L;
        waiting = true;
        scoreValue = 0;
        timer = 0;
        frame = 0;
        hasHit = false;
        hitTimeMs = 0L;
        nowMs = 0L;
        game = canvas;
        kind = entityType;
        setPosition(x, y);
        homeX = x;
        homeY = y;
        facing = direction;
        range = patrolRange;
        // Two hit points mean a single player attack defeats kinds 0 and 1, while kind 2's six
        // points take three attacks, passing through state 5 twice.
        hits = 2;
        damage = 2;
        if(kind == 1)
        {
            scoreValue = 200;
            damage = 1;
            size[0] = 12;
            size[1] = 10;
        } else
        if(kind == 0)
        {
            scoreValue = 100;
            size[0] = 16;
            size[1] = 16;
        } else
        {
            hits = 6;
            scoreValue = 300;
            size[0] = 26;
            size[1] = 35;
        }
    }

    /**
     * Shifts position and home together, so the patrol zone and respawn point keep their offset
     * from the enemy.
     */
    public void move(int dx, int dy)
    {
        posX += dx;
        posY += dy;
        homeX += dx;
        homeY += dy;
    }

    /**
     * Toggles facing between 0 and 1 and negates speed, e.g. facing 1 with speed 2 becomes facing
     * 0 with speed -2.
     */
    public void reverse()
    {
        facing++;
        facing %= 2;
        speed = -speed;
    }

    /**
     * Asks the player whether its checkHit covers this enemy's position and size; on a hit the
     * enemy stops, restarts its frames and enters the dying state 2, and true tells the caller to
     * stop handling this tick.
     */
    public boolean hitPlayer(BoySprite boysprite)
    {
        if(boysprite.checkHit(posX, posY, size))
        {
            timer = 0;
            speed = 0;
            frame = 0;
            state = 2;
            game.playSound(1);
            return true;
        } else
        {
            return false;
        }
    }

    private void resolveCollision(BoySprite boysprite)
    {
        // Measured before any state change, for the turn tests at the end.
        int fromHome = posX - homeX;
        if(hitPlayer(boysprite))
            return;
        boolean touching = overlaps(boysprite.posX, boysprite.posY, boysprite.size);
        int toPlayer = boysprite.posX - posX;
        if(touching)
        {
            // A player in state 4 facing the enemy costs it 2 hit points; e.g. a player 10 px to
            // the left (toPlayer -10) facing right (+1) gives -10, which passes the test.
            if(boysprite.state == 4 && toPlayer * (BoySprite.facing * 2 - 1) <= 0)
            {
                hasHit = true;
                timer = 0;
                speed = 0;
                frame = 0;
                hitTimeMs = System.currentTimeMillis();
                nowMs = hitTimeMs;
                hits -= 2;
                if(hits <= 0)
                {
                    state = 2;
                    game.playSound(1);
                } else
                {
                    state = 5;
                    game.playSound(1);
                }
            } else
            if(!hasHit && !BoySprite.flashing && toPlayer * (facing * 2 - 1) > 0)
            {
                hasHit = true;
                hitTimeMs = System.currentTimeMillis();
                nowMs = hitTimeMs;
                if(kind == 2)
                {
                    state = 4;
                    speed = 0;
                }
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
                BoySprite.energy -= damage;
                // With energy at or below zero and one life or fewer the game ends
                // (GameCanvas.state 3) and the turn checks are skipped; otherwise the player
                // respawns.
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
            }
        }
        // Past half the range while moving outward, a negative result from game.randomInt(2, 0)
        // turns the enemy early; past the full range it always turns, and every turn clears
        // hasHit.
        if(Math.abs(fromHome) > range / 2 && fromHome * speed > 0 && game.randomInt(2, 0) < 0)
        {
            reverse();
            hasHit = false;
        }
        // Kind 2 turns to chase a player who is more than 16 px away, within range of home, less
        // than 20 px apart vertically and behind its direction of travel.
        if(kind == 2 && Math.abs(toPlayer) > 16 && Math.abs(boysprite.posX - homeX) < range && toPlayer * speed < 0 && Math.abs(boysprite.posY - posY) < 20)
        {
            reverse();
            hasHit = false;
        }
        if(Math.abs(fromHome) > range && fromHome * speed > 0)
        {
            reverse();
            hasHit = false;
        }
    }

    public void update()
    {
        switch(state)
        {
        // After three ticks the frame wraps to 0 and walking starts at 2 px per tick, or 4 for
        // kind 2, in the facing direction.
        case 0:
            speed = 0;
            dy = 0;
            frame++;
            frame %= 3;
            if(frame == 0)
            {
                state = 1;
                if(kind == 2)
                    speed = (facing * 2 - 1) * 4;
                else
                    speed = (facing * 2 - 1) * 2;
                frame = 0;
                waiting = false;
                hasHit = false;
            }
            break;

        case 1:
            resolveCollision(game.player);
            if(kind < 2 && hasHit)
            {
                nowMs = System.currentTimeMillis();
                if(nowMs > 2300L + hitTimeMs)
                    hasHit = false;
            }
            // Kind 1 bobs: dy is -2 for 8 ticks then 2 for 8, so it returns to the same height
            // every 16 ticks.
            if(kind == 1)
            {
                timer++;
                timer %= 16;
                speed = (facing * 2 - 1) * 2;
                if(timer < 8)
                    dy = -2;
                else
                    dy = 2;
            }
            if(speed != 0)
            {
                frame++;
                frame %= 3;
                posX += speed;
                posY += dy;
            }
            break;

        // After three death frames the score is paid and, except for kind 1, game.dropPotion is
        // called at the death spot.
        case 2:
            frame++;
            frame %= 3;
            if(frame == 0)
            {
                stateStartMs = System.currentTimeMillis();
                lastTickMs = stateStartMs;
                state = 3;
                game.player.addScore(scoreValue);
                if(kind != 1)
                    game.dropPotion(kind, posX, posY);
            }
            break;

        // Waits 4300 ms for kind 2 and 3400 ms otherwise, measured at the previous tick's
        // lastTickMs, then restores hit points and reappears at home in state 0.
        case 3:
            if(kind == 2)
            {
                if(lastTickMs - stateStartMs >= 4300L)
                {
                    hits = 6;
                    waiting = true;
                }
            } else
            if(lastTickMs - stateStartMs >= 3400L)
            {
                hits = 2;
                waiting = true;
            }
            if(!waiting)
                lastTickMs = System.currentTimeMillis();
            else
            {
                timer = 0;
                state = 0;
                hasHit = false;
                setPosition(homeX, homeY);
            }
            frame = 0;
            break;

        case 4:
            frame++;
            frame %= 3;
            if(frame == 0)
            {
                state = 1;
                hasHit = false;
                speed = (facing * 2 - 1) * 4;
            }
            break;

        // Walking resumes at 4 px per tick after four ticks; a player hit during the stagger still
        // kills through hitPlayer.
        case 5:
            timer++;
            if(timer > 3)
            {
                timer = 0;
                frame = 0;
                state = 1;
                speed = (facing * 2 - 1) * 4;
            }
            if(hitPlayer(game.player))
                return;
            break;
        }
    }

    /**
     * The top-left is (posX - width/2, posY - height - 2), e.g. kind 0 at (50, 100) draws at (42,
     * 82); state 3 draws nothing.
     */
    public void paint(Graphics graphics)
    {
        update();
        if(waiting && state == 0)
            graphics.drawImage(GameCanvas.frameTable[kind][3][frame], posX - size[0] / 2, posY - size[1] - 2, Graphics.TOP | Graphics.LEFT);
        else
        if(state != 3)
            if(facing == 1)
            {
                graphics.drawImage(GameCanvas.frameTable[kind][state][frame], posX - size[0] / 2, posY - size[1] - 2, Graphics.TOP | Graphics.LEFT);
            } else
            {
                DirectGraphics directgraphics = DirectUtils.getDirectGraphics(graphics);
                directgraphics.drawImage(GameCanvas.frameTable[kind][state][frame], posX - size[0] / 2, posY - size[1] - 2, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
            }
    }
}

/*
 * Handles pickups and triggers placed in the level: kinds 2 to 4 score, kind 6 heals, kind 5 ends
 * the level once three keys are held, and kind 0 slides open to give a weapon or a key. The
 * constructor sets each kind's box and first state. updateState calls onContact only in states 0
 * and 1, and render draws only in state 1, so moving to state 2 or 3 removes the object.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Hazard extends Entity {
    public int scoreValue;
    public int slot;
    public int slideOffset;
    public boolean triggered;
    public long lastTime;
    public long triggerTime;

    /**
     * Kinds 0 and 1 keep their monster slot and start visible as 22 by 56. Kinds 2 to 4 are worth
     * 1000. Kind 5 starts hidden as 32 by 61.
     */
    public Hazard(GameCanvas canvas, int x, int y, byte entityType, byte monsterSlot) {
        scoreValue = 0;
        slot = 0;
        slideOffset = 0;
        triggered = false;
        triggerTime = 0;
        lastTime = 0;
        game = canvas;
        setPosition(x, y);
        kind = entityType;
        if (kind != 0 && kind != 1) {
            if (kind == 2 || kind == 3 || kind == 4) {
                scoreValue = 1000;
                size[0] = 16;
                size[1] = 16;
            } else if (kind == 5) {
                state = 0;
                size[0] = 32;
                size[1] = 61;
            } else if (kind == 6) {
                size[0] = 12;
                size[1] = 12;
            } else if (kind == 7) {
                size[0] = 16;
                size[1] = 16;
            } else if (kind == 8) {
                state = 1;
                size[0] = 32;
                size[1] = 16;
            }
        } else {
            slot = monsterSlot;
            state = 1;
            size[0] = 22;
            size[1] = 56;
        }
    }

    public void moveBy(int deltaX, int deltaY) {
        posX += deltaX;
        posY += deltaY;
    }

    /**
     * Kinds 2 to 4 appear in state 0 when touched, then ignore the player for a short time before
     * they can be collected.
     */
    private void onContact(BoySprite boy) {
        if(state == 0) {
            if(kind == 5){
                // Kind 5 stays hidden and inactive until keyCount reaches 3.
                if(BoySprite.keyCount == 3){
                    state = 1;
                }
            } else if((kind == 2 || kind == 3 || kind == 4) && overlaps(boy.posX, boy.posY, boy.size)){
                triggered = true;
                triggerTime = System.currentTimeMillis();
                lastTime = triggerTime;
                state = 1;
            }
        } else if(state == 1){
            if(kind == 6){
                if(overlaps(boy.posX, boy.posY, boy.size)){
                    if(triggered){
                        triggerTime = System.currentTimeMillis();
                        // The 225 ms is measured from lastTime, which is set only when the object
                        // is triggered, so the grace period runs once.
                        if(triggerTime > lastTime + 225){
                            triggered = false;
                        }
                    } else {
                        state = 3;
                        boy.heal();
                        game.playSound(2);
                    }
                }
            } else if(kind == 5) {
                if(overlaps(boy.posX, boy.posY, boy.size)){
                    game.state = 6;
                    game.frameCounter = 0;
                }
            } else if(kind == 0) {
                if(!triggered){
                    // Opening needs the linked monster in state 3, and either a player in state 4
                    // overlapping or a hit reported by checkHit.
                    if(game.monsters[slot].state == 3 && (boy.state == 4 && overlaps(boy.posX, boy.posY, boy.size) || boy.checkHit(posX, posY, size))){
                        triggered = true;
                        game.playSound(2);
                    }
                } else if(slideOffset < 23){
                    slideOffset += 2;
                    // The reward is given once, on the fifth step, when slideOffset first equals
                    // 10.
                    if(slideOffset == 10){
                        // With keyCount at 3, the weapon is always loaded if it is not
                        // already.
                        if(!BoySprite.weaponLoaded && (Math.abs(game.randomInt(3, 0)) == 2 || BoySprite.keyCount == 3)) {
                            boy.loadWeapon();
                        } else {
                            ++BoySprite.keyCount;
                        }
                    }
                    posX += 2;
                }
            } else if(kind == 2 || kind == 3 || kind == 4){
                if(triggered){
                    triggerTime = System.currentTimeMillis();
                    if(triggerTime > lastTime + 225){
                        triggered = false;
                    }
                } else {
                    if(overlaps(boy.posX, boy.posY, boy.size)){
                        // State 2 stops both updates and drawing, so the score is added only once.
                        state = 2;
                        boy.addScore(scoreValue);
                        game.playSound(2);
                    }
                }
            }
        }
    }

    /**
     * Kinds 1, 7 and 8 have no branch in onContact, so here they only stay drawn.
     */
    public void updateState() {

        switch (state) {
            case 0:
                this.onContact(this.game.player);
                break;
            case 1:
                this.onContact(this.game.player);
        }

    }

    /**
     * The image is chosen from propertyImages by kind.
     */
    public void render(Graphics graphics) {
        if (this.state == 1) {
            // Centred on posX with its bottom edge 2 px above posY.
            graphics.drawImage(this.game.propertyImages[this.kind], this.posX - this.size[0] / 2, this.posY - this.size[1] - 2, Graphics.TOP | Graphics.LEFT);
        }

    }
}

/*
 * Picks the fourth in-game menu item during a game, checks the exit flag, then waits up to five
 * seconds for the emulator to drop the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

import framework.Director;

public class ExitTest extends GameHost {

    @Test
    public void exitFromTheInGameMenuEndsTheMidlet() throws Throwable {
        fromMainMenu(() -> {
            newGame();
            press(-7);
            GameCanvas.menuIndex = 3;
            press(-5);
            assertTrue(GameCanvas.exitRequested);
        });
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != Director.midlet, 5000);
    }
}

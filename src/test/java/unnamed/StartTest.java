/*
 * Polls GameCanvas.state every few milliseconds until it reaches 0 or fifteen seconds pass,
 * recording each change, then checks the states ran -3, -1, -4, 0 in order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class StartTest extends GameHost {

    @Test
    public void hostStartsTheGameThroughThreeSplashScreensToTheMainMenu() throws Exception {
        List<Integer> seen = new ArrayList<>();
        long end = System.currentTimeMillis() + 15000;
        while (GameCanvas.state != 0 && System.currentTimeMillis() < end) {
            int s = GameCanvas.state;
            // Only changes are recorded, so a state held across many polls appears once.
            if (seen.isEmpty() || seen.get(seen.size() - 1) != s)
                seen.add(s);
            Thread.sleep(5);
        }
        // Appended even after a timeout, so a stalled start fails the assertion instead of hanging
        // the test.
        seen.add((int) GameCanvas.state);
        assertEquals(Arrays.asList(-3, -1, -4, 0), seen);
    }
}

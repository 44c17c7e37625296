package framework;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.JueMuZhe;

/**
 * Holds the running MIDlet, starts its game once, shows its screens and ends it.
 */
public class Director
{

    public static MIDlet midlet;
    public static Screen screen = new Screen();

    /**
     * startApp calls start() on every resume; the game is started only the first time.
     */
    public static class Screen
    {
        private boolean started;

        public void start()
        {
            if(started)
                return;
            started = true;
            ((JueMuZhe)midlet).startGame();
        }
    }

    public static void show(Displayable displayable)
    {
        Display.getDisplay(midlet).setCurrent(displayable);
    }

    /**
     * State 4 ends the MIDlet.
     */
    public static void setState(int state)
    {
        if(state == 4)
            midlet.notifyDestroyed();
    }
}

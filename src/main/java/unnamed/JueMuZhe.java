/*
 * MIDlet entry point that hands screen control to framework.Director and runs the repaint loop on
 * its own thread. The constructor registers itself as Director.midlet and startApp starts
 * Director.screen. startGame creates the display and the GameCanvas on first use, shows the canvas
 * and starts run() on a new thread.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import framework.Director;

public class JueMuZhe extends MIDlet
    implements Runnable
{

    public Display display;
    public static GameCanvas game;
    private static Thread gameThread;
    private boolean initialized;

    public void initDisplay()
    {
        display = Display.getDisplay(this);
        game = new GameCanvas();
    }

    /**
     * Repaints about every 66 ms while GameCanvas.repaintNeeded is set. The continue still tests
     * exitRequested, so the loop ends as soon as that flag is set.
     */
    public void run()
    {
        try
        {
            do
            {
                if(!GameCanvas.repaintNeeded)
                    continue;
                Thread.sleep(66L);
                game.repaint();
            } while(!GameCanvas.exitRequested);
            destroyApp(false);
            Director.setState(4);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Each call starts another thread running run(), while the canvas is created only once.
     */
    public void startGame()
    {
        if(!initialized)
        {
            initialized = true;
            initDisplay();
        }
        Director.show(game);
        gameThread = new Thread(this);
        gameThread.start();
    }

    public void startApp()
    {
        Director.screen.start();
    }

    public void pauseApp()
    {
    }

    /**
     * Sets Director state 4, which run() also does after its loop ends.
     */
    public void destroyApp(boolean flag)
    {
        Director.setState(4);
    }

    public JueMuZhe()
    {
        
        Director.midlet = this;
    }
}

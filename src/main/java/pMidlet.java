/*
 * Entry point: the constructor builds the game canvas and stores itself in a static instance,
 * startApp shows that canvas, and quit ends the app through that instance.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class pMidlet extends MIDlet
{
    GameCanvas canvas;
    static pMidlet instance;

    public pMidlet()
    {
        this.canvas = new GameCanvas(this);
        pMidlet.instance = this;
    }
    
    public void destroyApp(final boolean b)
    {
    }
    
    public void pauseApp()
    {
    }
    
    public static void quit()
    {
        // notifyDestroyed does not itself invoke destroyApp, so it is called explicitly first.
        pMidlet.instance.destroyApp(true);
        pMidlet.instance.notifyDestroyed();
        pMidlet.instance = null;
    }
    
    public void startApp()
    {
        Display.getDisplay(this).setCurrent(this.canvas);
    }
}

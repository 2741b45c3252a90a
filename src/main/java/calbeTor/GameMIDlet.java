/*
 * Shows one game screen; the first startApp also starts it, and exitGame releases it and reports
 * the MIDlet destroyed.
 */
package calbeTor;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameScreen;

public class GameMIDlet extends MIDlet {
    
    private GameScreen canvas;
    
    public GameMIDlet() {
	canvas = new GameScreen(this);
    }
    
    public final void startApp() throws MIDletStateChangeException {
	// Nothing is current before the canvas is first set, so start runs on the first start and not
	// again on a resume after pause.
	if (Display.getDisplay(this).getCurrent() == null) {
	    Display.getDisplay(this).setCurrent(canvas);
	    canvas.start();
	} else {
	    Display.getDisplay(this).setCurrent(canvas);
	}
    }
    
    public final void pauseApp() {
    }
    
    public final void exitGame() {
	this.destroyApp(false);
	this.notifyDestroyed();
    }
    
    public final void destroyApp(boolean unconditional) {
	canvas = null;
    }
}

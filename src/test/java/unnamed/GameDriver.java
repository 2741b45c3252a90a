package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;

import calbeTor.GameMIDlet;

/**
 * Builds the real MIDlet and drives its screen frame by frame with the steps GameScreen.run
 * takes: the key snapshot, the tick and a paint, here into an off-screen image.
 */
public class GameDriver {

    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, STAR = 42, POUND = 35;

    public final GameMIDlet midlet;
    public final GameScreen screen;
    public final Game game;
    private final Method updateKeys;
    private final Graphics graphics = Image.createImage(176, 208).getGraphics();

    public GameDriver() throws Exception {
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        MIDletBridge.getRecordStoreManager().init(MIDletBridge.getMicroEmulator());
        midlet = new GameMIDlet();
        screen = (GameScreen) read(midlet, "canvas");
        game = (Game) read(screen, "gameWorld");
        updateKeys = GameScreen.class.getDeclaredMethod("updateKeys", new Class[0]);
        updateKeys.setAccessible(true);
    }

    public static Object read(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    public void frame() throws Exception {
        updateKeys.invoke(screen, new Object[0]);
        screen.tick();
        screen.paint(graphics);
    }

    public void frames(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    /** A key held for one frame, then released. */
    public void tap(int keyCode) throws Exception {
        screen.keyPressed(keyCode);
        frame();
        screen.keyReleased(keyCode);
        frame();
    }

    /** Moves the menu's highlight and waits for its animation to end. */
    public void move(int keyCode) throws Exception {
        tap(keyCode);
        frames(8);
    }

    /** Runs frames until the game is in the state and subState, failing after max frames. */
    public void until(int state, int subState, int max) throws Exception {
        for (int i = 0; i < max && !(game.state == state && game.subState == subState); i++) {
            frame();
        }
        if (game.state != state || game.subState != subState) {
            throw new AssertionError("still in " + game.state + "/" + game.subState + ", not "
                    + state + "/" + subState);
        }
    }

    /** Runs play frames until the stage clock reaches the frame. */
    public void untilClock(int clock) throws Exception {
        while (game.state == 2 && game.frameCounter < clock) {
            frame();
        }
    }

    /** From the start to the title screen that accepts a key. */
    public void toTitle() throws Exception {
        until(1, 0, 200);
        for (int i = 0; i < 200 && !GameUtil.isBarsDone(); i++) {
            frame();
        }
    }

    /** From the start to the main menu, ready for a key. */
    public void toMenu() throws Exception {
        toTitle();
        tap(FIRE);
        until(1, 1, 1);
        frames(8);
    }

    /** A new game from the menu, with or without the tutorial, on the given stage. */
    public void play(boolean tutorial, int stage) throws Exception {
        toMenu();
        tap(FIRE);
        until(1, 6, 1);
        tap(tutorial ? LEFT : RIGHT);
        game.stage = stage;
        tap(FIRE);
        until(2, 2, 200);
    }
}

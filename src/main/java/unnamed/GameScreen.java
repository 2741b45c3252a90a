package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

import calbeTor.GameMIDlet;

/**
 * Full-screen canvas that tracks key state as a bit mask and runs the
 * fixed-rate frame loop that drives the {@link Game} world.
 *
 * <p>Each frame, the rising edges ({@code pressedKeys}) are derived from the
 * held-key mask so gameplay code can react to discrete presses.
 */
public final class GameScreen extends FullCanvas implements Runnable {

    /* ── private state ──────────────────────────────────────── */

    /** Logical canvas width. */
    private int logicalWidth;

    /** Logical canvas height. */
    private int logicalHeight;

    /** Visible viewport width. */
    private int viewWidth;

    /** Visible viewport height. */
    private int viewHeight;

    /** Horizontal offset between logical and visible coordinates. */
    private int offsetX;

    /** Vertical offset between logical and visible coordinates. */
    private int offsetY;

    /** Bit mask of keys currently held down. */
    private int currentKeys;

    /** Keys that transitioned from up to down since last {@link #updateKeys}. */
    private int pressedKeys;

    /** Snapshot of {@code currentKeys} from the last {@link #updateKeys}. */
    private int previousKeys;

    /** Frame start time, then reused for the frame's elapsed milliseconds. */
    private long frameStart;

    private GameMIDlet midlet;
    /**
     * Field initialisers run before the constructor body, so Game is built while midlet is still
     * null and the sizes are still 0.
     */
    private Game gameWorld = new Game(this);
    private boolean running;
    private Thread gameThread;

    /* ── construction ───────────────────────────────────────── */

    public GameScreen(GameMIDlet parent) {
        midlet = parent;
        logicalWidth = 176;
        logicalHeight = 208;
        viewWidth = 176;
        viewHeight = 208;
        // Centres the view; with equal sizes both offsets are 0.
        offsetX = (logicalWidth - viewWidth) >> 1;
        offsetY = (logicalHeight - viewHeight) >> 1;
        running = true;
    }

    /* ── frame loop ─────────────────────────────────────────── */

    public final void start() {
        // running is set again, so a stopped screen can start a new loop thread.
        running = true;
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Snapshots this frame's pressed-edge mask before input is consumed by
     * gameplay code. Called once per frame.
     */
    private void updateKeys() {
        // current & (previous ^ current) equals current & ~previous. Example: previous 0x20 and
        // current 0x24 give pressed 0x04.
        pressedKeys = currentKeys & (previousKeys ^ currentKeys);
        previousKeys = currentKeys;
    }

    /**
     * Returns whether {@code flag} just transitioned from up to down. Single-
     * tap idiom.
     */
    public final boolean isPressed(int flag) {
        return (pressedKeys & flag) != 0;
    }

    /**
     * Returns whether {@code flag} is currently held, regardless of when it
     * was pressed. Held-direction idiom.
     */
    public final boolean isHeld(int flag) {
        // Reads the snapshot taken by updateKeys, so a key event that arrives mid-tick changes
        // nothing gameplay sees until the next frame.
        return (previousKeys & flag) != 0;
    }

    public final void run() {
        try {
            while (running) {
                frameStart = System.currentTimeMillis();
                updateKeys();
                tick();
                repaint(offsetX, offsetY, viewWidth, viewHeight);
                // Painting finishes before the frame is timed, so the measured time covers both
                // update and paint.
                serviceRepaints();
                frameStart = System.currentTimeMillis() - frameStart;
                // Waits out the rest of GameUtil.frameMillis milliseconds; a frame that overran
                // starts the next one at once. The strict test keeps the timeout positive, since
                // wait(0) would block until notified.
                if (frameStart < GameUtil.frameMillis) {
                    synchronized (this) {
                        wait(GameUtil.frameMillis - frameStart);
                    }
                }
            }
            // Reached only when stop clears running. An exception skips releaseAll and exitGame.
            shutdown();
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    public final void stop() {
        running = false;
    }

    public final void paint(Graphics g) {
        gameWorld.paint(g);
    }

    /** Advances the world by one fixed-rate tick. */
    public final void tick() {
        gameWorld.updateState();
    }

    /** Releases game resources and notifies the host MIDlet. */
    public final void shutdown() {
        gameWorld.releaseAll();
        midlet.exitGame();
    }

    /* ── canvas event handlers ──────────────────────────────── */

    public final void keyPressed(int keyCode) {
        switch (keyCode) {
            case -7: currentKeys |= 0x2000;  break;
            case -6: currentKeys |= 0x1000;  break;
            case -5: currentKeys |= 0x4000;  break;
            case -4: currentKeys |= 0x40000; break;
            case -3: currentKeys |= 0x20000; break;
            case -2: currentKeys |= 0x10000; break;
            case -1: currentKeys |= 0x8000;  break;
            // 35 and 42 are '#' and '*'. Codes 48 to 57 are '0' to '9', and digit n sets bit 1 <<
            // n, so '5' sets 0x20.
            case 35: currentKeys |= 0x800;   break;
            case 42: currentKeys |= 0x400;   break;
            case 48: currentKeys |= 1;       break;
            case 49: currentKeys |= 2;       break;
            case 50: currentKeys |= 4;       break;
            case 51: currentKeys |= 8;       break;
            case 52: currentKeys |= 0x10;    break;
            case 53: currentKeys |= 0x20;    break;
            case 54: currentKeys |= 0x40;    break;
            case 55: currentKeys |= 0x80;    break;
            case 56: currentKeys |= 0x100;   break;
            case 57: currentKeys |= 0x200;   break;
        }
    }

    public final void keyReleased(int keyCode) {
        // Must clear exactly the bits keyPressed sets, or a released key would still read as held.
        switch (keyCode) {
            case -7: currentKeys &= ~0x2000;  break;
            case -6: currentKeys &= ~0x1000;  break;
            case -5: currentKeys &= ~0x4000;  break;
            case -4: currentKeys &= ~0x40000; break;
            case -3: currentKeys &= ~0x20000; break;
            case -2: currentKeys &= ~0x10000; break;
            case -1: currentKeys &= ~0x8000;  break;
            case 35: currentKeys &= ~0x800;   break;
            case 42: currentKeys &= ~0x400;   break;
            case 48: currentKeys &= ~1;       break;
            case 49: currentKeys &= ~2;       break;
            case 50: currentKeys &= ~4;       break;
            case 51: currentKeys &= ~8;       break;
            case 52: currentKeys &= ~0x10;    break;
            case 53: currentKeys &= ~0x20;    break;
            case 54: currentKeys &= ~0x40;    break;
            case 55: currentKeys &= ~0x80;    break;
            case 56: currentKeys &= ~0x100;   break;
            case 57: currentKeys &= ~0x200;   break;
        }
    }

    public final void showNotify() {
        // Drops every held bit when the canvas is shown; pressedKeys and previousKeys catch up at
        // the next updateKeys.
        currentKeys = 0;
    }

    public final void hideNotify() {
        gameWorld.openPauseMenu();
    }

}

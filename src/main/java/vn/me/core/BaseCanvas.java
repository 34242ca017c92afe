/*
 * Runs the MIDlet's full-screen canvas and its game loop. Each tick of run() dispatches network
 * messages under lock, updates the current screen, counts the frame and repaints, and paint()
 * hands that frame's Graphics to the shared wrapper before the screen draws. Key and pointer
 * callbacks reach the same current screen under the same lock, with keys translated by code()
 * first. All state is static, so screens read size, centre and the current screen without holding
 * a reference.
 */
package vn.me.core;

import game.platform.IGraphics;
import game.platform.midp.MidpGraphics;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import vn.me.input.GameEventListener;
import vn.me.net.Connection;
import vn.me.screen.common.Layout;

public final class BaseCanvas extends Canvas implements Runnable {

    public static BaseCanvas instance;
    /**
     * Valid to draw with only during paint, which points it at that frame's Graphics before the
     * screen paints.
     */
    public static IGraphics graphics = new MidpGraphics();
    public static GameEventListener currentScreen;
    public static int width;
    public static int height;
    public static int centerX;
    public static int centerY;
    public static int thirdWidth;
    public static int twoThirdsWidth;
    public static int contentBottom;
    public static int slideOffset = 0;
    public static int frameCount;
    /**
     * While true the loop skips repaint; showNotify clears it when the canvas is shown again.
     */
    public static boolean nativeFormShown;
    public static boolean running = true;
    // the player's keys and touches and the server's messages (run) take turns, so an answer is never handled
    // in the middle of the handler that sent its request (e.g. before its waiting box is up)
    public static final Object lock = new Object();
    public MIDlet midlet;

    public BaseCanvas(MIDlet midlet) {
        this.midlet = midlet;
        // Full-screen mode is set before the metrics are read, so they take the full-screen size.
        setFullScreenMode(true);
        setMetrics(getWidth(), getHeight());
        instance = this;
    }

    private static void setMetrics(int w, int h) {
        width = w;
        height = h;
        centerX = w / 2;
        centerY = h / 2;
        thirdWidth = w / 3;
        // Multiplying before dividing rounds only once: w = 320 gives 213, where 2 * (320 / 3)
        // would give 212. With softKeyHeight 20, h = 320 gives contentBottom 300.
        twoThirdsWidth = 2 * w / 3;
        contentBottom = h - Layout.softKeyHeight;
    }

    public static GameEventListener getCurrent() {
        return currentScreen;
    }

    public static void setCurrent(GameEventListener screen) {
        currentScreen = screen;
        // reset runs on every call, even when the same screen is set again; a null screen throws
        // here.
        screen.reset();
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            try {
                synchronized (lock) {
                    Connection.dispatch();
                }
                if (currentScreen != null) {
                    currentScreen.update();
                }
                frameCount++;
                if (!nativeFormShown) {
                    repaint();
                    // serviceRepaints blocks until paint has run, so each frame is drawn before
                    // the next tick begins.
                    serviceRepaints();
                }
            } catch (Exception e) {
                // A failing tick is logged and the loop goes on with the next one.
                e.printStackTrace();
            }
            // Pads each tick to 50 ms with at least 5 ms of sleep: a 30 ms tick sleeps 20 ms, and
            // a tick of 48 ms or longer sleeps 5.
            long wait = 50L - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 5L ? wait : 5L);
            } catch (InterruptedException e) {
            }
        }
    }

    protected void paint(Graphics g) {
        ((MidpGraphics) graphics).setGraphics(g);
        if (currentScreen != null) {
            currentScreen.paintScreen();
        }
    }

    // soft keys stay -6/-7, arrows and fire become -1 up, -2 down, -3 left, -4 right, -5 fire
    private int code(int key) {
        // Non-negative codes pass unchanged even on keys whose game action is a direction, so a
        // digit key reaches the screen as its character. An unmapped negative code is also
        // returned as it is.
        if (key >= 0 || key == -6 || key == -7) {
            return key;
        }
        switch (getGameAction(key)) {
            case UP:
                return -1;
            case DOWN:
                return -2;
            case LEFT:
                return -3;
            case RIGHT:
                return -4;
            case FIRE:
                return -5;
            default:
                return key;
        }
    }

    // a phone's VM drops what a key or pointer handler throws and goes on, as GameProtocol.onMessage does
    protected void keyPressed(int key) {
        synchronized (lock) {
            try {
                // onRawKey returning true consumes the press; otherwise it goes on as a type 0
                // event. Releases use type 1 and skip onRawKey.
                if (currentScreen != null && !currentScreen.onRawKey(key)) {
                    currentScreen.onKey(0, code(key));
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    protected void keyRepeated(int key) {
        // Holding a key therefore sends several press events and one release.
        keyPressed(key);
    }

    protected void keyReleased(int key) {
        synchronized (lock) {
            try {
                if (currentScreen != null) {
                    currentScreen.onKey(1, code(key));
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    protected void pointerPressed(int x, int y) {
        synchronized (lock) {
            try {
                if (currentScreen != null) {
                    currentScreen.onPress(x, y);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    protected void pointerDragged(int x, int y) {
        synchronized (lock) {
            try {
                if (currentScreen != null) {
                    currentScreen.onDrag(x, y);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    protected void pointerReleased(int x, int y) {
        synchronized (lock) {
            try {
                if (currentScreen != null) {
                    currentScreen.onRelease(x, y);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    protected void sizeChanged(int w, int h) {
        // Metrics are recomputed before onResize, so the screen lays out against the new size.
        setMetrics(w, h);
        if (currentScreen != null) {
            currentScreen.onResize();
        }
    }

    protected void showNotify() {
        nativeFormShown = false;
    }
}

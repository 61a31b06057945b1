/*
 * Full-screen canvas that writes its size into Config when it is built and forwards key and
 * pointer events unchanged to KeyHandler. paint draws through Game.draw only once Game.initialized
 * is set and the Midlet is not paused, and it clears isPainting in a finally block whether it
 * drew, returned early or threw. Hiding and showing the canvas pause and resume the Midlet.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import phone.Midlet;

/**
 * Viso ekrano drobė, perduodanti piešimą ir įvesties įvykius
 */
public final class GameView extends Canvas
{
    /**
     * Engine instance
     */
    private static Game game;
    /**
     * Cleared by paint after each call; nothing in this class sets it to true.
     */
    public static boolean isPainting = false;

    /**
     * @param game
     */
    public GameView(Game game)
    {
        // Full-screen mode is set before getWidth and getHeight are read, so Config gets the size
        // of the whole screen.
        setFullScreenMode(true);
        Config.screenWidth = (short) getWidth();
        Config.screenHeight = (short) getHeight();
        // game is static, so each new GameView replaces the engine reference shared by every
        // instance.
        this.game = game;
    }

    public final void paint(Graphics graphics)
    {
        try
        {
            if (Midlet.paused)
            {
                return;
            }
            if (Game.initialized)
            {
                Game.draw(graphics);
            }
        }
        finally
        {
            isPainting = false;
        }
    }

    public final void keyPressed(int code)
    {
        KeyHandler.setKeyState(code, true);
    }

    public final void keyReleased(int code)
    {
        KeyHandler.setKeyState(code, false);
    }

    public final void pointerPressed(int x, int y)
    {
        KeyHandler.setPressAction(x, y);
    }

    public final void pointerDragged(int x, int y)
    {
        KeyHandler.setDragAction(x, y);
    }

    public final void pointerReleased(int x, int y)
    {
        KeyHandler.setReleaseAction(x, y);
    }

    public final void hideNotify()
    {
        Midlet.pause();
    }

    public final void showNotify()
    {
        Midlet.resume();
    }

    /**
     * Piešia nuotraukos sritį
     *
     * @param g
     * @param image
     * @param x
     * @param y
     * @param w
     * @param h
     * @param transform
     * @param dx
     * @param dy
     * @param alignment
     */
    public static void drawImageRegion(Graphics g, Image image, int x, int y, int w, int h, int transform, int dx, int dy, int alignment)
    {
        g.drawRegion(image, x, y, w, h, transform, dx, dy, alignment);
    }
}

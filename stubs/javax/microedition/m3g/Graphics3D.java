// Plain stand-in for the JSR-184 class Graphics3D (javax.microedition.m3g); it draws nothing except
// clear, which fills the bound lcdui Graphics's clip area with the Background colour.
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

/** The single rendering context; it keeps only its target, and render draws nothing. */
public class Graphics3D
{
	private static Graphics3D instance;

	Graphics target;

	private Graphics3D()
	{
	}

	public static Graphics3D getInstance()
	{
		if (instance == null)
		{
			instance = new Graphics3D();
		}
		return instance;
	}

	public void resetLights()
	{
	}

	/** The game ignores the returned light index. */
	public int addLight(Light light, Transform transform)
	{
		// Always 0; JSR-184 returns the new light's index.
		return 0;
	}

	/** The target is an lcdui Graphics. */
	public void bindTarget(Object target)
	{
		this.target = (Graphics) target;
	}

	public void setViewport(int x, int y, int width, int height)
	{
	}

	/**
	 * Fills the target's clip area with the background colour; lcdui's setColor ignores its alpha
	 * byte (0x000f2745 fills with 0x0f2745). The Graphics colour is kept.
	 */
	public void clear(Background background)
	{
		int oldColor = target.getColor();
		target.setColor(background.color);
		target.fillRect(target.getClipX(), target.getClipY(), target.getClipWidth(), target.getClipHeight());
		target.setColor(oldColor);
	}

	public void releaseTarget()
	{
		target = null;
	}

	public void setCamera(Camera camera, Transform transform)
	{
	}

	/** Draws nothing. */
	public void render(Node node, Transform transform)
	{
	}
}

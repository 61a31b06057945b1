// Plain stand-in for the JSR-184 class Graphics3D (javax.microedition.m3g); it draws nothing except
// clear, which fills the bound lcdui Graphics's clip area with the Background colour.
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

/** The single rendering context; render draws nothing. */
public class Graphics3D
{
	private static Graphics3D instance;

	Graphics target;
	int viewportX, viewportY, viewportWidth, viewportHeight;
	Camera camera;
	Transform cameraTransform;
	int lightCount;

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
		lightCount = 0;
	}

	/** Returns the index of the added light. */
	public int addLight(Light light, Transform transform)
	{
		return lightCount++;
	}

	/** The target is an lcdui Graphics. */
	public void bindTarget(Object target)
	{
		this.target = (Graphics) target;
	}

	public void setViewport(int x, int y, int width, int height)
	{
		viewportX = x;
		viewportY = y;
		viewportWidth = width;
		viewportHeight = height;
	}

	/**
	 * Fills the target's clip area with the background colour, ignoring its alpha (0x000f2745
	 * fills with 0x0f2745); a null background fills with black. The Graphics colour is kept.
	 */
	public void clear(Background background)
	{
		int oldColor = target.getColor();
		target.setColor(background == null ? 0 : background.color & 0xffffff);
		target.fillRect(target.getClipX(), target.getClipY(), target.getClipWidth(), target.getClipHeight());
		target.setColor(oldColor);
	}

	public void releaseTarget()
	{
		target = null;
	}

	public void setCamera(Camera camera, Transform transform)
	{
		this.camera = camera;
		cameraTransform = transform;
	}

	/** Draws nothing. */
	public void render(Node node, Transform transform)
	{
	}
}

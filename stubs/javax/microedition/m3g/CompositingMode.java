// Plain stand-in for the JSR-184 class CompositingMode (javax.microedition.m3g); it draws nothing.
package javax.microedition.m3g;

/** Keeps nothing; nothing reads the settings back. */
public class CompositingMode extends Object3D
{
	public CompositingMode()
	{
	}

	/**
	 * Ignored; JSR-184 keeps the blending mode.
	 */
	public void setBlending(int mode)
	{
	}

	public void setAlphaThreshold(float threshold)
	{
	}

	public void setDepthTestEnable(boolean enable)
	{
	}
}

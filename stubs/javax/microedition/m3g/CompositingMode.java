// Plain stand-in for the JSR-184 class CompositingMode (javax.microedition.m3g); it draws nothing.
package javax.microedition.m3g;

/** Keeps the blending settings. */
public class CompositingMode extends Object3D
{
	int blending;
	float alphaThreshold;
	boolean depthTest;

	public CompositingMode()
	{
	}

	public void setBlending(int mode)
	{
		blending = mode;
	}

	public void setAlphaThreshold(float threshold)
	{
		alphaThreshold = threshold;
	}

	public void setDepthTestEnable(boolean enable)
	{
		depthTest = enable;
	}
}

// Plain stand-in for the JSR-184 class PolygonMode (javax.microedition.m3g); it draws nothing.
package javax.microedition.m3g;

/** Keeps the polygon settings. */
public class PolygonMode extends Object3D
{
	boolean perspectiveCorrection;
	int culling;
	int shading;
	int winding;

	public PolygonMode()
	{
	}

	public void setPerspectiveCorrectionEnable(boolean enable)
	{
		perspectiveCorrection = enable;
	}

	public void setCulling(int mode)
	{
		culling = mode;
	}

	public void setShading(int mode)
	{
		shading = mode;
	}

	public void setWinding(int mode)
	{
		winding = mode;
	}
}

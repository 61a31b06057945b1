// Plain stand-in for the JSR-184 class PolygonMode (javax.microedition.m3g); it draws nothing.
package javax.microedition.m3g;

/** Keeps nothing; nothing reads the settings back. */
public class PolygonMode extends Object3D
{
	public PolygonMode()
	{
	}

	public void setPerspectiveCorrectionEnable(boolean enable)
	{
	}

	/**
	 * Ignored; JSR-184 keeps it.
	 */
	public void setCulling(int mode)
	{
	}

	public void setShading(int mode)
	{
	}

	public void setWinding(int mode)
	{
	}
}

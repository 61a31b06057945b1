// Plain stand-in for the JSR-184 class Material (javax.microedition.m3g); it draws nothing.
package javax.microedition.m3g;

/** Keeps nothing; nothing reads the colour back. */
public class Material extends Object3D
{
	public Material()
	{
	}

	/**
	 * Ignored; JSR-184 keeps it.
	 */
	public void setColor(int target, int argb)
	{
	}
}

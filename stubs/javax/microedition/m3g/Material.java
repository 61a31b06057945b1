// Plain stand-in for the JSR-184 class Material (javax.microedition.m3g); it draws nothing.
package javax.microedition.m3g;

/** Keeps the last colour set and its target. */
public class Material extends Object3D
{
	int target;
	int color;

	public Material()
	{
	}

	public void setColor(int target, int argb)
	{
		this.target = target;
		color = argb;
	}
}

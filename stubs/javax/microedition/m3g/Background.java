// Plain stand-in for the JSR-184 class Background (javax.microedition.m3g); Graphics3D.clear fills
// the target with its colour.
package javax.microedition.m3g;

/** Keeps the ARGB colour Graphics3D.clear fills with. */
public class Background extends Object3D
{
	int color;

	public Background()
	{
	}

	public void setColor(int argb)
	{
		color = argb;
	}
}

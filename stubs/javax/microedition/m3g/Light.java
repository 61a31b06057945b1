// Plain stand-in for the JSR-184 class Light (javax.microedition.m3g); it draws nothing.
package javax.microedition.m3g;

/** Keeps nothing; nothing reads the settings back. */
public class Light extends Node
{
	public Light()
	{
	}

	/**
	 * Ignored; JSR-184 keeps it.
	 */
	public void setMode(int mode)
	{
	}

	public void setColor(int rgb)
	{
	}

	public void setIntensity(float intensity)
	{
	}
}

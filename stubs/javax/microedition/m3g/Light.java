// Plain stand-in for the JSR-184 class Light (javax.microedition.m3g); it draws nothing.
package javax.microedition.m3g;

/** Keeps its mode, colour and intensity. */
public class Light extends Node
{
	int mode;
	int color;
	float intensity;

	public Light()
	{
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public void setColor(int rgb)
	{
		color = rgb;
	}

	public void setIntensity(float intensity)
	{
		this.intensity = intensity;
	}
}

// Plain stand-in for the JSR-184 class Camera (javax.microedition.m3g); it draws nothing.
package javax.microedition.m3g;

/** Keeps nothing; nothing reads the perspective back. */
public class Camera extends Node
{
	public Camera()
	{
	}

	/**
	 * Ignored; JSR-184's Camera keeps it.
	 */
	public void setPerspective(float fovy, float aspectRatio, float near, float far)
	{
	}
}

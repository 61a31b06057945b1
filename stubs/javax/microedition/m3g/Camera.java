// Plain stand-in for the JSR-184 class Camera (javax.microedition.m3g); it draws nothing.
package javax.microedition.m3g;

/** Keeps the perspective it is given. */
public class Camera extends Node
{
	float fovy, aspectRatio, near, far;

	public Camera()
	{
	}

	public void setPerspective(float fovy, float aspectRatio, float near, float far)
	{
		this.fovy = fovy;
		this.aspectRatio = aspectRatio;
		this.near = near;
		this.far = far;
	}
}

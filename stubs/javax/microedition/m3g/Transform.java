// Plain stand-in for the JSR-184 class Transform (javax.microedition.m3g); it draws nothing.
package javax.microedition.m3g;

/** Holds no matrix: the game only builds transforms and never reads one back. */
public class Transform
{
	public Transform()
	{
	}

	public void setIdentity()
	{
	}

	/**
	 * No-op; JSR-184 multiplies the matrix.
	 */
	public void postTranslate(float tx, float ty, float tz)
	{
	}

	public void postRotate(float angle, float ax, float ay, float az)
	{
	}

	public void postScale(float sx, float sy, float sz)
	{
	}
}

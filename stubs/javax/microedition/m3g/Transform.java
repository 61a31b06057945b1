// Plain stand-in for the JSR-184 class Transform (javax.microedition.m3g); it draws nothing.
package javax.microedition.m3g;

/** A 4x4 matrix (row-major); each post* call multiplies on the right, as in JSR-184. */
public class Transform
{
	float[] m = new float[16];

	public Transform()
	{
		setIdentity();
	}

	public void setIdentity()
	{
		for (int i = 0; i < 16; i++)
		{
			m[i] = (i % 5 == 0) ? 1 : 0;
		}
	}

	public void postTranslate(float tx, float ty, float tz)
	{
		postMultiply(new float[] { 1, 0, 0, tx, 0, 1, 0, ty, 0, 0, 1, tz, 0, 0, 0, 1 });
	}

	/** Rotates by angle degrees about the axis (ax, ay, az). */
	public void postRotate(float angle, float ax, float ay, float az)
	{
		float len = (float) Math.sqrt(ax * ax + ay * ay + az * az);
		if (angle == 0 || len == 0)
		{
			return;
		}
		ax /= len;
		ay /= len;
		az /= len;
		float c = (float) Math.cos(Math.toRadians(angle));
		float s = (float) Math.sin(Math.toRadians(angle));
		float t = 1 - c;
		postMultiply(new float[] {
				t * ax * ax + c, t * ax * ay - s * az, t * ax * az + s * ay, 0,
				t * ax * ay + s * az, t * ay * ay + c, t * ay * az - s * ax, 0,
				t * ax * az - s * ay, t * ay * az + s * ax, t * az * az + c, 0,
				0, 0, 0, 1 });
	}

	public void postScale(float sx, float sy, float sz)
	{
		postMultiply(new float[] { sx, 0, 0, 0, 0, sy, 0, 0, 0, 0, sz, 0, 0, 0, 0, 1 });
	}

	private void postMultiply(float[] b)
	{
		float[] r = new float[16];
		for (int row = 0; row < 4; row++)
		{
			for (int col = 0; col < 4; col++)
			{
				float sum = 0;
				for (int k = 0; k < 4; k++)
				{
					sum += m[row * 4 + k] * b[k * 4 + col];
				}
				r[row * 4 + col] = sum;
			}
		}
		m = r;
	}
}

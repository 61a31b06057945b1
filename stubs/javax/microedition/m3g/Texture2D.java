// Plain stand-in for the JSR-184 class Texture2D (javax.microedition.m3g); it draws nothing.
package javax.microedition.m3g;

/** Keeps nothing; as in JSR-184, both sides of the image must be powers of two. */
public class Texture2D extends Transformable
{
	public Texture2D(Image2D image)
	{
		if (!isPowerOfTwo(image.image.getWidth()) || !isPowerOfTwo(image.image.getHeight()))
		{
			throw new IllegalArgumentException("Texture2D: image size is not a power of two");
		}
	}

	private static boolean isPowerOfTwo(int n)
	{
		return n > 0 && (n & (n - 1)) == 0;
	}
}

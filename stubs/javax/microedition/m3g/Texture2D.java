// Plain stand-in for the JSR-184 class Texture2D (javax.microedition.m3g); it draws nothing.
package javax.microedition.m3g;

/** Holds its image; as in JSR-184, both sides must be powers of two. */
public class Texture2D extends Transformable
{
	Image2D image;

	public Texture2D(Image2D image)
	{
		if (!isPowerOfTwo(image.width) || !isPowerOfTwo(image.height))
		{
			throw new IllegalArgumentException("Texture2D: image size is not a power of two");
		}
		this.image = image;
	}

	private static boolean isPowerOfTwo(int n)
	{
		return n > 0 && (n & (n - 1)) == 0;
	}
}

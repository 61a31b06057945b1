// Plain stand-in for the JSR-184 class TriangleStripArray (javax.microedition.m3g); it draws nothing.
package javax.microedition.m3g;

/** Keeps nothing; as in JSR-184, at least one strip is needed. */
public class TriangleStripArray extends IndexBuffer
{
	public TriangleStripArray(int[] indices, int[] stripLengths)
	{
		// Strip lengths unchecked, unlike JSR-184.
		if (stripLengths.length == 0)
		{
			throw new IllegalArgumentException("TriangleStripArray: no strips");
		}
	}
}

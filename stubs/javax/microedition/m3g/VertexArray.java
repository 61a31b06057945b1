// Plain stand-in for the JSR-184 class VertexArray (javax.microedition.m3g); it draws nothing.
package javax.microedition.m3g;

/** Keeps only its vertex count, which VertexBuffer checks; nothing reads the values back. */
public class VertexArray extends Object3D
{
	int vertexCount;

	public VertexArray(int numVertices, int numComponents, int componentSize)
	{
		// Components and sizes unchecked, unlike JSR-184.
		if (numVertices < 1 || numVertices > 65535)
		{
			throw new IllegalArgumentException("VertexArray: vertex count out of range");
		}
		vertexCount = numVertices;
	}

	public void set(int firstVertex, int numVertices, byte[] values)
	{
	}
}

// Plain stand-in for the JSR-184 class VertexArray (javax.microedition.m3g); it draws nothing.
package javax.microedition.m3g;

/** Holds n vertices of comps byte components; set copies values in. */
public class VertexArray extends Object3D
{
	int vertexCount;
	int componentCount;
	int componentSize;
	byte[] values;

	public VertexArray(int numVertices, int numComponents, int componentSize)
	{
		if (numVertices < 1 || numVertices > 65535)
		{
			throw new IllegalArgumentException("VertexArray: vertex count out of range");
		}
		vertexCount = numVertices;
		componentCount = numComponents;
		this.componentSize = componentSize;
		values = new byte[numVertices * numComponents];
	}

	public void set(int firstVertex, int numVertices, byte[] values)
	{
		System.arraycopy(values, 0, this.values, firstVertex * componentCount, numVertices * componentCount);
	}
}

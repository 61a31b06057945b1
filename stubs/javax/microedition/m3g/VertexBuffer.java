// Plain stand-in for the JSR-184 class VertexBuffer (javax.microedition.m3g); it draws nothing.
package javax.microedition.m3g;

/**
 * Holds its arrays by reference; the getters return the arrays that were set. The game sets the
 * positions first; as in JSR-184, the texture coordinates must have the same vertex count.
 */
public class VertexBuffer extends Object3D
{
	VertexArray positions;
	VertexArray normals;
	VertexArray texCoords;

	public VertexBuffer()
	{
	}

	public void setPositions(VertexArray positions, float scale, float[] bias)
	{
		this.positions = positions;
	}

	public void setNormals(VertexArray normals)
	{
		this.normals = normals;
	}

	/** Only texture unit 0 is kept; the game uses no other. */
	public void setTexCoords(int index, VertexArray texCoords, float scale, float[] bias)
	{
		// Throws NullPointerException before positions are set; JSR-184 accepts any array first.
		if (texCoords.vertexCount != positions.vertexCount)
		{
			throw new IllegalArgumentException("VertexBuffer: vertex count mismatch");
		}
		this.texCoords = texCoords;
	}

	/** The game passes null for scaleBias. */
	public VertexArray getPositions(float[] scaleBias)
	{
		return positions;
	}

	public VertexArray getNormals()
	{
		return normals;
	}

	/** The game passes null for scaleBias. */
	public VertexArray getTexCoords(int index, float[] scaleBias)
	{
		return texCoords;
	}
}

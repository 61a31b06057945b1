// Plain stand-in for the JSR-184 class VertexBuffer (javax.microedition.m3g); it draws nothing.
package javax.microedition.m3g;

/**
 * Holds its arrays by reference; the getters return the arrays that were set. As in JSR-184,
 * every array must have the same vertex count.
 */
public class VertexBuffer extends Object3D
{
	VertexArray positions;
	float positionScale;
	float[] positionBias;
	VertexArray normals;
	VertexArray texCoords;
	float texCoordScale;
	float[] texCoordBias;

	public VertexBuffer()
	{
	}

	public void setPositions(VertexArray positions, float scale, float[] bias)
	{
		checkCount(positions, this.positions);
		this.positions = positions;
		positionScale = scale;
		positionBias = bias;
	}

	public void setNormals(VertexArray normals)
	{
		checkCount(normals, this.normals);
		this.normals = normals;
	}

	/** Only texture unit 0 is kept; the game uses no other. */
	public void setTexCoords(int index, VertexArray texCoords, float scale, float[] bias)
	{
		checkCount(texCoords, this.texCoords);
		this.texCoords = texCoords;
		texCoordScale = scale;
		texCoordBias = bias;
	}

	/** Returns the position array; scaleBias, when not null, gets the scale and the bias. */
	public VertexArray getPositions(float[] scaleBias)
	{
		if (scaleBias != null && positions != null)
		{
			scaleBias[0] = positionScale;
			for (int i = 0; i < 3; i++)
			{
				scaleBias[1 + i] = positionBias == null ? 0 : positionBias[i];
			}
		}
		return positions;
	}

	public VertexArray getNormals()
	{
		return normals;
	}

	/** Returns the texture coordinate array; scaleBias, when not null, gets the scale and the bias. */
	public VertexArray getTexCoords(int index, float[] scaleBias)
	{
		if (scaleBias != null && texCoords != null)
		{
			scaleBias[0] = texCoordScale;
			for (int i = 0; i < texCoords.componentCount; i++)
			{
				scaleBias[1 + i] = texCoordBias == null ? 0 : texCoordBias[i];
			}
		}
		return texCoords;
	}

	/**
	 * Throws IllegalArgumentException when the new array's vertex count differs from that of an
	 * array already held in another slot.
	 */
	private void checkCount(VertexArray array, VertexArray replaced)
	{
		if (array == null)
		{
			return;
		}
		if ((positions != null && positions != replaced && positions.vertexCount != array.vertexCount)
				|| (normals != null && normals != replaced && normals.vertexCount != array.vertexCount)
				|| (texCoords != null && texCoords != replaced && texCoords.vertexCount != array.vertexCount))
		{
			throw new IllegalArgumentException("VertexBuffer: vertex count mismatch");
		}
	}
}

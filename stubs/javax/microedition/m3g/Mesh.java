// Plain stand-in for the JSR-184 class Mesh (javax.microedition.m3g); it draws nothing.
package javax.microedition.m3g;

/** One submesh; the getters return the objects that were set. */
public class Mesh extends Node
{
	VertexBuffer vertices;
	IndexBuffer submesh;
	Appearance appearance;

	public Mesh(VertexBuffer vertices, IndexBuffer submesh, Appearance appearance)
	{
		this.vertices = vertices;
		this.submesh = submesh;
		this.appearance = appearance;
	}

	public void setAppearance(int index, Appearance appearance)
	{
		// Index unchecked; JSR-184 range-checks it.
		this.appearance = appearance;
	}

	public VertexBuffer getVertexBuffer()
	{
		return vertices;
	}

	public IndexBuffer getIndexBuffer(int index)
	{
		return submesh;
	}

	public Appearance getAppearance(int index)
	{
		return appearance;
	}
}

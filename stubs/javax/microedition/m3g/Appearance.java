// Plain stand-in for the JSR-184 class Appearance (javax.microedition.m3g); it draws nothing.
package javax.microedition.m3g;

/** Holds the objects it is given; getMaterial returns the one set. */
public class Appearance extends Object3D
{
	Material material;
	PolygonMode polygonMode;
	CompositingMode compositingMode;
	Texture2D texture;

	public Appearance()
	{
	}

	public Material getMaterial()
	{
		return material;
	}

	public void setMaterial(Material material)
	{
		this.material = material;
	}

	public void setPolygonMode(PolygonMode polygonMode)
	{
		this.polygonMode = polygonMode;
	}

	public void setCompositingMode(CompositingMode compositingMode)
	{
		this.compositingMode = compositingMode;
	}

	/** Only texture unit 0 is kept; the game uses no other. */
	public void setTexture(int index, Texture2D texture)
	{
		this.texture = texture;
	}
}

// Plain stand-in for the JSR-184 class Appearance (javax.microedition.m3g); it draws nothing.
package javax.microedition.m3g;

/** Keeps only the material, which getMaterial returns; nothing reads the other parts back. */
public class Appearance extends Object3D
{
	Material material;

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

	/**
	 * Ignored; JSR-184's Appearance keeps it.
	 */
	public void setPolygonMode(PolygonMode polygonMode)
	{
	}

	public void setCompositingMode(CompositingMode compositingMode)
	{
	}

	public void setTexture(int index, Texture2D texture)
	{
	}
}

package unnamed;

/**
 * One model part read by ModelLoader: its geometry, texture names and render caches. The pose
 * (x..rotZ, scale, scaleY, scaleZ) is inherited; posX/posY/posZ are the vertex arrays, not the
 * position.
 * @see ModelLoader
 * @see SceneRenderer
 */
public class Mesh2 extends Transform2
{

	/** Next id handed out; every part gets its own. */
	private static int nextId = 0;

	/** Key of the part in its loader's parts map. */
	public char key;
	/** Part label, for debugging only. */
	public String label;

	/** 1 = byte[] positions, 2 = short[] positions (8.8 fixed). */
	public byte positionType;
	public int vertexCount;
	/**
	 * Vertex arrays (byte[] or short[] per positionType). They stay allocated: blend morphs read
	 * them again on every frame.
	 */
	public Object posX, posY, posZ;

	/** 1 = byte[] normals, 2 = short[] normals. The renderer uses zero normals instead. */
	public byte normalType;
	public int normalCount;
	public Object normalX, normalY, normalZ;

	/** 3 = float[] coordinates (0..1), 101 = byte[] coordinates (0..255). */
	public byte uvType;
	/** Must equal vertexCount for M3G. */
	public int uvCount;
	public Object uvU, uvV;

	/** Texture names by index; each loads "/res/textures/<name>.png". */
	public MultiTypeMap textureNames = new MultiTypeMap((byte) 1, (byte) 5, 4);
	/** Index into textureNames used by the next draw. */
	public byte textureIndex = 0;

	/**
	 * Morph steps towards an end part: -1 = one blend mesh rewritten every frame, 0 = none,
	 * n > 0 = n cached in-between meshes.
	 */
	public byte morphCount = 0;
	/** Drawn with alpha blending and no depth test (particles, food, bubbles). */
	public boolean useOverlay = false;

	/** Built meshes; key 10 holds the M3G Mesh, size 0 means not built yet. */
	public MultiTypeMap meshes = new MultiTypeMap((byte) 1, (byte) 5, 1);
	/** Morph caches keyed by the end part's id; each is a map of meshes. */
	public MultiTypeMap morphs = new MultiTypeMap((byte) 3, (byte) 5, 2);
	/** Unique id, the key of this part in other parts' morphs maps. */
	public int id;

	/** Width of the last texture loaded for this part. */
	public int textureWidth;

	/** Result of getBounds, set by computeBounds. */
	private float[] bounds;

	public Mesh2()
	{
		// Ids count up in creation order, so a copy gets a new id and its own keys in other parts'
		// morphs maps.
		id = nextId++;
	}

	/**
	 * Returns {minX, maxX, minY, maxY, minZ, maxZ} of the vertices in model space, the units the
	 * renderer draws before the pose scale (byte 127 = 1.0, short 32512 = 1.0), as computeBounds
	 * worked them out. A part with no vertices gives zeros.
	 */
	public final float[] getBounds()
	{
		return bounds;
	}

	/**
	 * Returns a copy that shares this part's vertex arrays, types, counts and texture names, with
	 * the same pose and empty mesh caches, so it is built on its own.
	 */
	public final Mesh2 copy()
	{
		Mesh2 copy = new Mesh2();
		copyTo(copy);
		copy.key = key;
		copy.label = label;
		copy.positionType = positionType;
		copy.vertexCount = vertexCount;
		copy.posX = posX;
		copy.posY = posY;
		copy.posZ = posZ;
		copy.normalType = normalType;
		copy.normalCount = normalCount;
		copy.normalX = normalX;
		copy.normalY = normalY;
		copy.normalZ = normalZ;
		copy.uvType = uvType;
		copy.uvCount = uvCount;
		copy.uvU = uvU;
		copy.uvV = uvV;
		// This is the same map, not a copy: a name added to one part shows in the other.
		copy.textureNames = textureNames;
		copy.textureIndex = textureIndex;
		// meshes, morphs and bounds are not copied. The copy keeps its fresh maps and builds its
		// own meshes.
		copy.morphCount = morphCount;
		copy.useOverlay = useOverlay;
		copy.textureWidth = textureWidth;
		return copy;
	}

	/**
	 * Called once per part after it is prepared: works out the bounds from the vertex arrays,
	 * which are kept.
	 */
	public final void computeBounds()
	{
		// A new array each call; with vertexCount 0 every entry stays 0.
		bounds = new float[6];
		for (int i = 0; i < vertexCount; i++)
		{
			float vx, vy, vz;
			if (positionType == 1)
			{
				vx = ((byte[]) posX)[i];
				vy = ((byte[]) posY)[i];
				vz = ((byte[]) posZ)[i];
			}
			else
			{
				// Short positions carry 8 fractional bits.
				vx = ((short[]) posX)[i] / 256.0f;
				vy = ((short[]) posY)[i] / 256.0f;
				vz = ((short[]) posZ)[i] / 256.0f;
			}
			// The renderer scales positions by 1/127.
			vx /= 127.0f;
			vy /= 127.0f;
			vz /= 127.0f;
			// The first vertex seeds both the minimum and the maximum, so the bounds need not
			// include 0.
			if (i == 0 || vx < bounds[0]) bounds[0] = vx;
			if (i == 0 || vx > bounds[1]) bounds[1] = vx;
			if (i == 0 || vy < bounds[2]) bounds[2] = vy;
			if (i == 0 || vy > bounds[3]) bounds[3] = vy;
			if (i == 0 || vz < bounds[4]) bounds[4] = vz;
			if (i == 0 || vz > bounds[5]) bounds[5] = vz;
		}
	}
}

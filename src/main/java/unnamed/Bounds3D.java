package unnamed;

public final class Bounds3D {
    // bounds kind
    public byte kind = 1;

    // minimum x coordinate of box
    public float minX;

    // minimum y coordinate of box
    public float minY;

    // minimum z coordinate of box
    public float minZ;

    // maximum x coordinate of box
    public float maxX;

    // maximum y coordinate of box
    public float maxY;

    // maximum z coordinate of box
    public float maxZ;

    /**
     * Takes a corner and a size. Max values are min plus size, so a negative size gives max below
     * min.
     */
    public Bounds3D(float x, float y, float z, float width, float height, float depth) {
        minX = x;
        minY = y;
        minZ = z;
        maxX = minX + width;
        maxY = minY + height;
        maxZ = minZ + depth;
    }
}

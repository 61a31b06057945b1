package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Pose of a model part, a fish or the camera: position, rotation in degrees, scale, and the
 * direction vectors worked out from the rotation.
 */
public class Transform2
{

    public float x, y, z;
    public float rotX, rotY, rotZ;
    public float dirX, dirY, dirZ;
    public float upX, upY, upZ;
    public float scale = 1, scaleY = 1, scaleZ = 1;

    /**
     * Sets all three scale fields to the same value.
     */
    public final void setScale(float scale)
    {
        this.scaleY = this.scale = scale;
        this.scaleZ = scale;
    }

    public Transform2()
    {
        x = y = z = rotX = rotY = rotZ = 0;
        updateVectors();
    }

    public final String describePosition()
    {
        return "Position: (" + round2(x) + ", " + round2(y) + ", " + round2(z) + ")";
    }

    /**
     * Rounds half up to two decimals for positive values: 1.234 becomes 1.23, 1.235 becomes 1.24.
     * Negative values truncate toward zero, so -1.236 gives -1.23.
     */
    private static double round2(double value)
    {
        //Rounding happens here
        value += 0.005;
        value *= 100;

        int truncated = (int) value;
        return truncated / 100.0;
    }

    public final String describeRotation()
    {
        return "Rotations: (" + rotX + ", " + rotY + ", " + rotZ + ")";
    }

    /**
     * rotY and rotX are degrees. With both 0 the direction is (0, 0, -1); rotX of 90 turns it to
     * (0, 1, 0).
     */
    public final void updateDirection()
    {
        float yaw = (float) Math.toRadians(rotY + 90f);
        float headingX = (float) Math.cos(yaw);
        float headingZ = -(float) Math.sin(yaw);

        float pitch = (float) Math.toRadians(rotX);
        float cosPitch = (float) Math.cos(pitch);
        float sinPitch = (float) Math.sin(pitch);

        dirX = headingX * cosPitch;
        dirY = sinPitch;
        dirZ = headingZ * cosPitch;
    }

    /**
     * The up vector uses the same formula with rotX raised by 90 degrees, so up is dir
     * pitched a quarter turn up: (0, 1, 0) with both angles 0. rotZ is ignored.
     */
    public final void updateVectors()
    {
        float yaw = (float) Math.toRadians(rotY + 90f);
        float headingX = (float) Math.cos(yaw);
        float headingZ = -(float) Math.sin(yaw);

        float pitch = (float) Math.toRadians(rotX);
        float cosPitch = (float) Math.cos(pitch);
        float sinPitch = (float) Math.sin(pitch);

        dirX = headingX * cosPitch;
        dirY = sinPitch;
        dirZ = headingZ * cosPitch;

        yaw = (float) Math.toRadians(rotY + 90f);
        headingX = (float) Math.cos(yaw);
        headingZ = -(float) Math.sin(yaw);

        pitch = (float) Math.toRadians(rotX + 90f);
        cosPitch = (float) Math.cos(pitch);
        sinPitch = (float) Math.sin(pitch);

        upX = headingX * cosPitch;
        upY = sinPitch;
        upZ = headingZ * cosPitch;
    }

    /**
     * Moves along the stored direction, so updateDirection or updateVectors must run after
     * changing rotation.
     */
    public final void moveForward(final double by)
    {
        x += dirX * by;
        y += dirY * by;
        z += dirZ * by;
    }

    /**
     * Direction vectors are copied with the rotations, so the copy needs no update.
     */
    public final void copyTo(Transform2 target)
    {
        target.x = x;
        target.y = y;
        target.z = z;
        target.rotX = rotX;
        target.rotY = rotY;
        target.rotZ = rotZ;
        target.dirX = dirX;
        target.dirY = dirY;
        target.dirZ = dirZ;
        target.upX = upX;
        target.upY = upY;
        target.upZ = upZ;
        target.scale = scale;
        target.scaleY = scaleY;
        target.scaleZ = scaleZ;
        //Vectors don't have to be updated;
    }

    /**
     * Only position and rotation are written; scale is not saved, and readFrom rebuilds the
     * vectors.
     */
    public final void writeTo(DataOutputStream target) throws IOException
    {
        target.writeFloat(x);
        target.writeFloat(y);
        target.writeFloat(z);
        target.writeFloat(rotX);
        target.writeFloat(rotY);
        target.writeFloat(rotZ);
    }

    public final void readFrom(DataInputStream source) throws IOException
    {
        x = source.readFloat();
        y = source.readFloat();
        z = source.readFloat();
        rotX = source.readFloat();
        rotY = source.readFloat();
        rotZ = source.readFloat();
        updateVectors();
    }
}

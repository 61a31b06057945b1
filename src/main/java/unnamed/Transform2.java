package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Simple transformations
 */
public class Transform2
{

    public float x, y, z;
    public float rotX, rotY, rotZ;
    public float dirX, dirY, dirZ;
    public float rightX, rightY, rightZ;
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
    private static double round2(double toBeTruncated)
    {
        //Rounding happens here
        toBeTruncated += 0.005;
        toBeTruncated *= 100;

        int truncated = (int) toBeTruncated;
        return truncated / 100.0;
    }

    public final String describeRotation()
    {
        return "Rotations: (" + rotX + ", " + rotY + ", " + rotZ + ")";
    }

    /**
     * rotY and rotX are degrees. With both 0 the direction is (0, 0, 1); rotX of 90 turns it to
     * (0, 1, 0).
     */
    public final void updateDirection()
    {
        float angleA = (float) Math.toRadians(rotY + 90f);
        float sinA = (float) Math.cos(angleA);
        float cosA = -(float) Math.sin(angleA);

        float angleB = (float) Math.toRadians(rotX);
        float sinB = (float) Math.cos(angleB);
        float cosB = (float) Math.sin(angleB);

        dirX = sinA * sinB;
        dirY = cosB;
        dirZ = cosA * sinB;
    }

    /**
     * The right vector uses the same formula with rotX raised by 90 degrees, so right is dir
     * pitched a quarter turn. rotZ is ignored.
     */
    public final void updateVectors()
    {
        float angleA = (float) Math.toRadians(rotY + 90f);
        float sinA = (float) Math.cos(angleA);
        float cosA = -(float) Math.sin(angleA);

        float angleB = (float) Math.toRadians(rotX);
        float sinB = (float) Math.cos(angleB);
        float cosB = (float) Math.sin(angleB);

        dirX = sinA * sinB;
        dirY = cosB;
        dirZ = cosA * sinB;

        angleA = (float) Math.toRadians(rotY + 90f);
        sinA = (float) Math.cos(angleA);
        cosA = -(float) Math.sin(angleA);

        angleB = (float) Math.toRadians(rotX + 90f);
        sinB = (float) Math.cos(angleB);
        cosB = (float) Math.sin(angleB);

        rightX = sinA * sinB;
        rightY = cosB;
        rightZ = cosA * sinB;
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
    public final void copyTo(Transform2 copyTo)
    {
        copyTo.x = x;
        copyTo.y = y;
        copyTo.z = z;
        copyTo.rotX = rotX;
        copyTo.rotY = rotY;
        copyTo.rotZ = rotZ;
        copyTo.dirX = dirX;
        copyTo.dirY = dirY;
        copyTo.dirZ = dirZ;
        copyTo.rightX = rightX;
        copyTo.rightY = rightY;
        copyTo.rightZ = rightZ;
        copyTo.scale = scale;
        copyTo.scaleY = scaleY;
        copyTo.scaleZ = scaleZ;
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

    public final void readFrom(DataInputStream target) throws IOException
    {
        x = (float) target.readFloat();
        y = (float) target.readFloat();
        z = (float) target.readFloat();
        rotX = (float) target.readFloat();
        rotY = (float) target.readFloat();
        rotZ = (float) target.readFloat();
        updateVectors();
    }
}

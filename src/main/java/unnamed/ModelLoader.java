package unnamed;

import java.io.DataInputStream;

import phone.Midlet;

/**
 * Load model(s)
 * @see Mesh2
 */
public final class ModelLoader
{

    /**
     * Table of accepted file format versions; load rejects any other version byte.
     */
    public static final MultiTypeMap formats = new MultiTypeMap((byte) 1, (byte) 1, 2);
    static
    {
        /*
         * Initialize possible format version
         */
        formats.put(1, 1);
        formats.put(2, 2);
    }
    /**
     * Indices into parts.values of the start and end meshes, -1 meaning none; they are never set
     * by the loader here.
     */
    public transient byte startIndex = -1;
    public transient byte endIndex = -1;
    public transient float progress = 0;
    public MultiTypeMap parts = new MultiTypeMap((byte) 1, (byte) 5, 20);

    /**
     * Get start point of the model or null if no such point found
     * @return Start point
     */
    public final Mesh2 getStart()
    {
        if (startIndex == -1)
        {
            return null;
        }
        return (Mesh2) ((Object[]) parts.values)[startIndex];
    }

    /**
     * Get end point of the model or null if no such point found
     * @return End point
     */
    public final Mesh2 getEnd()
    {
        if (endIndex == -1)
        {
            return null;
        }
        return (Mesh2) ((Object[]) parts.values)[endIndex];
    }

    /**
     * Reads "/res/<name>.z": a 'z' marker byte, a version byte, a 16-bit record count, then
     * records. A wrong marker or unknown version returns null, while read errors are rethrown as
     * one Exception naming the file. lightMode, when not -1, is the number of mesh parts to read
     * before stopping, e.g. 2 reads only the first two parts.
     */
    public static ModelLoader load(String name, int lightMode) throws Exception
    {
        ModelLoader loader = new ModelLoader(name);
        DataInputStream partWise = null;
        try
        {
            //-- Out simple 'Z' resource file to read the model data --//
            partWise = new DataInputStream(Midlet.getResourceStream("/res/" + name + ".z"));
            if ('z' != (char) partWise.readByte())
            {
                partWise.close();
                return null; //Wrong format
            }
            byte version = partWise.readByte();
            char count = partWise.readChar();
            if (!formats.containsKey((int) version))
            {
                partWise.close();
                return null; //Unknown format version
            }
            // Version 1 stores fixed types: short vertices and normals, float UVs, so those types
            // are set on the part.
            if (version == 1)
            {
                int readCount = 0;
                for (int i = 0; i < count; i++)
                {
                    byte param = partWise.readByte();
                    byte got = partWise.readByte();
                    // Only param 1 with got 1 is parsed; the body of any other record is skipped
                    // by its size.
                    int fileSize = partWise.readInt();
                    if (param == 1) //Part
                    {
                        if (lightMode != -1 && lightMode == readCount)
                        {
                            break;
                        }
                        readCount++;
                        switch (got)
                        {
                            case (byte) 1:
                            {
                                char key = partWise.readChar();
                                /* Mesh part */
                                Mesh2 part = (Mesh2) loader.parts.getValueObject(key);
                                // Parts with the same key share one Mesh2, so a later record
                                // overwrites the earlier one's fields and child names.
                                if (part == null)
                                {
                                    part = new Mesh2();
                                    part.positionType = 2;
                                    part.normalType = 2;
                                    part.uvType = 3;
                                    part.key = key;
                                    loader.parts.putObjectValue(part.key, part);
                                }
                                // Lengths are signed bytes, so names over 127 bytes read as
                                // negative and produce an empty string. Characters are read one
                                // byte each, so only single-byte text survives.
                                byte length = partWise.readByte();
                                StringBuffer rawStr = new StringBuffer();
                                for (int j = 0; j < length; j++)
                                {
                                    rawStr.append((char) partWise.readByte());
                                }
                                part.label = rawStr.toString();
                                /* Vertices */
                                if (partWise.readBoolean())
                                {
                                    part.vertexCount = partWise.readInt();
                                    part.posX = new short[part.vertexCount];
                                    part.posY = new short[part.vertexCount];
                                    part.posZ = new short[part.vertexCount];
                                    for (int j = 0; j < part.vertexCount; j++)
                                    {
                                        ((short[])part.posX)[j] = (short) partWise.readShort();
                                        ((short[])part.posY)[j] = (short) partWise.readShort();
                                        ((short[])part.posZ)[j] = (short) partWise.readShort();
                                    }
                                }
                                /* Normals */
                                if (partWise.readBoolean())
                                {
                                    part.normalCount = partWise.readInt();
                                    part.normalX = new short[part.normalCount];
                                    part.normalY = new short[part.normalCount];
                                    part.normalZ = new short[part.normalCount];
                                    for (int j = 0; j < part.normalCount; j++)
                                    {
                                        ((short[])part.normalX)[j] = (short) partWise.readShort();
                                        ((short[])part.normalY)[j] = (short) partWise.readShort();
                                        ((short[])part.normalZ)[j] = (short) partWise.readShort();
                                    }
                                }
                                /* Texture coords */
                                if (partWise.readBoolean())
                                {
                                    part.uvCount = partWise.readInt();
                                    part.uvU = new float[part.uvCount];
                                    part.uvV = new float[part.uvCount];
                                    for (int j = 0; j < part.uvCount; j++)
                                    {
                                        ((float[])part.uvU)[j] = (float) partWise.readFloat();
                                        ((float[])part.uvV)[j] = (float) partWise.readFloat();
                                    }
                                }
                                /* Child meshes names */
                                length = partWise.readByte();
                                for (byte j = 0; j < length; j++)
                                {
                                    int subLength = partWise.readByte();
                                    StringBuffer item = new StringBuffer();
                                    for (int k = 0; k < subLength; k++)
                                    {
                                        item.append((char) partWise.readByte());
                                    }
                                    part.textureNames.putObjectValue(j, item.toString());
                                }
                                break;
                            }
                            default:
                                partWise.skipBytes(fileSize);
                        }
                    }
                    else
                    {
                        partWise.skipBytes(fileSize);
                    }
                }
            }
            else if (version == 2)
            {
                loadVersion2(partWise, loader, count, lightMode);
            }
            partWise.close();
        }
        catch (Exception err)
        {
            err.printStackTrace();
            try
            {
                partWise.close();
            }
            catch (Exception closeErr)
            {
            }
            throw new Exception("ZFile '" + name + "' cant load");
        }
        return loader;
    }

    /**
     * Version 2 records carry no size field; every field after param and got must be read in
     * order. Records other than param 1 with got 2 consume only those two bytes.
     */
    private static void loadVersion2(DataInputStream partWise, ModelLoader loader, char count, int lightMode) throws Exception
    {
        int readCount = 0;
        for (int i = 0; i < count; i++)
        {
            byte param = partWise.readByte();
            byte got = partWise.readByte();
            if (param == 1 && got == 2) //Part
            {
                if (lightMode != -1 && lightMode == readCount)
                {
                    break;
                }
                readCount++;
                char key = partWise.readChar();
                /* Mesh part */
                Mesh2 part = (Mesh2) loader.parts.getValueObject(key);
                if (part == null)
                {
                    part = new Mesh2();
                    part.key = key;
                    loader.parts.putObjectValue(part.key, part);
                }
                byte length = partWise.readByte();
                StringBuffer rawStr = new StringBuffer();
                for (int j = 0; j < length; j++)
                {
                    rawStr.append((char) partWise.readByte());
                }
                part.label = rawStr.toString();
                /* Vertices */
                part.vertexCount = partWise.readInt();
                // A zero count skips the type byte, so the part keeps its previous or default
                // positionType. Types are 1 = byte and 2 = short; any other type aborts the whole
                // load.
                if (part.vertexCount > 0)
                {
                    part.positionType = partWise.readByte();
                    if (part.positionType == 1)
                    {
                        part.posX = new byte[part.vertexCount];
                        part.posY = new byte[part.vertexCount];
                        part.posZ = new byte[part.vertexCount];
                        for (int j = 0; j < part.vertexCount; j++)
                        {
                            ((byte[])part.posX)[j] = (byte) partWise.readByte();
                            ((byte[])part.posY)[j] = (byte) partWise.readByte();
                            ((byte[])part.posZ)[j] = (byte) partWise.readByte();
                        }
                    }
                    else if (part.positionType == 2)
                    {
                        part.posX = new short[part.vertexCount];
                        part.posY = new short[part.vertexCount];
                        part.posZ = new short[part.vertexCount];
                        for (int j = 0; j < part.vertexCount; j++)
                        {
                            ((short[])part.posX)[j] = (short) partWise.readShort();
                            ((short[])part.posY)[j] = (short) partWise.readShort();
                            ((short[])part.posZ)[j] = (short) partWise.readShort();
                        }
                    }
                    else
                    {
                        throw new Exception("Vertices data type not supported");
                    }
                }
                /* Normals */
                part.normalCount = partWise.readInt();
                if (part.normalCount > 0)
                {
                    part.normalType = partWise.readByte();
                    if (part.normalType == 1)
                    {
                        part.normalX = new byte[part.normalCount];
                        part.normalY = new byte[part.normalCount];
                        part.normalZ = new byte[part.normalCount];
                        for (int j = 0; j < part.normalCount; j++)
                        {
                            ((byte[])part.normalX)[j] = (byte) partWise.readByte();
                            ((byte[])part.normalY)[j] = (byte) partWise.readByte();
                            ((byte[])part.normalZ)[j] = (byte) partWise.readByte();
                        }
                    }
                    else if (part.normalType == 2)
                    {
                        part.normalX = new short[part.normalCount];
                        part.normalY = new short[part.normalCount];
                        part.normalZ = new short[part.normalCount];
                        for (int j = 0; j < part.normalCount; j++)
                        {
                            ((short[])part.normalX)[j] = (short) partWise.readShort();
                            ((short[])part.normalY)[j] = (short) partWise.readShort();
                            ((short[])part.normalZ)[j] = (short) partWise.readShort();
                        }
                    }
                    else
                    {
                        throw new Exception("Normals data type not supported");
                    }
                }
                /* Texture coords */
                part.uvCount = partWise.readInt();
                // UV type 3 is float and type 101 is byte; anything else aborts the load.
                if (part.uvCount > 0)
                {
                    part.uvType = partWise.readByte();
                    if (part.uvType == 3)
                    {
                        part.uvU = new float[part.uvCount];
                        part.uvV = new float[part.uvCount];
                        for (int j = 0; j < part.uvCount; j++)
                        {
                            ((float[])part.uvU)[j] = (float) partWise.readFloat();
                            ((float[])part.uvV)[j] = (float) partWise.readFloat();
                        }
                    }
                    else if (part.uvType == 101)
                    {
                        part.uvU = new byte[part.uvCount];
                        part.uvV = new byte[part.uvCount];
                        for (int j = 0; j < part.uvCount; j++)
                        {
                            ((byte[])part.uvU)[j] = (byte) partWise.readByte();
                            ((byte[])part.uvV)[j] = (byte) partWise.readByte();
                        }
                    }
                    else
                    {
                        throw new Exception("Texture coords data type not supported");
                    }
                }
                /* Child meshes names */
                length = partWise.readByte();
                // Child name slots are keyed by index 0..length-1, overwriting slots from an
                // earlier record with the same key.
                for (byte j = 0; j < length; j++)
                {
                    int subLength = partWise.readByte();
                    StringBuffer item = new StringBuffer();
                    for (int k = 0; k < subLength; k++)
                    {
                        item.append((char) partWise.readByte());
                    }
                    part.textureNames.putObjectValue(j, item.toString());
                }
            }
        }

    }

    /* Forbid creating object except internal use */
    private ModelLoader(String name)
    {
    }
}

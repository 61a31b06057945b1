/*
 * Reads a mesh model from a resource stream into Mesh2 parts kept in the parts map, keyed by the
 * part key stored in each record. load opens the file and checks the marker byte and the version
 * against formats. It then parses records inline for version 1 or hands the stream to loadVersion2
 * for version 2, and both loops stop once partLimit part records have been counted. A wrong marker
 * or unknown version yields null, while any read failure comes out of load as one Exception naming
 * the file. getStart and getEnd look parts up by position through startIndex and endIndex, not by
 * key.
 */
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
     * Holds the accepted format versions; load returns null for any version not put here, so a new
     * version needs both an entry below and a parsing branch in load.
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
     * Position in the values of parts, not a part key; -1 means no start part, and getStart then
     * returns null.
     */
    public transient byte startIndex = -1;
    public transient byte endIndex = -1;
    public transient float progress = 0;
    /**
     * Mesh2 parts keyed by the 16-bit char key read from each part record.
     */
    public MultiTypeMap parts = new MultiTypeMap((byte) 1, (byte) 5, 20);

    /**
     * Get start part of the model or null if none is set
     * @return Start part
     */
    public final Mesh2 getStart()
    {
        if (startIndex == -1)
        {
            return null;
        }
        // Reads the map's values array by position, so startIndex must be within it and point at a
        // Mesh2, or the cast fails.
        return (Mesh2) ((Object[]) parts.values)[startIndex];
    }

    /**
     * Get end part of the model or null if none is set
     * @return End part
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
     * one Exception naming the file. partLimit, when not -1, is the number of mesh parts to read
     * before stopping, e.g. 2 reads only the first two parts.
     */
    public static ModelLoader load(String name, int partLimit) throws Exception
    {
        ModelLoader loader = new ModelLoader(name);
        // Declared outside the try so the catch can close it; if opening the resource fails it is
        // still null, and the close in the catch throws into its own empty handler.
        DataInputStream stream = null;
        try
        {
            //-- Out simple 'Z' resource file to read the model data --//
            stream = new DataInputStream(Midlet.getResourceStream("/res/" + name + ".z"));
            // The stream is closed here because returning from inside the try never reaches the
            // catch's close.
            if ('z' != (char) stream.readByte())
            {
                stream.close();
                return null; //Wrong format
            }
            byte version = stream.readByte();
            // readChar yields an unsigned 16-bit record count, 0 to 65535.
            char count = stream.readChar();
            if (!formats.containsKey(version))
            {
                stream.close();
                return null; //Unknown format version
            }
            // Version 1 is parsed inline; in each record the type and format bytes are followed by
            // a 32-bit body size, which only the skip paths use.
            if (version == 1)
            {
                int readCount = 0;
                for (int i = 0; i < count; i++)
                {
                    byte recordType = stream.readByte();
                    byte recordFormat = stream.readByte();
                    // Only record type 1 with format 1 is parsed; the body of any other record is
                    // skipped by its size.
                    int recordSize = stream.readInt();
                    if (recordType == 1) //Part
                    {
                        // The limit is checked before counting, so partLimit 2 lets two part
                        // records through and stops at the third after its type, format and size
                        // bytes; 0 reads no parts and -1 means no limit.
                        if (partLimit != -1 && partLimit == readCount)
                        {
                            break;
                        }
                        // Counted before the format is checked, so a part record with a format
                        // other than 1 still uses up one place of partLimit.
                        readCount++;
                        switch (recordFormat)
                        {
                            case 1:
                            {
                                // Part key as an unsigned 16-bit char; it is both the map key and
                                // part.key.
                                char key = stream.readChar();
                                /* Mesh part */
                                Mesh2 part = (Mesh2) loader.parts.getValueObject(key);
                                // Parts with the same key share one Mesh2, so a later record
                                // overwrites the earlier one's fields and texture names.
                                if (part == null)
                                {
                                    part = new Mesh2();
                                    // Version 1 always stores positions and normals as shorts and
                                    // texture coordinates as floats, so the types are fixed here
                                    // with the same codes version 2 reads from the file: 2 for
                                    // short, 3 for float.
                                    part.positionType = 2;
                                    part.normalType = 2;
                                    part.uvType = 3;
                                    part.key = key;
                                    loader.parts.putObjectValue(part.key, part);
                                }
                                // Label: one length byte, then that many bytes, each appended as
                                // one char.
                                byte length = stream.readByte();
                                StringBuffer rawStr = new StringBuffer();
                                for (int j = 0; j < length; j++)
                                {
                                    rawStr.append((char) stream.readByte());
                                }
                                part.label = rawStr.toString();
                                /* Vertices */
                                if (stream.readBoolean())
                                {
                                    // Read only when the preceding boolean is true, otherwise the
                                    // part keeps its earlier positions; a 32-bit count is followed
                                    // by x, y, z shorts per vertex, 6 bytes each, so 100 vertices
                                    // take 600 bytes.
                                    part.vertexCount = stream.readInt();
                                    part.posX = new short[part.vertexCount];
                                    part.posY = new short[part.vertexCount];
                                    part.posZ = new short[part.vertexCount];
                                    for (int j = 0; j < part.vertexCount; j++)
                                    {
                                        ((short[])part.posX)[j] = stream.readShort();
                                        ((short[])part.posY)[j] = stream.readShort();
                                        ((short[])part.posZ)[j] = stream.readShort();
                                    }
                                }
                                /* Normals */
                                if (stream.readBoolean())
                                {
                                    // Normals follow the vertex layout: a true flag, a 32-bit
                                    // count, then x, y, z shorts per normal.
                                    part.normalCount = stream.readInt();
                                    part.normalX = new short[part.normalCount];
                                    part.normalY = new short[part.normalCount];
                                    part.normalZ = new short[part.normalCount];
                                    for (int j = 0; j < part.normalCount; j++)
                                    {
                                        ((short[])part.normalX)[j] = stream.readShort();
                                        ((short[])part.normalY)[j] = stream.readShort();
                                        ((short[])part.normalZ)[j] = stream.readShort();
                                    }
                                }
                                /* Texture coords */
                                if (stream.readBoolean())
                                {
                                    // Texture coordinates are u, v float pairs, 8 bytes each,
                                    // after their own flag and count.
                                    part.uvCount = stream.readInt();
                                    part.uvU = new float[part.uvCount];
                                    part.uvV = new float[part.uvCount];
                                    for (int j = 0; j < part.uvCount; j++)
                                    {
                                        ((float[])part.uvU)[j] = stream.readFloat();
                                        ((float[])part.uvV)[j] = stream.readFloat();
                                    }
                                }
                                /* Texture names */
                                length = stream.readByte();
                                // Texture names: a count byte, then for each name a length byte
                                // and that many single-byte chars.
                                for (byte j = 0; j < length; j++)
                                {
                                    int subLength = stream.readByte();
                                    StringBuffer textureName = new StringBuffer();
                                    for (int k = 0; k < subLength; k++)
                                    {
                                        textureName.append((char) stream.readByte());
                                    }
                                    // Slots are keyed by index j, so higher slots from an earlier
                                    // record with the same key survive a shorter list.
                                    part.textureNames.putObjectValue(j, textureName.toString());
                                }
                                break;
                            }
                            default:
                                // Only the body after the size field is skipped, since type,
                                // format and size have been read already.
                                stream.skipBytes(recordSize);
                        }
                    }
                    else
                    {
                        stream.skipBytes(recordSize);
                    }
                }
            }
            else if (version == 2)
            {
                // Version 2 gets the same count and partLimit, but there only type 1 format 2
                // records count toward the limit.
                loadVersion2(stream, loader, count, partLimit);
            }
            stream.close();
        }
        catch (Exception err)
        {
            // Any exception from the reads, such as end of stream on a truncated file or an
            // unsupported data type from loadVersion2, is printed here and then replaced by one
            // Exception carrying only the file name.
            err.printStackTrace();
            try
            {
                stream.close();
            }
            catch (Exception closeErr)
            {
            }
            throw new Exception("ZFile '" + name + "' cant load");
        }
        return loader;
    }

    /**
     * Version 2 records carry no size field; every field after the type and format bytes must
     * be read in order. Records other than type 1 with format 2 consume only those two bytes.
     */
    private static void loadVersion2(DataInputStream stream, ModelLoader loader, char count, int partLimit) throws Exception
    {
        int readCount = 0;
        for (int i = 0; i < count; i++)
        {
            byte recordType = stream.readByte();
            byte recordFormat = stream.readByte();
            if (recordType == 1 && recordFormat == 2) //Part
            {
                // Same limit rule as version 1: checked before counting, so partLimit n keeps the
                // first n part records and stops after reading the type and format bytes of the
                // next.
                if (partLimit != -1 && partLimit == readCount)
                {
                    break;
                }
                readCount++;
                char key = stream.readChar();
                /* Mesh part */
                Mesh2 part = (Mesh2) loader.parts.getValueObject(key);
                if (part == null)
                {
                    // Unlike version 1, no data types are preset; each section with a nonzero
                    // count reads its own type byte.
                    part = new Mesh2();
                    part.key = key;
                    loader.parts.putObjectValue(part.key, part);
                }
                byte length = stream.readByte();
                StringBuffer rawStr = new StringBuffer();
                for (int j = 0; j < length; j++)
                {
                    rawStr.append((char) stream.readByte());
                }
                part.label = rawStr.toString();
                /* Vertices */
                part.vertexCount = stream.readInt();
                // A zero count skips the type byte, so the part keeps its previous or default
                // positionType. Types are 1 = byte and 2 = short; any other type aborts the whole
                // load.
                if (part.vertexCount > 0)
                {
                    part.positionType = stream.readByte();
                    if (part.positionType == 1)
                    {
                        // Type 1 stores one signed byte per coordinate, range -128 to 127, 3 bytes
                        // per vertex; type 2 uses shorts, 6 bytes, so 100 vertices take 300 or 600
                        // bytes.
                        part.posX = new byte[part.vertexCount];
                        part.posY = new byte[part.vertexCount];
                        part.posZ = new byte[part.vertexCount];
                        for (int j = 0; j < part.vertexCount; j++)
                        {
                            ((byte[])part.posX)[j] = stream.readByte();
                            ((byte[])part.posY)[j] = stream.readByte();
                            ((byte[])part.posZ)[j] = stream.readByte();
                        }
                    }
                    else if (part.positionType == 2)
                    {
                        part.posX = new short[part.vertexCount];
                        part.posY = new short[part.vertexCount];
                        part.posZ = new short[part.vertexCount];
                        for (int j = 0; j < part.vertexCount; j++)
                        {
                            ((short[])part.posX)[j] = stream.readShort();
                            ((short[])part.posY)[j] = stream.readShort();
                            ((short[])part.posZ)[j] = stream.readShort();
                        }
                    }
                    else
                    {
                        // Caught in load, which prints it and throws the file-name Exception
                        // instead, so the parts read so far are not returned.
                        throw new Exception("Vertices data type not supported");
                    }
                }
                /* Normals */
                part.normalCount = stream.readInt();
                // Normals use the vertex layout: a 32-bit count, a type byte only when the count
                // is positive, then x, y, z per normal as bytes for type 1 or shorts for type 2.
                if (part.normalCount > 0)
                {
                    part.normalType = stream.readByte();
                    if (part.normalType == 1)
                    {
                        part.normalX = new byte[part.normalCount];
                        part.normalY = new byte[part.normalCount];
                        part.normalZ = new byte[part.normalCount];
                        for (int j = 0; j < part.normalCount; j++)
                        {
                            ((byte[])part.normalX)[j] = stream.readByte();
                            ((byte[])part.normalY)[j] = stream.readByte();
                            ((byte[])part.normalZ)[j] = stream.readByte();
                        }
                    }
                    else if (part.normalType == 2)
                    {
                        part.normalX = new short[part.normalCount];
                        part.normalY = new short[part.normalCount];
                        part.normalZ = new short[part.normalCount];
                        for (int j = 0; j < part.normalCount; j++)
                        {
                            ((short[])part.normalX)[j] = stream.readShort();
                            ((short[])part.normalY)[j] = stream.readShort();
                            ((short[])part.normalZ)[j] = stream.readShort();
                        }
                    }
                    else
                    {
                        throw new Exception("Normals data type not supported");
                    }
                }
                /* Texture coords */
                part.uvCount = stream.readInt();
                if (part.uvCount > 0)
                {
                    // Texture coordinate types differ from position types: 3 is float pairs, 8
                    // bytes per coordinate, and 101 is signed byte pairs, 2 bytes, so 50
                    // coordinates take 400 or 100 bytes.
                    part.uvType = stream.readByte();
                    if (part.uvType == 3)
                    {
                        part.uvU = new float[part.uvCount];
                        part.uvV = new float[part.uvCount];
                        for (int j = 0; j < part.uvCount; j++)
                        {
                            ((float[])part.uvU)[j] = stream.readFloat();
                            ((float[])part.uvV)[j] = stream.readFloat();
                        }
                    }
                    else if (part.uvType == 101)
                    {
                        part.uvU = new byte[part.uvCount];
                        part.uvV = new byte[part.uvCount];
                        for (int j = 0; j < part.uvCount; j++)
                        {
                            ((byte[])part.uvU)[j] = stream.readByte();
                            ((byte[])part.uvV)[j] = stream.readByte();
                        }
                    }
                    else
                    {
                        // Any type other than 3 or 101 ends the whole load, as in the vertex and
                        // normal cases.
                        throw new Exception("Texture coords data type not supported");
                    }
                }
                /* Texture names */
                length = stream.readByte();
                // Texture name slots are keyed by index 0..length-1, overwriting slots from an
                // earlier record with the same key.
                for (byte j = 0; j < length; j++)
                {
                    int subLength = stream.readByte();
                    StringBuffer textureName = new StringBuffer();
                    for (int k = 0; k < subLength; k++)
                    {
                        textureName.append((char) stream.readByte());
                    }
                    part.textureNames.putObjectValue(j, textureName.toString());
                }
            }
        }

    }

    /* Forbid creating object except internal use */
    private ModelLoader(String name)
    {
    }
}

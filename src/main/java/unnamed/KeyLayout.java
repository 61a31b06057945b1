package unnamed;

/**
 * Tables of the gui image's Sprite: guiRegions holds its regions as x, y, width, height (e.g. the
 * first covers 0..10 by 0..10) and guiFrameParts its frames as Sprite frameParts.
 */
public final class KeyLayout
{
    public static final short[][][] guiFrameParts;
    public static final short[][] guiRegions;
    public static final float menuModelZ;
    public static final int captionY;
    public static final float menuGridZ;
    public static final int itemHitSize;
    public static final int itemHitHalf;
    
    static {
        guiFrameParts = new short[][][] { { { 0, 0, 0 }, { 13, 13 } }, { { 1, 2, 0 }, { 0, 13 } }, { { 2, 10, 0 }, { 0, 5 } }, { { 3, 0, 0 }, { 21, 5 } }, { { 4, 10, 0 }, { 0, 5 } }, { { 5, 0, 0 }, { 21, 5 } }, { { 6, 3, 3 }, { 0, 24 } }, { { 7, 3, 3 }, { 0, 24 } }, { { 8, 3, 3 }, { 0, 24 } }, { { 12, 3, 3 }, { 0, 24 } }, { { 13, 3, 3 }, { 0, 24 } }, { { 9, 0, 0 }, { 0, 24 } }, { { 14, 0, 0 }, { 0, 24 } }, { { 25, 0, 0 }, { 0, 14 } }, { { 26, 0, 0 }, { 0, 14 } }, { { 27, 0, 0 }, { 0, 14 } }, { { 10, 0, 0 }, { 0, 0 } }, { { 11, 0, 0 }, { 0, 0 } }, { { 15, 0, 0 }, { 0, 0 } }, { { 16, 0, 0 }, { 15, 13 } }, { { 17, 2, 0 }, { 0, 15 } }, { { 18, 0, 0 }, { 0, 5 } }, { { 22, 0, 0 }, { 0, 14 } }, { { 23, 0, 0 }, { 0, 14 } }, { { 24, 0, 0 }, { 0, 14 } }, { { 19, 0, 0 }, { 0, 5 } }, { { 20, 0, 0 }, { 0, 0 } }, { { 21, 0, 0 }, { 0, 5 } }, { { 28, 2, 0 }, { 0, 15 } } };
        guiRegions = new short[][] { { 0, 0, 11, 11 }, { 11, 0, 11, 11 }, { 22, 0, 11, 12 }, { 34, 0, 11, 12 }, { 45, 0, 11, 12 }, { 56, 0, 11, 12 }, { 0, 12, 17, 17 }, { 17, 12, 17, 17 }, { 34, 12, 17, 17 }, { 51, 12, 24, 24 }, { 0, 29, 10, 16 }, { 10, 29, 5, 16 }, { 15, 29, 17, 17 }, { 32, 29, 17, 17 }, { 49, 36, 23, 24 }, { 0, 45, 10, 16 }, { 10, 46, 13, 11 }, { 23, 46, 13, 13 }, { 36, 46, 5, 5 }, { 16, 61, 1, 5 }, { 18, 61, 1, 5 }, { 20, 61, 1, 5 }, { 37, 60, 5, 14 }, { 42, 60, 5, 14 }, { 47, 60, 6, 14 }, { 53, 60, 5, 14 }, { 58, 60, 5, 14 }, { 63, 60, 7, 14 }, { 24, 60, 13, 13 } };
        // Both screen heights give the same offset.
        menuModelZ = ((Config.screenHeight == 160) ? -3 : -3);
        captionY = Config.screenHeight - TextLabel.charSpacing * 3;
        menuGridZ = ((Config.screenHeight == 160) ? -4 : -4);
        // Hit squares are 35 px on a 160 px tall screen and 15 px otherwise; itemHitHalf is their
        // half, e.g. 17 or 7.
        itemHitSize = ((Config.screenHeight == 160) ? 35 : 15);
        itemHitHalf = KeyLayout.itemHitSize >> 1;
    }
}

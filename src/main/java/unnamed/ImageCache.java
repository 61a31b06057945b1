package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import phone.Midlet;

public final class ImageCache
{
    /**
     * Kiek suvartota šiuo metu tekstūroms
     */
    public static long usedBytes = 0L;
    /**
     * Didžiausias suvartojimas
     */
    public static long peakBytes = 0L;
    public static MessageView errorView = null;
    /**
     * Cache
     */
    private static Hashtable imagesByName = null;
    /**
     * Kito įkeliamo paveikslėlio indeksas masyve
     */
    public static short loadIndex = 0;

    /**
     * Kviečiama dalykam nepavykus
     * @param msg
     */
    public static void fail(String msg)
    {
        // Switches the UI to the error state with a message view sized above the bottom bar, then
        // asks for a repaint so it shows at once.
        System.out.println(msg);
        // state 13 is terminal: the first failure, the cause, stays on the screen
        if (Game.gameState == 13)
        {
            return;
        }
        errorView = new MessageView(msg.toLowerCase());
        errorView.setSize(Config.screenWidth, Config.screenHeight - MessageView.barHeight);
        Game.setState((byte) 13, null);
        Midlet.repaintCanvas();
    }

    /**
     * Įkelia /res/ esantį .png paveikslėlį, o jam neįsikėlus - .jpg
     * @param name res direktorijoje esantis nuotraukos pavadinimas be .png arba .jpg
     * @param fatal ar neįkėlus iškviesti fail
     */
    public static Image loadImage(String name, boolean fatal)
    {
        Image i = null;
        try
        {
            // Collects before decoding so the large allocation has the most free heap.
            System.gc();
            i = Image.createImage("/res/" + name + ".png");
            // Memory is estimated at 2 bytes per pixel; a 64x32 image adds 4096. peakBytes keeps
            // the highest total seen.
            usedBytes += i.getWidth() * i.getHeight() * 2;
            if (peakBytes < usedBytes)
            {
                peakBytes = usedBytes;
            }

        }
        catch (Exception err1)
        {
            try
            {
                // The .jpg fallback is tried only when not disabled; a failed fallback leaves i
                // null silently.
                if (!Config.fatalErrOnJpgLoad)
                {
                    i = Image.createImage("/res/" + name + ".jpg");
                    usedBytes += i.getWidth() * i.getHeight() * 2;
                    if (peakBytes < usedBytes)
                    {
                        peakBytes = usedBytes;
                    }
                }
            }
            catch (Exception err2)
            {
            }
        }
        // Non-fatal callers get null with no message.
        if (i == null && fatal)
        {
            fail("Not loaded: " + name);
        }
        return i;
    }

    /**
     * Sukuria paveikslėlį iš užkoduotų baitų
     * @param data
     */
    public static Image createImage(byte[] data)
    {
        try
        {
            System.gc();
            Image i = Image.createImage(data, 0, data.length);
            usedBytes += i.getWidth() * i.getHeight() * 2;
            if (peakBytes < usedBytes)
            {
                peakBytes = usedBytes;
            }
            return i;
        }
        catch (Exception err)
        {
            err.printStackTrace();
            fail("Not created: " + data.length + " bytes");
            return null;
        }
    }

    /**
     * Memory free pagal aukštį ir plotį
     * @param img
     */
    public static void freeImage(Image img)
    {
        try
        {
            usedBytes -= img.getWidth() * img.getHeight() * 2;
        }
        catch (Exception err)
        {
            err.printStackTrace();
            fail("Can't free image: " + err);
        }
    }

    /**
     * Kiekvienu kvietimu įkelia po vieną masyvo paveikslėlį ir grąžina progresą procentais.
     * Pradedant atlaisvinami paveikslėliai, kurių nėra masyve. Kai ids == null arba forceFresh, cache išvalomas.
     * @param ids
     * @param forceFresh
     */
    public static short cacheImages(String[] ids, boolean forceFresh)
    {
        // A null ids or forceFresh frees and drops every cached image; only a null ids ends the
        // call here, forceFresh then starts loading from index 0, also when nothing was cached.
        if (ids == null || forceFresh)
        {
            if (imagesByName == null)
            {
                return ids == null ? 100 : cacheImages(ids, false);
            }
            Enumeration names = imagesByName.keys();
            while (names.hasMoreElements())
            {
                String name = (String) names.nextElement();
                freeImage((Image) imagesByName.get(name));
                imagesByName.remove(name);
                System.gc();
            }
            imagesByName = null;
            System.gc();
            if (ids == null)
            {
                return 100;
            }
        }

        // A new table restarts loading at index 0.
        if (imagesByName == null)
        {
            imagesByName = new Hashtable();
            loadIndex = 0;
        }

        // Pruning runs only on the first step of a pass, so images kept from an earlier list are
        // not reloaded and images outside the new list are released.
        if (loadIndex == 0 && !forceFresh)
        {
            Enumeration names = imagesByName.keys();
            while (names.hasMoreElements())
            {
                String name = (String) names.nextElement();
                boolean belongs = false;
                for (int i = 0; i < ids.length; i++)
                {
                    if (name.equals(ids[i]))
                    {
                        belongs = true;
                        break;
                    }
                }
                if (!belongs)
                {
                    freeImage((Image) imagesByName.get(name));
                    imagesByName.remove(name);
                    System.gc();
                }
            }
        }

        try
        {
            // Ids already cached are skipped but still count toward progress.
            if (!imagesByName.containsKey(ids[loadIndex]))
            {
                System.gc();
                Image i = Image.createImage("/res/" + ids[loadIndex] + ".png");
                usedBytes += i.getWidth() * i.getHeight() * 2;
                if (peakBytes < usedBytes)
                {
                    peakBytes = usedBytes;
                }

                imagesByName.put(ids[loadIndex], i);
            }
            loadIndex++;
        }
        catch (Exception err2)
        {
            err2.printStackTrace();
            fail("Not cached: " + ids[loadIndex]);
            return 100;
        }

        // The last step returns exactly 100 rather than a rounded value.
        if (loadIndex >= ids.length)
        {
            return 100;
        }
        return (short) (loadIndex * 100 / ids.length);
    }

    /**
     * Nuotrauka iš RAM
     * @param id
     */
    public static Image getCachedImage(String id)
    {
        // With no table, fail shows the error scene and the lookup below then throws
        // NullPointerException.
        if (imagesByName == null)
        {
            fail("Img.cache.na: " + id);
        }
        return (Image) imagesByName.get(id);
    }
}

/*
 * Loads a small icon for each IconType from classpath PNG resources and keeps static, lazily built
 * caches. There are three: icons, plain images painted from them, and recoloured images kept per
 * colour. Icons are looked up in the current icon set, then in the default "silk" set, and
 * otherwise replaced by a drawn placeholder, so every type gets an icon. Both image caches are
 * built from the icon cache, and setIconSet discards all three so the next lookup reloads from the
 * new set.
 */
package com.torrazo.embeddedsw.utilities.log.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.text.MessageFormat;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * A set of static methods for creating small icons to decorate editor regions.
 */
public class EditorIconFactory
{

public enum IconType
{
    ERROR, WARNING, INFO, DEBUG, TO_DO_ERROR;
};

/**
 * Builds the icon cache on first use; the result is non-null for every IconType.
 */
public static Icon getEditorIcon(IconType type)
{
    Icon icon = getIconCache().get(type);
    return icon;
}

/**
 * Returns the icon painted into a buffered image one pixel larger in each dimension.
 */
public static Image getEditorImage(IconType type)
{
    Image image = getImageCache().get(type);
    return image;
}

/**
 * One image set is built and kept per distinct colour, keyed by Color equality, so later calls
 * with an equal colour reuse the same images.
 */
public static Image getEditorImage(IconType type, Color color)
{
    Image image = getImageCache(color).get(type);
    return image;
}

private static EnumMap<IconType, Icon> getIconCache()
{
    if (iconCache == null)
    {
        // Populate the cache of icons
        iconCache = new EnumMap<IconType, Icon>(IconType.class);
        for (IconType type : IconType.values())
        {
            // The path has no leading slash, so Class.getResource resolves it relative to this
            // class's package; e.g. TO_DO_ERROR in the silk set becomes
            // resources/silk/to_do_error.png.
            String format = "resources/{0}/{1}.png";
            String imagePath =
                    MessageFormat.format(format, getIconSet(),
                    type.name().toLowerCase());
            Icon icon = createImageIcon(imagePath);
            // Falls back to the default set when the chosen set has no image for this type.
            if (icon == null)
            {
                imagePath =
                        MessageFormat.format(format,
                        defaultIconSet, type.name().toLowerCase());
                icon = createImageIcon(imagePath);
            }
            if (icon == null)
            {
                icon = new DefaultIcon();
            }
            iconCache.put(type, icon);
        }
    }
    return iconCache;
}

/** The default icon set to use */
private static String defaultIconSet = "silk";
/**
 * Starts equal to the default set; setIconSet changes it.
 */
private static String iconSet = defaultIconSet;

private static String getIconSet()
{
    return iconSet;
}

/**
 * Takes effect on the next lookup, since clearing the caches forces them to be rebuilt from the
 * new set.
 */
public static void setIconSet(String newIconSet)
{
    iconSet = newIconSet;
    resetCache();
}

private static void resetCache()
{
    // Clear out all cached entries.
    iconCache = null;
    imageCache = null;
    imageCacheMap = null;
}

/**
 * Create an image icon from a path
 */
protected static Icon createImageIcon(String path)
{
    // Returns null rather than failing when the resource is absent, which drives the fallback in
    // getIconCache.
    URL imgURL = EditorIconFactory.class.getResource(path);
    if (imgURL != null)
    {
        return new ImageIcon(imgURL);
    } else
    {
        return null;
    }
}

private static EnumMap<IconType, Icon> iconCache;
private static EnumMap<IconType, Image> imageCache;

private static EnumMap<IconType, Image> getImageCache()
{
    if (imageCache == null)
    {
        imageCache = new EnumMap<IconType, Image>(IconType.class);
        // Calling getIconCache first ensures iconCache is populated before the loop reads it
        // directly.
        for (IconType type : getIconCache().keySet())
        {
            Image image = createBufferedImage(iconCache.get(type));
            imageCache.put(type, image);
        }
    }
    return imageCache;
}
private static Map<Color, EnumMap<IconType, Image>> imageCacheMap =
        new HashMap<Color, EnumMap<IconType, Image>>();

private static EnumMap<IconType, Image> getImageCache(Color color)
{
    // resetCache sets this map to null, so it is recreated here on demand.
    if (imageCacheMap == null)
    {
        imageCacheMap = new HashMap<Color, EnumMap<IconType, Image>>();
    }
    EnumMap<IconType, Image> cache = imageCacheMap.get(color);
    if (cache == null)
    {
        cache = new EnumMap<IconType, Image>(IconType.class);
        for (IconType type : getIconCache().keySet())
        {
            Icon icon = iconCache.get(type);
            Image image = createColoredImage(icon, color);
            if (image != null)
            {
                cache.put(type, image);
            }
        }
        imageCacheMap.put(color, cache);
    }
    return cache;
}

private static Image createColoredImage(Icon icon, Color color)
{
    if (icon == null)
    {
        return null;
    }
    //Convert the icon to a buffered image
    BufferedImage image = createBufferedImage(icon);

    //------------------------------------------------------------
    // This is a compromise. We want to replace the black lines
    // with the red color, but we want to take advantage of the
    // anti-aliasing while doing it.
    // Total brack = 0  (brightness=0) and no black = 255 (brightness=1).
    for (int x = 0; x < image.getWidth(); x++)
    {
        for (int y = 0; y < image.getHeight(); y++)
        {
            int rgb = image.getRGB(x, y);
            int r = (rgb >> 16) & 0xFF;
            int g = (rgb >> 8) & 0xFF;
            int b = (rgb & 0xFF);
            // Recolor every non-white pixel, keeping the alpha channel.
            if ((rgb & 0xFFFFFF) != 0xFFFFFF)
            {
                // Blackness is 1 minus the mean channel value divided by 256, and it scales the
                // target colour. For example, a pure black pixel gives 1 and the full target
                // colour, while a mid-grey of 128 gives 0.5, so a red of 255 becomes 127.
                float blackness = (1 - (((r + g + b) / 3f) / 256));
                r = (int) (color.getRed() * blackness) & 0xFF;
                g = (int) (color.getGreen() * blackness) & 0xFF;
                b = (int) (color.getBlue() * blackness) & 0xFF;
                rgb = (rgb & 0xFF000000) | (r << 16) | (g << 8) | b;
                image.setRGB(x, y, rgb);
            }
        }
    }
    //------------------------------------------------------------
    return image;
}

// This method returns a buffered image with the contents of an image
private static BufferedImage createBufferedImage(Icon icon)
{
    if (icon == null)
    {
        return null;
    }
    // Determine the size of the image
    int width = icon.getIconWidth() + 1;
    // Both sizes get one extra pixel; e.g. the 6 by 6 placeholder yields a 7 by 7 image.
    int height = icon.getIconHeight() + 1;
    // Create a buffered image with transparency
    GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
    GraphicsDevice gs = ge.getDefaultScreenDevice();
    GraphicsConfiguration gc = gs.getDefaultConfiguration();
    // BITMASK transparency makes each pixel either fully opaque or fully transparent, and pixels
    // the icon does not paint stay transparent.
    BufferedImage image =
            gc.createCompatibleImage(width, height, Transparency.BITMASK);
    icon.paintIcon(null, image.getGraphics(), 0, 0);
    return image;
}

/**
 * Placeholder for a missing resource, 6 by 6 pixels. It draws a black square outline spanning
 * pixels 1 to 5 and fills its 3 by 3 interior in red.
 */
private static class DefaultIcon implements Icon
{

    @Override
    public int getIconHeight()
    {
        return 6;
    }

    @Override
    public int getIconWidth()
    {
        return 6;
    }

    @Override
    public synchronized void paintIcon(Component c, Graphics g, int x, int y)
    {
        g.setColor(Color.black);
        g.drawRect(1, 1, 4, 4);
        g.setColor(Color.red);
        g.fillRect(2, 2, 3, 3);
    }
}

}

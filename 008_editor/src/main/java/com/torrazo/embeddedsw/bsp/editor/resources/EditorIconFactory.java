/*
 * Supplies the editor's icons as Swing Icons, as AWT Images, or as Images recoloured with a given
 * Color, each looked up by an IconType constant. On the first request, icons are loaded from PNG
 * resources named after the lowercased constant in the current icon-set folder. If that fails they
 * come from the default set, and otherwise from a drawn placeholder, so every constant gets an
 * icon. The plain and per-colour image caches are built from that icon cache by painting each icon
 * into a new image. All caches are static and shared, and changing the icon set drops them so the
 * next request rebuilds them.
 */
package com.torrazo.embeddedsw.bsp.editor.resources;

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

public class EditorIconFactory
{   
    /**
     * Each constant's lowercased name is its PNG file name, so NEXT_ARROW loads next_arrow.png
     * from the chosen set folder.
     */
    public static enum IconType
    {
        EMPTY,
        
        BSP_EDITOR_ICON,
        
        NEXT_ARROW,
        PREVIOUS_ARROW,
        
        ERROR,
        TO_DO_ERROR,
        WARNING,
        INFO,
        DEBUG,
        
        WEB_DOCUMENT,
        
        BULLET_GREEN,
        BULLET_ADD,
        
        FOLDER_GO,
        PAGE_WHITE_PUT,
        FOLDER_ADD,
        PAGE_ADD,
        PAGE_DELETE,
        PAGE_COPY,
    }
    private static EnumMap<IconType, Icon>  iconCache;
    private static EnumMap<IconType, Image> imageCache;

    public static Icon getEditorIcon(IconType key) {
        Icon ret = getIconCache().get(key);
        return ret;
    }    

    public static Image getEditorImage(IconType key) {
        Image ret = getImageCache().get(key);
        return ret;
    }
    
    
    public static Image getEditorImage(IconType key, Color color) {
        Image ret = getImageCache(color).get(key);
        return ret;
    }

    private static EnumMap<IconType, Icon> getIconCache()
    {
        if (iconCache == null) {
            iconCache = new EnumMap<IconType, Icon>(IconType.class);

            for (IconType iconType : IconType.values()) {
                Icon icon;
                String format = "images/{0}/{1}.png";
                // The path has no leading slash, so getResource resolves it against this class's
                // package, e.g. images/silk/page_add.png under
                // com/torrazo/embeddedsw/bsp/editor/resources.
                String imagePath = MessageFormat.format(format, getIconSet(), iconType.name().toLowerCase());
                icon = createImageIcon(imagePath);
                if (icon == null) {
                    imagePath = MessageFormat.format(format, defaultIconSet, iconType.name().toLowerCase());
                    icon = createImageIcon(imagePath);
                }
                // Reached when neither the chosen set nor the default set has the file, which
                // keeps the map free of null icons.
                if (icon == null) {
                    icon = new DefaultIcon();
                }
                iconCache.put(iconType, icon);
            }
        }
        return iconCache;
    }

    /**
     * Serves both as the starting set and as the per-icon fallback folder when the chosen set
     * lacks a file.
     */
    private static String defaultIconSet = "silk";
    private static String iconSet = defaultIconSet;
    
    private static String getIconSet()
    {
        return iconSet;
    }
    
    /**
     * Takes effect on the next lookup; icons and images already returned keep their old pixels,
     * since only the caches are discarded.
     */
    public static void setIconSet(String newIconSet)
    {
        iconSet = newIconSet;
        resetCache();
    }

    private static void resetCache() 
    {
        iconCache = null;
        imageCache = null;
        // The colour map is nulled as well, so getImageCache(Color) has to recreate it rather than
        // rely on the field initializer.
        imageCacheMap = null;
    }

    /** Returns an ImageIcon, or null if the path was invalid. */
    protected static Icon createImageIcon(String path)
    {
        URL imgURL = EditorIconFactory.class.getResource(path);
        
        if (imgURL != null) {
            return new ImageIcon(imgURL);
        } else {
            return null;
        }
    }

    
    private static EnumMap<IconType, Image> getImageCache()
    {
        if (imageCache == null) {
            imageCache = new EnumMap<IconType, Image>(IconType.class);
            
            // Calling getIconCache() here fills iconCache before the loop body reads the field
            // directly.
            for(IconType iconType : getIconCache().keySet()) {
                Image image = createBufferedImage(iconCache.get(iconType));
                imageCache.put(iconType, image);
            }
        }

        return imageCache;
    }

    /**
     * Keyed by Color, whose equality compares RGB and alpha values, so two equal Color objects
     * share one recoloured cache.
     */
    private static Map<Color,EnumMap<IconType, Image> > imageCacheMap = new HashMap<Color,EnumMap<IconType, Image> >();

    private static EnumMap<IconType, Image> getImageCache(Color color)
    {
        if (imageCacheMap == null) {
            imageCacheMap = new HashMap<Color,EnumMap<IconType, Image> >();
        }

        // Each distinct colour is recoloured once and then served from this map until the icon set
        // changes.
        EnumMap <IconType, Image> cache = imageCacheMap.get(color);

        if (cache == null) {
            cache = new EnumMap<IconType, Image>(IconType.class);

            for (IconType iconType : getIconCache().keySet()) {
                Icon icon = iconCache.get(iconType);
                Image image = createColoredImage(icon,color);

                if (image != null) {
                    cache.put(iconType, image);
                }
            }
            
            imageCacheMap.put(color, cache);
        }
        
        return cache;
    }


    private static Image createColoredImage(Icon icon, Color color) {
        if (icon == null) {
            return null;
        }

        BufferedImage image = createBufferedImage(icon);

        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                int rgb = image.getRGB(x, y);
                int r = (rgb >> 16) & 0xff;
                int g = (rgb >>  8) & 0xff;
                int b = (rgb      ) & 0xff;

                // Pure white pixels are left unchanged whatever their alpha, and every other pixel
                // is recoloured.
                if ((rgb & 0xFFFFFF) != 0xFFFFFF) {
                    float blackness = 1 - ((r + g + b) / 3) / 256;
                    r = (int)((color.getRed()   * blackness)) & 0xff;
                    g = (int)((color.getGreen() * blackness)) & 0xff;
                    b = (int)((color.getBlue()  * blackness)) & 0xff;

                    // Keeps the alpha byte and replaces only the colour bits, so for 0x80123456
                    // the 0x80 survives while the low 24 bits take the new r, g and b.
                    rgb = (rgb & ~0xFFFFFF) | (r << 16) | (g << 8) | b;
                    image.setRGB(x, y, rgb);
                }
            }
        }
        
        return image;
    }


    private static BufferedImage createBufferedImage(Icon icon)
    {
        if (icon == null) {
            return null;
        }

        // We may have problems with width/height with image with width or
        // height is max value for int
        int width  = icon.getIconWidth()  + 1;
        // The image ends up one pixel larger each way than the icon, e.g. a 16x16 icon gives a
        // 17x17 image whose extra row and column are never painted.
        int height = icon.getIconHeight() + 1;

        BufferedImage image;
        // Requires a display, because getDefaultScreenDevice throws HeadlessException in a
        // headless environment.
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice gs = ge.getDefaultScreenDevice();
        GraphicsConfiguration gc = gs.getDefaultConfiguration();

        // Create an image that supports bitmask transparency
        image = gc.createCompatibleImage(width, height, Transparency.BITMASK);

        // The icon is painted at the image origin with no component, so paintIcon must not depend
        // on one.
        icon.paintIcon(null, image.getGraphics(), 0, 0);

        return image;
    }

    /**
     * A 6x6 placeholder used for any constant that has no PNG in either icon set.
     */
    private static class DefaultIcon implements Icon {

        public int getIconHeight() {
            return 6;
        }

        public int getIconWidth() {
            return 6;
        }

        public synchronized void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(java.awt.Color.black);
            // drawRect spans width plus one pixels, so the black outline covers pixels 1 to 5 and
            // the red fill at 2 to 4 fills exactly its inside.
            g.drawRect(1, 1, 4, 4);

            g.setColor(java.awt.Color.red);
            g.fillRect(2, 2, 3, 3);
        }
    }
}

package com.quavivan.paint;

import java.awt.SystemColor;

import com.quavivan.util.Obj;

/**
 * The book's colour table. A colour value is either a palette index or a direct colour: a direct
 * colour has its top byte set (0xFF000000 | rgb), an index is a small non-negative number.
 * Indexes 0 to 7 are fixed, 8 to 63 hold the 56 editable colours, and 64 and above name system
 * colours (64 is the window text, 65 the window background).
 */
public class Palette extends Obj
{

    public static final int FIRST_EDITABLE = 8;
    public static final int COUNT = 64;
    public static final int SYSTEM_FOREGROUND = 64;
    public static final int SYSTEM_BACKGROUND = 65;

    /**
     * Must hold at least COUNT entries; initDefaults copies exactly COUNT of them.
     */
    private static final int[] DEFAULTS = {
        0x000000, 0xFFFFFF, 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0xFF00FF, 0x00FFFF,
        0x000000, 0xFFFFFF, 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0xFF00FF, 0x00FFFF,
        0x800000, 0x008000, 0x000080, 0x808000, 0x800080, 0x008080, 0xC0C0C0, 0x808080,
        0x9999FF, 0x993366, 0xFFFFCC, 0xCCFFFF, 0x660066, 0xFF8080, 0x0066CC, 0xCCCCFF,
        0x000080, 0xFF00FF, 0xFFFF00, 0x00FFFF, 0x800080, 0x800000, 0x008080, 0x0000FF,
        0x00CCFF, 0xCCFFFF, 0xCCFFCC, 0xFFFF99, 0x99CCFF, 0xFF99CC, 0xCC99FF, 0xFFCC99,
        0x3366FF, 0x33CCCC, 0x99CC00, 0xFFCC00, 0xFF9900, 0xFF6600, 0x666699, 0x969696,
        0x003366, 0x339966, 0x003300, 0x333300, 0x993300, 0x993366, 0x333399, 0x333333
    };

    /**
     * System colours from index 64 on: window text, window, window border, 3D highlight, light
     * 3D face, face, button text, shadow, face, dark shadow, tooltip, tooltip text.
     */
    private static final SystemColor[] SYSTEM = {
        SystemColor.windowText, SystemColor.window, SystemColor.windowBorder,
        SystemColor.controlLtHighlight, SystemColor.controlHighlight, SystemColor.control,
        SystemColor.controlText, SystemColor.controlShadow, SystemColor.control,
        SystemColor.controlDkShadow, SystemColor.info, SystemColor.infoText
    };

    private final int[] colors = new int[COUNT];

    public Palette()
    {
        initDefaults();
    }

    public void initDefaults()
    {
        // Restores all 64 entries, the fixed ones included.
        System.arraycopy(DEFAULTS, 0, colors, 0, COUNT);
    }

    public void copyFrom(Palette p)
    {
        System.arraycopy(p.colors, 0, colors, 0, COUNT);
    }

    /**
     * Only the editable entries 8 to 63 can be changed; other indexes are ignored.
     */
    public void setColor(int index, int red, int green, int blue)
    {
        // Indexes 0 to 7 and system indexes are left as they are, with no error.
        if (index >= FIRST_EDITABLE && index < COUNT)
            colors[index] = toRGB(red, green, blue);
    }

    /**
     * The 24-bit rgb of a colour value: a direct colour gives its own rgb, an index the palette or
     * system entry. An unknown index gives black.
     */
    public int getColor(int color)
    {
        // Example: 0xFF336699 is direct and gives 0x336699.
        if (!isColorIndex(color))
            return color & 0xFFFFFF;
        if (color < COUNT)
            return colors[color];
        // Indexes 64 to 75 map onto the twelve system colours; 76 and up fall through to black.
        if (color - COUNT < SYSTEM.length)
            return SYSTEM[color - COUNT].getRGB() & 0xFFFFFF;
        return 0;
    }

    /**
     * The palette index for a colour value: an index is returned as it is, a direct colour maps to
     * the nearest editable entry.
     */
    public int getColorIndex(int color)
    {
        if (isColorIndex(color))
            return color;
        return findNearest(color, FIRST_EDITABLE);
    }

    /**
     * The index from first to 63 whose colour is closest to rgb (squared distance over the three
     * channels); an exact match wins at once. The top byte of rgb is ignored.
     */
    public int findNearest(int rgb, int first)
    {
        int r = getRed(rgb), g = getGreen(rgb), b = getBlue(rgb);
        // A first of COUNT or more skips the loop and returns first unchanged.
        int best = first;
        int bestDist = Integer.MAX_VALUE;
        for (int i = first; i < COUNT; i++)
        {
            int c = colors[i];
            int dr = getRed(c) - r, dg = getGreen(c) - g, db = getBlue(c) - b;
            // At most 3 * 255 * 255 = 195075, so the sum cannot overflow.
            int dist = dr * dr + dg * dg + db * db;
            // Strict less-than keeps the lowest index among equally near entries.
            if (dist < bestDist)
            {
                bestDist = dist;
                best = i;
                if (dist == 0)
                    break;
            }
        }
        return best;
    }

    /**
     * Brings a stored colour value in line with the current palette: a direct colour that the
     * editable entries hold exactly becomes that index, and an index the palette does not know
     * falls back to the system text colour (foreground, kind 1) or window colour (kind 0).
     */
    public int remapColor(int color, int kind)
    {
        if (!isColorIndex(color))
        {
            int i = findNearest(color, FIRST_EDITABLE);
            // Only an exact match becomes an index; a near miss stays a direct colour.
            return colors[i] == (color & 0xFFFFFF) ? i : color;
        }
        // Same bounds as getColor: indexes 0 to 75 are known.
        if (color < COUNT || color - COUNT < SYSTEM.length)
            return color;
        // Any kind other than 1 takes the window colour.
        return kind == 1 ? SYSTEM_FOREGROUND : SYSTEM_BACKGROUND;
    }

    public static boolean isColorIndex(int color)
    {
        // Unsigned shift: with >> a set top byte would give -1, never 0xFF.
        return (color >>> 24) != 0xFF;
    }

    /**
     * System colours follow the desktop rather than the palette.
     */
    public static boolean isReservedIndex(int index)
    {
        return index >= COUNT;
    }

    public static int toRGB(int red, int green, int blue)
    {
        // Each channel is masked, so 256 wraps to 0; toRGB(0x12, 0x34, 0x56) is 0x123456.
        return ((red & 0xFF) << 16) | ((green & 0xFF) << 8) | (blue & 0xFF);
    }

    public static int toArgb(int rgb)
    {
        return rgb | 0xFF000000;
    }

    public static int getRed(int rgb)
    {
        // The mask drops the top byte, so a direct colour gives the same channels as its rgb.
        return (rgb >> 16) & 0xFF;
    }

    public static int getGreen(int rgb)
    {
        return (rgb >> 8) & 0xFF;
    }

    public static int getBlue(int rgb)
    {
        return rgb & 0xFF;
    }
}

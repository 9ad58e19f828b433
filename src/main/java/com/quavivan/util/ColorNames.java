/*
 * Provides one shared, case-insensitive table that maps color names to packed 24-bit RGB integers,
 * stored through NamedIntTable. The private constructor fills the table with addEntry calls, and
 * the static initializer creates the only instance, which callers reach through getInstance.
 * getValue returns -1 for a name that is not in the table; no entry can hold that value, because
 * addEntry rejects it. getName scans a hash table, so when two names share a value it returns
 * whichever of them the enumeration reaches first.
 */
package com.quavivan.util;

/**
 * The class is final and its constructor is private, so sm_instance is the only instance; it fixes
 * the two rules NamedIntTable leaves open: -1 means unknown, and names ignore case.
 */
public final class ColorNames extends NamedIntTable
{
    /**
     * Set in the static initializer, so it is never null once the class is initialized, and
     * getInstance can return it without any locking.
     */
    private static final ColorNames sm_instance;
    
    /**
     * Each value packs red, green and blue into bits 16-23, 8-15 and 0-7; for example, RED
     * 16711680 is 0xFF0000 and BLUE 255 is 0x0000FF.
     */
    private ColorNames() {
        this.addEntry("ALICEBLUE", 15792383);
        this.addEntry("ANTIQUEWHITE", 16444375);
        // AQUA and CYAN both hold 65535, and FUCHSIA and MAGENTA both hold 16711935, so getName on
        // either value may return either name.
        this.addEntry("AQUA", 65535);
        this.addEntry("AQUAMARINE", 8388564);
        this.addEntry("AZURE", 15794175);
        this.addEntry("BEIGE", 16119260);
        this.addEntry("BISQUE", 16770244);
        // BLACK is 0, which addEntry accepts because it rejects only -1, the unknown value.
        this.addEntry("BLACK", 0);
        this.addEntry("BLANCHEDALMOND", 16772045);
        this.addEntry("BLUE", 255);
        this.addEntry("BLUEVIOLET", 9055202);
        this.addEntry("BROWN", 10824234);
        this.addEntry("BURLYWOOD", 14596231);
        this.addEntry("CADETBLUE", 6266528);
        this.addEntry("CHARTREUSE", 8388352);
        this.addEntry("CHOCOLATE", 13789470);
        this.addEntry("CORAL", 16744272);
        this.addEntry("CORNFLOWERBLUE", 6591981);
        this.addEntry("CORNSILK", 16775388);
        this.addEntry("CRIMSON", 14423100);
        this.addEntry("CYAN", 65535);
        this.addEntry("DARKBLUE", 139);
        this.addEntry("DARKCYAN", 35723);
        this.addEntry("DARKGOLDENROD", 12092939);
        this.addEntry("DARKGRAY", 11119017);
        this.addEntry("DARKGREEN", 25600);
        this.addEntry("DARKKHAKI", 12433259);
        this.addEntry("DARKMAGENTA", 9109643);
        this.addEntry("DARKOLIVEGREEN", 5597999);
        this.addEntry("DARKORANGE", 16747520);
        this.addEntry("DARKORCHID", 10040012);
        this.addEntry("DARKRED", 9109504);
        this.addEntry("DARKSALMON", 15308410);
        this.addEntry("DARKSEAGREEN", 9419919);
        this.addEntry("DARKSLATEBLUE", 4734347);
        this.addEntry("DARKSLATEGRAY", 3100495);
        this.addEntry("DARKTURQUOISE", 52945);
        this.addEntry("DARKVIOLET", 9699539);
        this.addEntry("DEEPPINK", 16716947);
        this.addEntry("DEEPSKYBLUE", 49151);
        this.addEntry("DIMGRAY", 6908265);
        this.addEntry("DODGERBLUE", 2003199);
        this.addEntry("FIREBRICK", 11674146);
        this.addEntry("FLORALWHITE", 16775920);
        this.addEntry("FORESTGREEN", 2263842);
        this.addEntry("FUCHSIA", 16711935);
        this.addEntry("GAINSBORO", 14474460);
        this.addEntry("GHOSTWHITE", 16316671);
        this.addEntry("GOLD", 16766720);
        this.addEntry("GOLDENROD", 14329120);
        this.addEntry("GRAY", 8421504);
        this.addEntry("GREEN", 32768);
        this.addEntry("GREENYELLOW", 11403055);
        this.addEntry("HONEYDEW", 15794160);
        this.addEntry("HOTPINK", 16738740);
        this.addEntry("INDIANRED", 13458524);
        this.addEntry("INDIGO", 4915330);
        this.addEntry("IVORY", 16777200);
        this.addEntry("KHAKI", 15787660);
        this.addEntry("LAVENDER", 15132410);
        this.addEntry("LAVENDERBLUSH", 16773365);
        this.addEntry("LAWNGREEN", 8190976);
        this.addEntry("LEMONCHIFFON", 16775885);
        this.addEntry("LIGHTBLUE", 11393254);
        this.addEntry("LIGHTCORAL", 15761536);
        this.addEntry("LIGHTCYAN", 14745599);
        this.addEntry("LIGHTGOLDENRODYELLOW", 16448210);
        this.addEntry("LIGHTGREEN", 9498256);
        // This name is spelled with an E and no LIGHTGRAY entry exists, so getValue("LIGHTGRAY")
        // returns -1 while getValue("lightgrey") returns 13882323.
        this.addEntry("LIGHTGREY", 13882323);
        this.addEntry("LIGHTPINK", 16758465);
        this.addEntry("LIGHTSALMON", 16752762);
        this.addEntry("LIGHTSEAGREEN", 2142890);
        this.addEntry("LIGHTSKYBLUE", 8900346);
        this.addEntry("LIGHTSLATEGRAY", 7833753);
        this.addEntry("LIGHTSTEELBLUE", 11584734);
        this.addEntry("LIGHTYELLOW", 16777184);
        this.addEntry("LIME", 65280);
        this.addEntry("LIMEGREEN", 3329330);
        this.addEntry("LINEN", 16445670);
        this.addEntry("MAGENTA", 16711935);
        this.addEntry("MAROON", 8388608);
        this.addEntry("MEDIUMAQUAMARINE", 6737322);
        this.addEntry("MEDIUMBLUE", 205);
        this.addEntry("MEDIUMORCHID", 12211667);
        this.addEntry("MEDIUMPURPLE", 9662683);
        this.addEntry("MEDIUMSEAGREEN", 3978097);
        this.addEntry("MEDIUMSLATEBLUE", 8087790);
        this.addEntry("MEDIUMSPRINGGREEN", 64154);
        this.addEntry("MEDIUMTURQUOISE", 4772300);
        this.addEntry("MEDIUMVIOLETRED", 13047173);
        this.addEntry("MIDNIGHTBLUE", 1644912);
        this.addEntry("MINTCREAM", 16121850);
        this.addEntry("MISTYROSE", 16770273);
        this.addEntry("MOCCASIN", 16770229);
        this.addEntry("NAVAJOWHITE", 16768685);
        this.addEntry("NAVY", 128);
        this.addEntry("OLDLACE", 16643558);
        this.addEntry("OLIVE", 8421376);
        this.addEntry("OLIVEDRAB", 7048739);
        this.addEntry("ORANGE", 16753920);
        this.addEntry("ORANGERED", 16729344);
        this.addEntry("ORCHID", 14315734);
        this.addEntry("PALEGOLDENROD", 15657130);
        this.addEntry("PALEGREEN", 10025880);
        this.addEntry("PALETURQUOISE", 11529966);
        this.addEntry("PALEVIOLETRED", 14381203);
        this.addEntry("PAPAYAWHIP", 16773077);
        this.addEntry("PEACHPUFF", 16767673);
        this.addEntry("PERU", 13468991);
        this.addEntry("PINK", 16761035);
        this.addEntry("PLUM", 14524637);
        this.addEntry("POWDERBLUE", 11591910);
        this.addEntry("PURPLE", 8388736);
        this.addEntry("RED", 16711680);
        this.addEntry("ROSYBROWN", 12357519);
        this.addEntry("ROYALBLUE", 4286945);
        this.addEntry("SADDLEBROWN", 9127187);
        this.addEntry("SALMON", 16416882);
        this.addEntry("SANDYBROWN", 16032864);
        this.addEntry("SEAGREEN", 3050327);
        this.addEntry("SEASHELL", 16774638);
        this.addEntry("SIENNA", 10506797);
        this.addEntry("SILVER", 12632256);
        this.addEntry("SKYBLUE", 8900331);
        this.addEntry("SLATEBLUE", 6970061);
        this.addEntry("SLATEGRAY", 7372944);
        this.addEntry("SNOW", 16775930);
        this.addEntry("SPRINGGREEN", 65407);
        this.addEntry("STEELBLUE", 4620980);
        this.addEntry("TAN", 13808780);
        this.addEntry("TEAL", 32896);
        this.addEntry("THISTLE", 14204888);
        this.addEntry("TOMATO", 16737095);
        this.addEntry("TURQUOISE", 4251856);
        this.addEntry("VIOLET", 15631086);
        this.addEntry("WHEAT", 16113331);
        // WHITE, 16777215 or 0xFFFFFF, is the largest value here, so every entry fits in 24 bits
        // and none is negative.
        this.addEntry("WHITE", 16777215);
        this.addEntry("WHITESMOKE", 16119285);
        this.addEntry("YELLOW", 16776960);
        this.addEntry("YELLOWGREEN", 10145074);
    }
    
    /**
     * -1 cannot clash with a color because every stored value lies between 0 and 0xFFFFFF;
     * getValue returns it for names that are missing.
     */
    @Override
    public int getUnknownValue() {
        return -1;
    }
    
    /**
     * Returning false makes addEntry and getValue uppercase names, so "Red", "red" and "RED" all
     * find 16711680.
     */
    @Override
    public boolean isCaseSensitive() {
        return false;
    }
    
    public static ColorNames getInstance() {
        return ColorNames.sm_instance;
    }
    
    static {
        // Runs once when the class is initialized, so the table is full before getInstance can
        // return it.
        sm_instance = new ColorNames();
    }
}

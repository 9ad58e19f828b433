/*
 * Holds, for one pair of format and UI locales, the characters and words a format code is written
 * with, each paired with its parse weight from the group's weight table. For a known regional UI
 * locale, the constructor reads them from that locale's resources. Otherwise, or when anything in
 * that read throws, it assigns fixed defaults, and either path ends in buildSymbols, which derives
 * the two symbol sets from the finished tokens. getInstance hands out one instance per locale
 * pair, looked up on the group first and then in a shared cache.
 */
package com.quavivan.util;

public class FormatTokens extends LocaleObj {
    public WeightedChar digitZero;		// '0' and '#' digits
    public WeightedChar digitHash;		//  "
    public WeightedChar digitOptional;	// '?' padding digit
    public WeightedChar openBracket;	// '['
    public WeightedChar closeBracket;	// ']'
    public WeightedChar sectionSeparator;	// ';'

    public WeightedChar percentChar;	//   '%'
    public WeightedChar slashChar;		//   '/'
    public WeightedChar quoteChar;		//   '"'
    public WeightedChar atChar;		//   '@'
    public WeightedChar underscoreChar;	//   '_'
    public WeightedChar repeatChar;	//   '*'

    public WeightedChar amPmChar;		//   'a'
    public WeightedChar eraChar;		//   'g'
    public WeightedChar eraYearChar;	//   'e'
    public WeightedChar yearChar;		//   'y'
    public WeightedChar monthChar;		//   'm'
    public WeightedChar dayChar;		//   'd'
    public WeightedChar hourChar;		//   'h'
    public WeightedChar minuteChar;		//   'm' (use context to distinguish)
    public WeightedChar secondChar;		//   's'
    public WeightedChar thaiDayChar;	//   day for Thai calendar
    public WeightedChar thaiYearChar;	//   year for Thai calendar
    public WeightedChar thaiMonthChar;	//   month for Thai calendar
    public WeightedChar thaiHourChar;	//   hour for Thai calendar
    public WeightedChar thaiMinuteChar;	//   minute for Thai calendar
    public WeightedChar thaiSecondChar;	//   second for Thai calendar
    public WeightedChar buddhistChar;	//   'b'
    public WeightedChar textChar;		//   't'

    public WeightedChar scientificE;	//   'E'

    public WeightedString generalText;	//   "General"
    public WeightedString amPmText;		//   "AM/PM"
    public WeightedString apText;		//   "A/P"
    /**
     * Nine names indexed 0 to 8 in the order of the trailing comment; both construction paths fill
     * every slot.
     */
    public WeightedString[] colorNames = new WeightedString[9];		// Black, Blue, Cyan, Green, Magenta, Red, White, Yellow, Color
    /**
     * This index order is set in the constructor, and the six operators are the same for every
     * locale.
     */
    public WeightedString[] comparisonOps = new WeightedString[6];	// "<=", ">=", "<>", "<", "=", ">"

    // Symbols valid in a pure number format
    public TextBuffer numberSymbols;

    // Symbols valid in date/time formats
    public TextBuffer dateTimeSymbols;

    // Builds the two symbol sets; tokens equal to '\ufffd' are left out
    protected void buildSymbols(BasicLocaleInfo opts) {
        // Both sets start with the same seven tokens. dateTimeSymbols is copied from numberSymbols
        // right after them, so anything appended to numberSymbols later stays out of the date and
        // time set.
        numberSymbols = new TextBuffer();
        numberSymbols.appendToken(openBracket);
        numberSymbols.appendToken(quoteChar);
        numberSymbols.appendToken(repeatChar);
        numberSymbols.appendToken(underscoreChar);
        // The user escape here, and the date, time, decimal and thousands separators below, come
        // from opts and not from this object's tokens.
        numberSymbols.appendToken(opts.m_ctUserEscape);
        // Only the first character of a word is added, here and for the AM/PM strings and the
        // currency symbol below; with the defaults, this adds 'G'.
        numberSymbols.appendChar(generalText.chars[0]);
        numberSymbols.appendToken(sectionSeparator);
        dateTimeSymbols = new TextBuffer(numberSymbols);
        dateTimeSymbols.appendToken(opts.m_ctDateSeparator);
        dateTimeSymbols.appendToken(opts.m_ctTimeSeparator);
        dateTimeSymbols.appendChar(opts.m_stAMPM.chars[0]);
        dateTimeSymbols.appendChar(amPmText.chars[0]);
        dateTimeSymbols.appendToken(hourChar);
        dateTimeSymbols.appendToken(minuteChar);
        dateTimeSymbols.appendToken(secondChar);
        dateTimeSymbols.appendToken(yearChar);
        dateTimeSymbols.appendToken(monthChar);
        dateTimeSymbols.appendToken(dayChar);

        // Only the era, AM/PM letter, Thai, Buddhist and text tokens are tested; the core tokens
        // above go in as they are.
        if (eraChar.ch != '\ufffd')
            dateTimeSymbols.appendToken(eraChar);
        if (eraYearChar.ch != '\ufffd')
            dateTimeSymbols.appendToken(eraYearChar);
        if (amPmChar.ch != '\ufffd')
            dateTimeSymbols.appendToken(amPmChar);
        if (thaiDayChar.ch != '\ufffd')
            dateTimeSymbols.appendToken(thaiDayChar);
        if (thaiYearChar.ch != '\ufffd')
            dateTimeSymbols.appendToken(thaiYearChar);
        if (thaiMonthChar.ch != '\ufffd')
            dateTimeSymbols.appendToken(thaiMonthChar);
        if (thaiHourChar.ch != '\ufffd')
            dateTimeSymbols.appendToken(thaiHourChar);
        if (thaiMinuteChar.ch != '\ufffd')
            dateTimeSymbols.appendToken(thaiMinuteChar);
        if (thaiSecondChar.ch != '\ufffd')
            dateTimeSymbols.appendToken(thaiSecondChar);
        if (buddhistChar.ch != '\ufffd')
            dateTimeSymbols.appendToken(buddhistChar);

        // Digits, percent, exponent, slash, '@', the numeric separators and the currency symbol
        // are added after the copy, so only numberSymbols holds them.
        numberSymbols.appendToken(digitZero);
        numberSymbols.appendToken(digitHash);
        numberSymbols.appendToken(digitOptional);
        numberSymbols.appendToken(percentChar);
        numberSymbols.appendToken(scientificE);
        numberSymbols.appendToken(slashChar);
        numberSymbols.appendToken(atChar);
        numberSymbols.appendToken(opts.m_ctDecimalSeparator);
        numberSymbols.appendToken(opts.m_ctThousandsSeparator);
        numberSymbols.appendChar(opts.m_stCurrencySymbol.chars[0]);

        // The text token joins the date and time set only.
        if (textChar.ch != '\ufffd')
            dateTimeSymbols.appendToken(textChar);
    }

    protected FormatTokens(Group g, BasicLocaleInfo opts) {
        // objType is the id this class draws from LocaleObj, and the two locale ids are the key
        // getInstance looks the object up by.
        super(objType, opts.m_lcidFormat, opts.m_lcidUI);

        // The comparison operators and the AM/PM words are built from fixed strings for every
        // locale, before the locale is checked.
        comparisonOps[0] = new WeightedString(g, "<=");
        comparisonOps[1] = new WeightedString(g, ">=");
        comparisonOps[2] = new WeightedString(g, "<>");
        comparisonOps[3] = new WeightedString(g, "<");
        comparisonOps[4] = new WeightedString(g, "=");
        comparisonOps[5] = new WeightedString(g, ">");

        amPmText = new WeightedString(g, "AM/PM");
        apText = new WeightedString(g, "A/P");

        if (Locale.isKnownRegionalLocale(opts.m_lcidUI)) {
            // Any Throwable from the resource reads or from buildSymbols is swallowed. The
            // defaults below then reassign every token, color name and symbol set, so a
            // half-finished localized load leaves no mixed set.
            try {
                // Resources are looked up for the UI locale id, not the format locale id.
                RscBase r = com.quavivan.util.Resources.getResources(g, opts.m_lcidUI);
                digitZero = r.getCharToken(g, 1073741826);
                digitHash = r.getCharToken(g, 1073741827);
                digitOptional = r.getCharToken(g, 1073741828);
                scientificE = r.getCharToken(g, 1073741829);
                percentChar = r.getCharToken(g, 1073741830);
                slashChar = r.getCharToken(g, 1073741831);

                quoteChar = r.getCharToken(g, 1073741833);
                atChar = r.getCharToken(g, 1073741834);
                repeatChar = r.getCharToken(g, 1073741835);
                underscoreChar = r.getCharToken(g, 1073741836);
                openBracket = r.getCharToken(g, 1073741837);
                closeBracket = r.getCharToken(g, 1073741838);

                yearChar = r.getCharToken(g, 1073741839);
                monthChar = r.getCharToken(g, 1073741840);
                dayChar = r.getCharToken(g, 1073741841);
                hourChar = r.getCharToken(g, 1073741842);
                minuteChar = r.getCharToken(g, 1073741843);
                secondChar = r.getCharToken(g, 1073741844);
                eraChar = r.getCharToken(g, 1073741845);
                eraYearChar = r.getCharToken(g, 1073741846);
                amPmChar = r.getCharToken(g, 1073741847);
                thaiDayChar = r.getCharToken(g, 1073741850);
                thaiYearChar = r.getCharToken(g, 1073741851);
                thaiMonthChar = r.getCharToken(g, 1073741852);
                thaiHourChar = r.getCharToken(g, 1073741853);
                thaiMinuteChar = r.getCharToken(g, 1073741854);
                thaiSecondChar = r.getCharToken(g, 1073741855);
                buddhistChar = r.getCharToken(g, 1073741849);
                textChar = r.getCharToken(g, 1073741848);

                // generalText and the color names are words rather than single characters, so they
                // come through getStringToken.
                generalText = r.getStringToken(g, 1073741858);
                colorNames[0] = r.getStringToken(g, 1073741859);
                colorNames[1] = r.getStringToken(g, 1073741860);
                colorNames[2] = r.getStringToken(g, 1073741861);
                colorNames[3] = r.getStringToken(g, 1073741862);
                colorNames[4] = r.getStringToken(g, 1073741863);
                colorNames[5] = r.getStringToken(g, 1073741864);
                colorNames[6] = r.getStringToken(g, 1073741865);
                colorNames[7] = r.getStringToken(g, 1073741866);
                colorNames[8] = r.getStringToken(g, 1073741867);

                sectionSeparator = r.getCharToken(g, 1073741868);
                // buildSymbols reads many of the tokens, so it runs after all of them are set on
                // both paths.
                buildSymbols(opts);
                return;
            } catch (Throwable t) {
            }
        }

        // either not a known regional locale or could not create the
        // localized token objects. Create the format tokens manually.
        digitZero = new WeightedChar(g, '0');
        digitHash = new WeightedChar(g, '#');
        digitOptional = new WeightedChar(g, '?');
        scientificE = new WeightedChar(g, 'E');
        percentChar = new WeightedChar(g, '%');
        slashChar = new WeightedChar(g, '/');

        quoteChar = new WeightedChar(g, '"');
        atChar = new WeightedChar(g, '@');
        repeatChar = new WeightedChar(g, '*');
        underscoreChar = new WeightedChar(g, '_');
        openBracket = new WeightedChar(g, '[');
        closeBracket = new WeightedChar(g, ']');
        yearChar = new WeightedChar(g, 'y');
        monthChar = new WeightedChar(g, 'm');
        dayChar = new WeightedChar(g, 'd');
        hourChar = new WeightedChar(g, 'h');
        // minuteChar and monthChar get the same 'm' and so the same weight.
        minuteChar = new WeightedChar(g, 'm');
        secondChar = new WeightedChar(g, 's');
        eraChar = new WeightedChar(g, 'g');
        eraYearChar = new WeightedChar(g, 'e');
        amPmChar = new WeightedChar(g, 'a');
        thaiDayChar = new WeightedChar(g, '\u0E14');
        thaiYearChar = new WeightedChar(g, '\u0E27');
        thaiMonthChar = new WeightedChar(g, '\u0E1B');
        thaiHourChar = new WeightedChar(g, '\u0E0A');
        thaiMinuteChar = new WeightedChar(g, '\u0E19');
        thaiSecondChar = new WeightedChar(g, '\u0E17');
        buddhistChar = new WeightedChar(g, 'b');
        textChar = new WeightedChar(g, 't');

        // The English names fill every colorNames slot from 0 to 8, so this path leaves no slot
        // null.
        generalText = new WeightedString(g, "General");
        colorNames[0] = new WeightedString(g, "Black");
        colorNames[1] = new WeightedString(g, "Blue");
        colorNames[2] = new WeightedString(g, "Cyan");
        colorNames[3] = new WeightedString(g, "Green");
        colorNames[4] = new WeightedString(g, "Magenta");
        colorNames[5] = new WeightedString(g, "Red");
        colorNames[6] = new WeightedString(g, "White");
        colorNames[7] = new WeightedString(g, "Yellow");
        colorNames[8] = new WeightedString(g, "Color");

        sectionSeparator = new WeightedChar(g, ';');
        buildSymbols(opts);
    }

    ///////////////////////////////////////////////////////////////////////
    // Cache of all instances of this object
    private static int objType = LocaleObj.getNextObjType();
    /**
     * One cache shared by every group, built with 4; getInstance locks on it.
     */
    private static LocaleObjCache cache = new LocaleObjCache(4);

    /**
     * Get an instance of this object from the cache.
     * <p>
     *
     * @param g the group.
     * @return an instance of this object from the cache.
     */
    public static FormatTokens getInstance(Group g, BasicLocaleInfo opts) {
        LocaleObj l = null;

        // The group's own objects are checked first. With g null, this step and the registration
        // below are skipped and only the shared cache is used.
        if (g != null)
            l = g.getLocaleObj(objType, opts.m_lcidFormat, opts.m_lcidUI);
        if (l == null) {
            // Lookup and add happen under one lock on the cache, so two threads asking for the
            // same locale pair do not both build and add an instance.
            synchronized (cache) {
                l = cache.get(opts.m_lcidFormat, opts.m_lcidUI);
                if (l == null) {
                    l = new FormatTokens(g, opts);
                    cache.add(l);
                }
            }
            // An instance taken from or added to the shared cache is then registered on the group,
            // so later calls for this group can find it there.
            if (g != null)
                g.addLocaleObj(l);
        }
        return (FormatTokens) l;
    }
}

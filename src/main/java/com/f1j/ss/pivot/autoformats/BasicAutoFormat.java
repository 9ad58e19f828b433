/*
 * Registers two level rules, for levels 1 and 2, that both use one PivotFormat marked with
 * setDefault(true). The superclass gets the pivot, two false flags and the light tone.
 */
package com.f1j.ss.pivot.autoformats;

import com.f1j.ss.pivot.AutoFormatBase;
import com.f1j.ss.pivot.PivotFormat;
import com.f1j.ss.pivot.PivotFormatRule;
import com.f1j.ss.pivot.PivotContext;
import com.f1j.ss.pivot.autoformats.Tone;

public class BasicAutoFormat extends AutoFormatBase {

    public BasicAutoFormat(PivotContext pivot) {
        super(pivot, false, false, Tone.LIGHT_TONE);
        // The same instance backs both rules, so editing it changes both of them.
        PivotFormat format = new PivotFormat(getSheet());
        format.setDefault(true);
        PivotFormatRule level1 = PivotFormatRule.createLevelRule(
                getSheet(), (short) 1, 15);
        level1.setFormat(format);
        PivotFormatRule level2 = PivotFormatRule.createLevelRule(
                getSheet(), (short) 2, 15);
        level2.setFormat(format);

        addRule(level1);
        addRule(level2);
    }
}

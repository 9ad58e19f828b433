/*
 * Defines a pivot auto-format that adds no area formats of its own and uses the light tone.
 */
package com.f1j.ss.pivot.autoformats;

import com.f1j.ss.pivot.AutoFormatBase;
import com.f1j.ss.pivot.PivotContext;

public class PivotAutoFormatBlank extends AutoFormatBase {
    public PivotAutoFormatBlank(PivotContext parentCache) {
        super(parentCache, false, false, Tone.LIGHT_TONE);
    }
}

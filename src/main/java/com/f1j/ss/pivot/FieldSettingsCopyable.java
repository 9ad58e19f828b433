/*
 * Declares a marker type that extends Element2 and adds no members.
 */
package com.f1j.ss.pivot;

import com.quavivan.util.Element2;

public interface FieldSettingsCopyable extends Element2
{
}

/*
 * Base for a wizard style or layout. It holds a resource bundle, a group and two resource ids, and
 * lazily fetches the display name, the icon and the locale-dependent document fonts on first
 * request.
 */
package com.f1j.data.wizard;

import com.f1j.swing.tools.ImageLoader;
import com.quavivan.util.Group;
import com.quavivan.util.Locale;
import com.quavivan.util.RscBase;

import javax.swing.ImageIcon;

public class WizardItem
{
    private RscBase resources;

    private int stringId;
    private String cachedName;
    private int iconId;
    private ImageIcon cachedIcon;
    private Group group;


    private String serifFont;
    private String sansSerifFont;

    public WizardItem(RscBase resources, Group group, int stringId, int iconId)
    {
        this.resources = resources;
        this.stringId = stringId;
        this.iconId = iconId;
        this.group = group;
    }

    public String getName()
    {
        // Cached only once non-null, so a null result is fetched again on the next call.
        if (cachedName == null)
            cachedName = resources.getString(stringId);
        return cachedName;
    }

    public ImageIcon getIcon()
    {
        if (cachedIcon == null)
            cachedIcon = ImageLoader.loadIcon(resources,iconId);
        return cachedIcon;
    }

    protected String getSerifFont()
    {
        // The group's UI locale is read on the first call only, so later locale changes do not
        // alter the cached font.
        if (serifFont == null)
            serifFont = Locale.getDocFontSerif(group.getUILocale());
        return serifFont;
    }

    protected String getSansSerifFont()
    {
        if (sansSerifFont == null)
            sansSerifFont = Locale.getDocFontSansSerif(group.getUILocale());
        return sansSerifFont;
    }

}

/*
 * Keeps the wizard's report styles and layouts, each created by reflection from a fixed list of
 * class names through a public (RscBase, Group) constructor. Static methods build throwaway
 * instances only to read names or icons. A catalog instance builds one set, binds every layout to
 * a report source, and tracks the selected style and layout. Arrays stay aligned with the
 * class-name lists, so a class that fails to load leaves a null at its index instead of shifting
 * later entries.
 */
package com.f1j.data.wizard;

import com.f1j.data.ReportSourceListener;
import com.f1j.data.Resources;
import com.quavivan.util.Group;
import com.quavivan.util.RscBase;

import javax.swing.ImageIcon;

public class StyleLayoutCatalog
{
    private Style[] styles;
    private Style selectedStyle;
    private WizardLayout[] layouts;
    private WizardLayout selectedLayout;
    private Resources resources;

    /**
     * This order fixes the order of names, icons and array slots, and the first entry becomes the
     * default selection.
     */
    private static String[] styleClassNames = {
        "com.f1j.data.wizard.style.Black",
        "com.f1j.data.wizard.style.Bold",
        "com.f1j.data.wizard.style.BrightBlue",
        "com.f1j.data.wizard.style.Casual",
        "com.f1j.data.wizard.style.Corporate",
        "com.f1j.data.wizard.style.Formal",
        "com.f1j.data.wizard.style.SoftGray",
        "com.f1j.data.wizard.style.Plain",
    };

    private static String[] layoutClassNames = {
        "com.f1j.data.wizard.layout.Stepped",
        "com.f1j.data.wizard.layout.Simple",
        "com.f1j.data.wizard.layout.Outline",
        "com.f1j.data.wizard.layout.AlignLeft",
        "com.f1j.data.wizard.layout.AlignRight",
    };

    // names and icons of the available styles/layouts, each read from a fresh instance

    public static String[] loadStyleNames(Group group)
    {
        // Each static loader makes new instances on every call. A failure leaves null in that
        // slot, so callers get arrays as long as the class list, possibly with gaps.
        Resources resources = Resources.lockAndGetResources(group);
        String[] names = new String[styleClassNames.length];
        for(int i=0;i<styleClassNames.length;i++)
        {
            try
            {
                names[i] = ((Style)instantiate(styleClassNames[i], resources, group)).getName();
            }
            catch (Throwable t)
            {
            }
        }
        return names;
    }

    public static ImageIcon[] loadStyleIcons(Group group)
    {
        Resources resources = Resources.lockAndGetResources(group);
        ImageIcon[] icons = new ImageIcon[styleClassNames.length];
        for(int i=0;i<styleClassNames.length;i++)
        {
            try
            {
                icons[i] = ((Style)instantiate(styleClassNames[i], resources, group)).getIcon();
            }
            catch (Throwable t)
            {
            }
        }
        return icons;
    }

    public static String[] loadLayoutNames(Group group)
    {
        Resources resources = Resources.lockAndGetResources(group);
        String[] names = new String[layoutClassNames.length];
        for(int i=0;i<layoutClassNames.length;i++)
        {
            try
            {
                names[i] = ((WizardLayout)instantiate(layoutClassNames[i], resources, group)).getName();
            }
            catch (Throwable t)
            {
            }
        }
        return names;
    }

    public static ImageIcon[] loadLayoutIcons(Group group)
    {
        Resources resources = Resources.lockAndGetResources(group);
        ImageIcon[] icons = new ImageIcon[layoutClassNames.length];
        for(int i=0;i<layoutClassNames.length;i++)
        {
            try
            {
                icons[i] = ((WizardLayout)instantiate(layoutClassNames[i], resources, group)).getIcon();
            }
            catch (Throwable t)
            {
            }
        }
        return icons;
    }

    public StyleLayoutCatalog(ReportSourceListener reportSource, Group group)
    {
        resources = Resources.lockAndGetResources(group);

        // Instantiate the styles for the wizard

        this.styles = new Style[styleClassNames.length];
        for(int i=0;i<styleClassNames.length;i++)
        {
            try
            {
                styles[i] = (Style)instantiate(styleClassNames[i], resources, group);
            }
            catch (Throwable t)
            {
            }
        }

        // Instantiate the layouts and bind each one to the report source

        this.layouts = new WizardLayout[layoutClassNames.length];
        for(int i=0;i<layoutClassNames.length;i++)
        {
            try
            {
                // The layout is stored before initialize runs, so if initialize throws, the array
                // still holds the uninitialized instance.
                layouts[i] = (WizardLayout)instantiate(layoutClassNames[i], resources, group);
                layouts[i].initialize(reportSource);
            }
            catch (Throwable t)
            {
            }
        }

        // By default, the first style and the first layout are selected.

        this.selectedStyle = styles[0];
        // If the first class in a list failed to load, the default selection for it is null.
        this.selectedLayout = layouts[0];
    }

    private static Object instantiate(String classPath, RscBase resources, Group group) throws Throwable
    {
        Object[] args = new Object[] { resources, group };
        Class[] classes = new Class[] { RscBase.class, Group.class };
        // Class.forName resolves the name with this class's loader. A missing class, a missing
        // constructor or an exception from the constructor all reach the caller, whose catch
        // blocks discard them.
        return Class.forName(classPath).getConstructor(classes).newInstance(args);
    }

    public Style getSelectedStyle()
    {
        return selectedStyle;
    }

    public void setSelectedStyle(String name)
    {
        // A name with no match sets the selection to null rather than keeping the previous one.
        selectedStyle = findStyle(name);
    }

    public String[] getStyleNames()
    {
        String[] names = new String[styles.length];
        // Reads every slot, so names come back in class-list order.
        for(int i=0;i<styles.length;i++)
            names[i] = styles[i].getName();
        return names;
    }

    public Style findStyle(String name)
    {
        for(int i=0;i<styles.length;i++)
        {
            // Names come from resource strings, so matching is an exact, case-sensitive comparison
            // against the localized text, and the first match wins.
            if (styles[i].getName().equals(name))
                return styles[i];
        }
        return null;
    }

    public WizardLayout getSelectedLayout()
    {
        return selectedLayout;
    }

    public void setSelectedLayout(String name)
    {
        // As with styles, a name with no match clears the selection.
        selectedLayout = findLayout(name);
    }

    public String[] getLayoutNames()
    {
        String[] names = new String[layouts.length];
        for(int i=0;i<layouts.length;i++)
            names[i] = layouts[i].getName();
        return names;
    }

    public WizardLayout findLayout(String name)
    {
        for(int i=0;i<layouts.length;i++)
        {
            if (layouts[i].getName().equals(name))
                return layouts[i];
        }
        return null;
    }
}

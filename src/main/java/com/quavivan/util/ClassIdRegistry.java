/*
 * Maps fixed integer keys to fully qualified class names held in a Hashtable that the
 * package-private constructor fills once. lookup wraps the key in an Integer and returns the
 * stored name, or null for a key that isn't present, as Hashtable.get does. Two different keys
 * lead to the same Axes3DView name, so the mapping can't be reversed one-to-one.
 */
package com.quavivan.util;

import java.util.Hashtable;

public class ClassIdRegistry {

    /**
     * The field initializer has already created the table when this body runs. Only code in this
     * package can create an instance, and each instance builds its own full table.
     */
    ClassIdRegistry() {
        classNames.put(new Integer(1194859438), "com.f1j.calc.ad");
        classNames.put(new Integer(-1614698178), "com.f1j.calc.x");
        classNames.put(new Integer(214276664), "com.f1j.calc.w");
        classNames.put(new Integer(315868664), "com.f1j.calc.StatFunction");
        classNames.put(new Integer(-389530484), "com.f1j.calc.BuiltinFunction");
        classNames.put(new Integer(-1103893212), "com.f1j.calc.DateFinanceFunctions");
        classNames.put(new Integer(-33545510), "com.f1j.calc.BaseConversionFunctions");
        classNames.put(new Integer(1282894406), "com.f1j.calc.FinancialFunction");
        classNames.put(new Integer(2071314780), "com.f1j.calc.DistributionFuncs");
        classNames.put(new Integer(-1217907288), "com.f1j.calc.DatabaseFunction");
        classNames.put(new Integer(599125864), "com.f1j.calc.CalcEngine");
        classNames.put(new Integer(-69194338), "com.f1j.calc.EngineeringFunctions");
        classNames.put(new Integer(-1761522762), "com.f1j.calc.pro.af");
        classNames.put(new Integer(-1327576132), "com.f1j.calc.pro.ae");
        classNames.put(new Integer(-2121041706), "com.f1j.calc.pro.ag");
        classNames.put(new Integer(890281514), "com.f1j.calc.pro.CodeRegistry");
        classNames.put(new Integer(1230763262), "com.f1j.chart.threed.Axes3DView");
        classNames.put(new Integer(-1744637544), "com.f1j.chart.threed.Axes3DView");
        classNames.put(new Integer(1815882350), "com.f1j.xml.xslt.XmlTransformer");
        classNames.put(new Integer(-2079787156), "com.f1j.swing.common.aan");
        classNames.put(new Integer(-1393091336), "com.f1j.swing.common.abe");
        classNames.put(new Integer(-552784438), "com.f1j.swing.engine.ss.JBook");
        classNames.put(new Integer(1086740400), "com.f1j.swing.tools.ag6");
        classNames.put(new Integer(2057130646), "com.f1j.swing.tools.RulerUI");
        classNames.put(new Integer(-1984377162), "com.f1j.swing.tools.BasicRulerUI");
        classNames.put(new Integer(1296262796), "com.f1j.swing.tools.ui.a85");
        classNames.put(new Integer(-632361744), "com.f1j.swing.ui.chart.ace");
        classNames.put(new Integer(450332568), "com.f1j.swing.ui.ss.ago");
        classNames.put(new Integer(-91049672), "com.f1j.swing.ui.ss.agi");
    }

    /**
     * Returns Object rather than String, so callers cast the result. The key is boxed the same way
     * the entries were stored, so equal int values find the entry.
     */
    final Object lookup(int key) {
        return classNames.get(new Integer(key));
    }

    /**
     * The reference is final but the table is not. Subclasses within this package can add or
     * replace entries after construction.
     */
    protected final Hashtable classNames = new Hashtable();
}

/*
 * Models one report parameter and writes it as a "Simple" XML element. Each parameter has a name,
 * an integer type code, required and hidden flags, and a default and an actual value. The typed
 * constructors pick the code (6 integer, 1 double, 3 currency, 4 date, 5 boolean, 2 string), then
 * the main constructor stores the same value as both default and actual. writeXml turns each value
 * to text through formatValue, names the type through typeName, and appends the selection list's
 * XML last.
 */
package com.obvivio.ers.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

public class AcSimpleReportParameter
{
  /**
   * Fixed at construction; the is... checks, formatValue and typeName all switch on this code.
   */
  protected final int type;
  protected final boolean required;
  protected final boolean hidden;
  protected final String name;
  protected final Object defaultValue;
  protected final Object actualValue;
  protected final AcReportParameterSelectionList selectionList;
  protected boolean includeTime = true;
  protected boolean echoValue = true;
  protected String alias = null;

  AcSimpleReportParameter(String paramString, Object paramObject, int paramInt, boolean paramBoolean1, boolean paramBoolean2)
  {
    this.name = paramString;
    this.required = paramBoolean1;
    this.hidden = paramBoolean2;
    this.type = paramInt;
    this.defaultValue = paramObject;
    // Both fields hold the same object, so a non-null default is always written twice, once as
    // DefaultValue and once as ActualValue.
    this.actualValue = paramObject;

    // Built last, so the list receives this with every final field already assigned.
    this.selectionList = new AcReportParameterSelectionList(this);
  }

  AcSimpleReportParameter(String paramString, int paramInt, boolean paramBoolean1, boolean paramBoolean2)
  {
    this(paramString, new Integer(paramInt), 6, paramBoolean1, paramBoolean2);
  }

  AcSimpleReportParameter(String paramString, double paramDouble, boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3)
  {
    // The third flag selects currency (3) over plain double (1); both wrap the number in a Double.
    this(paramString, new Double(paramDouble), paramBoolean3 ? 3 : 1, paramBoolean1, paramBoolean2);
  }

  AcSimpleReportParameter(String paramString1, String paramString2, boolean paramBoolean1, boolean paramBoolean2)
  {
    this(paramString1, paramString2, 2, paramBoolean1, paramBoolean2);
  }

  AcSimpleReportParameter(String paramString, boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3)
  {
    this(paramString, paramBoolean1 ? Boolean.TRUE : Boolean.FALSE, 5, paramBoolean2, paramBoolean3);
  }

  AcSimpleReportParameter(String paramString, Date paramDate, boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3)
  {
    this(paramString, paramDate, 4, paramBoolean1, paramBoolean2);
    // Only the date constructor sets includeTime; other types keep the default true, which
    // formatValue ignores for them.
    this.includeTime = paramBoolean3;
  }

  public void setEchoValue(boolean paramBoolean)
  {
    this.echoValue = paramBoolean;
  }

  public void setAlias(String paramString)
  {
    this.alias = paramString;
  }

  public AcReportParameterSelectionList getSelectionList()
  {
    return this.selectionList;
  }

  boolean isInteger()
  {
    return this.type == 6;
  }

  boolean isDouble()
  {
    return this.type == 1;
  }

  boolean isCurrency()
  {
    return this.type == 3;
  }

  boolean isDate()
  {
    return this.type == 4;
  }

  boolean isBoolean()
  {
    return this.type == 5;
  }

  boolean isString()
  {
    return this.type == 2;
  }

  void writeXml(DocumentFragment paramDocumentFragment)
  {
    Document localDocument = paramDocumentFragment.getOwnerDocument();
    Element localElement1 = localDocument.createElement("Simple");

    paramDocumentFragment.appendChild(localElement1);

    localElement1.setAttribute("Name", this.name);
    // An empty alias is treated like none, so no Alias attribute is written.
    if ((this.alias != null) && (this.alias.length() > 0))
    {
      localElement1.setAttribute("Alias", this.alias);
    }
    if (this.required)
      localElement1.setAttribute("Required", "true");
    if (this.hidden) {
      localElement1.setAttribute("Hidden", "true");
    }
    if (!this.echoValue) {
      localElement1.setAttribute("EchoValue", "false");
    }
    // String parameters omit the Type attribute; every other code writes typeName's label.
    if (this.type != 2) localElement1.setAttribute("Type", typeName());

    Element localElement2;
    if (this.defaultValue != null) {
      localElement2 = localDocument.createElement("DefaultValue");

      localElement2.appendChild(localDocument.createTextNode(formatValue(this.defaultValue)));
      localElement1.appendChild(localElement2);
    }

    // ActualValue is always written; with a null value formatValue gives "", so the element holds
    // empty text.
    localElement2 = localDocument.createElement("ActualValue");

    localElement2.appendChild(localDocument.createTextNode(formatValue(this.actualValue)));
    localElement1.appendChild(localElement2);

    // Collects the list's nodes in a fragment; appending the fragment moves those nodes under this
    // element.
    DocumentFragment localDocumentFragment = localDocument.createDocumentFragment();
    this.selectionList.toXml(localDocumentFragment);
    localElement1.appendChild(localDocumentFragment);
  }

  String formatValue(Object paramObject)
  {
    // Null yields empty text rather than "null".
    if (paramObject == null) return "";

    // toString covers the integer, double, currency and string codes; only date and boolean are
    // rewritten below.
    String str = paramObject.toString();
    switch (this.type)
    {
    case 4:
      str = new SimpleDateFormat("yyyy-MM-dd").format((Date)paramObject);
      // Without includeTime the text follows yyyy-MM-dd; with it, a literal T and 24-hour HH:mm:ss
      // are added after the date.
      if (this.includeTime) {
        str = new StringBuffer().append(str).append("T").append(new SimpleDateFormat("HH:mm:ss").format((Date)paramObject)).toString();
      }

      break;
    case 5:
      Boolean localBoolean = (Boolean)paramObject;
      // Booleans become "1" or "0", so true is written as 1, not "true".
      str = localBoolean.booleanValue() ? "1" : "0";
    case 1:
    case 2:
    case 3:
    }

    return str;
  }

  private String typeName()
  {
    // Code 2 and any unknown code both keep this "String" label.
    String str = "String";
    switch (this.type)
    {
    case 4:
      str = "Date";
      break;
    case 5:
      str = "Boolean";
      break;
    case 6:
      str = "Integer";
      break;
    case 2:
      break;
    case 1:
      str = "Double";
      break;
    case 3:
      str = "Currency";
    }

    return str;
  }

  // Decodes a string whose characters were each shifted by one and xored with their position.
  public static String unscramble(String paramString)
  {
    char[] arrayOfChar = new char[paramString.length()];
    paramString.getChars(0, paramString.length(), arrayOfChar, 0);
    int i = 0;
    for (int j = 0; j < arrayOfChar.length; j++)
    {
      // Subtraction binds tighter than xor, so each char becomes (c - 1) ^ j, with i always equal
      // to j.
      arrayOfChar[j] = (char)(arrayOfChar[j] - '\001' ^ i++);
    }

    return new String(arrayOfChar);
  }
}

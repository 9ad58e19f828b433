/*
 * Declares the setters a caller uses to describe one report parameter. They cover the display
 * name, description, group, type and control-type codes, the required, hidden and password flags,
 * and list values. Current and default values can be given as a string, int, double or date. Table
 * items are set at two int indices, and addFieldParameter returns a nested parameter configured
 * through this same interface.
 */
package com.obvivio.ers.util;

import java.util.Date;

public abstract interface ReportParameter2
{
  public abstract void setDisplayName(String paramString);

  public abstract void setDescription(String paramString);

  public abstract void setGroupName(String paramString);

  public abstract void setType(int paramInt);

  public abstract void setControlType(int paramInt);

  public abstract void setRequired(boolean paramBoolean);

  public abstract void setHidden(boolean paramBoolean);

  public abstract void setPassword(boolean paramBoolean);

  public abstract void addListValue(String paramString);

  public abstract void setValue(String paramString);

  public abstract void setValue(int paramInt);

  public abstract void setValue(double paramDouble);

  public abstract void setValue(Date paramDate);

  public abstract void setDefaultValue(String paramString);

  public abstract void setDefaultValue(int paramInt);

  public abstract void setDefaultValue(double paramDouble);

  public abstract void setDefaultValue(Date paramDate);

  public abstract void setTableItem(int paramInt1, int paramInt2, String paramString);

  public abstract void setTableItem(int paramInt1, int paramInt2, int paramInt3);

  public abstract void setTableItem(int paramInt1, int paramInt2, double paramDouble);

  public abstract void setTableItem(int paramInt1, int paramInt2, Date paramDate);

  public abstract ReportParameter2 addFieldParameter(String paramString, int paramInt);
}

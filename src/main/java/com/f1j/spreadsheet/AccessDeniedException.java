/*
 * Declares the spreadsheet package's access-denied exception and three error-type constants, for
 * locked cells, a protected sheet and a protected book, all tied to one lazily loaded resources
 * class.
 */
package com.f1j.spreadsheet;

public class AccessDeniedException
  extends com.quavivan.util.AccessDeniedException
{
  /**
   * Each error type is built against the class loaded from "com.f1j.spreadsheet.Resources"; the first
   * constant to initialise loads it and the two after it reuse the cached reference.
   */
  public static final com.quavivan.util.F1Exception.EType eLockedCells = new com.quavivan.util.F1Exception.EType(AccessDeniedException.resourcesClass == null ? (AccessDeniedException.resourcesClass = loadClass("com.f1j.spreadsheet.Resources")) : AccessDeniedException.resourcesClass, 1073741833, (short)29);
  public static final com.quavivan.util.F1Exception.EType eSheetIsProtected = new com.quavivan.util.F1Exception.EType(AccessDeniedException.resourcesClass == null ? (AccessDeniedException.resourcesClass = loadClass("com.f1j.spreadsheet.Resources")) : AccessDeniedException.resourcesClass, 1073741834, (short)71);
  public static final com.quavivan.util.F1Exception.EType eBookIsProtected = new com.quavivan.util.F1Exception.EType(AccessDeniedException.resourcesClass == null ? (AccessDeniedException.resourcesClass = loadClass("com.f1j.spreadsheet.Resources")) : AccessDeniedException.resourcesClass, 1073741844, (short)71);
  /**
   * It has no initialiser, so although it is declared after the constants it keeps the class they
   * stored; giving it one would reset that value once they had run.
   */
  static Class resourcesClass;
  
  public AccessDeniedException() {}
  
  public AccessDeniedException(com.quavivan.util.F1Exception.EType type)
  {
    super(type);
  }
  
  /**
   * Wraps ClassNotFoundException in NoClassDefFoundError, an unchecked error, so the static field
   * initialisers can call it.
   */
  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}

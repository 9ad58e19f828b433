/*
 * Extends Obj with a fixed serialVersionUID and no members of its own.
 */
package com.f1j.swing.common;

import com.quavivan.util.Obj;

public class SerializableObj extends Obj {

   public static final long serialVersionUID = 1L;


}

/*
 * Invalid-state exception with one predefined error type keyed to the package Resources class; the
 * constructor passes the given type to the superclass.
 */
package com.f1j.data;

import com.quavivan.util.F1Exception;

public class InvalidStateException extends com.quavivan.util.InvalidStateException {


  public static final F1Exception.EType
    eNoOdaDataSourceBuilderResponse=
    new F1Exception.EType(com.f1j.data.Resources.class,
    1073741865);

  public InvalidStateException(F1Exception.EType et) {
    super(et);
  }
}

/*
 * Exception for data-source conflicts. It offers two predefined error types built from the
 * package's Resources class, and both constructors hand straight to DataConflictException.
 */
package com.f1j.data;

import com.f1j.spreadsheet.DataConflictException;
import com.quavivan.util.F1Exception;

public class DataConflictError extends DataConflictException {
  public final static F1Exception.EType conflictType=
    new F1Exception.EType(Resources.class, 1073741864);
  public final static F1Exception.EType secondaryConflictType=
    new F1Exception.EType(Resources.class, 1073741862);

  public DataConflictError() {
    super();
  }

  public DataConflictError(F1Exception.EType e) {
    super(e);
  }

}

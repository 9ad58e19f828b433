package com.f1j.spreadsheet;

import com.quavivan.util.F1Exception;
import com.quavivan.util.InvalidStateException;

/**
 * The ValidationException is thrown for validation errors.
 */
public class ValidationException extends InvalidStateException {

  /** the general exception type */
  public final static F1Exception.EType eGeneric = new F1Exception.EType(Resources.class, 0x40000016, (short) 42);

  /** bad validation rule */
  public final static F1Exception.EType eBadValidationRule = new F1Exception.EType(Resources.class, 0x4000001E, (short) 40);

  /** not formula with this rule */
  public final static F1Exception.EType eNoFormulaWithRule = new F1Exception.EType(Resources.class, 0x4000001C, (short) 40);

  /** Constructs a ValidationException object */
  public ValidationException()    { this(eGeneric); }

  /** Constructs a ValidationException object using the given exception type */
  public ValidationException(F1Exception.EType type) { super(type); }
}

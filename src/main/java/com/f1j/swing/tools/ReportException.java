package com.f1j.swing.tools;

import com.quavivan.util.F1Exception;
import com.quavivan.util.RscBase;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * An input error of a dialog: the control at fault, to get the focus, and the message, given as a
 * resource (class and id), a text or the exception that caused it. A dialog keeps one and sets its
 * source before each check, so the error raised by a check is reported against the right control.
 */
public class ReportException extends Exception {

  public static final long serialVersionUID = 1L;
  /**
   * Transient: a copy read back from a stream has no source or resource class, so only its text or
   * cause gives a message.
   */
  private transient JComponent source;
  private transient Class resources;
  private int resourceId;
  private String text;
  /**
   * Kept here and returned by getCause below.
   */
  private Throwable cause;

  public ReportException() {
  }

  public ReportException(JComponent source, Class resources, int resourceId) {
    this.setSource(source, resources, resourceId);
  }

  public ReportException(JComponent source, Throwable cause) {
    this.source = source;
    this.cause = cause;
  }

  public ReportException(JComponent source, String message) {
    this.source = source;
    this.text = message;
  }

  /**
   * Makes the control and the resource message the ones a following error is reported with.
   */
  public void setSource(JComponent source, Class resources, int resourceId) {
    this.source = source;
    this.resources = resources;
    this.resourceId = resourceId;
    // Text and cause are cleared so that getMessage uses the resource.
    this.text = null;
    this.cause = null;
  }

  /**
   * Sets the control and message, then raises the error.
   */
  public void addError(JComponent source, Class resources, int resourceId) throws F1Exception {
    this.setSource(source, resources, resourceId);
    // Raises an F1Exception, not this object; the control and message are read from this object
    // afterwards.
    throw new F1Exception((short)2);
  }

  /**
   * Reports against the field unless it holds a whole number from min to max, which raises the
   * error. The message names the range.
   */
  public void checkRange(Component owner, JTextField field, int min, int max) throws F1Exception {
    // Source and range message are set before parsing, so an unreadable entry and an entry out of
    // range are both reported against the field with the same text.
    this.source = field;
    this.resources = null;
    this.cause = null;
    RscBase rsc = com.f1j.stdgui.tools.Resources.getResources(null);
    // For min 1 and max 255 the message is formatted with "1" and "255".
    this.text = rsc.formatString(1073741831, Integer.toString(min), Integer.toString(max));
    int value;
    try {
      // Spaces around the number are allowed: " 12 " reads as 12.
      value = Integer.parseInt(field.getText().trim());
    } catch (NumberFormatException e) {
      throw new F1Exception((short)2);
    }

    if (value < min || value > max) {
      throw new F1Exception((short)2);
    }
  }

  public JComponent getSource() {
    return this.source;
  }

  public Throwable getCause() {
    return this.cause;
  }

  /**
   * Order of precedence: the text, then the resource string, then the cause's message, else null.
   */
  public String getMessage() {
    if (this.text != null) {
      return this.text;
    }

    if (this.resources != null) {
      // Resources that cannot be loaded fall through to the cause.
      RscBase rsc = RscBase.getResourcesWithoutException(this.resources, null, false);
      if (rsc != null) {
        return rsc.getString(this.resourceId);
      }
    }

    return this.cause != null ? this.cause.getMessage() : null;
  }
}

package com.f1j.ui;

import java.util.EventObject;

/**
 * An event on an object shown in a view, sent to UI listeners: the object hit (target and its
 * type), where, how it was clicked, and for commands the command and its two arguments.
 */
public class ChartEvent extends EventObject {

   public static final long serialVersionUID = 1L;
   public static final int CLICK = 1;
   public static final int DOUBLE_CLICK = 2;
   public static final int ACTIVATE = 3;
   /**
    * The target and kind are transient, so a deserialized event has them null.
    */
   protected transient Object target;
   protected int targetType;
   protected transient Object kind;
   protected int clickKind;
   protected int x;
   protected int y;
   protected boolean popupTrigger;
   protected boolean showDialog;
   protected boolean command;
   protected int firstArg;
   protected int secondArg;


   /**
    * Only source and target are set here. The other fields keep 0, false or null unless a subclass
    * or the package sets them. A null source throws IllegalArgumentException.
    */
   public ChartEvent(Object source, Object target) {
      super(source);
      this.target = target;
   }

   /**
    * The object hit, compared by identity with the markers of the views.
    */
   public Object getTarget() {
      return this.target;
   }

   public int getTargetType() {
      return this.targetType;
   }

   /**
    * The handler the event is meant for.
    */
   public Object getKind() {
      return this.kind;
   }

   public int getClickKind() {
      return this.clickKind;
   }

   public int getX() {
      return this.x;
   }

   public int getY() {
      return this.y;
   }

   public boolean isPopupTrigger() {
      return this.popupTrigger;
   }

   public boolean isShowDialog() {
      return this.showDialog;
   }

   public boolean isCommand() {
      return this.command;
   }

   public int getFirstArg() {
      return this.firstArg;
   }

   public int getSecondArg() {
      return this.secondArg;
   }
}

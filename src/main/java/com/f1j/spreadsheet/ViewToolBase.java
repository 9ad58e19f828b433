/*
 * Base for tools bound to a SheetController: the constructor stores the controller, then calls
 * createHelper, which builds a ToolHelper from this tool and that controller; getView and getBook
 * read through it.
 */
package com.f1j.spreadsheet;

import com.f1j.mvc.HandleTool;
import com.f1j.mvc.ShapeHandle;

/**
 * Base class for tools working on the view of a sheet controller.
 */
public class ViewToolBase extends HandleTool
{

   protected ViewToolBase(ShapeHandle p, SheetController s, short short1)
   {
      super(p, short1);
      // Must precede createHelper, which passes the controller to ToolHelper.
      controller = s;
      createHelper();
   }
   protected SheetController controller;

   protected void createHelper()
   {
      this.helper = new ToolHelper(this, controller);
   }
   protected ToolHelper helper;

   public View getView()
   {
      return (View)controller.getView();
   }

   public Book getBook()
   {
      return getView().getBook();
   }
}

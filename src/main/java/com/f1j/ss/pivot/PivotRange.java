/*
 * Exposes one pivot table in a workbook: its fields and calculated fields, its list of formulas,
 * its areas, its bounds on the sheet and its auto format. applyDefinition takes a PivotRangeDef
 * and returns a PivotRange, and refresh reloads from the source. Formulas and calculated fields
 * are addressed by index, and formula deletes and moves come in pairs, with and without an update
 * flag. EArea maps short codes back to the row, column, page and data areas, with none for any
 * other code.
 */
package com.f1j.ss.pivot;

import com.f1j.spreadsheet.Book;
import com.f1j.spreadsheet.Sheet;
import com.quavivan.util.AccessDeniedException;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Lockable;
import com.quavivan.util.IdentifiedResource;

public interface PivotRange extends Lockable {
   /**
    * Only the Local form declares AccessDeniedException; otherwise both take a name and a formula
    * and declare the same failures.
    */
   Field addCalculatedField( String name, String formula ) throws DataConflictException, DuplicateNameException, InvalidPivotRangeException, F1Exception;

   Field addCalculatedFieldLocal( String name, String formula ) throws AccessDeniedException, DataConflictException, DuplicateNameException, InvalidPivotRangeException, F1Exception;

   /**
    * Names the util InvalidDataException in full while InvalidArgumentException here is this
    * package's class.
    */
   PivotRange applyDefinition( PivotRangeDef definition ) throws DuplicateNameException, InvalidPivotRangeException, InvalidArgumentException, com.quavivan.util.InvalidDataException, F1Exception;

   /**
    * Both check methods return nothing, so they report failure only by throwing.
    */
   void checkCanAddCalculatedField() throws InvalidPivotRangeException, F1Exception;

   void checkIsValidPivotRange() throws InvalidPivotRangeException, F1Exception;

   void deleteCalculatedField( String name ) throws InvalidPivotRangeException, F1Exception;

   void deleteFormula( int index ) throws InvalidPivotRangeException, F1Exception;

   /**
    * The two-argument form takes an explicit update flag; the one-argument form leaves that choice
    * to the implementation.
    */
   void deleteFormula( int index, boolean update ) throws InvalidPivotRangeException, F1Exception;

   Area getArea( EArea area );

   EAutoFormat getAutoFormat();

   Book getBook();

   /**
    * Returns a spreadsheet Range, written in full because the bare name means this package's pivot
    * Range.
    */
   com.f1j.spreadsheet.Range getBounds();

   Field getCalculatedField( int index );

   int getCalculatedFieldCount();

   Field getDataField();

   PivotRangeDef getDefinition();

   Field getField( int index );

   Field getField( String name );

   int getFieldCount();

   /**
    * Only getFormula declares exceptions; getFormulaLocal, getFormulaName and getFormulaCount
    * declare none.
    */
   String getFormula( int index ) throws InvalidArgumentException, F1Exception;

   String getFormulaLocal( int index );

   int getFormulaCount();

   String getFormulaName( int index );

   String getName();

   boolean isDrillDownEnabled();

   Sheet listFormulas() throws F1Exception;

   /**
    * The util InvalidDataException is written in full because the bare name would mean this
    * package's own InvalidDataException.
    */
   void refresh() throws AccessDeniedException, DataConflictException, com.quavivan.util.InvalidDataException, F1Exception;

   void moveFormula( int fromIndex, int toIndex ) throws InvalidArgumentException, InvalidPivotRangeException, F1Exception;

   void moveFormula( int fromIndex, int toIndex, boolean update ) throws InvalidArgumentException, InvalidPivotRangeException, F1Exception;

   void setAutoFormat( EAutoFormat autoFormat ) throws AccessDeniedException, DataConflictException, F1Exception;

   /**
    * EArea is not final, but its constructor is private, so only code inside this interface can
    * create instances.
    */
   public static class EArea extends IdentifiedResource {
      public static final EArea none = new EArea((short) 0);
      public static final EArea row = new EArea((short) 1);
      public static final EArea column = new EArea((short) 2);
      public static final EArea page = new EArea((short) 3);
      public static final EArea data = new EArea((short) 4);

      private EArea( short value ) {
         super(value);
      }

      /**
       * Maps a code back to its constant: 1 gives row, 2 column, 3 page and 4 data, while 0 and
       * any other value, such as 7 or -1, give none. Being protected, it is reachable only from
       * this package or a subclass.
       */
      protected static EArea get( short value ) {
         switch( value ) {
            case 1:
               return row;
            case 2:
               return column;
            case 3:
               return page;
            case 4:
               return data;
            default:
               return none;
         }
      }
   }

   public final static class EAutoFormat extends IdentifiedResource {
      public static final EAutoFormat eClassic = new EAutoFormat((short) 0);
      /**
       * eNone takes code 21, after eTable10, although it is declared second; eClassic is 0, the
       * reports take 1 to 10 and the tables 11 to 20.
       */
      public static final EAutoFormat eNone = new EAutoFormat((short) 21);
      public static final EAutoFormat eReport1 = new EAutoFormat((short) 1);
      public static final EAutoFormat eReport2 = new EAutoFormat((short) 2);
      public static final EAutoFormat eReport3 = new EAutoFormat((short) 3);
      public static final EAutoFormat eReport4 = new EAutoFormat((short) 4);
      public static final EAutoFormat eReport5 = new EAutoFormat((short) 5);
      public static final EAutoFormat eReport6 = new EAutoFormat((short) 6);
      public static final EAutoFormat eReport7 = new EAutoFormat((short) 7);
      public static final EAutoFormat eReport8 = new EAutoFormat((short) 8);
      public static final EAutoFormat eReport9 = new EAutoFormat((short) 9);
      public static final EAutoFormat eReport10 = new EAutoFormat((short) 10);
      public static final EAutoFormat eTable1 = new EAutoFormat((short) 11);
      public static final EAutoFormat eTable2 = new EAutoFormat((short) 12);
      public static final EAutoFormat eTable3 = new EAutoFormat((short) 13);
      public static final EAutoFormat eTable4 = new EAutoFormat((short) 14);
      public static final EAutoFormat eTable5 = new EAutoFormat((short) 15);
      public static final EAutoFormat eTable6 = new EAutoFormat((short) 16);
      public static final EAutoFormat eTable7 = new EAutoFormat((short) 17);
      public static final EAutoFormat eTable8 = new EAutoFormat((short) 18);
      public static final EAutoFormat eTable9 = new EAutoFormat((short) 19);
      public static final EAutoFormat eTable10 = new EAutoFormat((short) 20);

      protected EAutoFormat( short value ) {
         super(value);
      }
   }
}

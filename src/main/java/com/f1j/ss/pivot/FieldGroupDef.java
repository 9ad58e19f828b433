/*
 * Declares the settings for grouping a pivot field's items, either as a numeric range from an
 * initial to a final value in steps of an increment, or as dates split into enabled date units.
 * Each bound and the increment can be read or written as a double or as a string, and only the
 * string setters can fail with an argument error. Date units are addressed either by position,
 * with getDateTypeTitleCount giving how many there are, or by an EDateType constant.
 */
package com.f1j.ss.pivot;

import com.quavivan.util.F1Exception;
import com.quavivan.util.InvalidIndexException;
import com.quavivan.util.InvalidStateException;
import com.quavivan.util.Lockable;
import com.quavivan.util.IdentifiedResource;

public interface FieldGroupDef extends Lockable {
   boolean allowIncrementAdjustment();

   String[] getDateTypeTitles() throws InvalidStateException, F1Exception;

   double getFinalValue();

   String getFinalValueAsString();

   double getIncrement();

   String getIncrementAsString();

   double getInitialValue();

   String getInitialValueAsString();

   int getDateTypeTitleCount() throws InvalidStateException, F1Exception;

   EType getType();

   /**
    * The int overload adds InvalidIndexException to what the EDateType overload throws, since a
    * position can fall outside the title list.
    */
   boolean isDateTypeEnabled( int index ) throws InvalidStateException, InvalidIndexException, F1Exception;

   boolean isDateTypeEnabled( EDateType dateType ) throws InvalidStateException, F1Exception;

   void setDateTypeEnabled( int index, boolean enabled ) throws InvalidStateException, InvalidIndexException, F1Exception;

   void setDateTypeEnabled( EDateType dateType, boolean enabled ) throws InvalidStateException, F1Exception;

   void setFinalValue( double value );

   /**
    * The string setters declare com.quavivan.util.InvalidArgumentException, written in full
    * because the bare name in this package means its own InvalidArgumentException.
    */
   void setFinalValue( String value ) throws com.quavivan.util.InvalidArgumentException, F1Exception;

   void setIncrement( double increment );

   void setIncrement( String increment ) throws com.quavivan.util.InvalidArgumentException, F1Exception;

   void setInitialValue( double value );

   void setInitialValue( String value ) throws com.quavivan.util.InvalidArgumentException, F1Exception;

   /**
    * Each default flag has its own setter beside the value setters.
    */
   void setWantsDefaultFinalValue( boolean wantsDefault );

   void setWantsDefaultInitialValue( boolean wantsDefault );

   boolean wantsDefaultFinalValue();

   boolean wantsDefaultInitialValue();

   public final static class EDateType extends IdentifiedResource {
      /**
       * Date units take codes 0 for seconds up to 6 for years, in order of increasing span.
       */
      public static EDateType eSeconds = new EDateType((short) 0);
      public static EDateType eMinutes = new EDateType((short) 1);
      public static EDateType eHours = new EDateType((short) 2);
      public static EDateType eDays = new EDateType((short) 3);
      public static EDateType eMonths = new EDateType((short) 4);
      public static EDateType eQuarters = new EDateType((short) 5);
      public static EDateType eYears = new EDateType((short) 6);

      protected EDateType( short value ) {
         super(value);
      }
   }

   public final static class EType extends IdentifiedResource {
      public static EType eNumeric = new EType();
      public static EType eDate = new EType();
   }
}

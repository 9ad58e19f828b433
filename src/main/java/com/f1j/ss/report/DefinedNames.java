/*
 * Keeps a map from name text to DefinedNameValue for one book and sheet, and moves it between a
 * stream, the book and other copies. The reader-based constructor loads a count and then that many
 * name/value pairs, and writeNames emits the same layout. applyNames pushes each entry into the
 * book as a defined name with a formatted formula, while clearNames empties the map and deletes
 * each name from the book.
 */
package com.f1j.ss.report;

import com.f1j.spreadsheet.BiffSheetReader;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.DefinedNameValue;
import com.f1j.spreadsheet.ModelOutput;
import com.f1j.spreadsheet.SheetImpl;
import com.quavivan.util.BasicLocaleInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.F1Exception;
import com.quavivan.util.InvalidFileException;
import com.quavivan.util.Obj;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DefinedNames extends Obj {
   private final BookImpl book;
   private final SheetImpl sheet;
   /**
    * Raw HashMap keyed by name String; its iteration order is unspecified, so getNamesAt and
    * writeNames give names in no fixed order.
    */
   private final Map nameMap = new HashMap();

   public DefinedNames( BookImpl book, SheetImpl sheet ) {
      this.book = book;
      this.sheet = sheet;
   }

   public DefinedNames( BookImpl book, SheetImpl sheet, BiffSheetReader reader ) throws InvalidFileException, IOException {
      this( book, sheet );
      int numNames = reader.readInt();

      for( int index = 0; index < numNames; ++index ) {
         // Java evaluates arguments left to right, so the name string is read before its value,
         // matching writeNames; a repeated name replaces the earlier value.
         putName( reader.readString(), reader.readNameValue() );
      }

   }

   public BookImpl getBook() {
      return book;
   }

   public SheetImpl getSheet() {
      return sheet;
   }

   public void putName( String sName, DefinedNameValue dnvValue ) {
      nameMap.put( sName, dnvValue );
   }

   /**
    * Tests every stored value against the cell; the result is an empty array, not null, when no
    * name contains it.
    */
   public String[] getNamesAt( int row, int col ) {

      final List oList = new ArrayList();

      for( Iterator iIter = nameMap.keySet().iterator(); iIter.hasNext(); ) {

         String sName  = (String) iIter.next();

         if ( ( (DefinedNameValue) nameMap.get( sName ) ).contains( row, col ) ) {

            oList.add( sName );
         }
      }

      return (String[]) oList.toArray( new String[ oList.size() ] );
   }


   public void applyNames() {
      BookImpl book = getBook();
      SheetImpl sheet = getSheet();
      BasicLocaleInfo localeInfo = book.getGroup().getBasicLocaleInfo( 536870912 );

      for( Iterator it = nameMap.keySet().iterator(); it.hasNext(); ) {
         try {
            String key = (String) it.next();
            DefinedNameValue value = (DefinedNameValue) nameMap.get( key );

            // A name whose formula fails to format or set throws F1Exception, which is dropped so
            // the remaining names are still applied.
            book.setDefinedName( key, value.formatFormula( localeInfo, true, true, sheet, null ).toString(), sheet, 0, 0, (short) 4096 );
         } catch( F1Exception e ) {
         }
      }

   }

   public Copyable clone( CopyInfo oInfo ) {
      DefinedNames names = new DefinedNames( getBook(), getSheet() );
      names.copy( this, oInfo );
      return names;
   }

   /**
    * Adds each source value's clone(oInfo) result under the same key; entries this map already
    * holds under other names stay.
    */
   public void copy( Copyable oSource, CopyInfo oInfo ) {
      super.copy( oSource, oInfo );
      DefinedNames other = (DefinedNames) oSource;
      Iterator it = other.nameMap.keySet().iterator();

      while( it.hasNext() ) {
         String key = (String) it.next();
         putName( key, (DefinedNameValue) ( (DefinedNameValue) other.nameMap.get( key ) ).clone( oInfo ) );
      }

   }

   public void clearNames() {
      Iterator it = nameMap.keySet().iterator();

      BookImpl book = getBook();
      while( it.hasNext() ) {
         try {
            String key = (String) it.next();
            // Removing through the iterator before the book call keeps the loop valid; the entry
            // leaves the map even if deleteDefinedName then fails.
            it.remove();
            book.deleteDefinedName( key );
         } catch( F1Exception e ) {
         }
      }
   }

   public void writeNames( ModelOutput gpOut ) throws Exception {
      Iterator it = nameMap.keySet().iterator();
      gpOut.writeInt( nameMap.size() );
      while( it.hasNext() ) {
         try {
            String key = (String) it.next();
            gpOut.writeString( key );
            gpOut.writeNameValue( (DefinedNameValue) nameMap.get( key ) );
         } catch( F1Exception e ) {
            throw e;
         }
      }
   }
}

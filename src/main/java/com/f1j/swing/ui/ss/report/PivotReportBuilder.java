/*
 * Holds the state shared by the report wizard's pages and builds the report from it. The chosen
 * DataQuery supplies metadata, from which ensureModels creates a chain of MetaDataModel,
 * GroupingModel, SortModel and ColumnModel, each built from the ones before it. setQuery,
 * refreshSort and refreshColumns reset the later part of this chain and refresh the dependent
 * wizard pages by index. createReport reads every model plus the chosen layout and style, creates
 * a ReportRange through RangeBuilder and writes the report into it. setWizard must be called
 * before any page refresh or navigation.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.ReportWriter;
import com.f1j.data.query.DataQuery;
import com.f1j.data.query.ESortType;
import com.f1j.data.query.GroupingModelInfo;
import com.f1j.data.query.GroupingModelInfoModifier;
import com.f1j.data.query.QueryMetaData;
import com.f1j.spreadsheet.BookModel;
import com.f1j.spreadsheet.SheetImpl;
import com.f1j.ss.report.ReportRange;
import com.f1j.ss.report.ReportWriterImpl;
import com.f1j.swing.tools.ReportException;
import com.f1j.swing.tools.ToggleState;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Group;
import com.quavivan.util.StringHelpers;

class PivotReportBuilder extends ToggleState
{
  private BookModel book;
  
  /**
   * The query chosen in the wizard; when it is null, getCurrentQuery falls back to the query of
   * range.
   */
  private DataQuery query = null;
  private ReportRange range = null;
  /**
   * Cached metadata of the current query; setQuery clears it so it is fetched again, and
   * ensureModels rebuilds the models while it is null.
   */
  private QueryMetaData metaData = null;
  /**
   * Created from the query that is current at first use and reused after that; setQuery does not
   * reset it.
   */
  private RangeBuilder rangeBuilder = null;
  
  // models:
  private MetaDataModel metaModel = null;
  private GroupingModel groupingModel = null;
  private SortModel sortModel = null;
  private ColumnModel columnModel = null;

  private DefaultChoiceCache defaultChoice = null;
  private DefaultValueCache defaultValue = null;

  /**
   * Cache for the resources class, loaded through class$ on first use in createReport's error
   * path.
   */
  static Class resourcesClass;

  // the wizard whose pages show this state
  private DialogHost wizard;

  PivotReportBuilder( BookModel b )
  {
    book = b;
  }

  void setWizard( DialogHost w )
  {
    wizard = w;
  }

  ReportPage getPage( int index )
  {
    return wizard.getPage( index );
  }

  ReportPage getCurrentPage()
  {
    return wizard.getCurrentPage();
  }

  void setCurrentPage( int index )
  {
    wizard.setCurrentPage( index );
  }

  /** Turns the wizard's cancel, back, next and finish buttons on or off. */
  void cancelAll( boolean cancel, boolean back, boolean next, boolean finish )
  {
    wizard.enableButtons( cancel, back, next, finish );
  }

  Group getBookGroup()
  {
    return book.getBook().getGroup();
  }

  DataQuery getCurrentQuery()
  {
    if( query != null )
      return query;
    else
      return getRange() == null ? null : getRange().getQuery();
  }

  void setQuery( DataQuery q ) throws Exception
  {
    query = q;
    // Cleared because it belongs to the previous query; getQueryMetaData fetches it again on
    // demand.
    metaData = null;  // status changed

    // Clearing the query drops all four models; the next ensureModels call rebuilds them.
    if( query == null )
    {
      // no selection
      metaModel = null;
      groupingModel = null;
      sortModel = null;
      columnModel = null;
    }
    else
    {
      // data source selected
      if( metaModel != null )
      {
        // Existing models are reset in chain order, each one only if the model before it exists.
        metaModel.setMetaData( getQueryMetaData() );
        if( groupingModel != null )
        {
          groupingModel.reset( query, metaModel );
          if( sortModel != null )
          {
            sortModel.reset( metaModel, groupingModel );
            if( columnModel != null )
              columnModel.reset( metaModel, sortModel, groupingModel );
          }
        }
      }
    }

    // Pages 3 to 5 depend on the query and are all refreshed.
    refreshPages( 3, 5 );
  }

  void refreshSort()
  {
    if( sortModel != null )
    {
      sortModel.reset( metaModel, groupingModel );
      if( columnModel != null )
        columnModel.reset( metaModel, sortModel, groupingModel );
    }

    // Only pages 4 and 5 depend on the sort model.
    refreshPages( 4, 5 );
  }

  void refreshColumns()
  {
    if( columnModel != null )
      columnModel.reset( metaModel, sortModel, groupingModel );
    
    refreshPage( 5 );
  }

  void refreshPage( int index )
  {
    ReportPage p = getPage( index );
    p.refresh();
  }

  /**
   * Both bounds are inclusive, so refreshPages(3, 5) refreshes pages 3, 4 and 5.
   */
  void refreshPages( int from, int to )
  {
    for( int i = from; i <= to; i++ )
    {
      refreshPage( i );
    }
  }

  ReportRange getRange()
  {
    return range;
  }

  /**
   * Requires a current query; the result is cached until setQuery clears it.
   */
  public QueryMetaData getQueryMetaData() throws Exception
  {
    if( metaData == null )
      metaData = getCurrentQuery().getMetaData( true );
    
    return metaData;
  }

  RangeBuilder getRangeBuilder() throws F1Exception
  {
    if( rangeBuilder == null )
      rangeBuilder = new RangeBuilder( book, getCurrentQuery(), null );
    
    return rangeBuilder;
  }

  // creates or updates metaModel, groupingModel, sortModel and columnModel
  MetaDataModel ensureModels() throws Exception
  {
    // Models are rebuilt when the metadata was cleared or no meta model exists. Existing grouping,
    // sort and column models are reset rather than replaced, so the same objects are kept. Calling
    // getQueryMetaData here also sets metaData, so later calls skip the rebuild.
    if( metaData == null || metaModel == null )
    {
      metaModel = new MetaDataModel( getQueryMetaData() );

      if( groupingModel == null )
        groupingModel = new GroupingModel( getCurrentQuery(), metaModel );
      else
        groupingModel.reset( getCurrentQuery(), metaModel );
        
      if( sortModel == null )
        sortModel = new SortModel( metaModel, groupingModel );
      else
        sortModel.reset( metaModel, groupingModel );
          
      if( columnModel == null )
        columnModel = new ColumnModel( metaModel, sortModel, groupingModel );
      else
        columnModel.reset( metaModel, sortModel, groupingModel );
    }

    return metaModel;
  }

  GroupingModel getGroupingModel() throws Exception
  { ensureModels(); return groupingModel; }

  SortModel getSortModel() throws Exception
  { ensureModels(); return sortModel; }

  ColumnModel getColumnModel() throws Exception
  { ensureModels(); return columnModel; }

  /**
   * Both caches are created on first use for the book's group.
   */
  DefaultChoiceCache getDefaultChoice()
  {
    if( defaultChoice == null )
      defaultChoice = new DefaultChoiceCache( getBookGroup() );
    return defaultChoice;
  }
  
  DefaultValueCache getDefaultValue()
  {
    if( defaultValue == null )
      defaultValue = new DefaultValueCache( getBookGroup() );
      
    return defaultValue;
  }

  // return available formats array
  private String[] getAvailableValueFormats()
  {
    // Book access happens under the book lock, which finally releases even when getValueFormats
    // throws.
    book.getLock();

    try
    {
      return book.getBook().getValueFormats( 0, 536870912 );
    }
    finally
    {
      book.releaseLock();
    }
  }

  /**
   * @return true if report was created successfully; failures are thrown
   */
  boolean createReport() throws ReportException
  {
    // Declared outside the try so the catch can remove a partly built range.
    ReportRange newRange = null;
    try
    {
      ensureModels();

      // RangeBuilder work:
      newRange = getRangeBuilder().createRange( getCurrentQuery() );
        
      // transfer grouping model info to report group model
      GroupingModelInfoModifier groupingModelInfoModifier = 
        newRange.getGroupingModelInfoModifier();
      
      GroupingModelInfo groupingModelInfo =
        groupingModelInfoModifier.getGroupingModelInfo();
        
      // Grouping info is read from the new range, filled from the grouping model, then applied
      // back to the range.
      groupingModel.fillGroupingModelInfo( groupingModelInfo );
      groupingModelInfoModifier.applyGroupingModelInfo( groupingModelInfo );

      // report definition builder
      ReportWriter reportWriter = new ReportWriterImpl( getBookGroup(), newRange );

      // initialize metadata 
      reportWriter.getDefinition().setMetaData( getQueryMetaData(), getAvailableValueFormats() );

      // dimension fields
      String[] fields = metaModel.resolveFieldNames( groupingModel.getGroupFields() );

      // Dimension fields are added first, then measure fields, and then each dimension field is
      // declared as a dimension.
      for( int i = 0; i < fields.length; i++ )
        reportWriter.getDefinition().addField( fields[i] );

      // measure fields
      String[] measureFields = metaModel.resolveFieldNames( sortModel.getSelectedNames() );
        
      for( int i = 0; i < measureFields.length; i++ )
        reportWriter.getDefinition().addField( measureFields[i] );

      // output dimensions
      for( int i = 0; i < fields.length; i++ )
      {
        reportWriter.getDefinition().addDimension( fields[i] );
      }

      // break fields
      fields = metaModel.resolveFieldNames( groupingModel.getSortFields() );
       
      ESortType[] sortTypes = groupingModel.getSortTypes();
        
      // sortTypes is indexed in step with the sort fields, so getSortTypes must have at least as
      // many entries as getSortFields.
      for( int i = 0; i < fields.length; i++ )
        reportWriter.getDefinition().addBreak( fields[i], sortTypes[i].getIndex() );

      // column header fields (measures) 
      fields = metaModel.resolveFieldNames( columnModel.getColumnFields() );

      int[] aggrTypes = columnModel.getAggregateTypes(); // aggregate types
      String[] nameFormats = columnModel.getCustomFormats(); // custom formats
      for( int i = 0; i < fields.length; i++ )
      {
        // aggrTypes and nameFormats are indexed in step with the column fields; a null or blank
        // custom format leaves the measure's format unset.
        reportWriter.getDefinition().getMeasure( fields[i] ).setAggregateType( aggrTypes[i] ); 
        if( !StringHelpers.isNullOrEmpty( nameFormats[i], true ) )
          reportWriter.getDefinition().getMeasure( fields[i] ).setFormat( nameFormats[i] );  
      }

      reportWriter.getDefinition().setAscending( columnModel.isAscending() );

      // style and layout
      reportWriter.getPresentation().setLayout( getDefaultChoice().getValue() );
      // Layout and style fall back to the first catalog names when no page has set them.
      reportWriter.getPresentation().setStyle( getDefaultValue().getValue() );
      
      reportWriter.build(); // create report at newRange

      return true;
    }
    catch( Exception e )
    {
      // Every wizard button is turned back on and the wizard returns to page 2, whose current page
      // is cast to TextInputPanel so the error can point at its text field.
      cancelAll( true, true, true, true );

      // set page
      setCurrentPage( 2 );

      // build the error to throw
     ReportException ex = null;
     
     // If the new range's cells contain a table on its sheet, a resource message is thrown;
     // otherwise the caught exception is wrapped.
     if (newRange != null && 
         ((SheetImpl) newRange.getSheet()).containsTable(
             newRange.getRange().getRow1(),  
             newRange.getRange().getCol1(), 
             newRange.getRange().getRow2(), 
             newRange.getRange().getCol2()))
     {
        ex = new ReportException( ((TextInputPanel)getCurrentPage()).getTextField(),
          resourcesClass != null ? resourcesClass :
            (resourcesClass = class$("com.f1j.stdgui.ui.ss.report.Resources")), 
            1073741912 // resource id
        );
     }
      else
        ex = new ReportException( ((TextInputPanel)getCurrentPage()).getTextField(),
		  e);
      
      // The partly created range is deleted from the sheet's data ranges; a failure there is
      // swallowed so the report error reaches the caller.
      if (newRange != null)
      {
        try {
          newRange.getSheet().getDataRangeCollection().delete(newRange);
        } catch (Throwable t) {
          // ignored; the original exception is thrown
        }
      }
      throw ex;
    }
  }

  /**
   * Loads a class by name, turning ClassNotFoundException into NoClassDefFoundError.
   */
  static Class class$( String className )
  {
    try
    {
      return Class.forName( className );
    }
    catch( ClassNotFoundException e )
    {
      throw new NoClassDefFoundError( e.getMessage() );
    }
  }

}

package com.f1j.swing.ui.ss.report;

import com.f1j.spreadsheet.BookModel;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.tools.ComponentBinder;
import com.f1j.swing.tools.Dialog;
import com.f1j.swing.tools.DialogBuilder;
import com.f1j.swing.tools.DialogCallback;
import com.f1j.swing.tools.FontChooserPanel;
import com.f1j.swing.tools.NumberFormatPanel;
import com.f1j.swing.tools.ReportException;
import com.f1j.swing.tools.ToolAction;
import com.f1j.swing.tools.ToolControl;
import com.f1j.swing.tools.ToolHost;
import com.f1j.swing.tools.ToggleState;
import com.f1j.swing.tools.WizardPage;

import com.quavivan.util.F1Exception;

import java.util.EventListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

/**
 * A page of the report wizard. It reads and writes the wizard's state (the PivotReportBuilder);
 * a page is filled again from that state when it is shown after the state it depends on changed.
 */
class ReportPage extends WizardPage implements ToolHost
{
  private boolean finishAllowed;
  /**
   * Starts as true, so the first showing fills the page.
   */
  private boolean reloadNeeded = true;

  ReportPage( DialogHost host, int pageId )
  {
    // The page reads its texts from the report resources of the host's group.
    super( host, Resources.lockAndGetResources( host.getGroup() ), pageId, pageId );
  }

  public DialogHost getHost()
  {
    return (DialogHost) super.getHost();
  }

  PivotReportBuilder getReportBuilder()
  {
    // All pages share the host's builder, so a change made on one page is state the others show.
    return getHost().getReportBuilder();
  }

  BookModel getBookModel()
  {
    return getHost().getBookModel();
  }

  void setFinishAllowed( boolean allowed )
  {
    finishAllowed = allowed;
  }

  /** Whether the wizard may finish from this page. */
  boolean isFinishAllowed()
  {
    return finishAllowed;
  }

  /** The state the page shows changed: it is filled again when next shown. */
  void refresh()
  {
    reloadNeeded = true;
  }

  /** True once after the page was first shown or its state changed; the page fills itself then. */
  boolean needsReload()
  {
    // Reading the flag clears it, so each change causes only one refill; call this only where the
    // page fills itself.
    boolean reload = reloadNeeded;
    reloadNeeded = false;
    return reload;
  }

  /** The page is shown; its controls are built on the first showing. */
  protected void onShow( ToggleState state ) throws Throwable
  {
    // Controls are built only once; later showings keep them, and needsReload decides whether new
    // data is loaded.
    if( !isInitialized() )
      initControls();
  }

  /** Stores the page into the wizard's state; false keeps the wizard on the page. */
  protected boolean apply() throws Throwable
  {
    // Clears the modified mark and lets the wizard move on; a page that overrides this and stores
    // data returns false to stay on the page.
    setModified( false );
    return true;
  }

  /** The wizard finishes from this page; false keeps it open. */
  protected boolean finish() throws Throwable
  {
    // By default the wizard may always finish here; the finish button follows isFinishAllowed
    // separately.
    return true;
  }

  String getText( int id )
  {
    // getText and getPageText both read the page's resources.
    return getResourceString( id );
  }

  String getPageText( int id )
  {
    return getResourceString( id );
  }

  /** The items of a resource list, separated by ';'. */
  static String[] splitItems( String list )
  {
    return DialogBuilder.splitList( list );
  }

  /** A table cell editor choosing among the items; its keys go to the wizard. */
  TableCellEditor createComboEditor( String[] items, boolean editable )
  {
    ComboEditor editor = new ComboEditor( items, editable );
    // The page itself listens to the editor's keys, so keys typed in a cell reach the wizard.
    editor.addKeyListener( this );
    return new DefaultCellEditor( editor );
  }

  /** A table cell editor for number formats: the listed ones, or one typed (trimmed when asked). */
  TableCellEditor createFormatComboEditor( String[] formats, boolean editable, boolean trimming )
  {
    ComboEditor editor = new ComboEditor( formats, editable, trimming );
    editor.addKeyListener( this );
    return new DefaultCellEditor( editor );
  }

  /** The height of a table row holding a combo box editor. */
  int getRowHeight()
  {
    // Measured on a throwaway editor with one empty item, so each table row is as tall as the
    // editor shown while a cell is edited.
    return new ComboEditor( new String[] { "" }, false ).getPreferredSize().height;
  }

  // ToolHost: the controls a page holds (choosers, tables) are hosted by the wizard dialog.

  public Dialog getDialog()
  {
    // The host is the wizard dialog that all pages share.
    return getHost();
  }

  public void addChild( ToolHost child )
  {
    getHost().addChild( child );
  }

  public void addListener( EventListener listener )
  {
    getHost().addListener( listener );
  }

  public void removeListener( EventListener listener )
  {
    getHost().removeListener( listener );
  }

  public void setCallback( DialogCallback callback ) throws F1Exception
  {
    getHost().setCallback( callback );
  }

  public ToolControl createControl( ToolHost host, int format, int type, int index )
  {
    return getHost().createControl( host, format, type, index );
  }

  public NumberFormatPanel createPanel( ToolHost host, int editor )
  {
    return getHost().createPanel( host, editor );
  }

  public FontChooserPanel createBuilder( ToolHost host, int flags )
  {
    return getHost().createBuilder( host, flags );
  }

  public ComponentBinder getEventSource()
  {
    return getHost().getEventSource();
  }

  public ToolAction createAction( ToolHost host, int type, Object[] args )
  {
    return getHost().createAction( host, type, args );
  }

  public int lookupIndex( String key )
  {
    return getHost().lookupIndex( key );
  }

  public void handleError( Throwable throwable )
  {
    getHost().handleError( throwable );
  }

  public int parseIntValue( JTextField field ) throws ReportException
  {
    return getHost().parseIntValue( field );
  }

  public void applyLayout( JComponent control ) throws ReportException
  {
    getHost().applyLayout( control );
  }

  public void bindComponent( JComponent control, Class type, int args ) throws ReportException
  {
    getHost().bindComponent( control, type, args );
  }

  public com.f1j.stdgui.tools.Resources getToolsResources()
  {
    return getHost().getToolsResources();
  }
}

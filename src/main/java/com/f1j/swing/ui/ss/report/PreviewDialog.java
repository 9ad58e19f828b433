package com.f1j.swing.ui.ss.report;

import com.f1j.ss.report.BandSpec;
import com.f1j.ss.report.ReportRange;
import com.f1j.ss.report.xml.XmlReportSource;
import com.f1j.swing.engine.ss.JBook;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Shows the rows of a report's detail band: the fields of each detail row of the report's last
 * run (none before the report first ran in preview mode). The preview changes nothing.
 */
class PreviewDialog extends JDialog
{
  PreviewDialog( JBook book, ReportRange range )
  {
    super( SwingUtilities.getWindowAncestor( book ), range.getName(), ModalityType.APPLICATION_MODAL );
    DefaultTableModel rows = new DefaultTableModel();
    // The report is read under the book lock, which is released even if reading the band or the
    // XML throws.
    book.getLock();
    try
    {
      BandSpec detail = range.getBands().getDataBand();
      XmlReportSource xml = range.getReportXml();
      // With no data band, or no XML because the report has not yet run, the table stays empty.
      if( detail != null && xml != null )
        fill( rows, xml.getDocument().getDocumentElement(), detail.getBandName() );
    }
    finally
    {
      book.releaseLock();
    }
    JTable table = new JTable( rows );
    // Disabled so no cell can be edited or selected.
    table.setEnabled( false );
    getContentPane().add( new JScrollPane( table ), BorderLayout.CENTER );
    pack();
    setLocationRelativeTo( book );
  }

  /** The preview leaves the report as it was. */
  boolean wasCanceled()
  {
    // Always true, so a caller that asks treats the preview as canceled and applies nothing.
    return true;
  }

  /**
   * Adds a table row for each element of the band's name that holds only fields (a detail row;
   * the report's own element of the same name holds its groups as well).
   */
  private static void fill( DefaultTableModel rows, Element parent, String bandName )
  {
    NodeList children = parent.getChildNodes();
    for( int i = 0; i < children.getLength(); i++ )
    {
      Node child = children.item( i );
      // Field elements at this level are skipped; only elements that may be rows, or may hold
      // rows, are visited.
      if( !( child instanceof Element ) || "field".equals( child.getNodeName() ) )
        continue;
      Element element = (Element) child;
      ArrayList names = new ArrayList();
      ArrayList values = new ArrayList();
      boolean fieldsOnly = true;
      NodeList parts = element.getChildNodes();
      for( int j = 0; j < parts.getLength(); j++ )
      {
        Node part = parts.item( j );
        if( !( part instanceof Element ) )
          continue;
        if( "field".equals( part.getNodeName() ) )
        {
          names.add( ( (Element) part ).getAttribute( "name" ) );
          values.add( part.getTextContent() );
        }
        else
          fieldsOnly = false;
      }
      // An element of the band's name holding only fields is a row. Any other element is searched
      // recursively, so rows are found at any depth. An element of the band's name with no element
      // children gives an empty row.
      if( fieldsOnly && bandName.equals( element.getNodeName() ) )
      {
        // Column headers come from the first row's field names. Later rows are added by position
        // under them, whatever their own field names.
        if( rows.getColumnCount() == 0 )
          rows.setColumnIdentifiers( names.toArray() );
        rows.addRow( values.toArray() );
      }
      else
        fill( rows, element, bandName );
    }
  }
}

/*
 * Base wizard page that shows a single-selection list of labels with a preview icon for the
 * selected label. Subclasses call setItems with parallel label and icon arrays, then call initList
 * from initControls with the ids of the list and icon controls. valueChanged keeps the icon in
 * step with the selection, and getSelectedLabel returns the current choice.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.swing.tools.SortedListPane;
import com.f1j.swing.tools.ToggleState;

import java.awt.FontMetrics;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;

class ListIconPanel extends ReportPage
{
  private JLabel iconLabel;
  private SortedListPane listPanel;
  /**
   * labels[i] is shown with icons[i]; both arrays must be set and non-empty before initList, which
   * reads index 0 of each.
   */
  private String[] labels;
  private ImageIcon[] icons;
  /**
   * The first label; valueChanged uses it when the list has no selection.
   */
  private String defaultLabel = null;

  ListIconPanel( DialogHost controller,
     int id )
  {
    super( controller, id );
  }

  protected void setItems( String[] labels, ImageIcon[] icons )
  {
    this.labels = labels;
    this.icons = icons;
  }

  protected void initList( int listId, int iconId )
  {
    listPanel = getListPane( listId );
    listPanel.getList().setSelectionMode(
      ListSelectionModel.SINGLE_SELECTION );
    listPanel.setHorizontalScrollBarPolicy(
      JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    
    iconLabel = (JLabel) getControl( iconId );
    iconLabel.setHorizontalAlignment( SwingConstants.LEFT );
    iconLabel.setVerticalAlignment( SwingConstants.TOP );

    
    defaultLabel = labels[0];
    
    FontMetrics fontMetrics = listPanel.getFontMetrics( listPanel.getFont());
    int maxWidth = 0;

    for( int i = 0; i < labels.length; i++ )
    {
      listPanel.addItem( labels[i]);
      int curWidth = fontMetrics.stringWidth( labels[i]);
      if( curWidth > maxWidth )
        maxWidth = curWidth;
    }

    listPanel.selectItem( labels[0]);
    iconLabel.setIcon( icons[0]);

    // If the longest label is under 150 pixels, cells get a fixed width of 150; otherwise -1 lets
    // them size to their content. Example: a longest label of 120 pixels gives 150.
    listPanel.getList().setFixedCellWidth( maxWidth < 150 ? 150 : -1);
    // Shows at most 10 rows, so 4 labels give 4 visible rows.
    listPanel.getList().setVisibleRowCount( Math.min( 10, labels.length));
  }
  
  public void valueChanged( ListSelectionEvent e )
  {
    // Events from any other source go to the superclass handler.
    if (e.getSource() == listPanel || e.getSource() == listPanel.getList())
    {
      String label = listPanel.getSelectedItem();
      if( label == null )
        label = defaultLabel;
      try
      {
        if( label != null )
        {
          // Linear search for the label; if nothing matches, the current icon stays.
          for( int i = 0; i < labels.length; i++ )
          {
            if( label.equals( labels[i]))
            {
              iconLabel.setIcon( icons[i]);
              break;
            }
          }
        }
      }
      catch( Exception ex )
      {
        // nop
      }
    }
    else
      super.valueChanged(e);
  }

  protected void onShow( ToggleState direction ) throws Throwable
  {
    super.onShow( direction );
  }

  protected String getSelectedLabel()
  {
    return listPanel.getSelectedItem();
  }
}

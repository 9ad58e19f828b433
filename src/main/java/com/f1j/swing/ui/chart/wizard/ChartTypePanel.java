/*
 * Shows one chart type's variants as a grid of toggle buttons, built the first time the panel is
 * shown. The chosen button's index is kept in selected; a click that changes it is reported to the
 * owning ChartTypePage. selectFromDataSource picks a starting variant. getFormatCode turns the
 * pair of chart type and selected index into the format code the page uses. Button counts and icon
 * rows are both indexed by chart type, with type 12 borrowing type 11's row.
 */
package com.f1j.swing.ui.chart.wizard;

import com.f1j.chart.Constants;
import com.f1j.swing.common.IconLoader;
import com.f1j.swing.tools.ComponentBinder;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

class ChartTypePanel extends JPanel
    implements Constants, ActionListener
{

  ChartTypePanel(ChartTypePage parentDlg, int chartType)
  {
    page = parentDlg;
    this.chartType = chartType;
    // -1 means no variant is chosen; it stays so until a click or selectButton.
    selected = -1;
  }

  public void actionPerformed(ActionEvent e)
  {
    // Reads the buttons, which exist only after the panel has first been shown.
    int index = getSelectedButtonIndex();
    // Only a real change notifies the page; clicking the button that is already selected does
    // nothing.
    if(index != selected)
    {
      selected = index;
      page.selectionChanged();
    }
  }

  public void setVisible(boolean vis)
  {
    // Buttons are built at most once, on the first show.
    if(vis && !built)
    {
      createButtons();
      built = true;
    }
    // The superclass is called only when the visibility actually changes.
    if(isVisible() != vis)
      super.setVisible(vis);
  }
  int getChartType()
  {
    return chartType;
  }
  int getSelected()
  {
    return selected;
  }

  int getFormatCode()
  {
    // an index without a code of its own falls through to the codes of the following types
    switch(chartType)
    {
      // Types above 12 return the raw index.
      default:
        return selected;

      case 0:
        // Example of the fall-through: type 5 with selected 4 finds no match under 5 and returns
        // 67633162 from type 6's table.
        switch(selected)
        {
        case 0:
          return 393216;
        case 1:
          return 393472;
        case 2:
          return 393728;
        case 3:
          return 25559040;
        case 4:
          return 8782080;
        case 5:
          return 8782336;
        case 6:
          return 8781824;
        }

      case 1:
        switch(selected)
        {
        case 0:
          return 395265;
        case 1:
          return 395521;
        case 2:
          return 395777;
        case 3:
          return 393217;
        case 4:
          return 393473;
        case 5:
          return 393729;
        case 6:
          return 8783873;
        }

      case 2:
        switch(selected)
        {
        case 0:
          return 394242;
        case 1:
          return 394498;
        case 2:
          return 394754;
        case 3:
          return 8782850;
        case 4:
          return 8783106;
        case 5:
          return 8783362;
        }

      case 3:
        switch(selected)
        {
        case 0:
          return 393219;
        case 1:
          return 393475;
        case 2:
          return 393731;
        case 3:
          return 8781827;
        case 4:
          return 8782083;
        case 5:
          return 8782339;
        }

      case 4:
        switch(selected)
        {
        case 0:
          return 393220;
        case 1:
          return 393476;
        case 2:
          return 393732;
        case 3:
          return 25559044;
        case 4:
          return 8782084;
        case 5:
          return 8782340;
        case 6:
          return 8781828;
        }

      case 5:
        switch(selected)
        {
        case 0:
          return 393221;
        case 1:
          return 401413;
        }

      case 6:
        switch(selected)
        {
        case 0:
          return 524294;
        case 1:
          return 540678;
        case 2:
          return 8912902;
        case 3:
          return 8929286;
        case 4:
          return 67633162;
        case 5:
          return 101187594;
        }

      case 7:
        switch(selected)
        {
        case 0:
          return 524295;
        case 1:
          return 540679;
        }

      case 8:
        switch(selected)
        {
        case 0:
          return 425992;
        case 1:
          return 395272;
        case 2:
          return 393224;
        }

      case 9:
        switch(selected)
        {
        case 0:
          return 393225;
        }

      case 10:
        switch(selected)
        {
        case 0:
          return 1476609;
        case 1:
          return 3573761;
        case 2:
          return 5670913;
        case 3:
          return 7768065;
        }

      case 11:
      case 12:
        switch(selected)
        {
        case 0:
          return 11;
        case 1:
          return 2059;
        case 2:
          return 12;
        }
        // Reached by types 11 and 12, and by any fall-through that never matched, so selected -1
        // comes back as -1.
        return selected;
    }
  }

  void selectFromDataSource()
            {
    // Every type starts at its first variant. Only type 10 looks at the data source's sheet count:
    // 3 gives 0, 4 gives 1, 5 gives 3, and any other count keeps 0.
    int index = 0;
    switch(chartType)
    {
      case 10:
                switch(page.getChartModel().getDataSource().getSheetCount())
                {
                  default:
                    break;

                  case 3:
                    index = 0;
                    break;

                  case 4:
                  index = 1;
                  break;

                  case 5:
        index = 3;
        break;
      }
    }
    // Needs the buttons to be built already.
    selectButton(index);
  }

  private void createButtons()
  {
    // Each count matches the length of that type's row in iconIds (type 12 uses row 11). An
    // unknown type gets zero buttons.
    int count = 0;
    switch(chartType)
    {
      case 0:
      case 1:
      case 4:
        count = 7;
        break;

      case 2:
      case 3:
      case 6:
        count = 6;
        break;

      case 5:
      case 7:
        count = 2;
        break;

      case 8:
      case 11:
      case 12:
        count = 3;
        break;

      case 9:
        count = 1;
        break;

      case 10:
        count = 4;
        break;
    }
    int i, j;
    Insets zeroInsets = new Insets(0, 0, 0, 0);
    btns = new JToggleButton[count];
    ButtonGroup bg = new ButtonGroup();
    ComponentBinder binder = new ComponentBinder();
    for(i = 0, j = count; i < j; i++)
    {
      // iconIds has rows only for types 0 to 11, so type 12 reuses type 11's icons.
      ImageIcon icon = IconLoader.loadIcon(page.getResources(), iconIds[chartType == 12 ? 11 : chartType][i], getBackground());
      JToggleButton ttb = new JToggleButton(icon);
      ttb.setMargin(zeroInsets);
      btns[i] = ttb;
      bg.add(ttb);
      // Groups of three share x, and y steps through 0 to 2, with insets of 10 per step. For
      // example, i = 4 gives x = 1, y = 1 and left and top insets of 10 each, while i = 0 gets
      // none.
      int x = i / 3;
      int y = i % 3;
      binder.addComponent(this, this, ttb, x, y, 1, 1, x * TAB_LEFT_INSET, y * TOP_INSET, 0, 0, zeroInsets, 0, 18);
    }
  }

  int getSelectedButtonIndex()
  {
    // Scans in order and returns the first selected button, or -1 when none is selected.
    int i = 0;
    do
    {
      if(i >= btns.length)
      {
        return -1;
      }
      if(btns[i].isSelected())
      {
        return i;
      }
      i++;
    } while(true);
  }

  void selectButton(int index)
  {
    // An index at or past the button count clears selected to -1 and leaves the buttons untouched;
    // for example, index 3 on a type with 2 buttons.
    if(btns.length > 0 && index < btns.length)
    {
      // Storing the index in selected first means a later click on the same button is not seen as
      // a change. setSelected fires no action event, so the page is not notified here.
      btns[selected = index].setSelected(true);
    } else
    {
      selected = -1;
    }
  }

  private ChartTypePage page;

  private JToggleButton btns[];

  private int chartType;

  private int selected;

  private boolean built;

  private static final int TAB_LEFT_INSET = 10;

  private static final int TOP_INSET = 10;

  /**
   * One row of icon resource ids per chart type from 0 to 11, in button order.
   */
  private static final int iconIds[][] = {
      {
         /* 1 */ 1073741942, /* 2 */ 1073741943, /* 3 */ 1073741944, /* 4 */ 1073741945,
          /* 5 */ 1073741946,  /* 6 */ 1073741947,  /* 7 */ 1073741948
      }, {
          /* 1 */ 1073741949,  /* 2 */ 1073741950,  /* 3 */ 1073741951,  /* 4 */ 1073741952,  /* 5 */ 1073741953,
          /* 6 */ 1073741954,  /* 7 */ 1073741955
      }, {
          /* 1 */ 1073741956,  /* 2 */ 1073741957,  /* 3 */ 1073741958,  /* 4 */ 1073741959,  /* 5 */ 1073741960,
          /* 6 */ 1073741961
      }, {
          /* 1 */ 1073741962,  /* 2 */ 1073741963,  /* 3 */ 1073741964,  /* 4 */ 1073741965,  /* 5 */ 1073741966,
          /* 6 */ 1073741967
      }, {
          /* 1 */ 1073741968,  /* 2 */ 1073741969,  /* 3 */ 1073741970,  /* 4 */ 1073741971,  /* 5 */ 1073741972,
          /* 6 */ 1073741973,  /* 7 */ 1073741974
      }, {
          /* 1 */ 1073741975,  /* 2 */ 1073741976
      }, {
          /* 1 */ 1073741977,  /* 2 */ 1073741978,  /* 3 */ 1073741979,  /* 4 */ 1073741980,  /* 5 */ 1073741981,
          /* 6 */ 1073741982
      }, {
          /* 1 */ 1073741983,  /* 2 */ 1073741984
      }, {
          /* 1 */ 1073741985,  /* 2 */ 1073741986,  /* 3 */ 1073741987
      }, {
          /* 1 */ 1073741988
      }, {
          /* 1 */ 1073741990,  /* 2 */ 1073741991,  /* 3 */ 1073741992,  /* 4 */ 1073741993
      }, {
          /* 1 */ 1073741994,  /* 2 */ 1073741995,  /* 3 */ 1073741996
      }
  };

}

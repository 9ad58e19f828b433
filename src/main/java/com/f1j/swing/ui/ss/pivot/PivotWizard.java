package com.f1j.swing.ui.ss.pivot;

import com.f1j.ss.pivot.PivotRangeDef;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.DialogButton;
import com.f1j.swing.ui.ss.report.QueryChooser;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

/**
 * The pivot table wizard: turns through its pages (source type, list range, external query,
 * source pivot range, location) over one pivot definition, which Finish applies to the book;
 * Cancel leaves the book untouched.
 */
public class PivotWizard extends PivotBaseDialog {
   private final PivotRangeDef pivotRangeDef;
   private final String name;
   private final PivotStepPanel stepPanel;
   private final PivotWizard.Options options;
   private PivotPageBase[] pages;
   private JPanel pagePanel;
   private CardLayout cards;
   private int currentPage;
   private DialogButton backButton;
   private DialogButton nextButton;
   private DialogButton finishButton;

   /**
    * The wizard over the definition of the table at the book's active cell, or of a new table there;
    * a name that is not empty is given to the table on Finish.
    */
   public PivotWizard(JBook book, String name) {
      super(book, true, 1073741858);
      this.name = name;
      this.pivotRangeDef = book.getPivotRangeModel().getPivotRangeDef();
      // A new table finds its list around the active cell; an existing one keeps its source.
      this.options = new PivotWizard.Options(book.getPivotRangeModel().getActivePivotRange() == null);
      this.stepPanel = new PivotStepPanel(this);
   }

   /** Choices of the wizard itself. */
   static class Options {
      private final boolean autoDetect;

      Options(boolean autoDetect) {
         this.autoDetect = autoDetect;
      }

      /** Whether the source page finds the list around the active cell when none is set. */
      boolean isAutoDetect() {
         return this.autoDetect;
      }
   }

   protected void initLayout() {
      super.initLayout();
      this.cards = new CardLayout();
      this.pagePanel = new JPanel(this.cards);
      // The order of this array is the page numbering: card i is pages[i], and the step panel's
      // next page indexes it, so reordering changes which page each step turns to.
      this.pages = new PivotPageBase[] { new DataSourcePage(this), new PivotDataSourceDialog(this), new PivotQueryDialog(this), new PivotRangeListDialog(this), new PivotLocationDialog(this) };

      // The card names are the page numbers the step panel turns to.
      for(int i = 0; i < this.pages.length; ++i) {
         this.pagePanel.add(this.pages[i], Integer.toString(i));
      }

      this.getContentPane().add(this.pagePanel);
      this.backButton = this.addFooterButton(1073872936);
      this.nextButton = this.addFooterButton(1073872937);
      this.finishButton = this.addFooterButton(1073872938);
      // A Cancel button is added only when the dialog has none yet, so there is never a second
      // one.
      if (this.getCancelButton() == null) {
         this.getFooter().add(this.createCancelButton());
      }

      // Only Finish applies the definition; no Apply button is shown beside it.
      this.setApplyVisible(false);
   }

   /** Opens on the source page, with Back off. */
   public void populate() {
      this.stepPanel.enableButtons(true, false, true, true);
      this.showPage(0);
   }

   private void showPage(int index) {
      try {
         // The page is entered before the index and card change, so a page that throws leaves the
         // wizard on the page it was on.
         this.pages[index].enterPage(this.stepPanel);
         this.currentPage = index;
         this.cards.show(this.pagePanel, Integer.toString(index));
      } catch (Throwable t) {
         this.handleError(t);
      }

   }

   /**
    * Next stores the page and Back leaves it as it is; either way the page sets the step to turn
    * to, and a page that refuses keeps the wizard where it is.
    */
   private void turn(boolean forward) {
      // The lock is held while the page stores its state, and the finally releases it even when
      // the page throws.
      this.getLock();

      try {
         PivotPageBase page = this.pages[this.currentPage];
         // Next asks finishRange and Back asks finishLayout; false from either keeps the current
         // page shown.
         if (forward ? page.finishRange() : page.finishLayout()) {
            this.showPage(this.stepPanel.getNextPage());
         }
      } catch (Throwable t) {
         this.handleError(t);
      } finally {
         this.releaseLock();
      }

   }

   public void actionPerformed(ActionEvent event) {
      Object source = event.getSource();
      if (source == this.nextButton) {
         this.turn(true);
      } else if (source == this.backButton) {
         this.turn(false);
      } else if (source == this.finishButton) {
         this.onOk();
      } else {
         super.actionPerformed(event);
      }

   }

   /** Finish first stores the page shown; a page that refuses keeps the wizard open. */
   protected boolean apply() {
      this.getLock();

      try {
         // Only the page shown is stored here; an error is reported and counts as a refusal, so
         // the dialog stays open.
         if (!this.pages[this.currentPage].applyState()) {
            return false;
         }
      } catch (Throwable t) {
         this.handleError(t);
         return false;
      } finally {
         this.releaseLock();
      }

      // The base apply runs after the lock is released.
      return super.apply();
   }

   /** Makes the table of the definition, or changes the table it was read from. */
   public void set() throws Throwable {
      // A null or empty name keeps the name the definition already has.
      if (this.name != null && this.name.length() > 0) {
         this.pivotRangeDef.getOptions().setName(this.name);
      }

      this.getJBook().getPivotRangeModel().applyPivotRangeDef(this.pivotRangeDef);
   }

   PivotStepPanel getStepPanel() {
      return this.stepPanel;
   }

   PivotRangeDef getPivotRangeDef() {
      return this.pivotRangeDef;
   }

   PivotWizard.Options getOptions() {
      return this.options;
   }

   /** The book whose data sources and queries the query page offers. */
   JBook getQuerySource() {
      return this.getJBook();
   }

   /** The query page's chooser options: only queries whose result is rows can feed a table. */
   int getQueryContext() {
      return QueryChooser.ROW_QUERIES;
   }

   DialogButton getBackButton() {
      return this.backButton;
   }

   DialogButton getNextButton() {
      return this.nextButton;
   }

   DialogButton getFinishButton() {
      return this.finishButton;
   }
}

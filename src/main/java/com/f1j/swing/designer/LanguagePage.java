/*
 * Backs the language tab: a sorted list of language names whose positions stay aligned with the
 * ids in languageIds, plus a digit-substitution combo. load searches the installed languages for
 * the stored language first and falls back to all languages, checking the installed box only when
 * the first search succeeds. Toggling that box reloads the list and tries to keep the same
 * language selected. save writes the chosen id and the digit setting to the options. confirmChange
 * lets the dialog ask before closing when the language changes.
 */
package com.f1j.swing.designer;

import com.f1j.swing.tools.ComboSelector;
import com.f1j.swing.tools.Dialogs;
import com.f1j.swing.tools.SortedListPane;
import com.quavivan.util.Group;
import com.quavivan.util.Locale;
import com.quavivan.util.StringComparator;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

class LanguagePage extends OptionsPage {
  private ComboSelector currentLabel;
  
  private SortedListPane languageList;
  
  private JCheckBox installedBox;
  
  /**
   * Runs parallel to the list items: sortLanguages reorders it together with the names, so a list
   * index finds the matching id.
   */
  private int[] languageIds;
  
  private javax.swing.JPanel hiddenPanel;
  
  private JComboBox digitCombo;
  
  LanguagePage(DesignerDialog dialog) {
    super(dialog, 1073741972);
  }
  
  protected void initControls() {
    super.initControls();
    this.currentLabel = getSelector(1073872946);
    this.languageList = getListPane(1073872948);
    this.installedBox = (JCheckBox)getBuilder().getComponent(1073872949);
    this.hiddenPanel = getPanel(1073872950);
    this.digitCombo = getComboBox(1073872952);
    // Hidden from the start; nothing in this class shows it again.
    this.hiddenPanel.setVisible(false);
  }
  
  // Shell sort of the names (and the matching language ids), returning where the item at index ended up.
  private int sortLanguages(String[] items, int index) {
    StringComparator comp;
    // The comparator is fetched while holding the group lock, and finally releases the lock even
    // if the lookup throws.
    Group group = getDesigner().getGroup();
    group.getLock();
    try {
      comp = Locale.getStringComparator(group);
    } finally {
      group.releaseLock();
    } 
    char[][] cmp = new char[items.length][];
    for (int i = 0; i < items.length; i++)
      cmp[i] = items[i].toCharArray(); 
    if (items.length > 1) {
      // Gaps halve from the length: for 5 items they are 2 and then 1, and the last pass with gap
      // 1 is a plain insertion sort.
      int gap = items.length;
      do {
        gap /= 2;
        for (int start = gap; start < items.length; start++) {
          char[] cmpItem = cmp[start];
          String item = items[start];
          int thisLang = this.languageIds[start];
          // Tracks whether the item being inserted is the selected one, so that index can follow
          // it to its final slot.
          boolean selectedItem = (index == start);
          int i = start;
          while (comp.compare(cmp[i - gap], (cmp[i - gap]).length, cmpItem, cmpItem.length, true) > 0) {
            cmp[i] = cmp[i - gap];
            items[i] = items[i - gap];
            this.languageIds[i] = this.languageIds[i - gap];
            // When the selected item is shifted right by gap, index moves with it to i.
            if (index == i - gap) {
              selectedItem = false;
              index = i;
            } 
            i -= gap;
            // Stops before i - gap would go below zero.
            if (i < gap)
              break; 
          } 
          cmp[i] = cmpItem;
          items[i] = item;
          this.languageIds[i] = thisLang;
          if (selectedItem)
            index = i; 
        } 
      } while (gap > 1);
      return index;
    } 
    return index;
  }
  
  public void load() {
    loadCurrentLanguage();
    Designer designer = getDesigner();
    // look among the installed languages first, then among all of them
    boolean pass = true;
    // Stays -1 when the stored language is in neither list; sortLanguages then returns -1, so
    // nothing is selected.
    int selected = -1;
    for (int i = 0; i < 2; i++) {
      this.languageIds = Locale.getInstalledLanguages(pass);
      boolean found = false;
      for (int k = 0; k < this.languageIds.length; k++) {
        if (Locale.areSameLanguage(this.languageIds[k], Designer.getOptions().getLanguage())) {
          found = true;
          selected = k;
          break;
        } 
      } 
      if (found)
        break; 
      // A miss among the installed languages switches to the full list, which also leaves the
      // installed box unchecked.
      pass = false;
    } 
    String[] languages = Locale.getLanguageNames(this.languageIds, designer.getGroup().getUILocale());
    int selectedIndex = sortLanguages(languages, selected);
    this.languageList.setItems(languages);
    if (selectedIndex >= 0)
      this.languageList.setSelectedIndex(selectedIndex); 
    this.installedBox.setSelected(pass);
    // The group's digit-substitution value is used directly as the combo index.
    this.digitCombo.setSelectedIndex(designer.getGroup().getDigitSubstitution());
  }
  
  private void loadCurrentLanguage() {
    int uiLang = getGroup().getUILocale();
    // Names the UI language in its own locale.
    String[] uiLanguage = Locale.getLanguageNames(new int[] { uiLang }, uiLang);
    this.currentLabel.setText(uiLanguage[0]);
  }
  
  public void actionPerformed(ActionEvent evt) {
    if (evt.getSource() == this.installedBox) {
      boolean onlyInstalled = this.installedBox.isSelected();
      int index = this.languageList.getSelectedIndex();
      int uiLocale = getGroup().getUILocale();
      // 0 marks that no language was selected before the reload.
      int languageId = 0;
      if (index >= 0)
        languageId = this.languageIds[index]; 
      this.languageIds = Locale.getInstalledLanguages(onlyInstalled);
      this.languageList.clearItems();
      String[] languages = Locale.getLanguageNames(this.languageIds, uiLocale);
      sortLanguages(languages, index);
      this.languageList.setItems(languages);
      if (languageId != 0)
        for (int i = 0; i < this.languageIds.length; i++) {
          // Matching uses areSameLanguage rather than equal ids, and if several entries match, the
          // last one stays selected.
          if (Locale.areSameLanguage(this.languageIds[i], languageId))
            this.languageList.setSelectedIndex(i); 
        }  
      this.languageList.invalidate();
    } else if (evt.getSource() == this.digitCombo) {
      // Only the digit combo marks the page modified here; the installed box only changes what the
      // list shows.
      setModified(true);
    } 
  }
  
  public void save() throws Throwable {
    try {
      // Both settings share one try, so if the first throws, the second is not written and the
      // exception is dropped without a report.
      Designer.getOptions().setLanguage(this.languageIds[this.languageList.getSelectedIndex()]);
      Designer.getOptions().setDigitSubstitution((short)this.digitCombo.getSelectedIndex());
    } catch (Throwable t) {}
  }
  
  int confirmChange() {
    // A page that was never built has nothing to compare, so it never blocks closing.
    if (isInitialized()) {
      Designer designer = getDesigner();
      int index = this.languageList.getSelectedIndex();
      if (index >= 0) {
        int selectedId = this.languageIds[index];
        // Asks only when the chosen language differs from the stored one, and returns the dialog's
        // answer as is.
        if (!Locale.areSameLanguage(selectedId, Designer.getOptions().getLanguage()))
          return Dialogs.showConfirmDialog(getDialog(), designer
              
              .getString(1073741973), designer.getAppTitle(), -1, 1); 
      } 
    } 
    return 0;
  }
}

/*
 * Edits one report group's key field, display name, sort key and sort order. After the constructor
 * stores the group being edited, initLayout must run before loadValues, because loadValues fills
 * and preselects the controls that initLayout looks up. The combos hold display names: metaData
 * converts them from key names when loading and back to key names in set. While the user works,
 * actionPerformed keeps the name field and sort key in step with the chosen group key. set writes
 * the choices into the shared groupInfo object and passes it to the GroupInfoModifier.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.query.ESortType;
import com.f1j.data.query.GroupInfoModifier;
import com.f1j.data.query.GroupingModelInfo;
import com.f1j.data.query.SortingModelInfo;
import com.f1j.mvc.Adapter;
import com.f1j.ss.report.ReportRange;
import com.f1j.swing.tools.DialogBuilder;
import com.f1j.swing.tools.ComboSelector;
import com.quavivan.util.StringArray;
import com.quavivan.util.StringHelpers;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * Grouping / sorting used by Report Designer.
 */
public class GroupSortDialog
    extends Dialog {
    public GroupSortDialog(Component owner, Adapter modifier, ReportRange range, GroupInfoModifier groupModifier, String string,
                           String string2) {
        super(owner, modifier, 1073742106, 1073742106);

        this.range = range;
        this.modifier = groupModifier;
        // set edits this same object in place and then hands it back through
        // modifier.setGroupInfo.
        this.groupInfo = groupModifier.getGroupInfo();
        this.groupName = string;
        this.detailName = string2;
    }

    public void initLayout() {
        super.initLayout();

        // The controls come from the layout that super.initLayout builds, so they can only be
        // looked up after that call.
        groupSelector = getSelector(1073873151);
        nameField = getTextField(1073872957);
        groupCombo = getComboBox(1073873153);
        sortCombo = getComboBox(1073873155);
        orderCombo = getComboBox(1073873157);
        detailSelector = getSelector(1073873159);
    }

    private GroupingModelInfo getGroupingModelInfo() {
        return range.getGroupingModelInfoModifier().getGroupingModelInfo();
    }

    /**
     * Builds the list from every field name, removes the display name of the key used by each
     * group in the grouping model, then adds back currentGroup so the group being edited can keep
     * its own key. Example: fields A, B, C with groups keyed A and B, editing B, gives C plus B.
     */
    private String[] getAvailableGroupKeys() {
        StringArray aKeys = new StringArray(metaData.getFieldNames(), true, false, false);
        GroupingModelInfo aMI = getGroupingModelInfo();

        for (int i = aMI.getGroupCount() - 1; i >= 0; --i) {
            aKeys.remove(metaData.toDisplayName(aMI.getGroupInfo(i).getKeyName()));
        }

        // currentGroup is already a display name at this point, because loadValues converts it
        // before calling here.
        if (currentGroup != null) {
            aKeys.add(currentGroup);
        }

        String[] aRetVal = aKeys.getArray();

        return aRetVal;
    }

    /**
     * Removes both the group key and the sort key of every group, then adds back this group's own
     * key and sort key, read from groupInfo rather than from the combos.
     */
    private String[] getAvailableSortKeys() {
        StringArray aKeys = new StringArray(metaData.getFieldNames(), true, false, false);
        GroupingModelInfo aMI = getGroupingModelInfo();

        for (int i = aMI.getGroupCount() - 1; i >= 0; --i) {
            aKeys.remove(metaData.toDisplayName(aMI.getGroupInfo(i).getKeyName()));
            aKeys.remove(metaData.toDisplayName(aMI.getGroupInfo(i).getSortInfo().getKey()));
        }

        if (currentGroup != null) {
            aKeys.add(metaData.toDisplayName(groupInfo.getKeyName()));

            aKeys.add(metaData.toDisplayName(groupInfo.getSortInfo().getKey()));
        }

        String[] aRetVal = aKeys.getArray();

        return aRetVal;
    }

    /**
     * Entry 0 is the natural-order entry that updateSortTypes builds from the resolved type, and
     * entries 1 and 2 are fixed; any other index, such as -1 for no selection, falls back to
     * currentSortType.
     */
    private ESortType getSelectedSortType() {
        switch (orderCombo.getSelectedIndex()) {
            case 0: {
                return currentSortType;
            }

            case 1: {
                return ESortType.Ascending;
            }

            case 2: {
                return ESortType.Descending;
            }
        }

        return currentSortType;
    }

    /**
     * Rebuilds the order combo only on the first call or when the resolved type changes. On the
     * first call the previous choice comes from the stored sort info, and later it comes from the
     * combo. A previous no-sort choice selects entry 0, and any other choice selects the entry at
     * its getIndex().
     */
    private void updateSortTypes() {
        // When no group key is chosen, the resolved type is None.
        ESortType aNewType = (currentGroup == null) ? ESortType.None : sortResolver.getSortType(currentGroup);

        if (currentSortType == null || currentSortType != aNewType) {
            ESortType aOldType = (currentSortType == null) ? groupInfo.getSortInfo().getSortType() : getSelectedSortType();

            orderCombo.removeAllItems();
            orderCombo.addItem(sortNames[aNewType.getIndex()]);
            orderCombo.addItem(sortNames[ESortType.Ascending.getIndex()]);
            orderCombo.addItem(sortNames[ESortType.Descending.getIndex()]);
            currentSortType = aNewType;

            if (aOldType.isNoSort()) {
                orderCombo.setSelectedIndex(0);
            } else // try the previous choice
            {
                orderCombo.setSelectedIndex(aOldType.getIndex());
            }
        }
    }

    /**
     * Returns the display name of the first detail sort key, or null when there is no detail
     * sorting.
     */
    private String getDetailSortKey() {
        SortingModelInfo aSI = getGroupingModelInfo().getDetailSortingModelInfo();

        if (aSI != null && aSI.getSortCount() > 0) {
            return metaData.toDisplayName(aSI.getSortInfo(0).getKey());
        } else {
            return null;
        }
    }

    public void loadValues()
        throws Exception {
        try {
            // While loading is set, actionPerformed ignores the events that the combos fire as
            // they are filled, and the finally block clears the flag even if loading fails.
            loading = true;

            detailSelector.setText(detailName);
            groupSelector.setText(groupName);

            // metaData and sortResolver are built first, because building the key lists and
            // resolving sort types both use them.
            metaData = new MetaDataModel(range.getQuery().getMetaData(true));
            sortResolver = new SortTypeResolver(range.getQuery(), metaData);
            sortNames = DialogBuilder.splitList(getResourceString(1073742090));
            currentGroup = StringHelpers.toNullIfPossible(groupInfo.getKeyName(), true);

            if (currentGroup != null) {
                currentGroup = metaData.toDisplayName(currentGroup);
            }

            String[] aChoices = getAvailableGroupKeys();

            for (int i = 0; i < aChoices.length; ++i) {
                groupCombo.addItem(aChoices[i]);
            }

            aChoices = getAvailableSortKeys();

            for (int i = 0; i < aChoices.length; ++i) {
                sortCombo.addItem(aChoices[i]);
            }

            // For an existing group, its saved name and sort key are restored. For a new group,
            // the detail sort key is preferred, with the first field as the fallback, and that key
            // is also used as the name and the sort key.
            if (currentGroup != null) {
                groupCombo.setSelectedItem(currentGroup);
                nameField.setText(groupInfo.getName());

                SortingModelInfo.SortInfo aSI = groupInfo.getSortInfo();

                sortCombo.setSelectedItem(metaData.toDisplayName(aSI.getKey()));
                updateSortTypes();
            } else if (groupCombo.getItemCount() > 0) {
                currentGroup = getDetailSortKey(); // we would like to put the detail sort expression first

                if (currentGroup == null) {
                    groupCombo.setSelectedIndex(0); // default field name

                    currentGroup = (String) groupCombo.getSelectedItem();
                } else {
                    groupCombo.setSelectedItem(currentGroup);
                }

                nameField.setText(currentGroup);
                sortCombo.setSelectedItem(currentGroup);
                updateSortTypes();

                // A new group on a sortable key starts on the natural-order entry.
                if (currentSortType.isSorting()) {
                    orderCombo.setSelectedIndex(0); // default sort type
                }
            }
        } finally {
            loading = false;
        }
    }

    public void set()
        throws Throwable {
        // A blank name is stored as null, and both combo selections are converted back from
        // display names to key names.
        groupInfo.setName(StringHelpers.toNullIfPossible(nameField.getText(), true));
        groupInfo.setKeyName(metaData.toKeyName((String) groupCombo.getSelectedItem()));

        SortingModelInfo.SortInfo aSI = groupInfo.getSortInfo();

        aSI.setKey(metaData.toKeyName((String) sortCombo.getSelectedItem()));
        aSI.setSortType(getSelectedSortType());
        modifier.setGroupInfo(groupInfo);
    }

    public void actionPerformed(ActionEvent event) {
        if (!loading && event.getSource() == groupCombo) {
            String aNewGroup = StringHelpers.toNullIfPossible((String) groupCombo.getSelectedItem(), true);
            String aName = StringHelpers.toNullIfPossible(nameField.getText(), true);

            // The name field and the sort combo follow the new key only if they were empty or
            // still equal the old key. Example: with group A, name A and sort A, choosing B sets
            // both to B, while a name such as Totals is kept.
            if (aName == null || currentGroup == null || aName.equals(currentGroup)) {
                nameField.setText(aNewGroup);
            }

            aName = StringHelpers.toNullIfPossible((String) sortCombo.getSelectedItem(), true);

            if (aName == null || currentGroup == null || aName.equals(currentGroup)) {
                sortCombo.setSelectedItem(aNewGroup);
            }

            // currentGroup must be updated before updateSortTypes, because the sort type is
            // resolved from it.
            currentGroup = aNewGroup;
            updateSortTypes();
        }

        super.actionPerformed(event);
    }

    /**
     * True only while loadValues is filling the controls.
     */
    private boolean loading = false;
    private String groupName;
    private String detailName;
    private ComboSelector groupSelector;
    private JTextField nameField;
    private JComboBox groupCombo; // group
    private JComboBox sortCombo; // sort
    private JComboBox orderCombo; // order
    private ComboSelector detailSelector;

    /**
     * Held as a display name; null when no group key is chosen.
     */
    private String currentGroup; // current group key

    private GroupInfoModifier modifier;
    private GroupingModelInfo.GroupInfo groupInfo;
    private ReportRange range;
    private MetaDataModel metaData;
    private SortTypeResolver sortResolver;
    /**
     * Null until the first updateSortTypes call; it is the type shown as entry 0 of the order
     * combo.
     */
    private ESortType currentSortType; // current sort type
    /**
     * Indexed by ESortType.getIndex().
     */
    private String[] sortNames;
}

/*
 * Checks that a report grouping takes a grouping model (groups plus a detail sort) and gives it
 * back with the outer group first. It also checks that applying an empty model clears the groups
 * and that two groups on one key are refused with F1Exception. A helper builds ascending group
 * infos whose name and key are set apart.
 */
package com.f1j.ss.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.f1j.data.query.ESortType;
import com.f1j.data.query.GroupingModelInfo;
import com.f1j.data.query.GroupingModelInfoImpl;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Group;
import com.quavivan.util.Locale;

import org.junit.Test;

public class ReportGroupingTest {
    /**
     * Both locale arguments are US English, and every test shares this one instance.
     */
    private static final Group GROUP = new Group(Locale.EN_US, Locale.EN_US);

    /**
     * The name labels the group and the key names the field it groups on. Keeping them separate
     * lets the refusal test give two groups different names but the same key.
     */
    private static GroupingModelInfoImpl.GroupInfoImpl group(String name, String key) {
        GroupingModelInfoImpl.GroupInfoImpl info = new GroupingModelInfoImpl.GroupInfoImpl(name, ESortType.Ascending);
        info.setKeyName(key);
        return info;
    }

    // groups and detail sort applied to a report come back from its chain, outer group first;
    // applying no groups removes them again
    @Test
    public void groupingIsAppliedToTheChainAndReadBack() throws Exception {
        ReportGrouping grouping = new ReportGrouping(GROUP, "Sales");
        GroupingModelInfoImpl info = new GroupingModelInfoImpl();
        info.add(group("Region", "Region"));
        info.add(group("City", "City"));
        ((com.f1j.data.query.SortingModel) info.getDetailSortingModelInfo()).add("Amount", ESortType.Descending);
        grouping.applyGroupingModelInfo(info);

        GroupingModelInfo back = grouping.getGroupingModelInfo();
        assertEquals(2, back.getGroupCount());
        assertEquals("Region", back.getGroupInfo(0).getName());
        assertEquals("City", back.getGroupInfo(1).getName());
        assertEquals(1, back.getDetailSortingModelInfo().getSortCount());
        assertEquals("Amount", back.getDetailSortingModelInfo().getSortInfo(0).getKey());

        grouping.applyGroupingModelInfo(new GroupingModelInfoImpl());
        assertEquals(0, grouping.getGroupingModelInfo().getGroupCount());
        // Both the model read back and the grouping's own count must drop to zero.
        assertEquals(0, grouping.getGroupCount());
    }

    @Test
    public void secondGroupOnTheSameKeyIsRefused() throws Exception {
        ReportGrouping grouping = new ReportGrouping(GROUP, "Sales");
        GroupingModelInfoImpl info = new GroupingModelInfoImpl();
        info.add(group("Region", "Region"));
        // The name "Area" differs but the key "Region" repeats, so a duplicate is judged by key,
        // not by name.
        info.add(group("Area", "Region"));
        try {
            grouping.applyGroupingModelInfo(info);
            fail("a key grouped twice must be refused");
        } catch (F1Exception expected) {
        }
    }
}

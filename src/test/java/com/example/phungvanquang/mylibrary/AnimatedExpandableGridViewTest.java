/*
 * Robolectric tests of AnimatedExpandableGridView, built from an attribute set and measured at
 * 1000x500 pixels. The first test checks that a group's children are packed into rows of
 * numColumns cells, with filler cells in a short last row. It also checks that a tap on a cell
 * reports the child's group, its index in the group and its id to the child click listener. The
 * second test checks how auto_fit sizes the columns across the width.
 */
package com.example.phungvanquang.mylibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import free.internetbrowser.web.R;

@RunWith(RobolectricTestRunner.class)
public class AnimatedExpandableGridViewTest {
    /**
     * setupActivity brings the activity up to resumed, giving the inflated views a real context.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    private AnimatedExpandableGridView grid(String numColumns) {
        // Columns of 200px with 20px gaps, stretched by widening the columns; only numColumns
        // changes between tests.
        AnimatedExpandableGridView grid = new AnimatedExpandableGridView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.numColumns, numColumns).addAttribute(R.attr.columnWidth, "200px")
                .addAttribute(R.attr.horizontalSpacing, "20px").addAttribute(R.attr.stretchMode, "columnWidth").build());
        // An exact 1000px width lets the grid work out its column count and width before any
        // assertion.
        grid.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY));
        return grid;
    }

    @Test
    public void groupChildrenMakeRowsOfCellsAndATapReportsTheChild() {
        AnimatedExpandableGridView grid = grid("3");
        List<Map<String, String>> children = new ArrayList<>();
        // Eight children, c0 to c7, all in one group.
        for (int i = 0; i < 8; i++) children.add(Collections.singletonMap("n", "c" + i));
        String[] from = {"n"};
        int[] to = {android.R.id.text1};
        grid.setAdapter(new SimpleExpandableListAdapter(activity,
                Collections.singletonList(Collections.singletonMap("n", "g")), android.R.layout.simple_list_item_1, from, to,
                Collections.singletonList(children), android.R.layout.simple_list_item_1, from, to));
        final long[] report = new long[3];
        grid.setOnChildClickListener((parent, v, group, child, id) -> {
            report[0] = group; report[1] = child; report[2] = id;
            return true;
        });
        ExpandableListAdapter rows = grid.getExpandableListAdapter();
        // Eight children in 3 columns make 3 rows, 8/3 rounded up.
        assertEquals(3, rows.getChildrenCount(0));
        // The third row holds c6 and c7 plus one filler cell that keeps the row three cells wide.
        LinearLayout last = (LinearLayout) rows.getChildView(0, 2, true, null, grid);
        assertEquals(3, last.getChildCount());
        assertEquals("c6", ((TextView) last.getChildAt(0)).getText());
        assertEquals("c7", ((TextView) last.getChildAt(1)).getText());
        assertEquals(View.class, last.getChildAt(2).getClass());
        // The filler is a plain View with no child tag and no click listener, so tapping it
        // reports nothing.
        assertNull(last.getChildAt(2).getTag(browser.explorer.speed.R.id.id1));
        assertFalse(last.getChildAt(2).hasOnClickListeners());
        last.getChildAt(1).performClick();
        // Tapping c7 reports group 0, child 7 (its index in the group, not its row) and id 7, the
        // id SimpleExpandableListAdapter gives a child at that position.
        assertArrayEquals(new long[] {0, 7, 7}, report);
        grid.setOnChildClickListener(null);
        // With the listener cleared, a tap must not throw.
        last.getChildAt(1).performClick();
    }

    @Test
    public void autoFitStretchesTheColumnsOverTheWidth() {
        AnimatedExpandableGridView grid = grid("auto_fit");
        assertEquals(4, grid.getNumColumns());
        // auto_fit fits (1000+20)/(200+20) = 4 columns, and the remaining 1000 - 3*20 = 940 pixels
        // are split evenly into 235 each.
        assertEquals(235, grid.getColumnWidth());
        assertEquals(20, grid.getHorizontalSpacing());
    }
}

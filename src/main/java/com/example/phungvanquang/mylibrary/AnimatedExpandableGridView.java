/*
 * Lays out the children of each expanded group as a grid. Every child row of an animated
 * expandable list becomes a horizontal LinearLayout that holds a fixed number of cells. The
 * setters record the requested spacing, column width, column count and stretch mode and request a
 * layout. onMeasure then turns these into the effective column count, width and spacing through
 * determineColumns. The private wrapper adapter reads those effective values to report how many
 * rows a group has and to build each row from the wrapped adapter's child views, and child clicks
 * reach the caller per cell through view tags.
 */
package com.example.phungvanquang.mylibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import free.internetbrowser.web.R;

public class AnimatedExpandableGridView extends AnimatedExpandableListView {
    /**
     * Wrapper installed by setAdapter around the caller's adapter; it reads this view's layout
     * fields directly.
     */
    private ExpandableGridInnerAdapter mAdapter;
    /**
     * Effective value computed by determineColumns on each measure, unlike the mRequested* values
     * that the setters store.
     */
    private int mColumnWidth;
    private int mHorizontalSpacing = 0;
    /**
     * Cell height as a multiple of the column width; zero or a negative value means the cell wraps
     * its content.
     */
    private float mItemHeightRatio;
    /**
     * Kept here and not handed to the list, so it fires only through the per-cell click listener.
     */
    private ExpandableListView.OnChildClickListener mOnChildClickListener;
    private int mRequestedColumnWidth;
    private int mRequestedHorizontalSpacing;
    private int mRequestedNumColumns;
    /**
     * Holds AUTO_FIT until the first measure; after that determineColumns always leaves it at 1 or
     * more.
     */
    private int mNumColumns = AUTO_FIT;
    private int mStretchMode = STRETCH_COLUMN_WIDTH;
    private int mVerticalSpacing = 0;

    /**
     * Same values as the matching GridView constants.
     */
    public static final int AUTO_FIT = -1;
    public static final int NO_STRETCH = 0;
    public static final int STRETCH_COLUMN_WIDTH = 2;
    public static final int STRETCH_SPACING = 1;
    public static final int STRETCH_SPACING_UNIFORM = 3;

    public AnimatedExpandableGridView(Context context) {
        this(context, null);
    }

    public AnimatedExpandableGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the styled attributes with these defaults: no spacing, column-width stretching, no
     * column width, one column and a ratio of -2, so cells wrap their content unless a positive
     * ratio is given. A stretch mode below zero or a column width of zero or less leaves the field
     * defaults in place.
     */
    public AnimatedExpandableGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int requestedHorizontalSpacing = 0, requestedVerticalSpacing = 0, columnWidth, numColumns;
        float ratio;
        final TypedArray attributes = context.obtainStyledAttributes(attrs,
                R.styleable.AnimatedExpandableGridView, defStyle, 0);
        requestedHorizontalSpacing = attributes.getDimensionPixelOffset(R.styleable.AnimatedExpandableGridView_horizontalSpacing, 0);
        requestedVerticalSpacing = attributes.getDimensionPixelOffset(R.styleable.AnimatedExpandableGridView_verticalSpacing, 0);
        final int stretchMode = attributes.getInt(R.styleable.AnimatedExpandableGridView_stretchMode, STRETCH_COLUMN_WIDTH);
        columnWidth = attributes.getDimensionPixelOffset(R.styleable.AnimatedExpandableGridView_columnWidth, -1);
        // Default 1 gives a single column unless the attribute asks for AUTO_FIT or another count.
        numColumns = attributes.getInt(R.styleable.AnimatedExpandableGridView_numColumns, 1);
        ratio = attributes.getFloat(R.styleable.AnimatedExpandableGridView_itemHeightRatio, -2.00f);
        attributes.recycle();
        setHorizontalSpacing(requestedHorizontalSpacing);
        setVerticalSpacing(requestedVerticalSpacing);
        if (stretchMode >= 0)
            setStretchMode(stretchMode);
        if (columnWidth > 0)
            setColumnWidth(columnWidth);
        setNumColumns(numColumns);
        setItemHeightRatio(ratio);
    }

    /**
     * Picks the column count, then shares out the width left over after n columns and n - 1 gaps
     * according to the stretch mode. Returns true when the requested columns and gaps exceed
     * availableSpace; the leftover is then negative and the stretched values shrink.
     */
    private boolean determineColumns(final int availableSpace) {
        final int requestedHorizontalSpacing = mRequestedHorizontalSpacing;
        final int stretchMode = mStretchMode;
        final int requestedColumnWidth = mRequestedColumnWidth;
        boolean didNotFit = false;
        // With AUTO_FIT and a column width, each column is counted with one gap, and the extra gap
        // added to the space covers the last column, which needs none: 1000 px of space, width 300
        // and gap 20 give 1020 / 320 = 3. With neither a count nor a width it falls back to two
        // columns.
        if (mRequestedNumColumns != AUTO_FIT)
            mNumColumns = mRequestedNumColumns;
        else if (requestedColumnWidth > 0)
            mNumColumns = (availableSpace + requestedHorizontalSpacing)
                    / (requestedColumnWidth + requestedHorizontalSpacing);
        else
            mNumColumns = 2;
        if (mNumColumns <= 0)
            mNumColumns = 1;
        switch (stretchMode) {
            case NO_STRETCH:
                mColumnWidth = requestedColumnWidth;
                mHorizontalSpacing = requestedHorizontalSpacing;
                break;
            default:
                // For 3 columns of 300 with gaps of 20 in 1000 px, the leftover is 1000 - 900 - 40
                // = 60.
                int spaceLeftOver = availableSpace - (mNumColumns * requestedColumnWidth)
                        - ((mNumColumns - 1) * requestedHorizontalSpacing);
                if (spaceLeftOver < 0)
                    didNotFit = true;
                switch (stretchMode) {
                    // Each column grows by leftover / n, here 300 + 20 = 320; a requested width of
                    // zero makes the columns share the whole space.
                    case STRETCH_COLUMN_WIDTH:
                        mColumnWidth = requestedColumnWidth + (spaceLeftOver / mNumColumns);
                        mHorizontalSpacing = requestedHorizontalSpacing;
                        break;
                    // Splits the leftover over n + 1 gaps, here 20 + 60 / 4 = 35; a single column
                    // takes all of it.
                    case STRETCH_SPACING_UNIFORM:
                        mColumnWidth = requestedColumnWidth;
                        if (mNumColumns > 1)
                            mHorizontalSpacing = requestedHorizontalSpacing + (spaceLeftOver / (mNumColumns + 1));
                        else
                            mHorizontalSpacing = requestedHorizontalSpacing + spaceLeftOver;
                        break;
                    // Gives the leftover only to the n - 1 inner gaps, here 20 + 60 / 2 = 50; a
                    // single column takes all of it.
                    case STRETCH_SPACING:
                        mColumnWidth = requestedColumnWidth;
                        if (mNumColumns > 1)
                            mHorizontalSpacing = requestedHorizontalSpacing + (spaceLeftOver / (mNumColumns - 1));
                        else
                            mHorizontalSpacing = requestedHorizontalSpacing + spaceLeftOver;
                        break;
                    default:
                        break;
                }
                break;
        }
        return didNotFit;
    }

    public int getColumnWidth() {
        return mColumnWidth;
    }

    public int getHorizontalSpacing() {
        return mHorizontalSpacing;
    }

    /**
     * Casts the adapter that the list reports back to the wrapper installed by setAdapter and
     * returns the adapter the caller passed in.
     */
    public ExpandableListAdapter getInnerAdapter() {
        return ((ExpandableGridInnerAdapter) this.getExpandableListAdapter()).mInnerAdapter;
    }

    public int getNumColumns() {
        return mNumColumns;
    }

    public int getRequestedColumnWidth() {
        return mRequestedColumnWidth;
    }

    public int getRequestedHorizontalSpacing() {
        return mRequestedHorizontalSpacing;
    }

    public int getStretchMode() {
        return mStretchMode;
    }

    public int getVerticalSpacing() {
        return mVerticalSpacing;
    }

    /**
     * super.onMeasure runs first; the column values are then recomputed from the width, so rows
     * built in the next layout use them. With an UNSPECIFIED width, the available space becomes
     * the previous column width (if any) plus the scrollbar width.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int childWidth = 0, availableSpace;
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            if (mColumnWidth > 0)
                childWidth = mColumnWidth + getPaddingLeft() + getPaddingRight();
            else
                childWidth = getPaddingLeft() + getPaddingRight();
            childWidth += getVerticalScrollbarWidth();
            widthSize = childWidth;
        }
        availableSpace = widthSize - getPaddingLeft() - getPaddingRight();
        determineColumns(availableSpace);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        // Every adapter is wrapped, so the list sees grid rows instead of single children;
        // getInnerAdapter returns the original.
        mAdapter = new ExpandableGridInnerAdapter(adapter);
        super.setAdapter(mAdapter);
    }

    /**
     * Like the other setters, this requests a layout only when the value changes, and the new
     * value takes effect at the next onMeasure.
     */
    public void setColumnWidth(int columnWidth) {
        if (columnWidth != mRequestedColumnWidth) {
            mRequestedColumnWidth = columnWidth;
            this.requestLayout();
        }
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        if (horizontalSpacing != mRequestedHorizontalSpacing) {
            mRequestedHorizontalSpacing = horizontalSpacing;
            this.requestLayout();
        }
    }

    public void setItemHeightRatio(float ratio) {
        if (ratio != mItemHeightRatio) {
            mItemHeightRatio = ratio;
            this.requestLayout();
        }
    }

    /**
     * AUTO_FIT lets determineColumns derive the count from the column width. A positive count also
     * drives the row count in getRealChildrenCount.
     */
    public void setNumColumns(int numColumns) {
        if (numColumns != mRequestedNumColumns) {
            mRequestedNumColumns = numColumns;
            this.requestLayout();
        }
    }

    /**
     * Does not call through to the list, so the list's own child-click handling never sees this
     * listener. getRealChildView attaches per-cell handlers only to rows bound after it is set.
     */
    @Override
    public void setOnChildClickListener(ExpandableListView.OnChildClickListener onChildClickListener) {
        mOnChildClickListener = onChildClickListener;
    }

    public void setStretchMode(int stretchMode) {
        if (stretchMode != mStretchMode) {
            mStretchMode = stretchMode;
            this.requestLayout();
        }
    }

    /**
     * Compared with the effective value directly, since no stretch mode changes it. Each newly
     * created row gets half of it as top and bottom padding.
     */
    public void setVerticalSpacing(int verticalSpacing) {
        if (verticalSpacing != mVerticalSpacing) {
            mVerticalSpacing = verticalSpacing;
            this.requestLayout();
        }
    }

    /**
     * Adapter handed to the list: each child it reports is one grid row, and it forwards groups,
     * ids and observers to the wrapped adapter.
     */
    private class ExpandableGridInnerAdapter extends AnimatedExpandableListAdapter {
        private final ExpandableListAdapter mInnerAdapter;

        private ExpandableGridInnerAdapter(final ExpandableListAdapter expandableListAdapter) {
            mInnerAdapter = expandableListAdapter;
        }

        private View.OnClickListener mItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The positions and the child id come from the tags that getRealChildView set on
                // this cell. The child id is parsed from its string form and becomes 0 when the
                // tag is absent. A cell bound before the listener was cleared reports nothing.
                if (mOnChildClickListener == null) return;
                int itemPosition = (int) view.getTag(browser.explorer.speed.R.id.id_group);
                int childPosition = (int) view.getTag(browser.explorer.speed.R.id.id_child);
                Object obj = view.getTag(browser.explorer.speed.R.id.id_childId);
                long childId = (obj != null) ? Long.parseLong(obj.toString()) : 0;
                mOnChildClickListener.onChildClick(AnimatedExpandableGridView.this, view, itemPosition, childPosition, childId);
            }
        };

        @Override
        public boolean areAllItemsEnabled() {
            return mInnerAdapter.areAllItemsEnabled();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mInnerAdapter.getChild(groupPosition, childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return mInnerAdapter.getChildId(groupPosition, childPosition);
        }

        @Override
        public long getCombinedChildId(long groupId, long childId) {
            // Sets the sign bit to mark a child id, places the low 31 bits of the group id in bits
            // 32 to 62 and ORs the child id in below them.
            return (0x8000000000000000L | (0x7FFFFFFF & groupId) << 32) | (0xFFFFFFFF & childId);
        }

        @Override
        public long getCombinedGroupId(long groupId) {
            // Group ids keep the sign bit clear, which keeps them apart from combined child ids.
            return (0x7FFFFFFF & groupId) << 32;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mInnerAdapter.getGroup(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return mInnerAdapter.getGroupCount();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return mInnerAdapter.getGroupId(groupPosition);
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            return mInnerAdapter.getGroupView(groupPosition, isExpanded, convertView, parent);
        }

        @Override
        public int getRealChildType(int groupPosition, int childPosition) {
            // Adapters that are not BaseExpandableListAdapter report a single type, 0.
            if (mInnerAdapter instanceof BaseExpandableListAdapter) {
                return ((BaseExpandableListAdapter) mInnerAdapter).getChildType(groupPosition, childPosition);
            }
            return 0;
        }

        @Override
        public int getRealChildTypeCount() {
            if (mInnerAdapter instanceof BaseExpandableListAdapter) {
                return ((BaseExpandableListAdapter) mInnerAdapter).getChildTypeCount();
            }
            return 1;
        }

        @Override
        @SuppressLint("InlinedApi")
        public View getRealChildView(final int groupPosition, final int row,
                                     final boolean isRowExpanded, View convertView, final ViewGroup parent) {
            // A recycled row is reused only if it is a LinearLayout. A fresh row gets full width,
            // wrapped height, centered content and top and bottom padding of half the vertical
            // spacing, and a recycled row keeps the padding it got when it was made.
            LinearLayout layout = (convertView != null && convertView instanceof LinearLayout) ? (LinearLayout) convertView
                    : new LinearLayout(getContext());
            if (layout.getLayoutParams() == null) {
                layout.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                layout.setPadding(0, mVerticalSpacing / 2, 0, mVerticalSpacing / 2);
                layout.setGravity(Gravity.CENTER_HORIZONTAL);
            }
            final int childrenCount = mInnerAdapter.getChildrenCount(groupPosition);
            int index = 0;
            // Row r covers children r * n to r * n + n - 1: with 3 columns, row 2 holds children
            // 6, 7 and 8.
            for (int i = mNumColumns * row; i < mNumColumns * (row + 1); i++) {
                // The old cell in this slot is detached first, so it can be passed to getChildView
                // as a convertView and then added back at the same index.
                View gridItem = (index < layout.getChildCount()) ? layout.getChildAt(index) : null;
                if (gridItem != null)
                    ((ViewGroup) gridItem.getParent()).removeView(gridItem);
                if (i < childrenCount) {
                    // placeholder cells (no tag) are not reused as child views
                    gridItem = (gridItem != null && gridItem.getTag() == null) ? null : gridItem;
                    // The list, not the row, is passed as parent, and isLastChild is true only for
                    // the group's final child.
                    gridItem = mInnerAdapter.getChildView(groupPosition, i, i == childrenCount - 1,
                            gridItem, parent);
                    gridItem.setTag(browser.explorer.speed.R.id.id1, mInnerAdapter.getChild(groupPosition, i));
                } else {
                    // Slots past the last child get an empty View, so the cells of the last row
                    // keep the same width as those of full rows.
                    gridItem = new View(getContext());
                    gridItem.setTag(browser.explorer.speed.R.id.id1, null);
                }
                // Layout params are set only on cells that lack LinearLayout params, so a reused
                // cell keeps the size it first got. Height is the column width times the ratio,
                // 320 × 0.75 = 240, and weight 1 shares any extra width equally.
                if (!(gridItem.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
                    int itemHeight = (mItemHeightRatio > 0) ? (int) (mColumnWidth * mItemHeightRatio)
                            : AbsListView.LayoutParams.WRAP_CONTENT;
                    gridItem.setLayoutParams(new LinearLayout.LayoutParams(mColumnWidth, itemHeight,
                            1));
                }
                // Half the horizontal spacing on each side gives one full spacing between
                // neighbouring cells.
                gridItem.setPadding(mHorizontalSpacing / 2, 0, mHorizontalSpacing / 2, 0);
                // The click tags are written only on real children, and only if a listener was set
                // when the row was bound; mItemClickListener reads them back.
                if (mOnChildClickListener != null && i < childrenCount) {
                    gridItem.setTag(browser.explorer.speed.R.id.id_group, groupPosition);
                    gridItem.setTag(browser.explorer.speed.R.id.id_child, i);
                    gridItem.setTag(browser.explorer.speed.R.id.id_childId, getChildId(groupPosition, i));
                    gridItem.setOnClickListener(mItemClickListener);
                }
                layout.addView(gridItem, index++);
            }
            return layout;
        }

        @Override
        public int getRealChildrenCount(final int groupPosition) {
            // Rows are the child count divided by the column count, rounded up: 7 children in 3
            // columns give 3 rows.
            final int childrenCount = mInnerAdapter.getChildrenCount(groupPosition);
            int rowCount = 0;
            // Before the first measure mNumColumns is still AUTO_FIT, so each child counts as one
            // row.
            if (mNumColumns != AUTO_FIT)
                rowCount = (childrenCount > 0) ? ((mNumColumns + childrenCount - 1) / mNumColumns) : 0;
            else
                rowCount = childrenCount;
            // A positive requested count overrides the measured one, so this row count does not
            // depend on onMeasure having run.
            if (mRequestedNumColumns <= 0)
                return rowCount;
            rowCount = childrenCount / mRequestedNumColumns;
            if (childrenCount % mRequestedNumColumns > 0)
                rowCount += 1;
            return rowCount;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Rows are never selectable; cells receive clicks only through mItemClickListener.
            return false;
        }

        @Override
        public boolean isEmpty() {
            return mInnerAdapter.isEmpty();
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
            mInnerAdapter.onGroupCollapsed(groupPosition);
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
            mInnerAdapter.onGroupExpanded(groupPosition);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver dataSetObserver) {
            super.registerDataSetObserver(dataSetObserver);
            mInnerAdapter.registerDataSetObserver(dataSetObserver);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
            super.unregisterDataSetObserver(dataSetObserver);
            mInnerAdapter.unregisterDataSetObserver(dataSetObserver);
        }
    }
}

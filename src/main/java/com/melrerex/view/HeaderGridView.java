/*
 * Extends GridView so that whole-width header rows can sit above the adapter's cells.
 * addHeaderView wraps each header in a FullWidthLayout. When headers exist, setAdapter wraps the
 * given adapter in a HeaderAdapter, which turns each header into a row of cells: the header in the
 * first cell, invisible fillers in the rest. It then shifts later positions into the wrapped
 * adapter. The count of cells in each header row comes from columns, which only setNumColumns
 * updates, so it must match the grid's real column count.
 */
package com.melrerex.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid with header rows above its cells (e.g. a search bar): each header takes a whole row, the
 * cells follow. Headers are added before the adapter is set.
 */
public class HeaderGridView extends GridView {

    private final List<View> headers = new ArrayList<View>();
    /**
     * Stays 0 until setNumColumns is called, and while it is 0, headerCells is 0 and no header row
     * shows. AUTO_FIT (-1) is counted as 1.
     */
    private int columns;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View view) {
        FullWidthLayout holder = new FullWidthLayout(getContext());
        holder.addView(view);
        // The holder, not the view itself, is what gets stored and handed to the grid.
        headers.add(holder);
    }

    public int getHeaderViewCount() {
        return headers.size();
    }

    @Override
    public void setNumColumns(int numColumns) {
        columns = Math.max(1, numColumns);
        super.setNumColumns(numColumns);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // With no headers, or with a null adapter, the adapter is set as is. Headers added after
        // that only show once setAdapter is called again.
        super.setAdapter(headers.isEmpty() || adapter == null ? adapter : new HeaderAdapter(adapter));
    }

    /** A header's holder: as wide as the whole grid, whichever cell it sits in. */
    private class FullWidthLayout extends FrameLayout {

        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Before the grid has been measured, this width is 0 or less, so the cell's own spec
            // is kept.
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * The cells of the grid: per header one row (the header in its first cell, empty cells of the
     * header's height after it), then the wrapped adapter's cells.
     */
    private class HeaderAdapter extends BaseAdapter {
        private final ListAdapter wrapped;

        HeaderAdapter(ListAdapter wrapped) {
            this.wrapped = wrapped;
            // Forwards the wrapped adapter's change and invalidation notices, so the grid redraws
            // when the underlying data changes.
            wrapped.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        private int headerCells() {
            // Example: 2 headers and 3 columns give 6 header cells. Positions 0 and 3 are the
            // headers, positions 1, 2, 4 and 5 are fillers, and position 6 maps to the wrapped
            // adapter's position 0.
            return headers.size() * columns;
        }

        @Override
        public int getCount() {
            return headerCells() + wrapped.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < headerCells() ? null : wrapped.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : wrapped.getItemId(position - headerCells());
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Must be false, because header and filler cells are disabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position >= headerCells() && wrapped.isEnabled(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            // The extra type, numbered wrapped.getViewTypeCount(), belongs to fillers, so a
            // recycled filler is never handed to the wrapped adapter, and the reverse.
            return wrapped.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headerCells()) {
                // Header cells use AdapterView's header/footer type, which keeps them out of the
                // recycling pools.
                return position % columns == 0 ? ITEM_VIEW_TYPE_HEADER_OR_FOOTER : wrapped.getViewTypeCount();
            }
            return wrapped.getItemViewType(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < headerCells()) {
                View header = headers.get(position / columns);
                if (position % columns == 0) {
                    return header;
                }
                View filler = convertView == null ? new View(getContext()) : convertView;
                filler.setVisibility(INVISIBLE);
                // The filler copies the header's height so the row doesn't shrink; before the
                // header's first layout, that height is 0.
                filler.setMinimumHeight(header.getHeight());
                return filler;
            }
            return wrapped.getView(position - headerCells(), convertView, parent);
        }
    }
}

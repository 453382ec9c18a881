package cn.allezo.dvrlinker.cel.basemodel.wigets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid that starts a new row under a header whenever the header id of its items changes. The
 * adapter and the item click listener keep seeing item positions; the header cells and the empty
 * cells that end a group's row are not clickable.
 */
public class StickyGridHeadersGridView extends GridView {
    private static final int HEADER = -1;
    private static final int FILLER = -2;
    private int columns;

    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setNumColumns(int numColumns) {
        columns = numColumns;
        super.setNumColumns(numColumns);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter instanceof StickyGridHeadersSimpleAdapter
                ? new HeadersAdapter((StickyGridHeadersSimpleAdapter) adapter) : adapter);
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListAdapter adapter = getAdapter();
                if (adapter instanceof HeadersAdapter) {
                    position = ((HeadersAdapter) adapter).cells.get(position);
                }
                listener.onItemClick(parent, view, position, id);
            }
        });
    }

    /** Lays the items out in cells: each group begins with its header and ends its last row. */
    private class HeadersAdapter extends BaseAdapter {
        private final StickyGridHeadersSimpleAdapter items;
        /** For each cell, its item position, or HEADER / FILLER (with the group's first item after it). */
        private final List<Integer> cells = new ArrayList<>();
        private final List<Integer> headerItems = new ArrayList<>();

        HeadersAdapter(StickyGridHeadersSimpleAdapter items) {
            this.items = items;
            items.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    layoutCells();
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    layoutCells();
                    notifyDataSetInvalidated();
                }
            });
            layoutCells();
        }

        private void layoutCells() {
            cells.clear();
            headerItems.clear();
            int perRow = Math.max(columns, 1);
            for (int i = 0; i < items.getCount(); i++) {
                if (i == 0 || items.getHeaderId(i) != items.getHeaderId(i - 1)) {
                    while (cells.size() % perRow != 0) {
                        addCell(FILLER, i);
                    }
                    addCell(HEADER, i);
                    while (cells.size() % perRow != 0) {
                        addCell(FILLER, i);
                    }
                }
                addCell(i, i);
            }
        }

        private void addCell(int cell, int item) {
            cells.add(cell);
            headerItems.add(item);
        }

        @Override
        public int getCount() {
            return cells.size();
        }

        @Override
        public Object getItem(int position) {
            int cell = cells.get(position);
            return cell >= 0 ? items.getItem(cell) : null;
        }

        @Override
        public long getItemId(int position) {
            int cell = cells.get(position);
            return cell >= 0 ? items.getItemId(cell) : cell;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return cells.get(position) >= 0;
        }

        @Override
        public int getViewTypeCount() {
            return items.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            int cell = cells.get(position);
            if (cell >= 0) {
                return items.getItemViewType(cell);
            }
            return items.getViewTypeCount() + (cell == HEADER ? 0 : 1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int cell = cells.get(position);
            if (cell == HEADER) {
                return items.getHeaderView(headerItems.get(position), convertView, parent);
            }
            if (cell == FILLER) {
                return convertView != null ? convertView : new View(getContext());
            }
            return items.getView(cell, convertView, parent);
        }
    }
}

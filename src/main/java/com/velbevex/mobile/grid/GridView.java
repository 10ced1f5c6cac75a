/*
 * The views are built on the first setValues: a horizontal scroller around a vertical table made
 * of a header LinearLayout over a RecyclerView, both as wide as the sum of the shown column
 * widths. refreshData rebuilds mColumns from the header items, bumps mColumnsVersion and redraws
 * the header. Each RowHolder compares that version with its own and rebuilds its cells only when
 * the columns changed; otherwise it just rebinds the values through getCellValue. Until setValues
 * has run, refreshData does nothing. While mIsEditing is set, row clicks are ignored.
 */
package com.velbevex.mobile.grid;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velbevex.mobile.utils.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A table that scrolls both ways: a header row of column titles over one row per item. Each
 * column shows the value its header key names in the row object: the field of that name (or its
 * getter) of a plain object, or the member of a JsonObject. The header's view type decides how
 * the value is shown, its width sets the column width in pixels, and only shown columns appear.
 * <p>
 * While editing, every column appears with a check box in its header that toggles the column's
 * temporary visibility; endEditing(true) makes that visibility the real one and tells the
 * delegate, so it can store the columns.
 */
public class GridView<T> extends FrameLayout {

    /**
     * Header colour; data rows alternate between white and a near-white grey (see
     * onBindViewHolder).
     */
    private static final int HEADER_BACKGROUND = Color.rgb(224, 224, 224);

    private List<GridHeaderItem> mHeaderItems;
    private List<T> mItems;
    /**
     * Columns on screen now, in header order. A row's child i always shows mColumns.get(i).
     */
    private final List<GridHeaderItem> mColumns = new ArrayList<>();
    /**
     * Incremented on every refresh. Holders keep the value they last built against.
     */
    private int mColumnsVersion;
    private boolean mIsEditing;

    private GridViewDelegate mDelegate;
    private GridViewOnItemClickedListener mOnItemClickListener;

    private HorizontalScrollView mScrollView;
    private LinearLayout mHeaderRow;
    private RecyclerView mRowsView;
    private RowAdapter mAdapter;

    /**
     * Class, then key, then a Field, a Method or null. A null is cached too, so a key with no
     * match is not looked up again.
     */
    private final Map<Class<?>, Map<String, Object>> mAccessors = new HashMap<>();
    private final int mCellPadding;
    private final int mImageHeight;

    public GridView(Context context) {
        this(context, null);
    }

    public GridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Converted from dp once at construction; see dp for the rounding.
        mCellPadding = dp(4);
        mImageHeight = dp(28);
    }

    /**
     * The cast drops the fraction. On a density of 1.5, dp(4) gives 6 pixels and dp(28) gives 42.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setDelegate(GridViewDelegate delegate) {
        mDelegate = delegate;
    }

    public void setOnItemClickListener(GridViewOnItemClickedListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * The horizontal scroller holding the table; null until setValues first ran.
     */
    public HorizontalScrollView getScrollView() {
        return mScrollView;
    }

    /**
     * The grid keeps both lists; later changes to the header items (widths, visibility) show at
     * the next refreshData.
     */
    public void setValues(List<GridHeaderItem> headerItems, List<T> items) {
        mHeaderItems = headerItems;
        mItems = items;
        // The views are built only once. Later calls reuse them and only refresh.
        if (mScrollView == null) {
            buildViews();
        }
        refreshData();
    }

    public void refreshData(List<T> items) {
        mItems = items;
        refreshData();
    }

    /**
     * Reads the columns again from the header items and redraws every row.
     */
    public void refreshData() {
        // Before setValues there are no views. startEditing and endEditing then only change flags
        // and visibility values.
        if (mScrollView == null) {
            return;
        }
        mColumns.clear();
        if (mHeaderItems != null) {
            for (GridHeaderItem item : mHeaderItems) {
                // During editing the hidden columns are listed too, so their check boxes can be
                // ticked again.
                if (mIsEditing || item.getIsShown()) {
                    mColumns.add(item);
                }
            }
        }
        // The new version makes every holder rebuild its cells on its next bind, because the
        // number, order or width of the columns may have changed.
        mColumnsVersion++;
        buildHeaderRow();
        // Columns 120, 80 and 200 pixels wide give a 400-pixel table. With no columns the width is
        // 0. The header and the rows get the same width so the cells line up, and the scroller
        // scrolls when this is wider than the view.
        int tableWidth = 0;
        for (GridHeaderItem column : mColumns) {
            tableWidth += column.getWidth();
        }
        // The LayoutParams objects from buildViews are changed in place, so requestLayout is
        // needed to apply the new width.
        mHeaderRow.getLayoutParams().width = tableWidth;
        mRowsView.getLayoutParams().width = tableWidth;
        mHeaderRow.requestLayout();
        mRowsView.requestLayout();
        // Rebinds every visible row, so each one sees the new version.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Shows every column, with a check box for its visibility.
     */
    public void startEditing() {
        if (mHeaderItems != null) {
            for (GridHeaderItem item : mHeaderItems) {
                // The check boxes start from what is shown now.
                item.setIsShownTemp(item.getIsShown());
            }
        }
        mIsEditing = true;
        refreshData();
    }

    /**
     * Leaves editing. With save, the checked columns become the shown ones and the delegate is
     * told; when no column is checked nothing changes, editing goes on and false is returned.
     * Without save, the edits are dropped.
     */
    public boolean endEditing(boolean save) {
        if (mHeaderItems != null) {
            if (save) {
                // Ensures that at least one column is shown after a save.
                boolean anyShown = false;
                for (GridHeaderItem item : mHeaderItems) {
                    anyShown |= item.getIsShownTemp();
                }
                if (!anyShown) {
                    return false;
                }
            }
            // Save copies the temporary value into the real one. Cancel copies the real value
            // back, so the next edit starts from the saved state.
            for (GridHeaderItem item : mHeaderItems) {
                if (save) {
                    item.setIsShown(item.getIsShownTemp());
                } else {
                    item.setIsShownTemp(item.getIsShown());
                }
            }
        }
        // The flag is cleared before the refresh, so the refresh drops hidden columns and puts
        // plain text back in the header.
        mIsEditing = false;
        refreshData();
        // The delegate is called after the redraw. When mHeaderItems is null, a save still
        // notifies it and returns true.
        if (save && mDelegate != null) {
            mDelegate.onGridViewColumnsSaved();
        }
        return true;
    }

    private void buildViews() {
        Context context = getContext();
        mScrollView = new HorizontalScrollView(context);
        // A table narrower than the scroller is stretched to fill it.
        mScrollView.setFillViewport(true);

        LinearLayout table = new LinearLayout(context);
        table.setOrientation(LinearLayout.VERTICAL);

        mHeaderRow = new LinearLayout(context);
        mHeaderRow.setOrientation(LinearLayout.HORIZONTAL);
        mHeaderRow.setBackgroundColor(HEADER_BACKGROUND);
        // A width of 0 holds the place until refreshData sets the real width.
        table.addView(mHeaderRow, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT));

        mRowsView = new RecyclerView(context);
        mRowsView.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new RowAdapter();
        mRowsView.setAdapter(mAdapter);
        // Height 0 with weight 1 lets the rows take all the height below the header.
        table.addView(mRowsView, new LinearLayout.LayoutParams(0, 0, 1f));

        // Wrap-content width lets the table grow wider than the screen, inside the horizontal
        // scroll.
        mScrollView.addView(table, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void buildHeaderRow() {
        // The header is rebuilt from scratch on each refresh; none of its cells are reused.
        mHeaderRow.removeAllViews();
        for (final GridHeaderItem column : mColumns) {
            TextView cell;
            if (mIsEditing) {
                // CheckBox is a TextView subclass, so both branches share the text and style code
                // below.
                CheckBox checkBox = new CheckBox(getContext());
                checkBox.setChecked(column.getIsShownTemp());
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The listener changes only the temporary value. The real visibility waits
                        // for endEditing(true).
                        column.setIsShownTemp(isChecked);
                    }
                });
                cell = checkBox;
            } else {
                cell = new TextView(getContext());
            }
            cell.setText(column.getValue());
            cell.setTypeface(Typeface.DEFAULT_BOLD);
            styleTextCell(cell);
            // The header cell has the same width as the row cells in this column, so the columns
            // stay aligned.
            mHeaderRow.addView(cell, new LinearLayout.LayoutParams(column.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void styleTextCell(TextView cell) {
        cell.setSingleLine(true);
        cell.setEllipsize(TextUtils.TruncateAt.END);
        cell.setGravity(Gravity.CENTER_VERTICAL);
        cell.setPadding(mCellPadding, mCellPadding, mCellPadding, mCellPadding);
        cell.setTextColor(Color.BLACK);
    }

    /**
     * The value a row holds under the key, or null when it holds none.
     */
    Object getCellValue(Object row, String key) {
        // A null row or key gives null, which shows as empty text.
        if (row == null || key == null) {
            return null;
        }
        // JSON numbers come back as Number so duration and image columns can use them. Other
        // primitives come back as strings, and arrays or objects as their JSON text. For example,
        // {"speed":42} gives 42 and {"tags":[1,2]} gives "[1,2]".
        if (row instanceof JsonObject) {
            JsonElement element = ((JsonObject) row).get(key);
            if (element == null || element.isJsonNull()) {
                return null;
            }
            if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()) {
                return element.getAsNumber();
            }
            return element.isJsonPrimitive() ? element.getAsString() : element.toString();
        }
        // Any exception from reading the field or calling the getter, for example one thrown by
        // the getter itself, turns into null.
        Object accessor = getAccessor(row.getClass(), key);
        try {
            if (accessor instanceof Field) {
                return ((Field) accessor).get(row);
            }
            if (accessor instanceof Method) {
                return ((Method) accessor).invoke(row);
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * The field named key in the class or a superclass, else its public getter; cached per class.
     */
    private Object getAccessor(Class<?> clazz, String key) {
        Map<String, Object> accessors = mAccessors.get(clazz);
        if (accessors == null) {
            accessors = new HashMap<>();
            mAccessors.put(clazz, accessors);
        }
        // containsKey is used instead of checking get for null, so a cached "nothing found" is
        // also served from the cache.
        if (accessors.containsKey(key)) {
            return accessors.get(key);
        }
        Object accessor = null;
        // Walks from the class up to Object. The first declared field found wins, private ones
        // included through setAccessible, so a subclass field hides a superclass field of the same
        // name.
        for (Class<?> c = clazz; c != null && accessor == null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(key);
                field.setAccessible(true);
                accessor = field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // The getter is tried only when no field matched. The key "plate" tries getPlate and then
        // isPlate. getMethod finds only public methods, inherited ones included. An empty key
        // skips this step, and null is cached.
        if (accessor == null && key.length() > 0) {
            String suffix = Character.toUpperCase(key.charAt(0)) + key.substring(1);
            for (String prefix : new String[]{"get", "is"}) {
                try {
                    accessor = clazz.getMethod(prefix + suffix);
                    break;
                } catch (NoSuchMethodException e) {
                    // try the next prefix
                }
            }
        }
        accessors.put(key, accessor);
        return accessor;
    }

    /**
     * The text a value shows as in a column of the given type.
     */
    static String formatValue(Object value, GridItemViewType type) {
        if (value == null) {
            return "";
        }
        // A Date is formatted whatever the column type, before the duration check.
        if (value instanceof Date) {
            return Utils.convertDateToLongString((Date) value);
        }
        // Only numbers are treated as durations. intValue truncates, so 90.7 is passed as 90, and
        // the result is trimmed.
        if (type == GridItemViewType.DurationView && value instanceof Number) {
            return Utils.getDurationText(((Number) value).intValue()).trim();
        }
        // Everything else, including numbers in text columns, uses String.valueOf.
        return String.valueOf(value);
    }

    private void bindCell(View cell, GridHeaderItem column, Object row) {
        Object value = getCellValue(row, column.getKey());
        if (column.getType() == GridItemViewType.ImageView) {
            // Only a Number is read as a resource id. A String "5" or a 0 clears the image, so a
            // recycled cell never keeps an old icon. The casts rely on bind creating an ImageView
            // for image columns and a TextView otherwise.
            int resource = value instanceof Number ? ((Number) value).intValue() : 0;
            if (resource != 0) {
                ((ImageView) cell).setImageResource(resource);
            } else {
                ((ImageView) cell).setImageDrawable(null);
            }
        } else {
            ((TextView) cell).setText(formatValue(value, column.getType()));
        }
    }

    private class RowHolder extends RecyclerView.ViewHolder {
        private final LinearLayout mRow;
        /**
         * Starts at -1 while mColumnsVersion starts at 0, so a new holder builds its cells on its
         * first bind.
         */
        private int mVersion = -1;

        RowHolder(LinearLayout row) {
            super(row);
            mRow = row;
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is NO_POSITION during some adapter changes. These checks skip
                    // stale positions and any click made while editing.
                    int position = getAdapterPosition();
                    if (!mIsEditing && mOnItemClickListener != null && mItems != null
                            && position != RecyclerView.NO_POSITION && position < mItems.size()) {
                        mOnItemClickListener.onItemClicked(mItems.get(position));
                    }
                }
            });
        }

        void bind(Object item) {
            // The cells are rebuilt only when the columns changed since this holder last built
            // them. Otherwise the existing views are reused and only their values change.
            if (mVersion != mColumnsVersion) {
                mRow.removeAllViews();
                for (GridHeaderItem column : mColumns) {
                    View cell;
                    if (column.getType() == GridItemViewType.ImageView) {
                        ImageView imageView = new ImageView(getContext());
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        imageView.setPadding(mCellPadding, mCellPadding, mCellPadding, mCellPadding);
                        cell = imageView;
                        // Image cells get a fixed height. Text cells wrap their content, and the
                        // row's vertical centring lines the two kinds up.
                        mRow.addView(cell, new LinearLayout.LayoutParams(column.getWidth(), mImageHeight));
                    } else {
                        TextView textView = new TextView(getContext());
                        styleTextCell(textView);
                        cell = textView;
                        mRow.addView(cell, new LinearLayout.LayoutParams(column.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                }
                mVersion = mColumnsVersion;
            }
            // Child i matches column i because the cells were built from this same list.
            for (int i = 0; i < mColumns.size(); i++) {
                bindCell(mRow.getChildAt(i), mColumns.get(i), item);
            }
        }
    }

    private class RowAdapter extends RecyclerView.Adapter<RowHolder> {

        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout row = new LinearLayout(parent.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // The row is not inflated from a layout, so its RecyclerView params are set here.
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RowHolder(row);
        }

        @Override
        public void onBindViewHolder(RowHolder holder, int position) {
            // mItems is not null here, because getItemCount returns 0 when it is.
            holder.bind(mItems.get(position));
            // The colour is set on every bind because holders move between positions: even
            // positions are white and odd ones light grey.
            holder.itemView.setBackgroundColor(position % 2 == 0 ? Color.WHITE : Color.rgb(245, 245, 245));
        }

        @Override
        public int getItemCount() {
            return mItems == null ? 0 : mItems.size();
        }
    }
}

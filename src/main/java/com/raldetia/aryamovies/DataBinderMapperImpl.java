/*
 * Maps the item_player layout to ItemPlayerBinding so the data binding runtime can build a binding
 * from an inflated view, and supplies the base-adapter mapper as a dependency. getDataBinder
 * checks the layout id in layoutIdMap and then the root view's tag, while getLayoutId maps a tag
 * back to its layout resource through LayoutIdHolder.
 */
package com.raldetia.aryamovies;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.raldetia.aryamovies.databinding.ItemPlayerBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Turns layout resource ids into local indices where 1 is item_player; an id not stored here
     * reads back as 0.
     */
    private static final SparseIntArray layoutIdMap = new SparseIntArray(1);

    static {
        layoutIdMap.put(R.layout.item_player, 1);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> arrayList = new ArrayList<>(1);
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return arrayList;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent dataBindingComponent, View view, int layoutId) {
        // Zero or less means this mapper has no binding for the id, so it answers null.
        int localizedLayoutId = layoutIdMap.get(layoutId);
        if (localizedLayoutId <= 0) {
            return null;
        }
        Object tag = view.getTag();
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        } else if (localizedLayoutId != 1) {
            return null;
        } else {
            // Any other tag on the root view is rejected with IllegalArgumentException rather than
            // bound.
            if ("layout/item_player_0".equals(tag)) {
                return new ItemPlayerBinding(dataBindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for item_player is invalid. Received: " + tag);
        }
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent dataBindingComponent, View[] views, int layoutId) {
        // No layout here is bound over several root views.
        return null;
    }

    @Override
    public String convertBrIdToString(int id) {
        // The layouts declare no binding variables.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        Integer num;
        // A null or unknown tag gives 0, which is never a valid resource id.
        if (tag == null || (num = LayoutIdHolder.layoutIds.get(tag)) == null) {
            return 0;
        }
        return num;
    }

    /**
     * Keeping the map in a nested class delays filling it until getLayoutId first reads it.
     */
    private static class LayoutIdHolder {
        static final HashMap<String, Integer> layoutIds = new HashMap<>(1);

        LayoutIdHolder() {
        }

        static {
            layoutIds.put("layout/item_player_0", R.layout.item_player);
        }
    }
}

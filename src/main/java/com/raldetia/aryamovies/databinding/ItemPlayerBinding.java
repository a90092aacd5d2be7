/*
 * Builds the row binding without generated lookup tables: the constructor hands the root and a
 * searched-for TextView to LanguageItemBinding, and because nothing is bound, every
 * ViewDataBinding hook is a no-op that reports no variables and no pending work.
 */
package com.raldetia.aryamovies.databinding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import app.bindings.LanguageItemBinding;

/**
 * Hand-written in the shape of a generated binding for layout item_player. The root view is the
 * row (itemLayout); nameText is the first TextView inside it. The layout has no variables.
 */
public class ItemPlayerBinding extends LanguageItemBinding {

    public ItemPlayerBinding(DataBindingComponent component, View root) {
        super(component, root, 0, root, findText(root));
        // Lets ViewDataBinding find this binding again from the root view.
        setRootTag(root);
    }

    /**
     * Searches depth-first with children in index order; the root itself wins if it is a TextView,
     * and null comes back when there is none.
     */
    private static TextView findText(View view) {
        if (view instanceof TextView)
            return (TextView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView text = findText(group.getChildAt(i));
                if (text != null)
                    return text;
            }
        }
        return null;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // false tells callers that this layout does not handle the variable id.
        return false;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}

/*
 * Declares the two views that the track-list adapters read from an item_player row. The
 * constructor hands the root to ViewDataBinding and stores both views as final fields. A concrete
 * subclass supplies the views, so adapters use itemLayout and nameText directly without looking
 * them up.
 */
package app.bindings;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * The binding of layout item_player as the track lists see it: the row and its name text.
 * DataBindingUtil.bind returns the concrete ItemPlayerBinding.
 */
public abstract class LanguageItemBinding extends ViewDataBinding {

    public final View itemLayout;
    public final TextView nameText;

    protected LanguageItemBinding(DataBindingComponent component, View root, int localFieldCount,
                                  View itemLayout, TextView nameText) {
        super(component, root, localFieldCount);
        this.itemLayout = itemLayout;
        this.nameText = nameText;
    }
}

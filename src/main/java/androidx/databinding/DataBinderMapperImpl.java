/*
 * Merges the app's own binding mapper into the class DataBindingUtil looks up, so the app's
 * layouts can be bound.
 */
package androidx.databinding;

/**
 * Normally generated: DataBindingUtil looks this class up by name.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.raldetia.aryamovies.DataBinderMapperImpl());
    }
}

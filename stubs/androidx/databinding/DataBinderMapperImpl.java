/*
 * What the data-binding compiler generates for an app: the mapper that androidx's DataBindingUtil
 * loads by this name. It hands every layout on to the app's own mapper,
 * com.garnelix.harmonyhub.DataBinderMapperImpl (named, so that this file builds before it does).
 */
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {

    DataBinderMapperImpl() {
        addMapper("com.garnelix.harmonyhub.DataBinderMapperImpl");
    }
}

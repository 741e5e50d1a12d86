package androidx.databinding;

/**
 * The mapper that DataBindingUtil creates: it hands each layout to the app's mapper
 * (com.garnelix.harmonyhub.DataBinderMapperImpl) and, through it, to the base adapters' mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.garnelix.harmonyhub.DataBinderMapperImpl());
  }
}

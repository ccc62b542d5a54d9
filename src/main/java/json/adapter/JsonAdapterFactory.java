package json.adapter;

import jsontype.TypeRef;

/**
 * Builds an adapter for the given type using the supplied mapper.
 */
public interface JsonAdapterFactory{

	<T> JsonAdapter<T> create(JsonMapper mapper, TypeRef<T> type);
}

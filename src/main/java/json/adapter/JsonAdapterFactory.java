/*
 * Supplies a JsonAdapter for a requested type, given the Gson instance.
 */
package json.adapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public interface JsonAdapterFactory{

	<T> JsonAdapter<T> create(Gson mapper, TypeToken<T> type);
}

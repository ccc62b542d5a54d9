/*
 * Base for Gson-style type adapters. Subclasses implement read and write, toTree reuses write to
 * build a JsonElement, and nullSafe wraps the adapter so JSON null and Java null pass through
 * without reaching it.
 */
package json.adapter;

import java.io.IOException;

import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import com.google.gson.internal.bind.JsonTreeWriter;

public abstract class JsonAdapter<T> {

	public abstract T read(JsonReader paramJsonReader) throws IOException;

	public abstract void write(JsonWriter paramJsonWriter, T paramT) throws IOException;

	// 将对象写成JSON树
	public final JsonElement toTree(T value) {
		try {
			JsonTreeWriter jsonValueWriter = new JsonTreeWriter();
			this.write(jsonValueWriter, value);
			return jsonValueWriter.get();
		} catch (IOException e) {
			// The checked IOException is rethrown as Gson's unchecked JsonIOException.
			throw new JsonIOException(e);
		}
	}

	public final JsonAdapter<T> nullSafe() {
		// Each call returns a new inner wrapper bound to this adapter through JsonAdapter.this.
		return new JsonAdapter.NullSafeJsonAdapter();
	}

	class NullSafeJsonAdapter extends JsonAdapter<T> {
		@Override
		public T read(JsonReader in) throws IOException {
			if (in.peek() == JsonToken.NULL) {
				in.nextNull();
				return null;
			}
			return JsonAdapter.this.read(in);
		}

		@Override
		public void write(JsonWriter out, T value) throws IOException {
			if (value == null) {
				out.nullValue();
			} else {
				JsonAdapter.this.write(out, value);
			}
		}
	}
}

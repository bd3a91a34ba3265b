package json.adapters;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;

import java.io.IOException;

/**
 * JsonAdapter, der NULL-Werte behandelt.
 */
public final class NullSafeJsonAdapter extends JsonAdapter {
    private final JsonAdapter delegate;

    public NullSafeJsonAdapter(JsonAdapter delegate) {
        this.delegate = delegate;
    }

    @Override
    public Object fromJson(JsonReader reader) throws IOException {
        // A JSON null never reaches the delegate; the result of reader.nextNull() is returned in
        // its place.
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull();
        } else {
            return delegate.fromJson(reader);
        }
    }

    @Override
    public void toJson(JsonWriter writer, Object value) throws IOException {
        // Null is written through writer.nullValue(), so the delegate is only ever called with
        // non-null values.
        if (value == null) {
            writer.nullValue();
        } else {
            delegate.toJson(writer, value);
        }
    }

    @Override
    public String toString() {
        return delegate + ".nullSafe()";
    }
}

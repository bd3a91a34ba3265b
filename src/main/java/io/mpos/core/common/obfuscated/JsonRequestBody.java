package io.mpos.core.common.obfuscated;

import kotlinx.serialization.SerializersKt;
import kotlinx.serialization.json.Json;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

import java.io.IOException;

/**
 * Request body that writes the request object as JSON, serialized with the given Json instance.
 */
final class JsonRequestBody<Q> extends RequestBody {
    private final MediaType mediaType;
    private final Q requestObject;
    private final Json serializer;

    JsonRequestBody(MediaType mediaType, Q requestObject, Json serializer) {
        this.mediaType = mediaType;
        this.requestObject = requestObject;
        this.serializer = serializer;
    }

    @Override
    public MediaType contentType() {
        return mediaType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        sink.writeUtf8(serializer.encodeToString(SerializersKt.serializer(requestObject.getClass()), requestObject));
    }
}

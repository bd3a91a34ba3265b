/*
 * Holds the source, request id, error text and result of one failed request. Setters fill the
 * fields, and toString formats them into one log line.
 */
package app.device2;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.util.ArrayList;

public class ErrorReport {

    private final ArrayList errors = new ArrayList();

    private String source;
    private String requestId;

    private String error;

    private String result;

    public ErrorReport() {

    }


    public String getError() {
        return error;
    }

    /**
     * Builds a new array node from the given mapper. While the errors list is empty it returns
     * that empty array, which serializes as [].
     */
    public JsonNode toJson(ObjectMapper mapper) {
        ArrayNode node = mapper.createArrayNode();
        if (errors.size() > 0) {
            node.addObject();
            throw null;
        }
        return node;
    }

    public String getResult() {
        return result;
    }

    public String getRequestId() {
        return requestId;
    }


    public void setError(String error) {
        this.error = error;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (errors.size() > 0) {
            throw null;
        }
        // With source "scan", error "timeout", id "42" and the empty builder, this yields "scan:
        // err:timeout id:42 res:". Any null field prints as null.
        return String.format("%s: err:%s id:%s res:%s",source,error,
                requestId,sb
                );
    }
}

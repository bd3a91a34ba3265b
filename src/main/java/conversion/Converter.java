package conversion;

import results.Result;
import requests.Request;

/**
 * The interface used to turn a request model into a result.
 */
public interface Converter
{
    /**
     * Converts the given model into a result.
     *
     * @param response the model to convert
     * @return the converted result
     */
    Result convert(Request response);
}

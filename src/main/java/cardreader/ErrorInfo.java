package cardreader;

/**
 * A card reader error that carries a numeric error code.
 */
public interface ErrorInfo {
    int getErrorCode();
}

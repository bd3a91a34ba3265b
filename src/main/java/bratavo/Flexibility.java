package bratavo;

/**
 * Enum für die Bestimmung der Flexibilität des Bezugstyps
 */
public enum Flexibility {
    /**
     * Declaration order fixes ordinal() and values() order.
     */
    INFLEXIBLE,
    FLEXIBLE_UPPER_BOUND,
    FLEXIBLE_LOWER_BOUND
}

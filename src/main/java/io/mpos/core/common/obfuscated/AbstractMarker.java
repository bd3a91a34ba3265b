/*
 * Declares an empty abstract base type with no members or behaviour.
 */
package io.mpos.core.common.obfuscated;

public abstract class AbstractMarker {
}

/*
 * Abstract operation that maps an Object, given a Kotlin Continuation, to an Object.
 */
package app.functional;

import kotlin.coroutines.Continuation;

public abstract class ValueTransformer {
    public abstract Object transform(Object obj, Continuation continuation);
}

/*
 * Immutable pair of two independently typed values fixed at construction; toString prints each
 * through string concatenation, so a null value shows as null.
 */
package io.mpos.shared.helper;

/**
 * Two values handed on together; either may be null.
 */
public class TwoValueHolder<F, S> {
    private final F first;
    private final S second;

    public TwoValueHolder(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public F getFirst() {
        return first;
    }

    public S getSecond() {
        return second;
    }

    @Override
    public String toString() {
        return "TwoValueHolder{first=" + first + ", second=" + second + "}";
    }
}

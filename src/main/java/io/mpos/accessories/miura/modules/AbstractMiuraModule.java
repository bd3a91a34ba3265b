/*
 * Declares an empty abstract class with no fields, constructors or methods.
 */
package io.mpos.accessories.miura.modules;

public abstract class AbstractMiuraModule {
}

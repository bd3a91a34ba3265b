/*
 * Abstract base class that declares no fields or methods.
 */
package io.mpos.accessories.components.interaction.parameters;

public abstract class CardDataParametersBase {
}

/*
 * The inner Builder holds no state: each method starts a fresh confirmation or number parameters
 * builder for the given prompt, and the private constructor keeps the outer class from being
 * instantiated.
 */
package io.mpos.accessories.components.interaction.parameters;

/**
 * Entry point for building the parameters of an accessory interaction from its text lines.
 */
public final class InteractionParameters {
    private InteractionParameters() {
    }

    public static class Builder {
        public AskForConfirmationInteractionParameters.Builder askForConfirmation(String[] prompt) {
            return new AskForConfirmationInteractionParameters.Builder(prompt);
        }

        public AskForNumberInteractionParameters.Builder askForNumber(String[] prompt) {
            return new AskForNumberInteractionParameters.Builder(prompt);
        }

        /**
         * Prompts by the accessory's own prompt indexes instead of text lines.
         */
        public AskForNumberInteractionParameters.Builder askForNumber(int[] promptIndexes) {
            return new AskForNumberInteractionParameters.Builder(promptIndexes);
        }
    }
}

/*
 * The Builder collects the prompt lines, text centring, accepted keys and idle-screen choice, and
 * build hands itself to the private constructor, which copies each value into a final field. The
 * prompt array and the key set are stored as the same objects the builder held, not as copies.
 */
package io.mpos.accessories.components.interaction.parameters;

import java.util.EnumSet;

import io.mpos.accessories.components.interaction.ConfirmationKey;

/**
 * Text lines the shopper confirms with one of the accepted keys. Built only through Builder; by
 * default OK and CANCEL are accepted, the text is shown as given and the idle screen follows.
 */
public class AskForConfirmationInteractionParameters {
    private final String[] prompt;
    private final boolean centerText;
    private final EnumSet<ConfirmationKey> confirmationKeys;
    private final boolean showIdleScreen;

    private AskForConfirmationInteractionParameters(Builder builder) {
        this.prompt = builder.prompt;
        this.centerText = builder.centerText;
        this.confirmationKeys = builder.confirmationKeys;
        this.showIdleScreen = builder.showIdleScreen;
    }

    public String[] getPrompt() {
        return prompt;
    }

    public boolean isCenterText() {
        return centerText;
    }

    public EnumSet<ConfirmationKey> getConfirmationKeys() {
        return confirmationKeys;
    }

    public boolean isShowIdleScreen() {
        return showIdleScreen;
    }

    public static class Builder {
        private final String[] prompt;
        private boolean centerText;
        /**
         * Starts as OK and CANCEL; confirmationKeys replaces the whole set rather than adding keys
         * to it.
         */
        private EnumSet<ConfirmationKey> confirmationKeys = EnumSet.of(ConfirmationKey.OK, ConfirmationKey.CANCEL);
        private boolean showIdleScreen = true;

        /**
         * The prompt is fixed here; the builder has no setter that changes it later.
         */
        public Builder(String[] prompt) {
            this.prompt = prompt;
        }

        public Builder centerText(boolean centerText) {
            this.centerText = centerText;
            return this;
        }

        public Builder confirmationKeys(EnumSet<ConfirmationKey> confirmationKeys) {
            this.confirmationKeys = confirmationKeys;
            return this;
        }

        public Builder showIdleScreen(boolean showIdleScreen) {
            this.showIdleScreen = showIdleScreen;
            return this;
        }

        /**
         * Each call creates a new object from the builder's current values, so one builder can
         * produce several variants.
         */
        public AskForConfirmationInteractionParameters build() {
            return new AskForConfirmationInteractionParameters(this);
        }
    }
}

package io.mpos.accessories.components.card.parameters;

/**
 * How a card is read. Built only through Builder; by default the accessory does not return to
 * its idle screen afterwards.
 */
public class ReadCardParameters {
    private final boolean showIdleScreen;

    private ReadCardParameters(Builder builder) {
        this.showIdleScreen = builder.showIdleScreen;
    }

    public boolean isShowIdleScreen() {
        return showIdleScreen;
    }

    public static class Builder {
        private boolean showIdleScreen;

        public Builder showIdleScreen() {
            this.showIdleScreen = true;
            return this;
        }

        public ReadCardParameters build() {
            return new ReadCardParameters(this);
        }
    }
}

package io.mpos.core.common.obfuscated;

/**
 * Results of one accessory update run, as reported to the whitelist service: online holds the
 * firmware, offline the software and fallback the configuration state; options holds the allowed
 * encryption types.
 */
public class CardProcessingContext {

    private ComponentUpdateState onlineProcessor;
    private ComponentUpdateState offlineProcessor;
    private ComponentUpdateState fallbackProcessor;
    private CardProcessingOptions options;

    public ComponentUpdateState getOnlineProcessor() {
        return onlineProcessor;
    }

    public void setOnlineProcessor(ComponentUpdateState onlineProcessor) {
        this.onlineProcessor = onlineProcessor;
    }

    public ComponentUpdateState getOfflineProcessor() {
        return offlineProcessor;
    }

    public void setOfflineProcessor(ComponentUpdateState offlineProcessor) {
        this.offlineProcessor = offlineProcessor;
    }

    public ComponentUpdateState getFallbackProcessor() {
        return fallbackProcessor;
    }

    public void setFallbackProcessor(ComponentUpdateState fallbackProcessor) {
        this.fallbackProcessor = fallbackProcessor;
    }

    public CardProcessingOptions getOptions() {
        return options;
    }

    public void setOptions(CardProcessingOptions options) {
        this.options = options;
    }
}

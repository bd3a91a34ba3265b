package io.mpos.shared.provider.configuration;

/**
 * The configuration loaded from the backend for the current session.
 */
public class OnlineConfiguration extends AbstractConfiguration {
}

package io.mpos.shared.accessories;

/**
 * The answer of an accessory to an authentication challenge from the backend.
 */
public class AuthenticationChallenge {
}

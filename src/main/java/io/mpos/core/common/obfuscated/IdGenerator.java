package io.mpos.core.common.obfuscated;

import java.util.UUID;

/**
 * Makes identifiers for things the SDK names itself, such as a batch of uploads.
 */
public class IdGenerator {

    public String generate() {
        return UUID.randomUUID().toString();
    }
}

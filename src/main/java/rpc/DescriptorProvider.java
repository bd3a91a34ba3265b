/*
 * Exposes a kotlinx serialization descriptor through a single method.
 */
package rpc;

public interface DescriptorProvider {
    kotlinx.serialization.descriptors.SerialDescriptor getDescriptor();
}

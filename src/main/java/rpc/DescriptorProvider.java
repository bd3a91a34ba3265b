package rpc;

/**
 * With a single abstract method, this can be implemented by a lambda.
 */
public interface DescriptorProvider {
    f3.h_2 getDescriptor();
}

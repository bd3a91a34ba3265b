package io.mpos.paymentdetails;

/**
 * The currency conversion offer shown when dynamic currency conversion has to be chosen.
 */
public interface DccInformation {
}

package io.mpos.shared.paymentdetails;

/**
 * The three-digit service code of a magnetic stripe and what it allows.
 */
public interface MagstripeServiceCode {

    boolean serviceCodeIndicatesChipPresent();

    boolean serviceCodeIndicatesGoodsAndServicesAllowed();

    boolean serviceCodeIndicatesPINRequired();
}

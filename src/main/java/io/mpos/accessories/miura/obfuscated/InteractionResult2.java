/*
 * Five plain result values, from RESULT_OK to TIMED_OUT, with no fields or behaviour.
 */
package io.mpos.accessories.miura.obfuscated;

public enum InteractionResult2 {
	RESULT_OK, FAILED, ERROR, CANCELED, TIMED_OUT;
}

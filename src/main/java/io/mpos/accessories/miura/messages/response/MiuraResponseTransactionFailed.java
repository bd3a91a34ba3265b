package io.mpos.accessories.miura.messages.response;

public class MiuraResponseTransactionFailed extends MiuraResponse {

	private TransactionFailureReason failureReason = TransactionFailureReason.Unknown;
	
	private MiuraResponseTransactionFailed(MiuraResponse miuraResponse) throws MiuraResponseException {
		super(miuraResponse);
		
		validate();
		
		// Only SW1 0x9F carries a failure reason, which is read from SW2. Any other SW1 throws an
		// unchecked RuntimeException, not MiuraResponseException.
		if(miuraResponse.getSw1() == (byte) 0x9F) {
			failureReason = TransactionFailureReason.fromCode(miuraResponse.getSw2()); 
		} else {
			throw new RuntimeException("Got response SW1 that i cannot handle!");
		}
	}
	
	public static MiuraResponseTransactionFailed wrap(MiuraResponse miuraResponse) throws MiuraResponseException {
		return new MiuraResponseTransactionFailed(miuraResponse);
	}
	
	public final TransactionFailureReason getFailureReason() {
		return failureReason;
	}
}

/*
 * Holds all state of one payment in mutable fields with plain setters: the request values given to
 * the constructor, values the accessory and workflows set while running, and the backend's answer
 * taken over by mergeWithTransaction. State moves either silently through setState or through
 * propagateStateChange, which also calls the single registered listener. A few getters derive
 * their result instead of returning a field: getType honours the refund overwrite flag and
 * getAccessoryDetails falls back to the accessory. Only the listener field is volatile; every
 * other field is read and written without synchronization.
 */
package io.mpos.shared.transactions;

import io.mpos.accessories.AccessoryDetails;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.InteracAccountType;
import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.transactions.receipts.ReceiptDetails;
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters;
import io.mpos.transactions.CardDetails;
import io.mpos.transactions.Currency;
import io.mpos.transactions.DccDetails;
import io.mpos.transactions.DefaultTransactionDetails;
import io.mpos.transactions.GiftCardDetails;
import io.mpos.transactions.IncrementalAuthorizationDetails;
import io.mpos.transactions.ProcessingDetails;
import io.mpos.transactions.RefundDetails;
import io.mpos.transactions.ShopperDetails;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionDetails;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.TransactionVerificationResults;
import io.mpos.transactions.TransactionWorkflowType;
import io.mpos.transactions.parameters.WorkflowConfiguration;
import io.mpos.transactions.parameters.WorkflowConfigurationKt;
import io.mpos.transactions.receipts.ClearingDetails;
import io.mpos.transactions.receipts.Receipt;

import java.math.BigDecimal;
import java.util.TimeZone;

/**
 * The SDK's own {@link Transaction}: what the integrator asked for (amount, currency, type,
 * workflow), what the accessory read (payment details) and what the backend answered (identifier,
 * status, receipts), updated as the workflows run.
 */
public class DefaultTransaction implements Transaction {

    private BigDecimal mAmount;
    private Currency mCurrency;
    private TransactionType mType;
    /**
     * Defaults to POS, and the constructor derives mWorkflowConfiguration from it.
     * setWorkflowConfiguration also updates this field, while setWorkflow changes only this field
     * and leaves the configuration as it was.
     */
    private TransactionWorkflowType mWorkflow = TransactionWorkflowType.POS;
    private WorkflowConfiguration mWorkflowConfiguration;
    /**
     * Defaults to ONLINE; mergeWithTransaction never changes the mode.
     */
    private TransactionMode mMode = TransactionMode.ONLINE;

    /**
     * Null until a setter or mergeWithTransaction fills it. The merge overwrites the first four
     * identifiers below only with non-null values, and leaves the custom identifier, subject and
     * statement descriptor untouched.
     */
    private String mIdentifier;
    private String mSessionIdentifier;
    private String mGroupIdentifier;
    private String mReferencedTransactionIdentifier;
    private String mCustomIdentifier;
    private String mSubject;
    private String mStatementDescriptor;

    /**
     * A new transaction starts INITIALIZED and IDLE, with status details code INITIALIZED; the
     * merge may replace the status, but the state changes only through setState or
     * propagateStateChange.
     */
    private TransactionStatus mStatus = TransactionStatus.INITIALIZED;
    private TransactionState mState = TransactionState.IDLE;
    /**
     * Volatile so a listener set on one thread is seen by propagateStateChange on another; only
     * one listener is held, and each call to setStateChangeListener replaces it.
     */
    private volatile StateChangeListener mStateChangeListener;
    /**
     * Final: the same object lives as long as the transaction, and the merge rewrites its code
     * instead of replacing it, so a reference taken from getStatusDetails keeps showing the
     * current code.
     */
    private final DefaultTransactionStatusDetails mStatusDetails =
            new DefaultTransactionStatusDetails(TransactionStatusDetailsCodes.INITIALIZED);
    /**
     * Replaced by the merge only with a non-null error, so a merge never clears an error already
     * set.
     */
    private MposError mError;

    /**
     * Used by getAccessoryDetails as the source of details whenever mAccessoryDetails is null.
     */
    private AbstractPaymentAccessory mAccessory;
    private AccessoryDetails mAccessoryDetails;
    private PaymentDetails mPaymentDetails;

    /**
     * Taken from the clock and the default time zone when the object is built; setCreatedTimestamp
     * replaces both together so they stay a matching pair.
     */
    private long mCreatedTimestamp = System.currentTimeMillis();
    private TimeZone mCreatedTimeZone = TimeZone.getDefault();
    private boolean mCaptured;
    /**
     * Defaults to true; the merge never changes it.
     */
    private boolean mAutoCapture = true;

    private Receipt mCustomerReceipt;
    private Receipt mMerchantReceipt;
    private ReceiptDetails mReceiptDetails;
    /**
     * Starts as a new DefaultTransactionDetails so getDetails is not null on a new transaction;
     * the merge only replaces it with a non-null object.
     */
    private TransactionDetails mDetails = new DefaultTransactionDetails();
    private CardDetails mCardDetails;
    private ClearingDetails mClearingDetails;
    private DccDetails mDccDetails;
    private GiftCardDetails mGiftCardDetails;
    private IncrementalAuthorizationDetails mIncrementalAuthorizationDetails;
    private ProcessingDetails mProcessingDetails;
    private RefundDetails mRefundDetails;
    private ShopperDetails mShopperDetails;
    private TransactionVerificationResults mVerificationResults;
    /**
     * Set through the Transaction interface and not taken over by the merge.
     */
    private TippingParameters mTippingParameters;

    /**
     * Null until set; unlike the generation below it has no default.
     */
    private TransactionFlags.ApprovalType mApprovalType;
    /**
     * Defaults to ORIGINAL until a setter changes it.
     */
    private TransactionFlags.TransactionGeneration mTransactionGeneration = TransactionFlags.TransactionGeneration.ORIGINAL;
    private boolean mUnableToGoOnline;
    private boolean mOnlineAuthorized;
    private boolean mCustomerIdentificationRequired;
    /**
     * Has a setter but no getter; it is read only by getType, which toString also calls.
     */
    private boolean mOverwriteTypeToRefund;
    private boolean mTransactionLookedUp;
    private InteracAccountType mInteracAccountType;
    /**
     * Held by reference, so a chain of attempts can be followed through repeated
     * getPreviousTransaction calls.
     */
    private DefaultTransaction mPreviousTransaction;

    /**
     * Stores the three request values as given, with no null or range checks, and builds the
     * configuration from the default POS workflow so both start in agreement.
     */
    public DefaultTransaction(BigDecimal amount, Currency currency, TransactionType type) {
        mAmount = amount;
        mCurrency = currency;
        mType = type;
        mWorkflowConfiguration = WorkflowConfigurationKt.defaultWorkflowConfiguration(mWorkflow);
    }

    /**
     * Moves the transaction to the given state and tells the process that runs it.
     */
    public void propagateStateChange(TransactionState state) {
        // The state is written before the listener runs, so a listener reading getState sees the
        // new value.
        mState = state;
        // Reads the volatile field once into a local, so a concurrent setStateChangeListener(null)
        // between the check and the call cannot lead to a null dereference.
        StateChangeListener listener = mStateChangeListener;
        if (listener != null) {
            listener.onStateChanged(this);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops notifications from propagateStateChange.
     */
    public void setStateChangeListener(StateChangeListener listener) {
        mStateChangeListener = listener;
    }

    /**
     * Hears each state the transaction is moved to.
     */
    public interface StateChangeListener {
        /**
         * Called on the thread that called propagateStateChange, after the new state is stored;
         * setState never calls it.
         */
        void onStateChanged(DefaultTransaction transaction);
    }

    /**
     * Takes over what the backend returned for this transaction (identifiers, outcome, receipts
     * and details, with the backend's answer for the card). What only this device knows, such as
     * the accessory and the card data it read, stays as it is.
     */
    public void mergeWithTransaction(Transaction other) {
        // A null source or the transaction itself changes nothing.
        if (other == null || other == this) {
            return;
        }
        // Each backend value overwrites the local one only when non-null, so a partial answer
        // keeps what is known locally; for example, a source with a null identifier leaves an
        // identifier set earlier in place.
        if (other.getIdentifier() != null) {
            mIdentifier = other.getIdentifier();
        }
        if (other.getSessionIdentifier() != null) {
            mSessionIdentifier = other.getSessionIdentifier();
        }
        if (other.getGroupIdentifier() != null) {
            mGroupIdentifier = other.getGroupIdentifier();
        }
        if (other.getReferencedTransactionIdentifier() != null) {
            mReferencedTransactionIdentifier = other.getReferencedTransactionIdentifier();
        }
        if (other.getStatus() != null) {
            mStatus = other.getStatus();
        }
        // Payment details are not replaced: the backend's values are applied onto the local
        // object, and only when both sides are DefaultPaymentDetails; otherwise the local payment
        // details stay exactly as they are.
        if (mPaymentDetails instanceof DefaultPaymentDetails && other.getPaymentDetails() instanceof DefaultPaymentDetails) {
            ((DefaultPaymentDetails) mPaymentDetails).applyServerPaymentDetails((DefaultPaymentDetails) other.getPaymentDetails());
        }
        // Only the code is copied into the existing status details object, and only when both the
        // details and their code are non-null.
        if (other.getStatusDetails() != null && other.getStatusDetails().getCode() != null) {
            mStatusDetails.setCode(other.getStatusDetails().getCode());
        }
        if (other.getError() != null) {
            mError = other.getError();
        }
        // Copied unconditionally, unlike every other field here, so merging a source that reports
        // false turns a true flag off.
        mCaptured = other.isCaptured();
        if (other.getCustomerReceipt() != null) {
            mCustomerReceipt = other.getCustomerReceipt();
        }
        if (other.getMerchantReceipt() != null) {
            mMerchantReceipt = other.getMerchantReceipt();
        }
        if (other.getDetails() != null) {
            mDetails = other.getDetails();
        }
        // The backend's card details replace the local ones, while mPaymentDetails keeps the card
        // data read on this device.
        if (other.getCardDetails() != null) {
            mCardDetails = other.getCardDetails();
        }
        if (other.getClearingDetails() != null) {
            mClearingDetails = other.getClearingDetails();
        }
        if (other.getDccDetails() != null) {
            mDccDetails = other.getDccDetails();
        }
        if (other.getProcessingDetails() != null) {
            mProcessingDetails = other.getProcessingDetails();
        }
        if (other.getRefundDetails() != null) {
            mRefundDetails = other.getRefundDetails();
        }
        if (other.getShopperDetails() != null) {
            mShopperDetails = other.getShopperDetails();
        }
        if (other.getVerificationResults() != null) {
            mVerificationResults = other.getVerificationResults();
        }
        if (other.getGiftCardDetails() != null) {
            mGiftCardDetails = other.getGiftCardDetails();
        }
        if (other.getIncrementalAuthorizationDetails() != null) {
            mIncrementalAuthorizationDetails = other.getIncrementalAuthorizationDetails();
        }
        // Receipt details are read straight from the field of another DefaultTransaction, so a
        // source of any other Transaction implementation leaves them unchanged.
        if (other instanceof DefaultTransaction && ((DefaultTransaction) other).mReceiptDetails != null) {
            mReceiptDetails = ((DefaultTransaction) other).mReceiptDetails;
        }
    }

    /**
     * A transaction can be aborted until it is being executed or has ended.
     */
    @Override
    public boolean canBeAborted() {
        // Only the three listed states block an abort; every other state, including the initial
        // IDLE, returns true. For example, a transaction in ENDED returns false.
        return mState != TransactionState.AWAITING_EXECUTION
                && mState != TransactionState.AWAITING_COMPLETION
                && mState != TransactionState.ENDED;
    }

    @Override
    public AccessoryDetails getAccessoryDetails() {
        // An explicitly set value takes priority; when none is set the accessory is asked on each
        // call, and with neither the result is null.
        if (mAccessoryDetails == null && mAccessory != null) {
            return mAccessory.getAccessoryDetails();
        }
        return mAccessoryDetails;
    }

    public void setAccessoryDetails(AccessoryDetails accessoryDetails) {
        mAccessoryDetails = accessoryDetails;
    }

    @Override
    public BigDecimal getAmount() {
        return mAmount;
    }

    public void setAmount(BigDecimal amount) {
        mAmount = amount;
    }

    @Override
    public CardDetails getCardDetails() {
        return mCardDetails;
    }

    public void setCardDetails(CardDetails cardDetails) {
        mCardDetails = cardDetails;
    }

    @Override
    public ClearingDetails getClearingDetails() {
        return mClearingDetails;
    }

    public void setClearingDetails(ClearingDetails clearingDetails) {
        mClearingDetails = clearingDetails;
    }

    @Override
    public TimeZone getCreatedTimeZone() {
        return mCreatedTimeZone;
    }

    @Override
    public long getCreatedTimestamp() {
        return mCreatedTimestamp;
    }

    /**
     * Replaces timestamp and time zone together so the two stay a pair.
     */
    public void setCreatedTimestamp(long createdTimestamp, TimeZone timeZone) {
        mCreatedTimestamp = createdTimestamp;
        mCreatedTimeZone = timeZone;
    }

    @Override
    public Currency getCurrency() {
        return mCurrency;
    }

    public void setCurrency(Currency currency) {
        mCurrency = currency;
    }

    @Override
    public String getCustomIdentifier() {
        return mCustomIdentifier;
    }

    public void setCustomIdentifier(String customIdentifier) {
        mCustomIdentifier = customIdentifier;
    }

    @Override
    public Receipt getCustomerReceipt() {
        return mCustomerReceipt;
    }

    public void setCustomerReceipt(Receipt customerReceipt) {
        mCustomerReceipt = customerReceipt;
    }

    @Override
    public DccDetails getDccDetails() {
        return mDccDetails;
    }

    public void setDccDetails(DccDetails dccDetails) {
        mDccDetails = dccDetails;
    }

    @Override
    public TransactionDetails getDetails() {
        return mDetails;
    }

    /**
     * Accepts null, which makes getDetails return null until another value is set.
     */
    public void setDetails(TransactionDetails details) {
        mDetails = details;
    }

    @Override
    public MposError getError() {
        return mError;
    }

    public void setError(MposError error) {
        mError = error;
    }

    @Override
    public GiftCardDetails getGiftCardDetails() {
        return mGiftCardDetails;
    }

    public void setGiftCardDetails(GiftCardDetails giftCardDetails) {
        mGiftCardDetails = giftCardDetails;
    }

    @Override
    public String getGroupIdentifier() {
        return mGroupIdentifier;
    }

    public void setGroupIdentifier(String groupIdentifier) {
        mGroupIdentifier = groupIdentifier;
    }

    @Override
    public String getIdentifier() {
        return mIdentifier;
    }

    public void setIdentifier(String identifier) {
        mIdentifier = identifier;
    }

    @Override
    public IncrementalAuthorizationDetails getIncrementalAuthorizationDetails() {
        return mIncrementalAuthorizationDetails;
    }

    public void setIncrementalAuthorizationDetails(IncrementalAuthorizationDetails details) {
        mIncrementalAuthorizationDetails = details;
    }

    @Override
    public Receipt getMerchantReceipt() {
        return mMerchantReceipt;
    }

    public void setMerchantReceipt(Receipt merchantReceipt) {
        mMerchantReceipt = merchantReceipt;
    }

    @Override
    public TransactionMode getMode() {
        return mMode;
    }

    public void setMode(TransactionMode mode) {
        mMode = mode;
    }

    @Override
    public PaymentDetails getPaymentDetails() {
        return mPaymentDetails;
    }

    public void setPaymentDetails(PaymentDetails paymentDetails) {
        mPaymentDetails = paymentDetails;
    }

    @Override
    public ProcessingDetails getProcessingDetails() {
        return mProcessingDetails;
    }

    public void setProcessingDetails(ProcessingDetails processingDetails) {
        mProcessingDetails = processingDetails;
    }

    @Override
    public String getReferencedTransactionIdentifier() {
        return mReferencedTransactionIdentifier;
    }

    public void setReferencedTransactionIdentifier(String identifier) {
        mReferencedTransactionIdentifier = identifier;
    }

    @Override
    public RefundDetails getRefundDetails() {
        return mRefundDetails;
    }

    public void setRefundDetails(RefundDetails refundDetails) {
        mRefundDetails = refundDetails;
    }

    @Override
    public String getSessionIdentifier() {
        return mSessionIdentifier;
    }

    public void setSessionIdentifier(String sessionIdentifier) {
        mSessionIdentifier = sessionIdentifier;
    }

    @Override
    public ShopperDetails getShopperDetails() {
        return mShopperDetails;
    }

    public void setShopperDetails(ShopperDetails shopperDetails) {
        mShopperDetails = shopperDetails;
    }

    @Override
    public TransactionState getState() {
        return mState;
    }

    /**
     * Changes the state without calling the listener; use propagateStateChange when the running
     * process must hear about it.
     */
    public void setState(TransactionState state) {
        mState = state;
    }

    @Override
    @Deprecated
    public String getStatementDescriptor() {
        return mStatementDescriptor;
    }

    public void setStatementDescriptor(String statementDescriptor) {
        mStatementDescriptor = statementDescriptor;
    }

    @Override
    public TransactionStatus getStatus() {
        return mStatus;
    }

    public void setStatus(TransactionStatus status) {
        mStatus = status;
    }

    @Override
    public DefaultTransactionStatusDetails getStatusDetails() {
        return mStatusDetails;
    }

    @Override
    public String getSubject() {
        return mSubject;
    }

    public void setSubject(String subject) {
        mSubject = subject;
    }

    @Override
    public TippingParameters getTippingParameters() {
        return mTippingParameters;
    }

    /**
     * The only setter here marked as overriding Transaction, so code holding a Transaction can set
     * tipping parameters.
     */
    @Override
    public void setTippingParameters(TippingParameters parameters) {
        mTippingParameters = parameters;
    }

    /**
     * A refund that was started as a charge on the card reports REFUND once it is overwritten.
     */
    @Override
    public TransactionType getType() {
        // While the overwrite flag is set the result is REFUND whatever mType holds; mType itself
        // is kept, so clearing the flag brings the stored type back.
        return mOverwriteTypeToRefund ? TransactionType.REFUND : mType;
    }

    /**
     * Does not clear the overwrite flag, so while it is set getType still reports REFUND after
     * this call.
     */
    public void setType(TransactionType type) {
        mType = type;
    }

    @Override
    public TransactionVerificationResults getVerificationResults() {
        return mVerificationResults;
    }

    public void setVerificationResults(TransactionVerificationResults verificationResults) {
        mVerificationResults = verificationResults;
    }

    @Override
    public boolean isCaptured() {
        return mCaptured;
    }

    public void setCaptured(boolean captured) {
        mCaptured = captured;
    }

    public AbstractPaymentAccessory getAccessory() {
        return mAccessory;
    }

    public void setAccessory(AbstractPaymentAccessory accessory) {
        mAccessory = accessory;
    }

    public TransactionWorkflowType getWorkflow() {
        return mWorkflow;
    }

    public void setWorkflow(TransactionWorkflowType workflow) {
        mWorkflow = workflow;
    }

    public WorkflowConfiguration getWorkflowConfiguration() {
        return mWorkflowConfiguration;
    }

    public void setWorkflowConfiguration(WorkflowConfiguration workflowConfiguration) {
        mWorkflowConfiguration = workflowConfiguration;
        // A non-null configuration also sets mWorkflow to its workflow type so both agree; null
        // clears the configuration but leaves mWorkflow as it was.
        if (workflowConfiguration != null) {
            mWorkflow = workflowConfiguration.getWorkflowType();
        }
    }

    public boolean isAutoCapture() {
        return mAutoCapture;
    }

    public void setAutoCapture(boolean autoCapture) {
        mAutoCapture = autoCapture;
    }

    public ReceiptDetails getReceiptDetails() {
        return mReceiptDetails;
    }

    public void setReceiptDetails(ReceiptDetails receiptDetails) {
        mReceiptDetails = receiptDetails;
    }

    public TransactionFlags.ApprovalType getApprovalType() {
        return mApprovalType;
    }

    public void setApprovalType(TransactionFlags.ApprovalType approvalType) {
        mApprovalType = approvalType;
    }

    public TransactionFlags.TransactionGeneration getTransactionGeneration() {
        return mTransactionGeneration;
    }

    public void setTransactionGeneration(TransactionFlags.TransactionGeneration transactionGeneration) {
        mTransactionGeneration = transactionGeneration;
    }

    public boolean isUnableToGoOnline() {
        return mUnableToGoOnline;
    }

    public void setUnableToGoOnline(boolean unableToGoOnline) {
        mUnableToGoOnline = unableToGoOnline;
    }

    public boolean isOnlineAuthorized() {
        return mOnlineAuthorized;
    }

    public void setOnlineAuthorized(boolean onlineAuthorized) {
        mOnlineAuthorized = onlineAuthorized;
    }

    public boolean isCustomerIdentificationRequired() {
        return mCustomerIdentificationRequired;
    }

    public void setCustomerIdentificationRequired(boolean required) {
        mCustomerIdentificationRequired = required;
    }

    public void setOverwriteTypeToRefund(boolean overwriteTypeToRefund) {
        mOverwriteTypeToRefund = overwriteTypeToRefund;
    }

    public boolean isTransactionLookedUp() {
        return mTransactionLookedUp;
    }

    public void setTransactionLookedUp(boolean transactionLookedUp) {
        mTransactionLookedUp = transactionLookedUp;
    }

    public InteracAccountType getInteracAccountType() {
        return mInteracAccountType;
    }

    public void setInteracAccountType(InteracAccountType interacAccountType) {
        mInteracAccountType = interacAccountType;
    }

    /**
     * @return the attempt this transaction replaces, or null
     */
    public DefaultTransaction getPreviousTransaction() {
        return mPreviousTransaction;
    }

    public void setPreviousTransaction(DefaultTransaction previousTransaction) {
        mPreviousTransaction = previousTransaction;
    }

    @Override
    public String toString() {
        // Uses getType rather than mType, so an overwritten type prints as REFUND; status details
        // print through their own toString.
        return "DefaultTransaction{identifier='" + mIdentifier + "', type=" + getType() + ", amount=" + mAmount
                + ", currency=" + mCurrency + ", status=" + mStatus + ", state=" + mState
                + ", statusDetails=" + mStatusDetails + ", error=" + mError + "}";
    }
}

/*
 * Simulates the gateway side of accessory provisioning: whitelist checks, whitelist and
 * processing-option loading, key and requirement requests, and authentication. Each call answers
 * with a fixed success or with an outcome picked from the MockConfiguration. Some calls answer the
 * listener at once on the caller's thread. Others go through bolts Task, either on a background
 * thread or via Task.call, which uses bolts' immediate executor and normally runs on the calling
 * thread. The helper is handed each accessory that passes the check, and the same helper builds
 * every whitelist the provider returns. Fresh processing options are stored on the provider
 * configuration by the check and by loadWhitelist, but not by load.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.mock.Breakpoint;
import io.mpos.mock.MockConfiguration;
import io.mpos.mock.MockDelay;
import io.mpos.provider.Provider;
import io.mpos.shared.accessories.AuthenticationChallenge;
import io.mpos.shared.accessories.modules.AccessoryKeys;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Helper;
import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;
import io.mpos.shared.provider.configuration.AbstractConfiguration;
import io.mpos.shared.provider.configuration.Configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MockAccessoryProvisioningProvider extends AbstractWhitelistProvider {

    /**
     * Built from the provider in the constructor. It receives each accessory a successful check
     * accepts, and it builds the whitelist set that every success path returns.
     */
    private WhitelistHelper whitelistHelper;
    /**
     * Supplies the simulated latency. Most completions wait on it first, and some tag the wait
     * with a Breakpoint.
     */
    private MockDelay delay;
    /**
     * Builds a new ProcessingOptionsContainer from the mock configuration each time a check, load
     * or lookup needs one.
     */
    private ProcessingOptionsFactory optionsFactory;
    /**
     * Read on each call that branches or builds options. The gateway provisioning behavior decides
     * the check, and the whitelist behavior shapes each whitelist built.
     */
    private MockConfiguration configuration;
    private AbstractConfiguration providerConfiguration;

    public MockAccessoryProvisioningProvider(MockConfiguration configuration, Provider provider, MockDelay delay, Configuration providerConfiguration) {
        super(provider);
        this.whitelistHelper = new WhitelistHelper(provider);
        this.delay = delay;
        this.optionsFactory = new ProcessingOptionsFactory();
        this.configuration = configuration;
        // The cast throws ClassCastException at construction if the given Configuration is not an
        // AbstractConfiguration; the options setter used later needs the abstract type.
        this.providerConfiguration = (AbstractConfiguration) providerConfiguration;
    }

    @Override
    public void registerAccessoryListener(PaymentAccessory paymentAccessory, WhitelistAccessoryListener whitelistAccessoryListener) {
        // Runs on a background thread, so the listener hears success or failure from there and
        // never before this call returns.
        Task.callInBackground(() -> completeWhitelistCheck(paymentAccessory, whitelistAccessoryListener));
    }

    @Override
    public void authenticateAccessory(PaymentAccessory paymentAccessory, AuthenticationChallenge authenticationChallenge, GenericOperationSuccessFailureListener<Accessory, Void> genericOperationSuccessFailureListener) {
        // Authentication succeeds at once on the caller's thread; the challenge is not looked at.
        genericOperationSuccessFailureListener.onOperationSuccess(paymentAccessory, null);
    }

    @Override
    public void requestConfigurationRequirements(PaymentAccessory paymentAccessory, WhitelistRequirementsListener whitelistRequirementsListener) {
        // Task.call runs the completion through the immediate executor, so the listener is
        // normally called before this method returns.
        Task.call(() -> completeRequestConfiguration(whitelistRequirementsListener, paymentAccessory));
    }

    @Override
    public void readAccessoryInfo(PaymentAccessory paymentAccessory, GenericOperationSuccessFailureListener<PaymentAccessory, byte[]> genericOperationSuccessFailureListener) {
        // The accessory info is a fixed byte array decoded from the constant; the accessory itself
        // is not read.
        genericOperationSuccessFailureListener.onOperationSuccess(paymentAccessory, Helper.decodeBase64AsBytes("YW55IGNhcm5hbCBwbGVhc3=="));
    }

    @Override
    public void requestEncryptionKeys(PaymentAccessory paymentAccessory, AccessoryKeysListener accessoryKeysListener) {
        Task.call(() -> completeKeysRequest(accessoryKeysListener, paymentAccessory));
    }

    @Override
    public void requestSoftwareRequirements(PaymentAccessory paymentAccessory, WhitelistRequirementsCallback whitelistRequirementsListener) {
        Task.call(() -> completeWhitelistRequest(whitelistRequirementsListener, paymentAccessory));
    }

    @Override
    public void sendChallenge(PaymentAccessory paymentAccessory, AuthenticationChallenge authenticationChallengeResponse, GenericOperationSuccessFailureListener<PaymentAccessory, byte[]> genericOperationSuccessFailureListener) {
        // The response is the fixed string's bytes in the platform default charset; the given
        // challenge is ignored.
        genericOperationSuccessFailureListener.onOperationSuccess(paymentAccessory, "foo".getBytes());
    }

    @Override
    public void requestFirmwareRequirements(PaymentAccessory paymentAccessory, GenericOperationSuccessFailureListener<PaymentAccessory, List<WhitelistAccessoryRequirement>> genericOperationSuccessFailureListener) {
        Task.call(() -> completeRequirementsLookup(genericOperationSuccessFailureListener, paymentAccessory));
    }

    @Override
    public void load(ProcessingOptionsListener processingOptionsListener) {
        // Unlike loadWhitelist, this path neither waits on the delay nor stores the options in the
        // provider configuration.
        Task.callInBackground(() -> completeWhitelistedLookup(processingOptionsListener));
    }

    @Override
    public void loadWhitelist(GenericOperationSuccessFailureListener<AbstractWhitelistProvider, Set<WhitelistAccessory>> genericOperationSuccessFailureListener) {
        // What fails in the listener's own work reaches it as a failure instead of ending with
        // the background task.
        Task.callInBackground(() -> completeWhitelistLookup(genericOperationSuccessFailureListener)).continueWith(task -> {
            if (task.isFaulted()) {
                // Any exception thrown during the wait, the options build or the whitelist build
                // also lands here, wrapped in a DefaultMposError.
                genericOperationSuccessFailureListener.onOperationFailure(this, new DefaultMposError(task.getError()));
            }
            return null;
        });
    }

    @Override
    public void submitUpdateState(AbstractPaymentAccessory paymentAccessory, CardProcessingContext cardProcessingContext, GenericOperationSuccessFailureListener<Void, Void> genericOperationSuccessFailureListener) {
        // Submitting the update state always succeeds with no payload; the accessory and the
        // context are not read.
        genericOperationSuccessFailureListener.onOperationSuccess(null, null);
    }

    @Override
    public void requestEncryptionKeysForInitialization(Map<String, Object> optionsMap, PaymentAccessory paymentAccessory, AccessoryKeysListener keysListener) {
        // The options map is not read; the keys are produced the same way as for
        // requestEncryptionKeys.
        Task.call(() -> completeKeysInitialization(keysListener, paymentAccessory));
    }

    private Void completeWhitelistCheck(PaymentAccessory paymentAccessory, WhitelistAccessoryListener whitelistAccessoryListener) {
        // The wait comes before the decision, so success and failure both arrive after the short
        // delay.
        delay.waitDelayShort();
        // Only SUCCESS accepts the accessory; every other provisioning behavior reports
        // ACCESSORY_NOT_WHITELISTED.
        if (configuration.getGatewayProvisioningBehavior() == MockConfiguration.GatewayProvisioningBehavior.SUCCESS) {
            // The accessory is added before createWhitelist runs, so the whitelist is built after
            // the helper has received it.
            whitelistHelper.addAccessory(paymentAccessory);
            ProcessingOptionsContainer processingOptionsContainer = optionsFactory.createProcessingOptions(configuration);
            // The options are stored before the listener is told, so code run from success sees
            // the new container.
            providerConfiguration.setProcessingOptionsContainer(processingOptionsContainer);
            whitelistAccessoryListener.success(paymentAccessory, whitelistHelper.createWhitelist(configuration.getWhitelistBehavior()));
        } else {
            whitelistAccessoryListener.failure(paymentAccessory, new DefaultMposError(ErrorType.ACCESSORY_NOT_WHITELISTED));
        }
        return null;
    }

    private Void completeKeysRequest(AccessoryKeysListener listener, PaymentAccessory accessory) {
        delay.waitDelayShort();
        // Reports an empty AccessoryKeys object; the accessory argument is unused.
        listener.onSuccess(new AccessoryKeys());
        return null;
    }

    private Void completeKeysInitialization(AccessoryKeysListener listener, PaymentAccessory accessory) {
        delay.waitDelayShort();
        listener.onSuccess(new AccessoryKeys());
        return null;
    }

    private Void completeWhitelistRequest(WhitelistRequirementsCallback whitelistRequirementsListener, PaymentAccessory paymentAccessory) {
        delay.waitDelayShort();
        // Reports no software requirements, as a new empty list.
        whitelistRequirementsListener.onSuccess(new ArrayList<>());
        return null;
    }

    private Void completeRequirementsLookup(GenericOperationSuccessFailureListener<PaymentAccessory, List<WhitelistAccessoryRequirement>> genericOperationSuccessFailureListener, PaymentAccessory paymentAccessory) {
        delay.waitDelayShort();
        genericOperationSuccessFailureListener.onOperationSuccess(paymentAccessory, new ArrayList<>());
        return null;
    }

    private Void completeWhitelistedLookup(ProcessingOptionsListener processingOptionsListener) {
        // The options are built fresh and handed only to the listener; the provider configuration
        // keeps its previous container.
        ProcessingOptionsContainer processingOptionsContainer = optionsFactory.createProcessingOptions(configuration);
        processingOptionsListener.onSuccess(whitelistHelper.createWhitelist(configuration.getWhitelistBehavior()), processingOptionsContainer);
        return null;
    }

    private Void completeWhitelistLookup(GenericOperationSuccessFailureListener<AbstractWhitelistProvider, Set<WhitelistAccessory>> genericOperationSuccessFailureListener) {
        // The wait is tagged with the LOOKUP_WHITELISTED_ACCESSORIES breakpoint, unlike the plain
        // short waits elsewhere.
        delay.waitDelayShort(Breakpoint.LOOKUP_WHITELISTED_ACCESSORIES);
        ProcessingOptionsContainer optionsContainer = optionsFactory.createProcessingOptions(configuration);
        // Stored before onOperationSuccess, so the listener already sees the new options on the
        // provider configuration.
        providerConfiguration.setProcessingOptionsContainer(optionsContainer);
        genericOperationSuccessFailureListener.onOperationSuccess(this, whitelistHelper.createWhitelist(configuration.getWhitelistBehavior()));
        return null;
    }

    private Void completeRequestConfiguration(WhitelistRequirementsListener whitelistRequirementsCallback, PaymentAccessory paymentAccessory) {
        // The wait is tagged with the REQUEST_CONFIGURATION breakpoint. The reply is always an
        // empty requirement list.
        delay.waitDelayShort(Breakpoint.REQUEST_CONFIGURATION);
        whitelistRequirementsCallback.onSuccess(new ArrayList<>());
        return null;
    }
}

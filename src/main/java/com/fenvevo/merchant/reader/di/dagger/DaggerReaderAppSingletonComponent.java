/*
 * Builds the reader module's object graph from two inputs, an Android Context and a
 * ReaderEntryPoint, and supplies screens, presenters and helpers with what they need. Callers get
 * a Factory from factory(), call create once, then pass objects to the inject overloads, which
 * fill their fields; the public getters hand out single entry-point objects. Most helpers are
 * built anew by private methods on every request, often several times within one injection, while
 * EndpointResolver and ReaderMfaPreferenceStorage come through two provider fields set up in
 * initialize and backed by SwitchingProvider. The entry point is the shared state that most
 * methods read at call time.
 */
package com.fenvevo.merchant.reader.di.dagger;

import A4.y_2;

import android.content.Context;

import com.fenvevo.base.CoroutinesDispatcherProvider;
import com.fenvevo.base.common.affiliate.AffiliateHelper;
import com.fenvevo.base.common.config.ConfigProvider;
import com.fenvevo.base.common.config.LoginStateProvider;
import com.fenvevo.base.common.config.UserDetailsProvider;
import com.fenvevo.base.common.environment.EnvironmentHandler;
import com.fenvevo.base.common.eventbus.EventBusWrapper;
import com.fenvevo.base.common.featureflag.FeatureFlagPreferenceManager;
import com.fenvevo.base.common.featureflag.FeatureFlagProvider;
import com.fenvevo.base.common.featureflag.FeatureUtils;
import com.fenvevo.base.common.network.UriWrapper;
import com.fenvevo.base.common.permission.PermissionUtils;
import com.fenvevo.base.common.storage.PreferenceStorageBuilder;
import com.fenvevo.base.common.token.AccessTokenChecker;
import com.fenvevo.base.common.token.ExpiredTokenHandler;
import com.fenvevo.base.common.util.LocaleUtils;
import com.fenvevo.base.common.util.OSUtils;
import com.fenvevo.base.common.util.UrlUtils;
import com.fenvevo.base.common.util.WebUtil;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.ReaderModuleCoreState_MembersInjector;
import com.fenvevo.merchant.reader.api.ReaderAffiliateHelper;
import com.fenvevo.merchant.reader.autoreceipt.AutoReceiptSettingsActivity;
import com.fenvevo.merchant.reader.autoreceipt.AutoReceiptSettingsActivity_MembersInjector;
import com.fenvevo.merchant.reader.autoreceipt.AutoReceiptSettingsViewModel;
import com.fenvevo.merchant.reader.autoreceipt.StopAutoReceiptsNotificationModal;
import com.fenvevo.merchant.reader.autoreceipt.StopAutoReceiptsNotificationModal_MembersInjector;
import com.fenvevo.merchant.reader.bluetooth.SumUpBtSmartScanner;
import com.fenvevo.merchant.reader.bluetooth.SumUpBtSmartScanner_MembersInjector;
import com.fenvevo.merchant.reader.cardreader.ReaderCoreManager;
import com.fenvevo.merchant.reader.controllers.CardReaderFirmwareUpdateController;
import com.fenvevo.merchant.reader.controllers.FirmwareDownloadController;
import com.fenvevo.merchant.reader.controllers.UsbDiscoveryController;
import com.fenvevo.merchant.reader.helpers.BluetoothHelper;
import com.fenvevo.merchant.reader.helpers.CardReaderTileHelper;
import com.fenvevo.merchant.reader.helpers.EndpointResolver;
import com.fenvevo.merchant.reader.helpers.MergedCheckoutFeatureFlag;
import com.fenvevo.merchant.reader.helpers.SoloUsbIdentifier;
import com.fenvevo.merchant.reader.helpers.TransactionStatusScreenFeatureFlag;
import com.fenvevo.merchant.reader.helpers.TransactionStatusScreenMigrationHelper;
import com.fenvevo.merchant.reader.helpers.TransactionSuccessScreenFactory;
import com.fenvevo.merchant.reader.identitylib.authlogin.IdentityAuthLoginToggle;
import com.fenvevo.merchant.reader.identitylib.authlogin.LoginViewModel;
import com.fenvevo.merchant.reader.identitylib.authlogin.RegisterSsoFeatureFlag;
import com.fenvevo.merchant.reader.identitylib.helpers.LoginIntentProvider;
import com.fenvevo.merchant.reader.identitylib.managers.IdentityPreferencesManager;
import com.fenvevo.merchant.reader.identitylib.models.IdentityModel;
import com.fenvevo.merchant.reader.identitylib.models.RegisterRemoteConfig;
import com.fenvevo.merchant.reader.identitylib.ui.activities.LoginActivity;
import com.fenvevo.merchant.reader.identitylib.ui.activities.LoginActivity_MembersInjector;
import com.fenvevo.merchant.reader.identitylib.ui.activities.ssologin.AppAuthRequestConfigProvider;
import com.fenvevo.merchant.reader.identitylib.ui.activities.ssologin.ReaderMfaPreferenceStorage;
import com.fenvevo.merchant.reader.identitylib.ui.activities.ssologin.SSOLoginActivity;
import com.fenvevo.merchant.reader.identitylib.ui.activities.ssologin.SSOLoginActivity_MembersInjector;
import com.fenvevo.merchant.reader.identitylib.ui.activities.ssologin.SSOLoginViewModel;
import com.fenvevo.merchant.reader.jsonRpcUtilities.jsonEnvelope_MembersInjector;
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;
import com.fenvevo.merchant.reader.models.AffiliateModel;
import com.fenvevo.merchant.reader.network.rpcActions.rpcAction;
import com.fenvevo.merchant.reader.network.rpcActions.rpcAction_MembersInjector;
import com.fenvevo.merchant.reader.presenter.CardReaderPresenter;
import com.fenvevo.merchant.reader.presenter.CardReaderPresenter_Factory;
import com.fenvevo.merchant.reader.presenter.CardReaderPresenter_MembersInjector;
import com.fenvevo.merchant.reader.presenter.ReceiptPresenter;
import com.fenvevo.merchant.reader.tracking.ReaderCheckoutTracking;
import com.fenvevo.merchant.reader.tracking.ReaderFirmwareUpdateTracking;
import com.fenvevo.merchant.reader.troubleshooting.ReaderTroubleshootingActivity;
import com.fenvevo.merchant.reader.troubleshooting.ui.BluetoothResetInstructionsFragment;
import com.fenvevo.merchant.reader.troubleshooting.ui.BluetoothResetInstructionsFragment_MembersInjector;
import com.fenvevo.merchant.reader.troubleshooting.ui.BluetoothSetupInstructionsFragment;
import com.fenvevo.merchant.reader.troubleshooting.ui.BluetoothSetupInstructionsFragment_MembersInjector;
import com.fenvevo.merchant.reader.troubleshooting.ui.BtConnectionFailureFragment;
import com.fenvevo.merchant.reader.troubleshooting.ui.BtConnectionFailureFragment_MembersInjector;
import com.fenvevo.merchant.reader.troubleshooting.ui.BtResetHomeFragment;
import com.fenvevo.merchant.reader.troubleshooting.ui.BtResetHomeFragment_MembersInjector;
import com.fenvevo.merchant.reader.troubleshooting.ui.BtResetOptionFragment;
import com.fenvevo.merchant.reader.troubleshooting.ui.BtResetOptionFragment_MembersInjector;
import com.fenvevo.merchant.reader.troubleshooting.ui.BtTroubleshootingActivity;
import com.fenvevo.merchant.reader.troubleshooting.ui.BtTroubleshootingActivity_MembersInjector;
import com.fenvevo.merchant.reader.troubleshooting.ui.BtTroubleshootingFragment;
import com.fenvevo.merchant.reader.troubleshooting.ui.BtTroubleshootingFragment_MembersInjector;
import com.fenvevo.merchant.reader.troubleshooting.ui.PinPlusBtToggleFragment;
import com.fenvevo.merchant.reader.troubleshooting.ui.PinPlusBtToggleFragment_MembersInjector;
import com.fenvevo.merchant.reader.troubleshooting.ui.ReaderNotFoundFragment;
import com.fenvevo.merchant.reader.troubleshooting.ui.ReaderNotFoundFragment_MembersInjector;
import com.fenvevo.merchant.reader.troubleshooting.ui.ReaderSelectionFragment;
import com.fenvevo.merchant.reader.troubleshooting.ui.ReaderSelectionFragment_MembersInjector;
import com.fenvevo.merchant.reader.troubleshooting.usecase.GetBluetoothResetInstructionsUiModelUseCase;
import com.fenvevo.merchant.reader.troubleshooting.usecase.GetBluetoothSetupInstructionsUiModelUseCase;
import com.fenvevo.merchant.reader.troubleshooting.usecase.GetBtConnectionFailureUiModelUseCase;
import com.fenvevo.merchant.reader.troubleshooting.usecase.GetBtResetOptionUiModelUseCase;
import com.fenvevo.merchant.reader.troubleshooting.usecase.GetNextTroubleshootingStepUseCase;
import com.fenvevo.merchant.reader.troubleshooting.usecase.GetReaderNotFoundUiModelUseCase;
import com.fenvevo.merchant.reader.troubleshooting.usecase.GetReaderSelectionIconUseCase;
import com.fenvevo.merchant.reader.troubleshooting.usecase.GetTroubleshootedReaderArrayByCountryUseCase;
import com.fenvevo.merchant.reader.ui.FeatureSettingsUpdateHandler;
import com.fenvevo.merchant.reader.ui.activities.CardReaderPageActivity;
import com.fenvevo.merchant.reader.ui.activities.CardReaderPageActivity_MembersInjector;
import com.fenvevo.merchant.reader.ui.activities.CardReaderPaymentAPIDrivenPageActivity;
import com.fenvevo.merchant.reader.ui.activities.CardReaderPaymentAPIDrivenPageActivity_MembersInjector;
import com.fenvevo.merchant.reader.ui.activities.CardReaderSetupActivity;
import com.fenvevo.merchant.reader.ui.activities.CardReaderSetupActivity_MembersInjector;
import com.fenvevo.merchant.reader.ui.activities.PaymentSettingsActivity;
import com.fenvevo.merchant.reader.ui.adapters.ListSelectionAdapter;
import com.fenvevo.merchant.reader.ui.adapters.ListSelectionAdapter_ViewHolder_MembersInjector;
import com.fenvevo.merchant.reader.ui.adapters.PaymentSettingAdapter;
import com.fenvevo.merchant.reader.ui.adapters.PaymentSettingAdapter_MembersInjector;
import com.fenvevo.merchant.reader.ui.animations.CheckoutAnimationController;
import com.fenvevo.merchant.reader.ui.fragments.ApplicationSelectionFragment;
import com.fenvevo.merchant.reader.ui.fragments.ApplicationSelectionFragment_MembersInjector;
import com.fenvevo.merchant.reader.ui.fragments.CardReaderPaymentFragment;
import com.fenvevo.merchant.reader.ui.fragments.CardReaderPaymentFragment_MembersInjector;
import com.fenvevo.merchant.reader.ui.fragments.ListSelectionFragment;
import com.fenvevo.merchant.reader.ui.fragments.ListSelectionFragment_MembersInjector;
import com.fenvevo.merchant.reader.ui.fragments.PaymentSettingsFragment;
import com.fenvevo.merchant.reader.ui.fragments.PaymentSettingsFragment_MembersInjector;
import com.fenvevo.merchant.reader.ui.fragments.PinPlusBluetoothDiscoveryFragment;
import com.fenvevo.merchant.reader.ui.fragments.PinPlusBluetoothDiscoveryFragment_MembersInjector;
import com.fenvevo.merchant.reader.ui.fragments.PinPlusBtMoreHelpFragment;
import com.fenvevo.merchant.reader.ui.fragments.PinPlusBtMoreHelpFragment_MembersInjector;
import com.fenvevo.merchant.reader.ui.fragments.PinPlusErrorFragment;
import com.fenvevo.merchant.reader.ui.fragments.PinPlusErrorFragment_MembersInjector;
import com.fenvevo.merchant.reader.ui.fragments.PinPlusFirmwareUploadFailedFragment;
import com.fenvevo.merchant.reader.ui.fragments.PinPlusFirmwareUploadFailedFragment_MembersInjector;
import com.fenvevo.merchant.reader.ui.fragments.PinPlusFirmwareUploadOngoingFragment;
import com.fenvevo.merchant.reader.ui.fragments.PinPlusFirmwareUploadOngoingFragment_MembersInjector;
import com.fenvevo.merchant.reader.ui.fragments.PinPlusOverlayPageFragment;
import com.fenvevo.merchant.reader.ui.fragments.PinPlusOverlayPageFragment_MembersInjector;
import com.fenvevo.merchant.reader.ui.fragments.PinPlusSelectBtSmartDiscoveryFragment;
import com.fenvevo.merchant.reader.ui.fragments.PinPlusSelectBtSmartDiscoveryFragment_MembersInjector;
import com.fenvevo.merchant.reader.ui.fragments.ReadCardFragment;
import com.fenvevo.merchant.reader.ui.fragments.ReadCardFragment_MembersInjector;
import com.fenvevo.merchant.reader.ui.fragments.SignatureFragment;
import com.fenvevo.merchant.reader.ui.fragments.SignatureFragment_MembersInjector;
import com.fenvevo.merchant.reader.ui.fragments.TxFailedFragment;
import com.fenvevo.merchant.reader.ui.fragments.TxFailedFragment_MembersInjector;
import com.fenvevo.merchant.reader.ui.fragments.TxSuccessFragment;
import com.fenvevo.merchant.reader.ui.fragments.TxSuccessFragment_MembersInjector;
import com.fenvevo.merchant.reader.ui.mapper.CardReaderTileMapper;
import com.fenvevo.merchant.reader.ui.mapper.MerchantActivationCodeMapper;
import com.fenvevo.merchant.reader.ui.mapper.ToggleHeaderMapper;
import com.fenvevo.merchant.reader.ui.views.ClearableAutoCompleteTextView;
import com.fenvevo.merchant.reader.usecase.GetBaseSupportUrlByCountryUseCase;
import com.fenvevo.merchant.reader.usecase.GetCardReaderPageIconUseCase;
import com.fenvevo.merchant.reader.usecase.GetCardReaderSetupActivityIntentUseCase;
import com.fenvevo.merchant.reader.usecase.GetMobileDeviceTypeUseCase;
import com.fenvevo.merchant.reader.usecase.GetReaderMarketingNameUseCase;
import com.fenvevo.merchant.reader.usecase.ToggleBluetoothUseCase;
import com.fenvevo.merchant.reader.util.FirmwareUpdateUtil;
import com.fenvevo.merchant.reader.util.LogoutReaderUtils;
import com.fenvevo.merchant.reader.util.NetworkUtils;
import com.fenvevo.merchant.reader.util.ReaderOSUtils;
import com.fenvevo.merchant.reader.viewmodels.CardReaderPageViewModel;
import com.fenvevo.print.contract.ReceiptPrintingHelperApi;
import com.fenvevo.print.contract.helper.FailureReasonStringMapper;
import com.fenvevo.txresult.api.TxResultApi;

import v2.e_2;
import v2.f_2;

/**
 * Silences the warnings caused by the raw E2.a_2 provider fields, the casts made when reading
 * them, and the unchecked (T) casts in SwitchingProvider.get; removing it changes no behaviour.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class DaggerReaderAppSingletonComponent {
  // Private and empty, so no outside code can create an instance; the static factory() is the way
  // in.
  private DaggerReaderAppSingletonComponent() {
  }

  // Returns a new, stateless Factory on each call and caches nothing, so a caller that wants one
  // shared component must keep the result of create itself.
  public static ReaderAppSingletonComponent.Factory factory() {
    return new Factory();
  }

  // Stateless builder that checks the two inputs and forwards them; its private constructor leaves
  // factory() as the way to get one.
  public static final class Factory implements ReaderAppSingletonComponent.Factory {
    private Factory() {
    }

    /**
     * Produces a fresh component on every call, so two calls with the same arguments give two
     * independent graphs, each with its own pair of provider fields from initialize.
     */
    @Override
    public ReaderAppSingletonComponent create(Context context,
        ReaderEntryPoint readerEntryPoint) {
      // Both arguments pass through e_2.b before the component exists, so whatever that call does
      // with a bad argument happens here and not later inside a getter or an inject method.
      e_2.b(context);
      e_2.b(readerEntryPoint);
      // Passes the entry point first and the context second, matching the constructor's parameter
      // order rather than create's.
      return new ReaderAppSingletonComponentImpl(readerEntryPoint, context);
    }
  }

  // Holds the entry point and two provider fields; public inject overloads fill an object's
  // fields, public getters expose entry-point objects, and private methods assemble the helper
  // types that the entry point does not supply directly.
  public static final class ReaderAppSingletonComponentImpl implements ReaderAppSingletonComponent {
    /**
     * Alias of this given to each SwitchingProvider so its get can call back into the private
     * builder methods and read readerEntryPoint; as a field initializer it is set before the
     * constructor body calls initialize.
     */
    private final ReaderAppSingletonComponentImpl readerAppSingletonComponentImpl = this;

    /**
     * Raw provider for EndpointResolver, built from SwitchingProvider id 1; readers must cast what
     * get returns, as networkUtils does, and that cast must stay in step with the id chosen in
     * initialize.
     */
    @SuppressWarnings("rawtypes")
    private E2.a_2 endpointResolverProvider;

    /**
     * Raw provider for ReaderMfaPreferenceStorage, built from SwitchingProvider id 0;
     * appAuthRequestConfigProvider reads it, and through that method both the login and the SSO
     * login view-model factories depend on it.
     */
    @SuppressWarnings("rawtypes")
    private E2.a_2 readerMfaPreferenceStorageProvider;

    /**
     * Source of nearly every dependency handed out; builder methods read from it at call time
     * rather than copying values into fields, so each request goes back to the entry point.
     */
    private final ReaderEntryPoint readerEntryPoint;

    /**
     * Private, so Factory.create is the only way to build one from outside this class.
     */
    private ReaderAppSingletonComponentImpl(ReaderEntryPoint readerEntryPointParam,
        Context contextParam) {

      // Set before initialize so the field is in place before any provider made there can be asked
      // for a value; SwitchingProvider case 1 reads it through the alias.
      this.readerEntryPoint = readerEntryPointParam;
      initialize(readerEntryPointParam, contextParam);
    }

    /**
     * Creates only the two provider fields; each SwitchingProvider builds its object inside get,
     * not in its own constructor.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final ReaderEntryPoint readerEntryPointParam,
        final Context contextParam) {
      // Id 0 selects the ReaderMfaPreferenceStorage branch of SwitchingProvider.get; this provider
      // is wrapped by f_2.a, unlike the endpoint provider below, which goes through v2.b_2.b.
      this.readerMfaPreferenceStorageProvider = f_2.a(new SwitchingProvider<>(readerAppSingletonComponentImpl, 0));
      // Id 1 selects the EndpointResolver branch; if the two ids were swapped, networkUtils would
      // be handed the wrong type at its (EndpointResolver) cast, and a ClassCastException would
      // result at runtime.
      this.endpointResolverProvider = v2.b_2.b(new SwitchingProvider<>(readerAppSingletonComponentImpl, 1));
    }

    /**
     * Empty body, like the seven inject overloads that follow it; the interface declares the
     * method, but nothing is set on the argument, so a call has no effect.
     */
    @Override
    public void inject(UserDetailsProvider userDetailsProvider) {
    }

    @Override
    public void inject(SoloUsbIdentifier soloUsbIdentifier) {
    }

    @Override
    public void inject(ReceiptPresenter receiptPresenter) {
    }

    @Override
    public void inject(ReaderTroubleshootingActivity readerTroubleshootingActivity) {
    }

    @Override
    public void inject(PaymentSettingsActivity paymentSettingsActivity) {
    }

    @Override
    public void inject(ListSelectionAdapter listSelectionAdapter) {
    }

    @Override
    public void inject(CheckoutAnimationController checkoutAnimationController) {
    }

    @Override
    public void inject(ClearableAutoCompleteTextView clearableAutoCompleteTextView) {
    }

    /**
     * From here on, each inject overload delegates to a private injectX method and ignores its
     * return value, because the argument is filled in place.
     */
    @Override
    public void inject(ReaderModuleCoreState readerModuleCoreState) {
      injectReaderModuleCoreState(readerModuleCoreState);
    }

    @Override
    public void inject(LoginActivity loginActivity) {
      injectLoginActivity(loginActivity);
    }

    @Override
    public void inject(SSOLoginActivity ssoLoginActivity) {
      injectSSOLoginActivity(ssoLoginActivity);
    }

    @Override
    public void inject(rpcAction rpcAction) {
      injectrpcAction(rpcAction);
    }

    @Override
    public void inject(AutoReceiptSettingsActivity autoReceiptSettingsActivity) {
      injectAutoReceiptSettingsActivity(autoReceiptSettingsActivity);
    }

    @Override
    public void inject(BtTroubleshootingActivity btTroubleshootingActivity) {
      injectBtTroubleshootingActivity(btTroubleshootingActivity);
    }

    @Override
    public void inject(CardReaderPageActivity cardReaderPageActivity) {
      injectCardReaderPageActivity(cardReaderPageActivity);
    }

    @Override
    public void inject(CardReaderPaymentAPIDrivenPageActivity cardReaderPaymentAPIDrivenPageActivity
    ) {
      injectCardReaderPaymentAPIDrivenPageActivity(cardReaderPaymentAPIDrivenPageActivity);
    }

    @Override
    public void inject(CardReaderPaymentFragment cardReaderPaymentFragment) {
      injectCardReaderPaymentFragment(cardReaderPaymentFragment);
    }

    @Override
    public void inject(ApplicationSelectionFragment applicationSelectionFragment) {
      injectApplicationSelectionFragment(applicationSelectionFragment);
    }

    @Override
    public void inject(CardReaderSetupActivity cardReaderSetupActivity) {
      injectCardReaderSetupActivity(cardReaderSetupActivity);
    }

    @Override
    public void inject(ListSelectionFragment listSelectionFragment) {
      injectListSelectionFragment(listSelectionFragment);
    }

    @Override
    public void inject(PaymentSettingsFragment paymentSettingsFragment) {
      injectPaymentSettingsFragment(paymentSettingsFragment);
    }

    @Override
    public void inject(PinPlusBtMoreHelpFragment pinPlusBtMoreHelpFragment) {
      injectPinPlusBtMoreHelpFragment(pinPlusBtMoreHelpFragment);
    }

    @Override
    public void inject(PinPlusBtToggleFragment pinPlusBtToggleFragment) {
      injectPinPlusBtToggleFragment(pinPlusBtToggleFragment);
    }

    @Override
    public void inject(PinPlusErrorFragment pinPlusErrorFragment) {
      injectPinPlusErrorFragment(pinPlusErrorFragment);
    }

    @Override
    public void inject(PinPlusFirmwareUploadFailedFragment pinPlusFirmwareUploadFailedFragment) {
      injectPinPlusFirmwareUploadFailedFragment(pinPlusFirmwareUploadFailedFragment);
    }

    @Override
    public void inject(PinPlusFirmwareUploadOngoingFragment pinPlusFirmwareUploadOngoingFragment) {
      injectPinPlusFirmwareUploadOngoingFragment(pinPlusFirmwareUploadOngoingFragment);
    }

    @Override
    public void inject(PinPlusOverlayPageFragment pinPlusOverlayPageFragment) {
      injectPinPlusOverlayPageFragment(pinPlusOverlayPageFragment);
    }

    @Override
    public void inject(PinPlusSelectBtSmartDiscoveryFragment pinPlusSelectBtSmartDiscoveryFragment
    ) {
      injectPinPlusSelectBtSmartDiscoveryFragment(pinPlusSelectBtSmartDiscoveryFragment);
    }

    @Override
    public void inject(PinPlusBluetoothDiscoveryFragment pinPlusBluetoothDiscoveryFragment) {
      injectPinPlusBluetoothDiscoveryFragment(pinPlusBluetoothDiscoveryFragment);
    }

    @Override
    public void inject(ReadCardFragment readCardFragment) {
      injectReadCardFragment(readCardFragment);
    }

    @Override
    public void inject(StopAutoReceiptsNotificationModal stopAutoReceiptsNotificationModal) {
      injectStopAutoReceiptsNotificationModal(stopAutoReceiptsNotificationModal);
    }

    @Override
    public void inject(SumUpBtSmartScanner sumUpBtSmartScanner) {
      injectSumUpBtSmartScanner(sumUpBtSmartScanner);
    }

    @Override
    public void inject(TxFailedFragment txFailedFragment) {
      injectTxFailedFragment(txFailedFragment);
    }

    @Override
    public void inject(TxSuccessFragment txSuccessFragment) {
      injectTxSuccessFragment(txSuccessFragment);
    }

    @Override
    public void inject(BtTroubleshootingFragment btTroubleshootingFragment) {
      injectBtTroubleshootingFragment(btTroubleshootingFragment);
    }

    @Override
    public void inject(BtResetHomeFragment btResetHomeFragment) {
      injectBtResetHomeFragment(btResetHomeFragment);
    }

    @Override
    public void inject(ListSelectionAdapter.ViewHolder viewHolder) {
      injectViewHolder(viewHolder);
    }

    @Override
    public void inject(PaymentSettingAdapter paymentSettingAdapter) {
      injectPaymentSettingAdapter(paymentSettingAdapter);
    }

    @Override
    public void inject(SignatureFragment signatureFragment) {
      injectSignatureFragment(signatureFragment);
    }

    @Override
    public void inject(BluetoothResetInstructionsFragment bluetoothResetInstructionsFragment) {
      injectBluetoothResetInstructionsFragment(bluetoothResetInstructionsFragment);
    }

    @Override
    public void inject(BluetoothSetupInstructionsFragment bluetoothSetupInstructionsFragment) {
      injectBluetoothSetupInstructionsFragment(bluetoothSetupInstructionsFragment);
    }

    @Override
    public void inject(BtConnectionFailureFragment btConnectionFailureFragment) {
      injectBtConnectionFailureFragment(btConnectionFailureFragment);
    }

    @Override
    public void inject(BtResetOptionFragment btResetOptionFragment) {
      injectBtResetOptionFragment(btResetOptionFragment);
    }

    @Override
    public void inject(ReaderNotFoundFragment readerNotFoundFragment) {
      injectReaderNotFoundFragment(readerNotFoundFragment);
    }

    @Override
    public void inject(ReaderSelectionFragment readerSelectionFragment) {
      injectReaderSelectionFragment(readerSelectionFragment);
    }

    /**
     * The accessors below pass an entry-point object through e_2.d, and each call re-reads the
     * entry point, so the component hands out whatever the entry point returns at that moment.
     */
    @Override
    public AccessTokenChecker accessTokenChecker() {
      // Backed by the entry point's accessTokenCheck(), whose name differs from this accessor's.
      return e_2.d(readerEntryPoint.accessTokenCheck());
    }

    @Override
    public AffiliateHelper affiliateHelper() {
      return e_2.d(readerEntryPoint.affiliateHelper());
    }

    @Override
    public ConfigProvider configProvider() {
      return e_2.d(readerEntryPoint.configProvider());
    }

    @Override
    public CoroutinesDispatcherProvider coroutinesDispatcherProvider() {
      // The one accessor not backed by the entry point: every call creates a new
      // CoroutinesDispatcherProvider, so two callers never receive the same instance.
      return new CoroutinesDispatcherProvider();
    }

    @Override
    public EventBusWrapper eventBusWrapper() {
      // Same source as getEventBus below; both return the entry point's eventBusWrapperProvider()
      // value.
      return e_2.d(readerEntryPoint.eventBusWrapperProvider());
    }

    @Override
    public ExpiredTokenHandler expiredTokenHandler() {
      return e_2.d(readerEntryPoint.expiredTokenHandler());
    }

    @Override
    public FailureReasonStringMapper failureReasonStringMapper() {
      return e_2.d(readerEntryPoint.failureReasonStringMapper());
    }

    @Override
    public AffiliateModel getAffiliateModel() {
      return e_2.d(readerEntryPoint.affiliateModel());
    }

    @Override
    public EnvironmentHandler getEnvironmentHandler() {
      return e_2.d(readerEntryPoint.environmentHandler());
    }

    @Override
    public EventBusWrapper getEventBus() {
      return e_2.d(readerEntryPoint.eventBusWrapperProvider());
    }

    @Override
    public IdentityModel getIdentityModel() {
      return e_2.d(readerEntryPoint.identityModel());
    }

    @Override
    public IdentityPreferencesManager getIdentityPreferencesManager() {
      return e_2.d(readerEntryPoint.identityPreferencesManager());
    }

    @Override
    public LoginIntentProvider getLoginIntentProvider() {
      return e_2.d(readerEntryPoint.loginIntentProvider());
    }

    @Override
    public ReaderCoreManager getReaderCoreManager() {
      return e_2.d(readerEntryPoint.readerCoreManager());
    }

    @Override
    public ReaderPreferencesManager getReaderPreferencesManager() {
      return e_2.d(readerEntryPoint.readerPreferencesManager());
    }

    @Override
    public LoginStateProvider loginStateProvider() {
      return e_2.d(readerEntryPoint.loginStateProvider());
    }

    /**
     * Typed as y_2 and read from the entry point's okHttpClient(); networkUtils passes the result
     * of that same entry-point call into NetworkUtils.
     */
    @Override
    public y_2 okHttpClient() {
      return e_2.d(readerEntryPoint.okHttpClient());
    }

    @Override
    public PermissionUtils permissionUtils() {
      return e_2.d(readerEntryPoint.permissionUtils());
    }

    @Override
    public ReceiptPrintingHelperApi printerApi() {
      // Backed by the entry point's receiptPrinterInterface(), which is also the last but one
      // argument that receiptPresenter passes to ReceiptPresenter.
      return e_2.d(readerEntryPoint.receiptPrinterInterface());
    }

    @Override
    public TxResultApi txResultApi() {
      return e_2.d(readerEntryPoint.txResultApi());
    }

    /**
     * Builds a new ReceiptPresenter from nine entry-point objects on each call; TxFailedFragment
     * and TxSuccessFragment each receive their own instance rather than a shared one.
     */
    private ReceiptPresenter receiptPresenter() {
      return new ReceiptPresenter(e_2.d(readerEntryPoint.affiliateModel()), e_2.d(readerEntryPoint.identityModel()), e_2.d(readerEntryPoint.readerObservabilityAdapter()), e_2.d(readerEntryPoint.autoReceiptFeatureFlag()), e_2.d(readerEntryPoint.analytics()), e_2.d(readerEntryPoint.configProvider()), e_2.d(readerEntryPoint.eventBusWrapperProvider()), e_2.d(readerEntryPoint.receiptPrinterInterface()), e_2.d(readerEntryPoint.readerPreferencesManager()));
    }

    /**
     * Each call builds a new identifier and, through featureUtils, a whole new feature-flag chain;
     * cardReaderPresenter causes this four times, once directly and once inside
     * usbDiscoveryController, in both the constructor call and the members injection.
     */
    private SoloUsbIdentifier soloUsbIdentifier() {
      return new SoloUsbIdentifier(e_2.d(readerEntryPoint.context()), e_2.d(readerEntryPoint.usbManager()), featureUtils());
    }

    /**
     * A new FeatureFlagProvider wrapping the entry point's configProvider on every call; no
     * instance is shared between callers.
     */
    private FeatureFlagProvider featureFlagProvider() {
      return new FeatureFlagProvider(e_2.d(readerEntryPoint.configProvider()));
    }

    /**
     * Gets its own FeatureFlagProvider from featureFlagProvider(), separate from the one that
     * featureUtils passes alongside it.
     */
    private FeatureFlagPreferenceManager featureFlagPreferenceManager() {
      return new FeatureFlagPreferenceManager(e_2.d(readerEntryPoint.sharedPreferences()), featureFlagProvider());
    }

    /**
     * Wires two distinct FeatureFlagProvider objects, one inside the preference manager and one
     * passed directly, both reading the same entry-point configProvider.
     */
    private FeatureUtils featureUtils() {
      return new FeatureUtils(featureFlagPreferenceManager(), featureFlagProvider());
    }

    /**
     * Used only by SwitchingProvider case 1 to build EndpointResolver; it reads the card-reader
     * helper, remote config and configProvider from the entry point.
     */
    private MergedCheckoutFeatureFlag mergedCheckoutFeatureFlag() {
      return new MergedCheckoutFeatureFlag(e_2.d(readerEntryPoint.cardReaderHelper()), e_2.d(readerEntryPoint.remoteConfig()), e_2.d(readerEntryPoint.configProvider()));
    }

    /**
     * The EndpointResolver comes from the held provider and needs the cast because the field is
     * raw; the second argument comes from the entry point's okHttpClient().
     */
    private NetworkUtils networkUtils() {
      return new NetworkUtils((EndpointResolver) endpointResolverProvider.get(), e_2.d(readerEntryPoint.okHttpClient()));
    }

    /**
     * Builds its own NetworkUtils, so cardReaderFirmwareUpdateController ends up with two
     * NetworkUtils objects, one passed directly and one inside this controller, both drawing on
     * endpointResolverProvider.
     */
    private FirmwareDownloadController firmwareDownloadController() {
      return new FirmwareDownloadController(networkUtils());
    }

    /**
     * Needs the entry point's context and configProvider; it is reached only through urlUtils.
     */
    private OSUtils oSUtils() {
      return new OSUtils(e_2.d(readerEntryPoint.context()), e_2.d(readerEntryPoint.configProvider()));
    }

    /**
     * A new BluetoothHelper per call from context and configProvider; toggleBluetoothUseCase wraps
     * another one, so BtResetOptionFragment ends up holding two separate helpers.
     */
    private BluetoothHelper bluetoothHelper() {
      return new BluetoothHelper(e_2.d(readerEntryPoint.context()), e_2.d(readerEntryPoint.configProvider()));
    }

    /**
     * Wraps the entry point's readerConfigurationModel; used by usbDiscoveryController,
     * CardReaderSetupActivity and several fragments, each time as a fresh object.
     */
    private ReaderOSUtils readerOSUtils() {
      return new ReaderOSUtils(e_2.d(readerEntryPoint.readerConfigurationModel()));
    }

    /**
     * Combines analytics, the card-reader helper and reader preferences; a new one is built inside
     * every firmware update controller.
     */
    private ReaderFirmwareUpdateTracking readerFirmwareUpdateTracking() {
      return new ReaderFirmwareUpdateTracking(e_2.d(readerEntryPoint.analytics()), e_2.d(readerEntryPoint.cardReaderHelper()), e_2.d(readerEntryPoint.readerPreferencesManager()));
    }

    /**
     * Ten collaborators: seven entry-point objects plus networkUtils, firmwareDownloadController
     * and readerFirmwareUpdateTracking built here. Because cardReaderTileHelper also calls this,
     * one CardReaderPageActivity injection builds it three times, once per tile helper.
     */
    private CardReaderFirmwareUpdateController cardReaderFirmwareUpdateController() {
      return new CardReaderFirmwareUpdateController(e_2.d(readerEntryPoint.readerQualityIndicatorEventHandler()), e_2.d(readerEntryPoint.cardReaderHelper()), e_2.d(readerEntryPoint.readerCoreManager()), e_2.d(readerEntryPoint.rpcReaderManager()), networkUtils(), firmwareDownloadController(), e_2.d(readerEntryPoint.eventBusWrapperProvider()), e_2.d(readerEntryPoint.readerPreferencesManager()), readerFirmwareUpdateTracking(), e_2.d(readerEntryPoint.remoteConfig()));
    }

    /**
     * Takes the card-reader helper and remote config from the entry point; only
     * CardReaderSetupActivity receives it.
     */
    private FirmwareUpdateUtil firmwareUpdateUtil() {
      return new FirmwareUpdateUtil(e_2.d(readerEntryPoint.cardReaderHelper()), e_2.d(readerEntryPoint.remoteConfig()));
    }

    /**
     * Reads context, configProvider, remote config and the entry point's gson(); a new one is
     * built under each registerSsoFeatureFlag call.
     */
    private RegisterRemoteConfig registerRemoteConfig() {
      return new RegisterRemoteConfig(e_2.d(readerEntryPoint.context()), e_2.d(readerEntryPoint.configProvider()), e_2.d(readerEntryPoint.remoteConfig()), e_2.d(readerEntryPoint.gson()));
    }

    /**
     * Middle link of the chain from identityAuthLoginToggle down to registerRemoteConfig; each
     * level creates a new object on every call.
     */
    private RegisterSsoFeatureFlag registerSsoFeatureFlag() {
      return new RegisterSsoFeatureFlag(registerRemoteConfig());
    }

    /**
     * Used by LoginActivity; its appAuthRequestConfigProvider() argument is the point where
     * readerMfaPreferenceStorageProvider is read.
     */
    private LoginViewModel.Factory loginViewModelFactory() {
      return new LoginViewModel.Factory(e_2.d(readerEntryPoint.firebaseWrapper()), e_2.d(readerEntryPoint.optimizelyAnalytics()), appAuthRequestConfigProvider(), e_2.d(readerEntryPoint.authRequestProvider()), e_2.d(readerEntryPoint.identityObservabilityLogger()));
    }

    /**
     * Combines configProvider, identity preferences, the affiliate model and a fresh
     * registerSsoFeatureFlag; LoginActivity, TxFailedFragment and, through logoutReaderUtils,
     * ReaderModuleCoreState receive one.
     */
    private IdentityAuthLoginToggle identityAuthLoginToggle() {
      return new IdentityAuthLoginToggle(e_2.d(readerEntryPoint.configProvider()), e_2.d(readerEntryPoint.identityPreferencesManager()), e_2.d(readerEntryPoint.affiliateModel()), registerSsoFeatureFlag());
    }

    /**
     * Eight collaborators, seven from the entry point plus a new identityAuthLoginToggle; reached
     * only from injectReaderModuleCoreState, which passes the built object to
     * injectMLogoutReaderUtilsProvider.
     */
    private LogoutReaderUtils logoutReaderUtils() {
      return new LogoutReaderUtils(e_2.d(readerEntryPoint.identityModel()), identityAuthLoginToggle(), e_2.d(readerEntryPoint.readerPreferencesManager()), e_2.d(readerEntryPoint.identityPreferencesManager()), e_2.d(readerEntryPoint.authRequestProvider()), e_2.d(readerEntryPoint.affiliateModel()), e_2.d(readerEntryPoint.rpcReaderManager()), e_2.d(readerEntryPoint.readerCoreManager()));
    }

    /**
     * Built on a fresh OSUtils; LoginActivity receives one directly, and webUtil wraps another.
     */
    private UrlUtils urlUtils() {
      return new UrlUtils(oSUtils());
    }

    /**
     * Each call nests new UrlUtils and OSUtils objects; the reset-instructions, setup-instructions
     * and connection-failure fragments each take one.
     */
    private WebUtil webUtil() {
      return new WebUtil(urlUtils());
    }

    /**
     * Reads only identityModel from the entry point; the same three fragments that take webUtil
     * each get a separate instance.
     */
    private GetBaseSupportUrlByCountryUseCase getBaseSupportUrlByCountryUseCase() {
      return new GetBaseSupportUrlByCountryUseCase(e_2.d(readerEntryPoint.identityModel()));
    }

    /**
     * Six arguments: three from the entry point, a new LocaleUtils and UriWrapper, and the
     * ReaderMfaPreferenceStorage taken from the held provider, with a cast required by the raw
     * field type.
     */
    private AppAuthRequestConfigProvider appAuthRequestConfigProvider() {
      return new AppAuthRequestConfigProvider(e_2.d(readerEntryPoint.context()), e_2.d(readerEntryPoint.deviceInformation()), e_2.d(readerEntryPoint.configProvider()), new LocaleUtils(), (ReaderMfaPreferenceStorage) readerMfaPreferenceStorageProvider.get(), new UriWrapper());
    }

    /**
     * Used only by SwitchingProvider case 0, which builds ReaderMfaPreferenceStorage from the
     * entry point's context through it.
     */
    private PreferenceStorageBuilder preferenceStorageBuilder() {
      return new PreferenceStorageBuilder(e_2.d(readerEntryPoint.context()));
    }

    private ToggleBluetoothUseCase toggleBluetoothUseCase() {
      return new ToggleBluetoothUseCase(bluetoothHelper());
    }

    /**
     * Seven arguments, among them a new CoroutinesDispatcherProvider and fresh readerOSUtils and
     * soloUsbIdentifier objects; checkUsbPermissions comes straight from the entry point.
     */
    private UsbDiscoveryController usbDiscoveryController() {
      return new UsbDiscoveryController(e_2.d(readerEntryPoint.context()), e_2.d(readerEntryPoint.usbManager()), e_2.d(readerEntryPoint.eventBusWrapperProvider()), readerOSUtils(), soloUsbIdentifier(), e_2.d(readerEntryPoint.checkUsbPermissions()), new CoroutinesDispatcherProvider());
    }

    /**
     * Seven entry-point objects; cardReaderPresenter builds one for the constructor call and
     * another for the members injection.
     */
    private ReaderCheckoutTracking readerCheckoutTracking() {
      return new ReaderCheckoutTracking(e_2.d(readerEntryPoint.analytics()), e_2.d(readerEntryPoint.readerObservabilityAdapter()), e_2.d(readerEntryPoint.configProvider()), e_2.d(readerEntryPoint.identityModel()), e_2.d(readerEntryPoint.readerCoreManager()), e_2.d(readerEntryPoint.cardReaderHelper()), e_2.d(readerEntryPoint.readerPreferencesManager()));
    }

    /**
     * Constructs through CardReaderPresenter_Factory.newInstance, then runs
     * injectCardReaderPresenter on the result, so fields are set after construction with second,
     * newly built copies of helpers such as bluetoothHelper, cardReaderFirmwareUpdateController,
     * readerCheckoutTracking, usbDiscoveryController and soloUsbIdentifier. Only ReadCardFragment
     * requests it.
     */
    private CardReaderPresenter cardReaderPresenter() {
      return injectCardReaderPresenter(CardReaderPresenter_Factory.newInstance(bluetoothHelper(), e_2.d(readerEntryPoint.cardReaderBtSmartDiscoveryController()), e_2.d(readerEntryPoint.emvCardReaderController()), e_2.d(readerEntryPoint.cardReaderPaymentFlowController()), e_2.d(readerEntryPoint.paymentController()), e_2.d(readerEntryPoint.readerCoreManager()), cardReaderFirmwareUpdateController(), e_2.d(readerEntryPoint.readerPreferencesManager()), e_2.d(readerEntryPoint.readerObservabilityAdapter()), e_2.d(readerEntryPoint.analytics()), e_2.d(readerEntryPoint.cardReaderMetricsHelper()), readerCheckoutTracking(), e_2.d(readerEntryPoint.cardReaderHelper()), e_2.d(readerEntryPoint.locationManager()), e_2.d(readerEntryPoint.configProvider()), e_2.d(readerEntryPoint.tipOnCardReaderHelper()), e_2.d(readerEntryPoint.readerQualityIndicatorEventHandler()), e_2.d(readerEntryPoint.identityModel()), usbDiscoveryController(), e_2.d(readerEntryPoint.eventBusWrapperProvider()), new GetNextTroubleshootingStepUseCase(), soloUsbIdentifier()));
    }

    /**
     * Pairs a new soloUsbIdentifier with reader preferences; CardReaderPageActivity,
     * ReadCardFragment and PaymentSettingsFragment each get their own.
     */
    private GetCardReaderSetupActivityIntentUseCase getCardReaderSetupActivityIntentUseCase() {
      return new GetCardReaderSetupActivityIntentUseCase(soloUsbIdentifier(), e_2.d(readerEntryPoint.readerPreferencesManager()));
    }

    /**
     * Eight arguments, including a full cardReaderFirmwareUpdateController chain, a new
     * GetCardReaderPageIconUseCase and a fresh getReaderMarketingNameUseCase, so one call builds a
     * large set of objects.
     */
    private CardReaderTileHelper cardReaderTileHelper() {
      return new CardReaderTileHelper(e_2.d(readerEntryPoint.readerCoreManager()), bluetoothHelper(), e_2.d(readerEntryPoint.identityModel()), e_2.d(readerEntryPoint.cardReaderHelper()), e_2.d(readerEntryPoint.readerPreferencesManager()), cardReaderFirmwareUpdateController(), new GetCardReaderPageIconUseCase(), getReaderMarketingNameUseCase());
    }

    private GetReaderMarketingNameUseCase getReaderMarketingNameUseCase() {
      return new GetReaderMarketingNameUseCase(e_2.d(readerEntryPoint.identityModel()));
    }

    /**
     * Builds its own cardReaderTileHelper, as toggleHeaderMapper does, instead of sharing one with
     * the view-model factory that calls both.
     */
    private CardReaderTileMapper cardReaderTileMapper() {
      return new CardReaderTileMapper(e_2.d(readerEntryPoint.context()), cardReaderTileHelper(), e_2.d(readerEntryPoint.readerPreferencesManager()));
    }

    private MerchantActivationCodeMapper merchantActivationCodeMapper() {
      return new MerchantActivationCodeMapper(e_2.d(readerEntryPoint.context()), e_2.d(readerEntryPoint.readerPreferencesManager()));
    }

    /**
     * Takes a separate cardReaderTileHelper and the entry point's reader configuration along with
     * the context.
     */
    private ToggleHeaderMapper toggleHeaderMapper() {
      return new ToggleHeaderMapper(e_2.d(readerEntryPoint.context()), cardReaderTileHelper(), e_2.d(readerEntryPoint.readerConfigurationModel()));
    }

    /**
     * Combines reader configuration with the rpc reader manager; only CardReaderPageActivity
     * receives it.
     */
    private FeatureSettingsUpdateHandler featureSettingsUpdateHandler() {
      return new FeatureSettingsUpdateHandler(e_2.d(readerEntryPoint.readerConfigurationModel()), e_2.d(readerEntryPoint.rpcReaderManager()));
    }

    /**
     * Built from analytics, identity model and event bus; only AutoReceiptSettingsActivity
     * receives it.
     */
    private AutoReceiptSettingsViewModel.AutoReceiptsViewModelFactory autoReceiptsViewModelFactory() {
      return new AutoReceiptSettingsViewModel.AutoReceiptsViewModelFactory(e_2.d(readerEntryPoint.analytics()), e_2.d(readerEntryPoint.identityModel()), e_2.d(readerEntryPoint.eventBusWrapperProvider()));
    }

    private GetTroubleshootedReaderArrayByCountryUseCase getTroubleshootedReaderArrayByCountryUseCase(
        ) {
      return new GetTroubleshootedReaderArrayByCountryUseCase(e_2.d(readerEntryPoint.identityModel()));
    }

    private GetMobileDeviceTypeUseCase getMobileDeviceTypeUseCase() {
      return new GetMobileDeviceTypeUseCase(e_2.d(readerEntryPoint.configProvider()));
    }

    private ReaderAffiliateHelper readerAffiliateHelper() {
      return new ReaderAffiliateHelper(e_2.d(readerEntryPoint.configProvider()), e_2.d(readerEntryPoint.affiliateModel()));
    }

    /**
     * txResultApi reaches the helper twice, once directly and once inside the
     * TransactionSuccessScreenFactory built alongside it, next to a flag built on a fresh
     * featureUtils chain.
     */
    private TransactionStatusScreenMigrationHelper transactionStatusScreenMigrationHelper() {
      return new TransactionStatusScreenMigrationHelper(e_2.d(readerEntryPoint.txResultApi()), transactionStatusScreenFeatureFlag(), transactionSuccessScreenFactory());
    }

    /**
     * Five inputs: remote config, a new featureUtils, gson, the entry point's userDetailProvider
     * and configProvider.
     */
    private TransactionStatusScreenFeatureFlag transactionStatusScreenFeatureFlag() {
      return new TransactionStatusScreenFeatureFlag(e_2.d(readerEntryPoint.remoteConfig()), featureUtils(), e_2.d(readerEntryPoint.gson()), e_2.d(readerEntryPoint.userDetailProvider()), e_2.d(readerEntryPoint.configProvider()));
    }

    private TransactionSuccessScreenFactory transactionSuccessScreenFactory() {
      return new TransactionSuccessScreenFactory(e_2.d(readerEntryPoint.txResultApi()));
    }

    /**
     * Nineteen arguments, eighteen read straight from the entry point and the last a fresh
     * appAuthRequestConfigProvider that carries the held ReaderMfaPreferenceStorage.
     */
    private SSOLoginViewModel.Factory sSOLoginViewModelFactory() {
      return new SSOLoginViewModel.Factory(e_2.d(readerEntryPoint.analytics()), e_2.d(readerEntryPoint.optimizelyAnalytics()), e_2.d(readerEntryPoint.identityObservabilityLogger()), e_2.d(readerEntryPoint.identityPreferencesManager()), e_2.d(readerEntryPoint.readerConfigurationModel()), e_2.d(readerEntryPoint.identityModel()), e_2.d(readerEntryPoint.remoteConfig()), e_2.d(readerEntryPoint.loginFlowTracker()), e_2.d(readerEntryPoint.authRequestProvider()), e_2.d(readerEntryPoint.cancelConsentUnauthenticatedUseCase()), e_2.d(readerEntryPoint.loginMigrationTrialHelper()), e_2.d(readerEntryPoint.rpcReaderManager()), e_2.d(readerEntryPoint.readerPreferencesManager()), e_2.d(readerEntryPoint.firebaseWrapper()), e_2.d(readerEntryPoint.affiliateModel()), e_2.d(readerEntryPoint.configProvider()), e_2.d(readerEntryPoint.eventBusWrapperProvider()), e_2.d(readerEntryPoint.deviceInformation()), appAuthRequestConfigProvider());
    }

    /**
     * Sets four fields in sequence and returns the same instance; only logoutReaderUtils is
     * assembled here, and the other three come from the entry point.
     */
    private ReaderModuleCoreState injectReaderModuleCoreState(ReaderModuleCoreState instance) {
      ReaderModuleCoreState_MembersInjector.injectMConfigProvider(instance, e_2.d(readerEntryPoint.configProvider()));
      ReaderModuleCoreState_MembersInjector.injectMReaderCoreManager(instance, e_2.d(readerEntryPoint.readerCoreManager()));
      ReaderModuleCoreState_MembersInjector.injectMLogoutReaderUtilsProvider(instance, logoutReaderUtils());
      ReaderModuleCoreState_MembersInjector.injectMEnvironmentHandler(instance, e_2.d(readerEntryPoint.environmentHandler()));
      return instance;
    }

    /**
     * Twenty-five setters in a row, all but four fed from the entry point; readerAffiliateHelper,
     * urlUtils, identityAuthLoginToggle and loginViewModelFactory are built for this call.
     */
    private LoginActivity injectLoginActivity(LoginActivity instance) {
      LoginActivity_MembersInjector.injectMLocationManager(instance, e_2.d(readerEntryPoint.locationManager()));
      LoginActivity_MembersInjector.injectMAffiliateModel(instance, e_2.d(readerEntryPoint.affiliateModel()));
      LoginActivity_MembersInjector.injectMReaderAffiliateHelper(instance, readerAffiliateHelper());
      LoginActivity_MembersInjector.injectMAnalyticsTracker(instance, e_2.d(readerEntryPoint.analytics()));
      LoginActivity_MembersInjector.injectMOptimizelyAnalytics(instance, e_2.d(readerEntryPoint.optimizelyAnalytics()));
      LoginActivity_MembersInjector.injectMIdentityObservabilityLogger(instance, e_2.d(readerEntryPoint.identityObservabilityLogger()));
      LoginActivity_MembersInjector.injectMIdentityPreferencesManager(instance, e_2.d(readerEntryPoint.identityPreferencesManager()));
      LoginActivity_MembersInjector.injectMReaderConfigurationModel(instance, e_2.d(readerEntryPoint.readerConfigurationModel()));
      LoginActivity_MembersInjector.injectMIdentityModel(instance, e_2.d(readerEntryPoint.identityModel()));
      LoginActivity_MembersInjector.injectMRemoteConfiguration(instance, e_2.d(readerEntryPoint.remoteConfig()));
      LoginActivity_MembersInjector.injectMPermissionUtils(instance, e_2.d(readerEntryPoint.permissionUtils()));
      LoginActivity_MembersInjector.injectMUrlUtils(instance, urlUtils());
      LoginActivity_MembersInjector.injectMIdentityAuthLoginToggle(instance, identityAuthLoginToggle());
      LoginActivity_MembersInjector.injectMAuthRequestProvider(instance, e_2.d(readerEntryPoint.authRequestProvider()));
      LoginActivity_MembersInjector.injectMLoginFlowTracker(instance, e_2.d(readerEntryPoint.loginFlowTracker()));
      LoginActivity_MembersInjector.injectMRegisterSerialNumberTracking(instance, e_2.d(readerEntryPoint.registerSerialNumberTracking()));
      LoginActivity_MembersInjector.injectMConfigProvider(instance, e_2.d(readerEntryPoint.configProvider()));
      LoginActivity_MembersInjector.injectMCancelConsentUnauthenticatedUseCase(instance, e_2.d(readerEntryPoint.cancelConsentUnauthenticatedUseCase()));
      LoginActivity_MembersInjector.injectMRpcReaderManager(instance, e_2.d(readerEntryPoint.rpcReaderManager()));
      LoginActivity_MembersInjector.injectMReaderPreferencesManager(instance, e_2.d(readerEntryPoint.readerPreferencesManager()));
      LoginActivity_MembersInjector.injectMLoginIntentProvider(instance, e_2.d(readerEntryPoint.loginIntentProvider()));
      LoginActivity_MembersInjector.injectMLoginViewModelFactory(instance, loginViewModelFactory());
      LoginActivity_MembersInjector.injectMEventBusWrapper(instance, e_2.d(readerEntryPoint.eventBusWrapperProvider()));
      LoginActivity_MembersInjector.injectMEnvironmentHandler(instance, e_2.d(readerEntryPoint.environmentHandler()));
      LoginActivity_MembersInjector.injectMDeviceInfo(instance, e_2.d(readerEntryPoint.deviceInformation()));
      return instance;
    }

    /**
     * Seven setters; the view-model factory and readerAffiliateHelper are freshly built, and the
     * rest come from the entry point.
     */
    private SSOLoginActivity injectSSOLoginActivity(SSOLoginActivity instance) {
      SSOLoginActivity_MembersInjector.injectLocationManager(instance, e_2.d(readerEntryPoint.locationManager()));
      SSOLoginActivity_MembersInjector.injectPermissionUtils(instance, e_2.d(readerEntryPoint.permissionUtils()));
      SSOLoginActivity_MembersInjector.injectViewModelFactory(instance, sSOLoginViewModelFactory());
      SSOLoginActivity_MembersInjector.injectLoginIntentProvider(instance, e_2.d(readerEntryPoint.loginIntentProvider()));
      SSOLoginActivity_MembersInjector.injectReaderAffiliateHelper(instance, readerAffiliateHelper());
      SSOLoginActivity_MembersInjector.injectEventBusWrapper(instance, e_2.d(readerEntryPoint.eventBusWrapperProvider()));
      SSOLoginActivity_MembersInjector.injectAuthRequestProvider(instance, e_2.d(readerEntryPoint.authRequestProvider()));
      return instance;
    }

    /**
     * Sets the three fields handled by jsonEnvelope_MembersInjector first, then the two rpcAction
     * fields; all five values come from the entry point.
     */
    private rpcAction injectrpcAction(rpcAction instance) {
      jsonEnvelope_MembersInjector.injectMIdentityModel(instance, e_2.d(readerEntryPoint.identityModel()));
      jsonEnvelope_MembersInjector.injectMAffiliateModel(instance, e_2.d(readerEntryPoint.affiliateModel()));
      jsonEnvelope_MembersInjector.injectMReaderCoreManager(instance, e_2.d(readerEntryPoint.readerCoreManager()));
      rpcAction_MembersInjector.injectMLocationManager(instance, e_2.d(readerEntryPoint.locationManager()));
      rpcAction_MembersInjector.injectMEnvironmentHandler(instance, e_2.d(readerEntryPoint.environmentHandler()));
      return instance;
    }

    private AutoReceiptSettingsActivity injectAutoReceiptSettingsActivity(
        AutoReceiptSettingsActivity instance) {
      AutoReceiptSettingsActivity_MembersInjector.injectViewModelFactory(instance, autoReceiptsViewModelFactory());
      return instance;
    }

    /**
     * Presenter and event bus come from the entry point; CardReaderSetupActivity and the
     * troubleshooting fragments read the same presenter source.
     */
    private BtTroubleshootingActivity injectBtTroubleshootingActivity(
        BtTroubleshootingActivity instance) {
      BtTroubleshootingActivity_MembersInjector.injectMBtTroubleshootingPresenter(instance, e_2.d(readerEntryPoint.btTroubleshootingPresenter()));
      BtTroubleshootingActivity_MembersInjector.injectMEventBusWrapper(instance, e_2.d(readerEntryPoint.eventBusWrapperProvider()));
      return instance;
    }

    /**
     * Six setters; the view-model factory is the largest, since it builds three
     * cardReaderTileHelper objects and their firmware controllers.
     */
    private CardReaderPageActivity injectCardReaderPageActivity(CardReaderPageActivity instance) {
      CardReaderPageActivity_MembersInjector.injectReaderConfigurationModel(instance, e_2.d(readerEntryPoint.readerConfigurationModel()));
      CardReaderPageActivity_MembersInjector.injectViewModelFactory(instance, cardReaderPageViewModelFactory());
      CardReaderPageActivity_MembersInjector.injectFeatureSettingsHandler(instance, featureSettingsUpdateHandler());
      CardReaderPageActivity_MembersInjector.injectGetCardReaderSetupActivityIntentUseCase(instance, getCardReaderSetupActivityIntentUseCase());
      CardReaderPageActivity_MembersInjector.injectPermissionUtils(instance, e_2.d(readerEntryPoint.permissionUtils()));
      CardReaderPageActivity_MembersInjector.injectEventBusWrapper(instance, e_2.d(readerEntryPoint.eventBusWrapperProvider()));
      return instance;
    }

    /**
     * Eight arguments; cardReaderTileMapper, toggleHeaderMapper and the direct
     * cardReaderTileHelper() call each create their own tile helper, and a new
     * GetNextTroubleshootingStepUseCase is added last.
     */
    private CardReaderPageViewModel.CardReaderPageViewModelFactory cardReaderPageViewModelFactory() {
      return new CardReaderPageViewModel.CardReaderPageViewModelFactory(e_2.d(readerEntryPoint.readerConfigurationModel()), cardReaderTileMapper(), merchantActivationCodeMapper(), toggleHeaderMapper(), e_2.d(readerEntryPoint.readerCoreManager()), cardReaderTileHelper(), e_2.d(readerEntryPoint.readerPreferencesManager()), new GetNextTroubleshootingStepUseCase());
    }

    /**
     * Thirteen setters; readerAffiliateHelper and transactionStatusScreenMigrationHelper are built
     * locally, and txResultApi reaches the activity both directly and inside the migration helper.
     */
    private CardReaderPaymentAPIDrivenPageActivity injectCardReaderPaymentAPIDrivenPageActivity(
        CardReaderPaymentAPIDrivenPageActivity instance) {
      CardReaderPaymentAPIDrivenPageActivity_MembersInjector.injectMCardReaderPaymentFlowController(instance, e_2.d(readerEntryPoint.cardReaderPaymentFlowController()));
      CardReaderPaymentAPIDrivenPageActivity_MembersInjector.injectMLocationManager(instance, e_2.d(readerEntryPoint.locationManager()));
      CardReaderPaymentAPIDrivenPageActivity_MembersInjector.injectMAffiliateModel(instance, e_2.d(readerEntryPoint.affiliateModel()));
      CardReaderPaymentAPIDrivenPageActivity_MembersInjector.injectMReaderAffiliateHelper(instance, readerAffiliateHelper());
      CardReaderPaymentAPIDrivenPageActivity_MembersInjector.injectMIdentityModel(instance, e_2.d(readerEntryPoint.identityModel()));
      CardReaderPaymentAPIDrivenPageActivity_MembersInjector.injectMObservabilityAdapter(instance, e_2.d(readerEntryPoint.readerObservabilityAdapter()));
      CardReaderPaymentAPIDrivenPageActivity_MembersInjector.injectMConfigProvider(instance, e_2.d(readerEntryPoint.configProvider()));
      CardReaderPaymentAPIDrivenPageActivity_MembersInjector.injectMPermissionUtils(instance, e_2.d(readerEntryPoint.permissionUtils()));
      CardReaderPaymentAPIDrivenPageActivity_MembersInjector.injectMRpcReaderManager(instance, e_2.d(readerEntryPoint.rpcReaderManager()));
      CardReaderPaymentAPIDrivenPageActivity_MembersInjector.injectMTipOnCardReaderHelper(instance, e_2.d(readerEntryPoint.tipOnCardReaderHelper()));
      CardReaderPaymentAPIDrivenPageActivity_MembersInjector.injectMEventBusWrapper(instance, e_2.d(readerEntryPoint.eventBusWrapperProvider()));
      CardReaderPaymentAPIDrivenPageActivity_MembersInjector.injectMTransactionStatusScreenMigrationHelper(instance, transactionStatusScreenMigrationHelper());
      CardReaderPaymentAPIDrivenPageActivity_MembersInjector.injectMTxResultApi(instance, e_2.d(readerEntryPoint.txResultApi()));
      return instance;
    }

    /**
     * Eighteen setters; the Bluetooth helper, firmware update controller, USB identifier, reader
     * OS utils and firmware update util are built here, and the rest come from the entry point.
     */
    private CardReaderSetupActivity injectCardReaderSetupActivity(CardReaderSetupActivity instance) {
      CardReaderSetupActivity_MembersInjector.injectMBluetoothHelper(instance, bluetoothHelper());
      CardReaderSetupActivity_MembersInjector.injectMBluetoothStateChangeHelper(instance, e_2.d(readerEntryPoint.bluetoothStateChangeHelper()));
      CardReaderSetupActivity_MembersInjector.injectMSetupController(instance, e_2.d(readerEntryPoint.cardReaderSetupController()));
      CardReaderSetupActivity_MembersInjector.injectMPinPlusFirmwareUpdateController(instance, cardReaderFirmwareUpdateController());
      CardReaderSetupActivity_MembersInjector.injectMAnalyticsTracker(instance, e_2.d(readerEntryPoint.analytics()));
      CardReaderSetupActivity_MembersInjector.injectMReaderPreferencesManager(instance, e_2.d(readerEntryPoint.readerPreferencesManager()));
      CardReaderSetupActivity_MembersInjector.injectMCardReaderMetricsHelper(instance, e_2.d(readerEntryPoint.cardReaderMetricsHelper()));
      CardReaderSetupActivity_MembersInjector.injectMCardReaderHelper(instance, e_2.d(readerEntryPoint.cardReaderHelper()));
      CardReaderSetupActivity_MembersInjector.injectMBtTroubleshootingPresenter(instance, e_2.d(readerEntryPoint.btTroubleshootingPresenter()));
      CardReaderSetupActivity_MembersInjector.injectMAffiliateModel(instance, e_2.d(readerEntryPoint.affiliateModel()));
      CardReaderSetupActivity_MembersInjector.injectMConfigProvider(instance, e_2.d(readerEntryPoint.configProvider()));
      CardReaderSetupActivity_MembersInjector.injectMPermissionUtils(instance, e_2.d(readerEntryPoint.permissionUtils()));
      CardReaderSetupActivity_MembersInjector.injectMSoloUsbIdentifier(instance, soloUsbIdentifier());
      CardReaderSetupActivity_MembersInjector.injectMReaderOSUtils(instance, readerOSUtils());
      CardReaderSetupActivity_MembersInjector.injectMEventBusWrapper(instance, e_2.d(readerEntryPoint.eventBusWrapperProvider()));
      CardReaderSetupActivity_MembersInjector.injectMObservabilityAdapter(instance, e_2.d(readerEntryPoint.readerObservabilityAdapter()));
      CardReaderSetupActivity_MembersInjector.injectMReaderCoreManager(instance, e_2.d(readerEntryPoint.readerCoreManager()));
      CardReaderSetupActivity_MembersInjector.injectMFirmwareUpdateUtil(instance, firmwareUpdateUtil());
      return instance;
    }

    /**
     * Sets only the image loader from the entry point, as the ViewHolder injection below also
     * does.
     */
    private PaymentSettingAdapter injectPaymentSettingAdapter(PaymentSettingAdapter instance) {
      PaymentSettingAdapter_MembersInjector.injectMImageLoader(instance, e_2.d(readerEntryPoint.imageLoader()));
      return instance;
    }

    private ListSelectionAdapter.ViewHolder injectViewHolder(ListSelectionAdapter.ViewHolder instance
        ) {
      ListSelectionAdapter_ViewHolder_MembersInjector.injectMImageLoader(instance, e_2.d(readerEntryPoint.imageLoader()));
      return instance;
    }

    /**
     * The same three base setters open the injections for ApplicationSelectionFragment,
     * ReadCardFragment, SignatureFragment, ListSelectionFragment, TxFailedFragment and
     * TxSuccessFragment.
     */
    private CardReaderPaymentFragment injectCardReaderPaymentFragment(
        CardReaderPaymentFragment instance) {
      CardReaderPaymentFragment_MembersInjector.injectMAffiliateModel(instance, e_2.d(readerEntryPoint.affiliateModel()));
      CardReaderPaymentFragment_MembersInjector.injectMConfigProvider(instance, e_2.d(readerEntryPoint.configProvider()));
      CardReaderPaymentFragment_MembersInjector.injectMEventBusWrapper(instance, e_2.d(readerEntryPoint.eventBusWrapperProvider()));
      return instance;
    }

    /**
     * Base-class setters run before the class's own, so its event-bus field is set after the
     * inherited one; both receive the entry point's eventBusWrapperProvider() value.
     */
    private ApplicationSelectionFragment injectApplicationSelectionFragment(
        ApplicationSelectionFragment instance) {
      CardReaderPaymentFragment_MembersInjector.injectMAffiliateModel(instance, e_2.d(readerEntryPoint.affiliateModel()));
      CardReaderPaymentFragment_MembersInjector.injectMConfigProvider(instance, e_2.d(readerEntryPoint.configProvider()));
      CardReaderPaymentFragment_MembersInjector.injectMEventBusWrapper(instance, e_2.d(readerEntryPoint.eventBusWrapperProvider()));
      ApplicationSelectionFragment_MembersInjector.injectMEventBusWrapper(instance, e_2.d(readerEntryPoint.eventBusWrapperProvider()));
      return instance;
    }

    /**
     * After the three base setters come ten of its own; the affiliate model and event bus are each
     * set twice overall, once per injector, and cardReaderPresenter() builds a whole presenter
     * graph for this one fragment.
     */
    private ReadCardFragment injectReadCardFragment(ReadCardFragment instance) {
      CardReaderPaymentFragment_MembersInjector.injectMAffiliateModel(instance, e_2.d(readerEntryPoint.affiliateModel()));
      CardReaderPaymentFragment_MembersInjector.injectMConfigProvider(instance, e_2.d(readerEntryPoint.configProvider()));
      CardReaderPaymentFragment_MembersInjector.injectMEventBusWrapper(instance, e_2.d(readerEntryPoint.eventBusWrapperProvider()));
      ReadCardFragment_MembersInjector.injectMImageLoader(instance, e_2.d(readerEntryPoint.imageLoader()));
      ReadCardFragment_MembersInjector.injectMAffiliateModel(instance, e_2.d(readerEntryPoint.affiliateModel()));
      ReadCardFragment_MembersInjector.injectMReaderAffiliateHelper(instance, readerAffiliateHelper());
      ReadCardFragment_MembersInjector.injectMReaderPreferencesManager(instance, e_2.d(readerEntryPoint.readerPreferencesManager()));
      ReadCardFragment_MembersInjector.injectMCardReaderHelper(instance, e_2.d(readerEntryPoint.cardReaderHelper()));
      ReadCardFragment_MembersInjector.injectMGetCardReaderSetupActivityIntentUseCase(instance, getCardReaderSetupActivityIntentUseCase());
      ReadCardFragment_MembersInjector.injectMBtTroubleshootingPresenter(instance, e_2.d(readerEntryPoint.btTroubleshootingPresenter()));
      ReadCardFragment_MembersInjector.injectMPermissionUtils(instance, e_2.d(readerEntryPoint.permissionUtils()));
      ReadCardFragment_MembersInjector.injectMCardReaderPresenter(instance, cardReaderPresenter());
      ReadCardFragment_MembersInjector.injectMEventBusWrapper(instance, e_2.d(readerEntryPoint.eventBusWrapperProvider()));
      return instance;
    }

    /**
     * Both values come from the entry point: analytics, then the event bus.
     */
    private StopAutoReceiptsNotificationModal injectStopAutoReceiptsNotificationModal(
        StopAutoReceiptsNotificationModal instance) {
      StopAutoReceiptsNotificationModal_MembersInjector.injectAnalytics(instance, e_2.d(readerEntryPoint.analytics()));
      StopAutoReceiptsNotificationModal_MembersInjector.injectEventBusWrapper(instance, e_2.d(readerEntryPoint.eventBusWrapperProvider()));
      return instance;
    }

    /**
     * Twenty-two setters that repeat the constructor's dependencies, with remote config added; the
     * helper types built here are new objects, distinct from those passed to newInstance just
     * before.
     */
    private CardReaderPresenter injectCardReaderPresenter(CardReaderPresenter instance) {
      CardReaderPresenter_MembersInjector.injectMBluetoothHelper(instance, bluetoothHelper());
      CardReaderPresenter_MembersInjector.injectMCardReaderBTSmartDiscoveryController(instance, e_2.d(readerEntryPoint.cardReaderBtSmartDiscoveryController()));
      CardReaderPresenter_MembersInjector.injectMEmvCardReaderController(instance, e_2.d(readerEntryPoint.emvCardReaderController()));
      CardReaderPresenter_MembersInjector.injectMCardReaderPaymentFlowController(instance, e_2.d(readerEntryPoint.cardReaderPaymentFlowController()));
      CardReaderPresenter_MembersInjector.injectMPaymentController(instance, e_2.d(readerEntryPoint.paymentController()));
      CardReaderPresenter_MembersInjector.injectMReaderCoreManager(instance, e_2.d(readerEntryPoint.readerCoreManager()));
      CardReaderPresenter_MembersInjector.injectMCardReaderFirmwareUpdateController(instance, cardReaderFirmwareUpdateController());
      CardReaderPresenter_MembersInjector.injectMReaderPreferencesManager(instance, e_2.d(readerEntryPoint.readerPreferencesManager()));
      CardReaderPresenter_MembersInjector.injectMObservabilityAdapter(instance, e_2.d(readerEntryPoint.readerObservabilityAdapter()));
      CardReaderPresenter_MembersInjector.injectMRemoteConfig(instance, e_2.d(readerEntryPoint.remoteConfig()));
      CardReaderPresenter_MembersInjector.injectMAnalyticsTracker(instance, e_2.d(readerEntryPoint.analytics()));
      CardReaderPresenter_MembersInjector.injectMCardReaderMetricsHelper(instance, e_2.d(readerEntryPoint.cardReaderMetricsHelper()));
      CardReaderPresenter_MembersInjector.injectMReaderCheckoutTracking(instance, readerCheckoutTracking());
      CardReaderPresenter_MembersInjector.injectMCardReaderHelper(instance, e_2.d(readerEntryPoint.cardReaderHelper()));
      CardReaderPresenter_MembersInjector.injectMLocationManager(instance, e_2.d(readerEntryPoint.locationManager()));
      CardReaderPresenter_MembersInjector.injectMConfigProvider(instance, e_2.d(readerEntryPoint.configProvider()));
      CardReaderPresenter_MembersInjector.injectMTipOnCardReaderHelper(instance, e_2.d(readerEntryPoint.tipOnCardReaderHelper()));
      CardReaderPresenter_MembersInjector.injectMReaderQualityIndicatorEventHandler(instance, e_2.d(readerEntryPoint.readerQualityIndicatorEventHandler()));
      CardReaderPresenter_MembersInjector.injectMIdentityModel(instance, e_2.d(readerEntryPoint.identityModel()));
      CardReaderPresenter_MembersInjector.injectMUsbDiscoveryController(instance, usbDiscoveryController());
      CardReaderPresenter_MembersInjector.injectMSoloUsbIdentifier(instance, soloUsbIdentifier());
      CardReaderPresenter_MembersInjector.injectMEventBusWrapper(instance, e_2.d(readerEntryPoint.eventBusWrapperProvider()));
      return instance;
    }

    /**
     * Three entry-point objects: the Bluetooth state change helper, the observability adapter and
     * analytics.
     */
    private SumUpBtSmartScanner injectSumUpBtSmartScanner(SumUpBtSmartScanner instance) {
      SumUpBtSmartScanner_MembersInjector.injectMBluetoothStateChangeHelper(instance, e_2.d(readerEntryPoint.bluetoothStateChangeHelper()));
      SumUpBtSmartScanner_MembersInjector.injectMObservabilityAdapter(instance, e_2.d(readerEntryPoint.readerObservabilityAdapter()));
      SumUpBtSmartScanner_MembersInjector.injectMAnalyticsTracker(instance, e_2.d(readerEntryPoint.analytics()));
      return instance;
    }

    /**
     * Its three setters are reused at the start of the BtResetHomeFragment and
     * PinPlusBtToggleFragment injections.
     */
    private BtTroubleshootingFragment injectBtTroubleshootingFragment(
        BtTroubleshootingFragment instance) {
      BtTroubleshootingFragment_MembersInjector.injectMReaderPreferencesManager(instance, e_2.d(readerEntryPoint.readerPreferencesManager()));
      BtTroubleshootingFragment_MembersInjector.injectMBtTroubleshootingPresenter(instance, e_2.d(readerEntryPoint.btTroubleshootingPresenter()));
      BtTroubleshootingFragment_MembersInjector.injectMObservabilityAdapter(instance, e_2.d(readerEntryPoint.readerObservabilityAdapter()));
      return instance;
    }

    /**
     * Base troubleshooting fields first, then reader configuration and a fresh ReaderOSUtils.
     */
    private BtResetHomeFragment injectBtResetHomeFragment(BtResetHomeFragment instance) {
      BtTroubleshootingFragment_MembersInjector.injectMReaderPreferencesManager(instance, e_2.d(readerEntryPoint.readerPreferencesManager()));
      BtTroubleshootingFragment_MembersInjector.injectMBtTroubleshootingPresenter(instance, e_2.d(readerEntryPoint.btTroubleshootingPresenter()));
      BtTroubleshootingFragment_MembersInjector.injectMObservabilityAdapter(instance, e_2.d(readerEntryPoint.readerObservabilityAdapter()));
      BtResetHomeFragment_MembersInjector.injectMReaderConfigurationModel(instance, e_2.d(readerEntryPoint.readerConfigurationModel()));
      BtResetHomeFragment_MembersInjector.injectMOSUtilsReader(instance, readerOSUtils());
      return instance;
    }

    /**
     * Reader configuration and preferences come from the entry point; the reader OS utils are
     * built for this call.
     */
    private PinPlusBtMoreHelpFragment injectPinPlusBtMoreHelpFragment(
        PinPlusBtMoreHelpFragment instance) {
      PinPlusBtMoreHelpFragment_MembersInjector.injectMReaderConfigurationModel(instance, e_2.d(readerEntryPoint.readerConfigurationModel()));
      PinPlusBtMoreHelpFragment_MembersInjector.injectMReaderPreferencesManager(instance, e_2.d(readerEntryPoint.readerPreferencesManager()));
      PinPlusBtMoreHelpFragment_MembersInjector.injectMOSUtilsReader(instance, readerOSUtils());
      return instance;
    }

    private PinPlusErrorFragment injectPinPlusErrorFragment(PinPlusErrorFragment instance) {
      PinPlusErrorFragment_MembersInjector.injectMReaderConfigurationModel(instance, e_2.d(readerEntryPoint.readerConfigurationModel()));
      PinPlusErrorFragment_MembersInjector.injectMOSUtilsReader(instance, readerOSUtils());
      return instance;
    }

    private PinPlusFirmwareUploadFailedFragment injectPinPlusFirmwareUploadFailedFragment(
        PinPlusFirmwareUploadFailedFragment instance) {
      PinPlusFirmwareUploadFailedFragment_MembersInjector.injectMReaderPreferencesManager(instance, e_2.d(readerEntryPoint.readerPreferencesManager()));
      return instance;
    }

    private PinPlusFirmwareUploadOngoingFragment injectPinPlusFirmwareUploadOngoingFragment(
        PinPlusFirmwareUploadOngoingFragment instance) {
      PinPlusFirmwareUploadOngoingFragment_MembersInjector.injectMReaderPreferencesManager(instance, e_2.d(readerEntryPoint.readerPreferencesManager()));
      PinPlusFirmwareUploadOngoingFragment_MembersInjector.injectMEventBusWrapper(instance, e_2.d(readerEntryPoint.eventBusWrapperProvider()));
      return instance;
    }

    private PinPlusOverlayPageFragment injectPinPlusOverlayPageFragment(
        PinPlusOverlayPageFragment instance) {
      PinPlusOverlayPageFragment_MembersInjector.injectMObservabilityAdapter(instance, e_2.d(readerEntryPoint.readerObservabilityAdapter()));
      PinPlusOverlayPageFragment_MembersInjector.injectMEventBusWrapper(instance, e_2.d(readerEntryPoint.eventBusWrapperProvider()));
      return instance;
    }

    private PinPlusBluetoothDiscoveryFragment injectPinPlusBluetoothDiscoveryFragment(
        PinPlusBluetoothDiscoveryFragment instance) {
      PinPlusBluetoothDiscoveryFragment_MembersInjector.injectMEventBusWrapper(instance, e_2.d(readerEntryPoint.eventBusWrapperProvider()));
      return instance;
    }

    /**
     * Sets the event-bus field through PinPlusBluetoothDiscoveryFragment_MembersInjector before
     * its own setup controller, the same base-first order used elsewhere.
     */
    private PinPlusSelectBtSmartDiscoveryFragment injectPinPlusSelectBtSmartDiscoveryFragment(
        PinPlusSelectBtSmartDiscoveryFragment instance) {
      PinPlusBluetoothDiscoveryFragment_MembersInjector.injectMEventBusWrapper(instance, e_2.d(readerEntryPoint.eventBusWrapperProvider()));
      PinPlusSelectBtSmartDiscoveryFragment_MembersInjector.injectMSetupController(instance, e_2.d(readerEntryPoint.cardReaderSetupController()));
      return instance;
    }

    /**
     * Five setters; the web util chain, the marketing-name use case and the support-URL use case
     * are built here, and GetBluetoothResetInstructionsUiModelUseCase is created with no
     * arguments.
     */
    private BluetoothResetInstructionsFragment injectBluetoothResetInstructionsFragment(
        BluetoothResetInstructionsFragment instance) {
      BluetoothResetInstructionsFragment_MembersInjector.injectWebUtil(instance, webUtil());
      BluetoothResetInstructionsFragment_MembersInjector.injectAppConfigProvider(instance, e_2.d(readerEntryPoint.configProvider()));
      BluetoothResetInstructionsFragment_MembersInjector.injectGetBluetoothResetInstructionsUiModelUseCase(instance, new GetBluetoothResetInstructionsUiModelUseCase());
      BluetoothResetInstructionsFragment_MembersInjector.injectGetBaseSupportUrlByCountryUseCase(instance, getBaseSupportUrlByCountryUseCase());
      BluetoothResetInstructionsFragment_MembersInjector.injectGetReaderMarketingNameUseCase(instance, getReaderMarketingNameUseCase());
      return instance;
    }

    /**
     * Two use cases read identityModel from the entry point, and the icon use case is created with
     * no dependencies.
     */
    private ReaderSelectionFragment injectReaderSelectionFragment(ReaderSelectionFragment instance) {
      ReaderSelectionFragment_MembersInjector.injectGetReaderSelectionIconUseCase(instance, new GetReaderSelectionIconUseCase());
      ReaderSelectionFragment_MembersInjector.injectGetReaderMarketingNameUseCase(instance, getReaderMarketingNameUseCase());
      ReaderSelectionFragment_MembersInjector.injectGetTroubleshootedReaderArrayByCountryUseCase(instance, getTroubleshootedReaderArrayByCountryUseCase());
      return instance;
    }

    private ReaderNotFoundFragment injectReaderNotFoundFragment(ReaderNotFoundFragment instance) {
      ReaderNotFoundFragment_MembersInjector.injectGetReaderNotFoundUiModelUseCase(instance, new GetReaderNotFoundUiModelUseCase());
      ReaderNotFoundFragment_MembersInjector.injectGetReaderMarketingNameUseCase(instance, getReaderMarketingNameUseCase());
      return instance;
    }

    /**
     * BluetoothHelper arrives twice in effect, once inside toggleBluetoothUseCase and once
     * directly, each a separate object.
     */
    private BtResetOptionFragment injectBtResetOptionFragment(BtResetOptionFragment instance) {
      BtResetOptionFragment_MembersInjector.injectGetBtResetOptionUiModelUseCase(instance, new GetBtResetOptionUiModelUseCase());
      BtResetOptionFragment_MembersInjector.injectGetReaderMarketingNameUseCase(instance, getReaderMarketingNameUseCase());
      BtResetOptionFragment_MembersInjector.injectToggleBluetoothUseCase(instance, toggleBluetoothUseCase());
      BtResetOptionFragment_MembersInjector.injectBluetoothHelper(instance, bluetoothHelper());
      BtResetOptionFragment_MembersInjector.injectBluetoothStateChangeHelper(instance, e_2.d(readerEntryPoint.bluetoothStateChangeHelper()));
      return instance;
    }

    /**
     * Six setters; like the instruction fragments it takes a new webUtil and support-URL use case,
     * plus a device-type use case built on configProvider.
     */
    private BtConnectionFailureFragment injectBtConnectionFailureFragment(
        BtConnectionFailureFragment instance) {
      BtConnectionFailureFragment_MembersInjector.injectWebUtil(instance, webUtil());
      BtConnectionFailureFragment_MembersInjector.injectConfigProvider(instance, e_2.d(readerEntryPoint.configProvider()));
      BtConnectionFailureFragment_MembersInjector.injectGetBtConnectionFailureUiModelUseCase(instance, new GetBtConnectionFailureUiModelUseCase());
      BtConnectionFailureFragment_MembersInjector.injectGetBaseSupportUrlByCountryUseCase(instance, getBaseSupportUrlByCountryUseCase());
      BtConnectionFailureFragment_MembersInjector.injectGetReaderMarketingNameUseCase(instance, getReaderMarketingNameUseCase());
      BtConnectionFailureFragment_MembersInjector.injectGetMobileDeviceTypeUseCase(instance, getMobileDeviceTypeUseCase());
      return instance;
    }

    private BluetoothSetupInstructionsFragment injectBluetoothSetupInstructionsFragment(
        BluetoothSetupInstructionsFragment instance) {
      BluetoothSetupInstructionsFragment_MembersInjector.injectWebUtil(instance, webUtil());
      BluetoothSetupInstructionsFragment_MembersInjector.injectAppConfigProvider(instance, e_2.d(readerEntryPoint.configProvider()));
      BluetoothSetupInstructionsFragment_MembersInjector.injectGetBluetoothSetupInstructionsUiModelUseCase(instance, new GetBluetoothSetupInstructionsUiModelUseCase());
      BluetoothSetupInstructionsFragment_MembersInjector.injectGetBaseSupportUrlByCountryUseCase(instance, getBaseSupportUrlByCountryUseCase());
      return instance;
    }

    /**
     * Base setters first, then four of its own; the event bus is set once by each injector.
     */
    private SignatureFragment injectSignatureFragment(SignatureFragment instance) {
      CardReaderPaymentFragment_MembersInjector.injectMAffiliateModel(instance, e_2.d(readerEntryPoint.affiliateModel()));
      CardReaderPaymentFragment_MembersInjector.injectMConfigProvider(instance, e_2.d(readerEntryPoint.configProvider()));
      CardReaderPaymentFragment_MembersInjector.injectMEventBusWrapper(instance, e_2.d(readerEntryPoint.eventBusWrapperProvider()));
      SignatureFragment_MembersInjector.injectMReaderCoreManager(instance, e_2.d(readerEntryPoint.readerCoreManager()));
      SignatureFragment_MembersInjector.injectMImageLoader(instance, e_2.d(readerEntryPoint.imageLoader()));
      SignatureFragment_MembersInjector.injectMReaderConfigurationModel(instance, e_2.d(readerEntryPoint.readerConfigurationModel()));
      SignatureFragment_MembersInjector.injectMEventBusWrapper(instance, e_2.d(readerEntryPoint.eventBusWrapperProvider()));
      return instance;
    }

    /**
     * Base setters first, then the observability adapter, location manager and a second event-bus
     * setter from its own injector.
     */
    private ListSelectionFragment injectListSelectionFragment(ListSelectionFragment instance) {
      CardReaderPaymentFragment_MembersInjector.injectMAffiliateModel(instance, e_2.d(readerEntryPoint.affiliateModel()));
      CardReaderPaymentFragment_MembersInjector.injectMConfigProvider(instance, e_2.d(readerEntryPoint.configProvider()));
      CardReaderPaymentFragment_MembersInjector.injectMEventBusWrapper(instance, e_2.d(readerEntryPoint.eventBusWrapperProvider()));
      ListSelectionFragment_MembersInjector.injectMObservabilityAdapter(instance, e_2.d(readerEntryPoint.readerObservabilityAdapter()));
      ListSelectionFragment_MembersInjector.injectMLocationManager(instance, e_2.d(readerEntryPoint.locationManager()));
      ListSelectionFragment_MembersInjector.injectMEventBusWrapper(instance, e_2.d(readerEntryPoint.eventBusWrapperProvider()));
      return instance;
    }

    /**
     * No base-class setters run here; six fields are set directly, one of them a fresh
     * setup-intent use case.
     */
    private PaymentSettingsFragment injectPaymentSettingsFragment(PaymentSettingsFragment instance) {
      PaymentSettingsFragment_MembersInjector.injectMReaderConfigurationModel(instance, e_2.d(readerEntryPoint.readerConfigurationModel()));
      PaymentSettingsFragment_MembersInjector.injectMReaderPreferencesManager(instance, e_2.d(readerEntryPoint.readerPreferencesManager()));
      PaymentSettingsFragment_MembersInjector.injectMGetCardReaderSetupActivityIntentUseCase(instance, getCardReaderSetupActivityIntentUseCase());
      PaymentSettingsFragment_MembersInjector.injectMReaderCoreManager(instance, e_2.d(readerEntryPoint.readerCoreManager()));
      PaymentSettingsFragment_MembersInjector.injectMConfigProvider(instance, e_2.d(readerEntryPoint.configProvider()));
      PaymentSettingsFragment_MembersInjector.injectMRpcReaderManager(instance, e_2.d(readerEntryPoint.rpcReaderManager()));
      return instance;
    }

    /**
     * Three base setters, then eight of its own; the affiliate model, config provider and event
     * bus each reach the fragment twice, and a new ReceiptPresenter is built for it.
     */
    private TxFailedFragment injectTxFailedFragment(TxFailedFragment instance) {
      CardReaderPaymentFragment_MembersInjector.injectMAffiliateModel(instance, e_2.d(readerEntryPoint.affiliateModel()));
      CardReaderPaymentFragment_MembersInjector.injectMConfigProvider(instance, e_2.d(readerEntryPoint.configProvider()));
      CardReaderPaymentFragment_MembersInjector.injectMEventBusWrapper(instance, e_2.d(readerEntryPoint.eventBusWrapperProvider()));
      TxFailedFragment_MembersInjector.injectMImageLoader(instance, e_2.d(readerEntryPoint.imageLoader()));
      TxFailedFragment_MembersInjector.injectMAffiliateModel(instance, e_2.d(readerEntryPoint.affiliateModel()));
      TxFailedFragment_MembersInjector.injectMIdentityAuthLoginToggle(instance, identityAuthLoginToggle());
      TxFailedFragment_MembersInjector.injectMConfigProvider(instance, e_2.d(readerEntryPoint.configProvider()));
      TxFailedFragment_MembersInjector.injectMLoginIntentProvider(instance, e_2.d(readerEntryPoint.loginIntentProvider()));
      TxFailedFragment_MembersInjector.injectMEventBusWrapper(instance, e_2.d(readerEntryPoint.eventBusWrapperProvider()));
      TxFailedFragment_MembersInjector.injectMReceiptPresenter(instance, receiptPresenter());
      TxFailedFragment_MembersInjector.injectMPermissionUtils(instance, e_2.d(readerEntryPoint.permissionUtils()));
      return instance;
    }

    /**
     * Three base setters, then eight of its own, ending with a fresh CoroutinesDispatcherProvider;
     * like TxFailedFragment, it gets its own ReceiptPresenter.
     */
    private TxSuccessFragment injectTxSuccessFragment(TxSuccessFragment instance) {
      CardReaderPaymentFragment_MembersInjector.injectMAffiliateModel(instance, e_2.d(readerEntryPoint.affiliateModel()));
      CardReaderPaymentFragment_MembersInjector.injectMConfigProvider(instance, e_2.d(readerEntryPoint.configProvider()));
      CardReaderPaymentFragment_MembersInjector.injectMEventBusWrapper(instance, e_2.d(readerEntryPoint.eventBusWrapperProvider()));
      TxSuccessFragment_MembersInjector.injectImageLoader(instance, e_2.d(readerEntryPoint.imageLoader()));
      TxSuccessFragment_MembersInjector.injectAffiliateModel(instance, e_2.d(readerEntryPoint.affiliateModel()));
      TxSuccessFragment_MembersInjector.injectPermissionUtils(instance, e_2.d(readerEntryPoint.permissionUtils()));
      TxSuccessFragment_MembersInjector.injectAnalytics(instance, e_2.d(readerEntryPoint.analytics()));
      TxSuccessFragment_MembersInjector.injectConfigProvider(instance, e_2.d(readerEntryPoint.configProvider()));
      TxSuccessFragment_MembersInjector.injectEventBusWrapper(instance, e_2.d(readerEntryPoint.eventBusWrapperProvider()));
      TxSuccessFragment_MembersInjector.injectReceiptPresenter(instance, receiptPresenter());
      TxSuccessFragment_MembersInjector.injectCoroutinesDispatcherProvider(instance, new CoroutinesDispatcherProvider());
      return instance;
    }

    /**
     * Base troubleshooting setters first, then a new BluetoothHelper, the state change helper and
     * reader configuration.
     */
    private PinPlusBtToggleFragment injectPinPlusBtToggleFragment(PinPlusBtToggleFragment instance) {
      BtTroubleshootingFragment_MembersInjector.injectMReaderPreferencesManager(instance, e_2.d(readerEntryPoint.readerPreferencesManager()));
      BtTroubleshootingFragment_MembersInjector.injectMBtTroubleshootingPresenter(instance, e_2.d(readerEntryPoint.btTroubleshootingPresenter()));
      BtTroubleshootingFragment_MembersInjector.injectMObservabilityAdapter(instance, e_2.d(readerEntryPoint.readerObservabilityAdapter()));
      PinPlusBtToggleFragment_MembersInjector.injectMBluetoothHelper(instance, bluetoothHelper());
      PinPlusBtToggleFragment_MembersInjector.injectMBluetoothStateChangeHelper(instance, e_2.d(readerEntryPoint.bluetoothStateChangeHelper()));
      PinPlusBtToggleFragment_MembersInjector.injectMReaderConfigurationModel(instance, e_2.d(readerEntryPoint.readerConfigurationModel()));
      return instance;
    }

    /**
     * Provider whose get picks what to build from the integer id fixed at construction; it keeps
     * the component alias so it can use the component's private builders and its readerEntryPoint
     * field.
     */
    public static final class SwitchingProvider<T> implements E2.a_2 {
      private final ReaderAppSingletonComponentImpl readerAppSingletonComponentImpl;

      /**
       * initialize passes 0 or 1; any other value reaches the default branch and throws.
       */
      private final int id;

      public SwitchingProvider(ReaderAppSingletonComponentImpl readerAppSingletonComponentImpl, int id) {
        this.readerAppSingletonComponentImpl = readerAppSingletonComponentImpl;
        this.id = id;
      }

      /**
       * Builds a new object on every call; the (T) casts are unchecked, so a mismatch shows up
       * only where a caller casts the result.
       */
      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // com.fenvevo.merchant.reader.identitylib.ui.activities.ssologin.ReaderMfaPreferenceStorage
          // Builds the storage from a fresh PreferenceStorageBuilder over the entry point's
          // context.
          return (T) new ReaderMfaPreferenceStorage(readerAppSingletonComponentImpl.preferenceStorageBuilder());

          case 1: // com.fenvevo.merchant.reader.helpers.EndpointResolver
          // Resolves through a new mergedCheckoutFeatureFlag and the entry point's environment
          // handler, both read through the alias at the time get runs.
          return (T) new EndpointResolver(readerAppSingletonComponentImpl.mergedCheckoutFeatureFlag(), e_2.d(readerAppSingletonComponentImpl.readerEntryPoint.environmentHandler()));

          // For example, an id of 2 throws an AssertionError carrying 2 as its detail; initialize
          // passes only 0 and 1, so this is reached only if an id is added without a matching
          // case.
          default: throw new AssertionError(id);
        }
      }
    }
  }
}

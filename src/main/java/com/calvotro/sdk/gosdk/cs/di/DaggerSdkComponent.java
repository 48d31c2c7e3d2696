package com.calvotro.sdk.gosdk.cs.di;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvotro.bluetooth.device.BluetoothConfigProfile;
import com.calvotro.bluetooth.device.internal.CloverBleManager;
import com.calvotro.bluetooth.device.internal.CloverBleManager_Factory;
import com.calvotro.bluetooth.device.manager.BleCardReaderDeviceManagerImpl;
import com.calvotro.bluetooth.device.manager.BleCardReaderDeviceManagerImpl_Factory;
import com.calvotro.kernel.KernelConfigProfile;
import com.calvotro.kernel.core.api.Kernel2Api;
import com.calvotro.kernel.core.api.session.KernelSession_Factory;
import com.calvotro.kernel.core.impl.CardReaderConfigManagerImpl;
import com.calvotro.kernel.core.impl.CardReaderConfigManagerImpl_Factory;
import com.calvotro.kernel.core.impl.Kernel2Implementation;
import com.calvotro.kernel.core.impl.Kernel2Implementation_Factory;
import com.calvotro.kernel.core.impl.SecureEntryManagerImplementation;
import com.calvotro.kernel.core.impl.SecureEntryManagerImplementation_Factory;
import com.calvotro.kernel.core.impl.us.USCardReaderTransactionManagerImpl;
import com.calvotro.kernel.core.impl.us.USCardReaderTransactionManagerImpl_Factory;
import com.calvotro.payment.data.ConfigurationProfile;
import com.calvotro.payment.data.network.service.MerchantService;
import com.calvotro.payment.data.network.service.TerminalConfigService;
import com.calvotro.payment.data.repository.MerchantRepositoryImpl;
import com.calvotro.payment.data.repository.MerchantRepositoryImpl_Factory;
import com.calvotro.payment.data.repository.PaymentRuleRepositoryImpl;
import com.calvotro.payment.data.repository.PaymentRuleRepositoryImpl_Factory;
import com.calvotro.payment.data.repository.TerminalConfigRepositoryImpl;
import com.calvotro.payment.data.repository.TerminalConfigRepositoryImpl_Factory;
import com.calvotro.payment.data.repository.TransactionRepositoryImpl;
import com.calvotro.payment.data.repository.TransactionRepositoryImpl_Factory;
import com.calvotro.payment.data.repository.cache.MerchantCacheImpl_Factory;
import com.calvotro.payment.data.repository.cache.TerminalConfigCacheImpl_Factory;
import com.calvotro.payment.data.repository.cloud.MerchantCloudImpl;
import com.calvotro.payment.data.repository.cloud.MerchantCloudImpl_Factory;
import com.calvotro.payment.data.repository.cloud.PaymentCloudImpl;
import com.calvotro.payment.data.repository.cloud.PaymentCloudImpl_Factory;
import com.calvotro.payment.data.repository.cloud.TerminalConfigCloudImpl;
import com.calvotro.payment.data.repository.cloud.TerminalConfigCloudImpl_Factory;
import com.calvotro.payment.data.repository.disk.MerchantDiskImpl;
import com.calvotro.payment.data.repository.disk.MerchantDiskImpl_Factory;
import com.calvotro.payment.data.repository.disk.RKICert;
import com.calvotro.payment.data.repository.disk.RKICert_Factory;
import com.calvotro.payment.data.repository.disk.TerminalConfigDiskImpl;
import com.calvotro.payment.data.repository.disk.TerminalConfigDiskImpl_Factory;
import com.calvotro.payment.data.repository.file.FileUtil;
import com.calvotro.payment.data.repository.file.FileUtil_Factory;
import com.calvotro.payment.domain.PaymentSession_Factory;
import com.calvotro.payment.domain.manager.CardReaderConfigManager;
import com.calvotro.payment.domain.manager.CardReaderTransactionManager;
import com.calvotro.payment.domain.repository.MerchantRepo;
import com.calvotro.payment.domain.repository.RegionalPaymentRuleRepo;
import com.calvotro.payment.domain.repository.TerminalConfigRepo;
import com.calvotro.payment.domain.repository.TransactionRepo;
import com.calvotro.payment.domain.usecase.ActivateDevice;
import com.calvotro.payment.domain.usecase.ActivateDevice_Factory;
import com.calvotro.payment.domain.usecase.ApplyCashBack;
import com.calvotro.payment.domain.usecase.ApplyCashBack_Factory;
import com.calvotro.payment.domain.usecase.ApplyDcc;
import com.calvotro.payment.domain.usecase.ApplyDcc_Factory;
import com.calvotro.payment.domain.usecase.ApplySurcharge;
import com.calvotro.payment.domain.usecase.ApplySurcharge_Factory;
import com.calvotro.payment.domain.usecase.Cancel;
import com.calvotro.payment.domain.usecase.Cancel_Factory;
import com.calvotro.payment.domain.usecase.CheckForRKI;
import com.calvotro.payment.domain.usecase.CheckForRKI_Factory;
import com.calvotro.payment.domain.usecase.Complete;
import com.calvotro.payment.domain.usecase.Complete_Factory;
import com.calvotro.payment.domain.usecase.ConfigureRKI;
import com.calvotro.payment.domain.usecase.ConfigureRKI_Factory;
import com.calvotro.payment.domain.usecase.ConfigureReader;
import com.calvotro.payment.domain.usecase.ConfigureReader_Factory;
import com.calvotro.payment.domain.usecase.ConfirmSelection;
import com.calvotro.payment.domain.usecase.ConfirmSelection_Factory;
import com.calvotro.payment.domain.usecase.Connect;
import com.calvotro.payment.domain.usecase.Connect_Factory;
import com.calvotro.payment.domain.usecase.Disconnect;
import com.calvotro.payment.domain.usecase.Disconnect_Factory;
import com.calvotro.payment.domain.usecase.Finish;
import com.calvotro.payment.domain.usecase.Finish_Factory;
import com.calvotro.payment.domain.usecase.GetDeviceInfo;
import com.calvotro.payment.domain.usecase.GetDeviceInfo_Factory;
import com.calvotro.payment.domain.usecase.GetTransactionSettings;
import com.calvotro.payment.domain.usecase.GetTransactionSettings_Factory;
import com.calvotro.payment.domain.usecase.ProcessGlobalBin;
import com.calvotro.payment.domain.usecase.ProcessGlobalBin_Factory;
import com.calvotro.payment.domain.usecase.ReadCard;
import com.calvotro.payment.domain.usecase.ReadCard_Factory;
import com.calvotro.payment.domain.usecase.ScanForDevices;
import com.calvotro.payment.domain.usecase.ScanForDevices_Factory;
import com.calvotro.payment.domain.usecase.SecurePinEntry;
import com.calvotro.payment.domain.usecase.SecurePinEntry_Factory;
import com.calvotro.payment.domain.usecase.SelectAccount;
import com.calvotro.payment.domain.usecase.SelectAccount_Factory;
import com.calvotro.payment.domain.usecase.SelectApplication;
import com.calvotro.payment.domain.usecase.SelectApplication_Factory;
import com.calvotro.payment.domain.usecase.SelectEMI;
import com.calvotro.payment.domain.usecase.SelectEMI_Factory;
import com.calvotro.payment.domain.usecase.SelectLanguage;
import com.calvotro.payment.domain.usecase.SelectLanguage_Factory;
import com.calvotro.payment.domain.usecase.SetSecureBoardDateTime;
import com.calvotro.payment.domain.usecase.SetSecureBoardDateTime_Factory;
import com.calvotro.payment.domain.usecase.SetTransactionSettings;
import com.calvotro.payment.domain.usecase.SetTransactionSettings_Factory;
import com.calvotro.payment.domain.usecase.UpdateBleFirmware;
import com.calvotro.payment.domain.usecase.UpdateBleFirmware_Factory;
import com.calvotro.payment.domain.usecase.WaitForCardRemoval;
import com.calvotro.payment.domain.usecase.WaitForCardRemoval_Factory;
import com.calvotro.payment.service.binder.BluetoothDeviceServiceBinder;
import com.calvotro.payment.service.binder.BluetoothDeviceServiceBinder_Factory;
import com.calvotro.payment.service.binder.us.USConfigurationServiceBinder;
import com.calvotro.payment.service.binder.us.USConfigurationServiceBinder_Factory;
import com.calvotro.payment.service.binder.us.USTransactionServiceBinder;
import com.calvotro.payment.service.binder.us.USTransactionServiceBinder_Factory;
import com.calvotro.payment.service.broadcast.TransactionInfoBroadcaster;
import com.calvotro.payment.service.broadcast.TransactionInfoBroadcaster_Factory;
import com.calvotro.payment.service.handler.CardReaderHandler;
import com.calvotro.payment.service.handler.CardReaderHandler_Factory;
import com.calvotro.payment.service.handler.PaymentHandler;
import com.calvotro.payment.service.handler.PaymentHandler_Factory;
import com.calvotro.payment.service.handler.SecureEntryHandler;
import com.calvotro.payment.service.handler.SecureEntryHandler_Factory;
import com.calvotro.sdk.gosdk.cs.CSCardReaderManagerImpl;
import com.calvotro.sdk.gosdk.cs.CSCardReaderManagerImpl_Factory;
import com.calvotro.sdk.gosdk.cs.CSCloverReaderManagerImpl;
import com.calvotro.sdk.gosdk.cs.CSCloverReaderManagerImpl_Factory;
import com.calvotro.sdk.gosdk.cs.CSGoSdk;
import com.calvotro.sdk.gosdk.cs.CSGoSdkConfiguration;
import com.calvotro.sdk.gosdk.cs.CSGoSdkCreator;
import com.calvotro.sdk.gosdk.cs.CSGoSdkCreator_MembersInjector;
import com.calvotro.sdk.gosdk.cs.CloverReaderPaymentImpl;
import com.calvotro.sdk.gosdk.cs.CloverReaderPaymentImpl_Factory;
import com.calvotro.sdk.gosdk.cs.CorePaymentsServices;
import com.calvotro.sdk.gosdk.cs.CorePaymentsServices_Factory;
import com.calvotro.sdk.gosdk.cs.PaymentManager;
import com.calvotro.sdk.gosdk.cs.PaymentManager_Factory;
import com.calvotro.sdk.gosdk.cs.impl.CSGoSdkImpl;
import com.calvotro.sdk.gosdk.cs.impl.CSGoSdkImpl_Factory;
import com.calvotro.sdk.gosdk.cs.model.EnvironmentDetails;
import com.calvotro.sdk.gosdk.cs.net.CardSecureService;
import com.calvotro.sdk.gosdk.cs.net.CoreService;
import com.calvotro.sdk.gosdk.cs.net.HeaderInterceptor;
import com.calvotro.sdk.gosdk.cs.net.HeaderInterceptor_Factory;
import com.calvotro.sdk.gosdk.cs.net.NetworkErrorStrings;
import com.calvotro.sdk.gosdk.cs.payment.CSDefaultAdapter_Factory;
import com.calvotro.sdk.gosdk.cs.payment.EndPointAdapterImpl;
import com.calvotro.sdk.gosdk.cs.payment.EndPointAdapterImpl_Factory;
import com.calvotro.sdk.gosdk.cs.payment.di.UtilityModule;
import com.calvotro.sdk.gosdk.cs.payment.di.UtilityModule_ProvideBaseURLFactory;
import com.calvotro.sdk.gosdk.cs.payment.di.UtilityModule_ProvideDefaultCallFactory$cs_go_sdk_releaseFactory;
import com.calvotro.sdk.gosdk.cs.payment.di.UtilityModule_ProvideEmployeeIdFactory;
import com.calvotro.sdk.gosdk.cs.payment.di.UtilityModule_ProvideIsProdFactory;
import com.calvotro.sdk.gosdk.cs.payment.di.UtilityModule_ProvideMerchantIDFactory;
import com.calvotro.sdk.gosdk.cs.payment.di.UtilityModule_ProvideOkHttpClientFactory;
import com.calvotro.sdk.gosdk.cs.payment.di.UtilityModule_ProvideSharedPreferenceFactory;
import com.calvotro.sdk.gosdk.cs.payment.di.UtilityModule_ProvideStorageFactory;
import com.calvotro.sdk.gosdk.cs.payment.di.UtilityModule_ProvidesCoreRetrofitFactory;
import com.calvotro.sdk.gosdk.cs.payment.di.paymentmodules.BleDeviceModule_Companion_ProvideBleCardReaderDeviceManagerImplFactory;
import com.calvotro.sdk.gosdk.cs.payment.di.paymentmodules.ConfigProfileModule;
import com.calvotro.sdk.gosdk.cs.payment.di.paymentmodules.ConfigProfileModule_ProvideBluetoothConfigProfileFactory;
import com.calvotro.sdk.gosdk.cs.payment.di.paymentmodules.ConfigProfileModule_ProvideConfigurationProfileFactory;
import com.calvotro.sdk.gosdk.cs.payment.di.paymentmodules.ConfigProfileModule_ProvideKernelConfigProfileFactory;
import com.calvotro.sdk.gosdk.cs.payment.di.paymentmodules.DataModule;
import com.calvotro.sdk.gosdk.cs.payment.di.paymentmodules.DataModule_ProvideKotlinObjectMapperRetrofitFactory;
import com.calvotro.sdk.gosdk.cs.payment.di.paymentmodules.DataModule_ProvideMerchantServiceFactory;
import com.calvotro.sdk.gosdk.cs.payment.di.paymentmodules.DataModule_ProvideObjectMapperFactory;
import com.calvotro.sdk.gosdk.cs.payment.di.paymentmodules.DataModule_ProvideTerminalConfigServiceFactory;
import com.calvotro.sdk.gosdk.cs.payment.di.paymentmodules.us.USKernel2Module_ProvideSecureEntryManagerImplementationFactory;
import com.calvotro.sdk.gosdk.cs.usecase.IsSecureBoardTimeUpdateRequired;
import com.calvotro.sdk.gosdk.cs.usecase.IsSecureBoardTimeUpdateRequired_Factory;
import com.calvotro.sdk.gosdk.cs.usecase.SaveSBLastUpdatedTime;
import com.calvotro.sdk.gosdk.cs.usecase.SaveSBLastUpdatedTime_Factory;
import com.calvotro.sdk.gosdk.cs.usecase.TokenizeCard;
import com.calvotro.sdk.gosdk.cs.usecase.TokenizeCard_Factory;
import com.calvotro.sdk.gosdk.cs.util.CSCoroutineDispatchers;
import com.calvotro.sdk.gosdk.cs.util.CSEnvironmentUtil;
import com.calvotro.sdk.gosdk.cs.util.CSEnvironmentUtil_Factory;
import com.calvotro.sdk.gosdk.cs.util.CSPreferenceUtil;
import com.calvotro.sdk.gosdk.cs.util.CSPreferenceUtil_Factory;
import com.calvotro.sdk.gosdk.cs.util.CacheStorage;
import com.fasterxml.jackson.databind.ObjectMapper;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;
import dagger.internal.SingleCheck;

import java.io.File;
import java.net.URL;
import java.util.List;

import javax.inject.Provider;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.CertificatePinner;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Object graph for the card-reader SDK. Every provider wrapped in DoubleCheck yields one instance
 * per component, not per process. Each call to factory().create(...) builds a separate graph with
 * its own HTTP clients, BLE manager, repositories and SDK instance. Providers that are not wrapped
 * build a new object on every get().
 */
public final class DaggerSdkComponent {
  private DaggerSdkComponent() {}

  /**
   * Returns a new stateless factory on each call. Sharing objects depends on reusing one
   * component, not one factory.
   */
  public static SdkComponent.Factory factory() {
    return new Factory();
  }

  private static final class Factory implements SdkComponent.Factory {
    @Override
    public SdkComponent create(Context context, CSGoSdkConfiguration configuration) {
      // Both arguments are checked here, so a null fails with NullPointerException before any
      // provider is wired. InstanceFactory.create would also reject a null further in.
      Preconditions.checkNotNull(context);
      Preconditions.checkNotNull(configuration);
      // New module instances are made for every component, so no module object is shared between
      // two components.
      return new SdkComponentImpl(new SdkModule(), new NetworkModule(), new DataUtilityModule(), new UtilityModule(), new ConfigProfileModule(), new DataModule(), new CoroutineDispatchersModule(), new ServiceModule(), context, configuration);
    }
  }

  /**
   * Provider fields are assigned once, across initialize and initialize2, and are never
   * reassigned. They cannot be final because they are set outside the constructor. Factories
   * capture the provider reference rather than its value, so a field read before it is assigned
   * would pass null into a factory and fail only when get() is first called.
   */
  private static final class SdkComponentImpl implements SdkComponent {
    private Provider<ActivateDevice> activateDeviceProvider;

    private Provider<ApplyCashBack> applyCashBackProvider;

    private Provider<ApplyDcc> applyDccProvider;

    private Provider<ApplySurcharge> applySurchargeProvider;

    /**
     * The bind*Provider fields are interface-typed, scoped wrappers around unscoped *ImplProvider
     * fields. Consumers must take the bind* field. Taking the Impl field directly would construct
     * a second, unshared implementation on every get().
     */
    private Provider<CardReaderConfigManager> bindCardReaderConfigManagerProvider;

    private Provider<CardReaderTransactionManager> bindCardReaderTransactionManagerProvider;

    private Provider<Kernel2Api> bindKernel2ApiProvider;

    private Provider<MerchantRepo> bindMerchantRepoProvider;

    private Provider<RegionalPaymentRuleRepo> bindRegionalPaymentRuleRepoProvider;

    private Provider<TerminalConfigRepo> bindTerminalConfigRepoProvider;

    private Provider<TransactionRepo> bindTransactionRepoProvider;

    /**
     * This provider is unscoped, so each get() builds a new manager. It is only fed into the
     * scoped provideBleCardReaderDeviceManagerImplProvider, which is the one handed to use cases.
     * All instances would still share the single scoped CloverBleManager.
     */
    private Provider<BleCardReaderDeviceManagerImpl> bleCardReaderDeviceManagerImplProvider;

    private Provider<BluetoothDeviceServiceBinder> bluetoothDeviceServiceBinderProvider;

    private Provider<CSCardReaderManagerImpl> cSCardReaderManagerImplProvider;

    private Provider<CSCloverReaderManagerImpl> cSCloverReaderManagerImplProvider;

    private Provider<CSEnvironmentUtil> cSEnvironmentUtilProvider;

    private Provider<CSGoSdkImpl> cSGoSdkImplProvider;

    private Provider<CSPreferenceUtil> cSPreferenceUtilProvider;

    private Provider<Cancel> cancelProvider;

    private Provider<CardReaderConfigManagerImpl> cardReaderConfigManagerImplProvider;

    private Provider<CardReaderHandler> cardReaderHandlerProvider;

    private Provider<CheckForRKI> checkForRKIProvider;

    private Provider<CloverBleManager> cloverBleManagerProvider;

    private Provider<CloverReaderPaymentImpl> cloverReaderPaymentImplProvider;

    private Provider<Complete> completeProvider;

    private Provider<CSGoSdkConfiguration> configurationProvider;

    private Provider<ConfigureRKI> configureRKIProvider;

    private Provider<ConfigureReader> configureReaderProvider;

    private Provider<ConfirmSelection> confirmSelectionProvider;

    private Provider<Connect> connectProvider;

    private Provider<Context> contextProvider;

    private Provider<CorePaymentsServices> corePaymentsServicesProvider;

    private Provider<CSCoroutineDispatchers> coroutineDispatchersProvider;

    private Provider<Disconnect> disconnectProvider;

    private Provider<EndPointAdapterImpl> endPointAdapterImplProvider;

    private Provider<FileUtil> fileUtilProvider;

    private Provider<Finish> finishProvider;

    private Provider<GetDeviceInfo> getDeviceInfoProvider;

    private Provider<GetTransactionSettings> getTransactionSettingsProvider;

    private Provider<HeaderInterceptor> headerInterceptorProvider;

    private Provider<IsSecureBoardTimeUpdateRequired> isSecureBoardTimeUpdateRequiredProvider;

    private Provider<Kernel2Implementation> kernel2ImplementationProvider;

    private Provider<MerchantCloudImpl> merchantCloudImplProvider;

    private Provider<MerchantDiskImpl> merchantDiskImplProvider;

    private Provider<MerchantRepositoryImpl> merchantRepositoryImplProvider;

    private Provider<PaymentCloudImpl> paymentCloudImplProvider;

    private Provider<PaymentHandler> paymentHandlerProvider;

    private Provider<PaymentManager> paymentManagerProvider;

    private Provider<PaymentRuleRepositoryImpl> paymentRuleRepositoryImplProvider;

    private Provider<ProcessGlobalBin> processGlobalBinProvider;

    /**
     * The Apigee host and base URL both come from the environment util. They are fixed by the
     * configuration passed to create for the component's whole life.
     */
    private Provider<String> provideApigeeBaseURLProvider;

    private Provider<String> provideApigeeHostProvider;

    private Provider<URL> provideBaseURLProvider;

    private Provider<BleCardReaderDeviceManagerImpl> provideBleCardReaderDeviceManagerImplProvider;

    private Provider<BluetoothConfigProfile> provideBluetoothConfigProfileProvider;

    private Provider<CacheStorage> provideCacheStorageProvider;

    private Provider<CertificatePinner> provideCertificatePinnerProvider;

    private Provider<ConfigurationProfile> provideConfigurationProfileProvider;

    private Provider<List<ConnectionSpec>> provideConnectionSpecProvider;

    private Provider<CallAdapter.Factory> provideDefaultCallFactory$cs_go_sdk_releaseProvider;

    private Provider<String> provideEmployeeIdProvider;

    private Provider<GsonConverterFactory> provideGsonConverterFactoryProvider;

    private Provider<Boolean> provideIsProdProvider;

    private Provider<KernelConfigProfile> provideKernelConfigProfileProvider;

    private Provider<Retrofit> provideKotlinObjectMapperRetrofitProvider;

    private Provider<String> provideMerchantIDProvider;

    private Provider<MerchantService> provideMerchantServiceProvider;

    private Provider<NetworkErrorStrings> provideNetworkErrorStringsProvider;

    private Provider<ObjectMapper> provideObjectMapperProvider;

    /**
     * This client is built by NetworkModule with the header interceptor, logging, trust manager,
     * SSL factory, connection specs and certificate pinner. The Apigee Retrofit uses it directly.
     */
    private Provider<OkHttpClient> provideOkHttpClientProvider;

    /**
     * This client comes from UtilityModule, taking the NetworkModule client as its only input. The
     * core Retrofit is built on this one, not on provideOkHttpClientProvider.
     */
    private Provider<OkHttpClient> provideOkHttpClientProvider2;

    private Provider<SSLSocketFactory> provideSSLSocketFactoryProvider;

    /**
     * Scoped secure-entry manager. Every use case and the transaction manager receive this one
     * instance. secureEntryManagerImplementationProvider below is unscoped and only feeds this
     * wrapper.
     */
    private Provider<SecureEntryManagerImplementation> provideSecureEntryManagerImplementationProvider;

    /**
     * Three SharedPreferences bindings exist: providesPreferences, providesCertPreferences and
     * provideSharedPreference. Each comes from its own module method, and only the last feeds the
     * trust manager.
     */
    private Provider<SharedPreferences> provideSharedPreferenceProvider;

    private Provider<File> provideStorageProvider;

    private Provider<TerminalConfigService> provideTerminalConfigServiceProvider;

    private Provider<TrustManagerFactory> provideTrustManagerFactoryProvider;

    private Provider<CardSecureService> providesCardSecureServiceProvider;

    private Provider<SharedPreferences> providesCertPreferencesProvider;

    private Provider<Retrofit> providesCoreRetrofitProvider;

    private Provider<CoreService> providesCoreServiceProvider;

    private Provider<EnvironmentDetails> providesEnvironmentDetailsProvider;

    private Provider<HttpLoggingInterceptor> providesLoggingInterceptorProvider;

    private Provider<SharedPreferences> providesPreferencesProvider;

    private Provider<Retrofit> providesRetrofitProvider;

    private Provider<RKICert> rKICertProvider;

    private Provider<ReadCard> readCardProvider;

    private Provider<SaveSBLastUpdatedTime> saveSBLastUpdatedTimeProvider;

    private Provider<ScanForDevices> scanForDevicesProvider;

    private Provider<SecureEntryHandler> secureEntryHandlerProvider;

    private Provider<SecureEntryManagerImplementation> secureEntryManagerImplementationProvider;

    private Provider<SecurePinEntry> securePinEntryProvider;

    private Provider<SelectAccount> selectAccountProvider;

    private Provider<SelectApplication> selectApplicationProvider;

    private Provider<SelectEMI> selectEMIProvider;

    private Provider<SelectLanguage> selectLanguageProvider;

    private Provider<SetSecureBoardDateTime> setSecureBoardDateTimeProvider;

    private Provider<SetTransactionSettings> setTransactionSettingsProvider;

    private Provider<TerminalConfigCloudImpl> terminalConfigCloudImplProvider;

    private Provider<TerminalConfigDiskImpl> terminalConfigDiskImplProvider;

    private Provider<TerminalConfigRepositoryImpl> terminalConfigRepositoryImplProvider;

    private Provider<TokenizeCard> tokenizeCardProvider;

    private Provider<TransactionInfoBroadcaster> transactionInfoBroadcasterProvider;

    private Provider<TransactionRepositoryImpl> transactionRepositoryImplProvider;

    private Provider<USCardReaderTransactionManagerImpl> uSCardReaderTransactionManagerImplProvider;

    private Provider<USConfigurationServiceBinder> uSConfigurationServiceBinderProvider;

    private Provider<USTransactionServiceBinder> uSTransactionServiceBinderProvider;

    private Provider<UpdateBleFirmware> updateBleFirmwareProvider;

    private Provider<WaitForCardRemoval> waitForCardRemovalProvider;

    private final SdkComponentImpl sdkComponentImpl = this;

    /**
     * Only SdkModule is kept as a field, because cSGoSdk() calls into it after construction. The
     * other modules are used only while wiring and are not retained.
     */
    private final SdkModule sdkModule;

    private SdkComponentImpl(SdkModule sdkModuleParam,
        NetworkModule networkModuleParam, DataUtilityModule dataUtilityModuleParam,
        UtilityModule utilityModuleParam, ConfigProfileModule configProfileModuleParam,
        DataModule dataModuleParam, CoroutineDispatchersModule coroutineDispatchersModuleParam,
        ServiceModule serviceModuleParam, Context contextParam, CSGoSdkConfiguration configurationParam) {
      // sdkModule must be set before initialize runs, and initialize must run before initialize2.
      // initialize2 reads providers that initialize assigns, such as corePaymentsServicesProvider,
      // updateBleFirmwareProvider and setSecureBoardDateTimeProvider.
      this.sdkModule = sdkModuleParam;
      initialize(sdkModuleParam, networkModuleParam, dataUtilityModuleParam, utilityModuleParam, configProfileModuleParam, dataModuleParam, coroutineDispatchersModuleParam, serviceModuleParam, contextParam, configurationParam);
      initialize2(sdkModuleParam, networkModuleParam, dataUtilityModuleParam, utilityModuleParam, configProfileModuleParam, dataModuleParam, coroutineDispatchersModuleParam, serviceModuleParam, contextParam, configurationParam);

    }

    /**
     * This is not cached. Each call asks SdkModule again, but the CSGoSdkImpl passed in is scoped,
     * so every call is backed by the same implementation instance.
     */
    private CSGoSdk cSGoSdk() {
      return SdkModule_ProvideCSGoSdkFactory.provideCSGoSdk(sdkModule
          , cSGoSdkImplProvider.get());
    }

    /**
     * Statements run in dependency order: each provider field is assigned before any later line
     * passes it to a factory. When inserting or moving a binding, keep it below everything it
     * depends on.
     */
    private void initialize(final SdkModule sdkModuleParam,
        final NetworkModule networkModuleParam, final DataUtilityModule dataUtilityModuleParam,
        final UtilityModule utilityModuleParam, final ConfigProfileModule configProfileModuleParam,
        final DataModule dataModuleParam, final CoroutineDispatchersModule coroutineDispatchersModuleParam,
        final ServiceModule serviceModuleParam, final Context contextParam, final CSGoSdkConfiguration configurationParam) {
      // DoubleCheck creates the value lazily on the first get(), at most once, under a lock.
      // Concurrent first calls still see one instance.
      this.coroutineDispatchersProvider = DoubleCheck.provider((Provider) CoroutineDispatchersModule_CoroutineDispatchersFactory.create(coroutineDispatchersModuleParam));
      // The configuration object is held as given and returned as-is on every get(). Later changes
      // made through that reference are visible to all consumers.
      this.configurationProvider = InstanceFactory.create((CSGoSdkConfiguration) configurationParam);
      // KernelSession_Factory.create() is not scoped here. This manager and the secure-entry
      // manager below each receive their own KernelSession rather than sharing one.
      this.cardReaderConfigManagerImplProvider = CardReaderConfigManagerImpl_Factory.create(KernelSession_Factory.create());
      this.bindCardReaderConfigManagerProvider = DoubleCheck.provider((Provider) cardReaderConfigManagerImplProvider);
      this.contextProvider = InstanceFactory.create((Context) contextParam);
      this.rKICertProvider = RKICert_Factory.create(contextProvider);
      // Environment details are unscoped, but the environment util that consumes them is scoped.
      // The environment is therefore read from the configuration once, when the util is first
      // needed.
      this.providesEnvironmentDetailsProvider = SdkModule_ProvidesEnvironmentDetailsFactory.create(sdkModuleParam, configurationProvider);
      this.cSEnvironmentUtilProvider = DoubleCheck.provider((Provider) CSEnvironmentUtil_Factory.create(providesEnvironmentDetailsProvider));
      // The production flag is derived once from the environment util and cached. Changing the
      // environment requires a new component.
      this.provideIsProdProvider = DoubleCheck.provider((Provider) UtilityModule_ProvideIsProdFactory.create(utilityModuleParam, cSEnvironmentUtilProvider));
      this.provideObjectMapperProvider = DoubleCheck.provider((Provider) DataModule_ProvideObjectMapperFactory.create(dataModuleParam));
      this.provideNetworkErrorStringsProvider = DoubleCheck.provider((Provider) NetworkModule_ProvideNetworkErrorStringsFactory.create(networkModuleParam, contextProvider));
      this.providesPreferencesProvider = DoubleCheck.provider((Provider) DataUtilityModule_ProvidesPreferencesFactory.create(dataUtilityModuleParam, contextProvider));
      this.providesCertPreferencesProvider = DoubleCheck.provider((Provider) DataUtilityModule_ProvidesCertPreferencesFactory.create(dataUtilityModuleParam, contextProvider));
      this.cSPreferenceUtilProvider = DoubleCheck.provider((Provider) CSPreferenceUtil_Factory.create(cSEnvironmentUtilProvider, providesPreferencesProvider, providesCertPreferencesProvider));
      this.headerInterceptorProvider = DoubleCheck.provider((Provider) HeaderInterceptor_Factory.create(provideNetworkErrorStringsProvider, cSPreferenceUtilProvider));
      this.providesLoggingInterceptorProvider = DoubleCheck.provider((Provider) NetworkModule_ProvidesLoggingInterceptorFactory.create(networkModuleParam));
      this.provideSharedPreferenceProvider = DoubleCheck.provider((Provider) UtilityModule_ProvideSharedPreferenceFactory.create(utilityModuleParam, contextProvider));
      // The trust manager factory depends on the context, the UtilityModule SharedPreferences and
      // the environment. The SSL socket factory on the next line is built from this same scoped
      // instance, so both agree on trust material.
      this.provideTrustManagerFactoryProvider = DoubleCheck.provider((Provider) NetworkModule_ProvideTrustManagerFactoryFactory.create(networkModuleParam, contextProvider, provideSharedPreferenceProvider, cSEnvironmentUtilProvider));
      this.provideSSLSocketFactoryProvider = DoubleCheck.provider((Provider) NetworkModule_ProvideSSLSocketFactoryFactory.create(networkModuleParam, provideTrustManagerFactoryProvider));
      this.provideConnectionSpecProvider = DoubleCheck.provider((Provider) NetworkModule_ProvideConnectionSpecFactory.create(networkModuleParam));
      this.provideApigeeHostProvider = DoubleCheck.provider((Provider) NetworkModule_ProvideApigeeHostFactory.create(networkModuleParam, cSEnvironmentUtilProvider));
      // Pinning is keyed to the Apigee host for the current environment and reads from the
      // preference util. The pinner is cached, so pins are resolved once per component.
      this.provideCertificatePinnerProvider = DoubleCheck.provider((Provider) NetworkModule_ProvideCertificatePinnerFactory.create(networkModuleParam, provideApigeeHostProvider, cSPreferenceUtilProvider));
      this.provideOkHttpClientProvider = DoubleCheck.provider((Provider) NetworkModule_ProvideOkHttpClientFactory.create(networkModuleParam, headerInterceptorProvider, providesLoggingInterceptorProvider, provideTrustManagerFactoryProvider, provideSSLSocketFactoryProvider, provideConnectionSpecProvider, provideCertificatePinnerProvider));
      this.provideOkHttpClientProvider2 = DoubleCheck.provider((Provider) UtilityModule_ProvideOkHttpClientFactory.create(utilityModuleParam, provideOkHttpClientProvider));
      this.provideDefaultCallFactory$cs_go_sdk_releaseProvider = DoubleCheck.provider((Provider) UtilityModule_ProvideDefaultCallFactory$cs_go_sdk_releaseFactory.create(utilityModuleParam));
      // The core Retrofit uses the UtilityModule client, the shared ObjectMapper and the default
      // call adapter factory. MerchantService, the Kotlin-mapper Retrofit and the base URL are all
      // derived from it.
      this.providesCoreRetrofitProvider = DoubleCheck.provider((Provider) UtilityModule_ProvidesCoreRetrofitFactory.create(utilityModuleParam, provideOkHttpClientProvider2, provideObjectMapperProvider, provideDefaultCallFactory$cs_go_sdk_releaseProvider, cSEnvironmentUtilProvider));
      // This Retrofit is built from the core Retrofit plus the ObjectMapper. TerminalConfigService
      // is created on it, not on the core instance.
      this.provideKotlinObjectMapperRetrofitProvider = DoubleCheck.provider((Provider) DataModule_ProvideKotlinObjectMapperRetrofitFactory.create(dataModuleParam, provideObjectMapperProvider, providesCoreRetrofitProvider));
      this.provideTerminalConfigServiceProvider = DoubleCheck.provider((Provider) DataModule_ProvideTerminalConfigServiceFactory.create(dataModuleParam, provideKotlinObjectMapperRetrofitProvider));
      // Unscoped, so each get() builds a new cloud source. The terminal config repository above it
      // is scoped, so in practice one is made per repository.
      this.terminalConfigCloudImplProvider = TerminalConfigCloudImpl_Factory.create(contextProvider, rKICertProvider, provideIsProdProvider, provideTerminalConfigServiceProvider);
      // Employee and merchant id providers are unscoped and re-evaluated on each get(). The
      // storage File is scoped, so the directory is fixed by whatever ids are returned on its
      // first get() and does not follow later changes.
      this.provideEmployeeIdProvider = UtilityModule_ProvideEmployeeIdFactory.create(utilityModuleParam);
      this.provideMerchantIDProvider = UtilityModule_ProvideMerchantIDFactory.create(utilityModuleParam);
      this.provideStorageProvider = DoubleCheck.provider((Provider) UtilityModule_ProvideStorageFactory.create(utilityModuleParam, contextProvider, provideEmployeeIdProvider, provideMerchantIDProvider));
      this.fileUtilProvider = FileUtil_Factory.create(provideStorageProvider);
      this.terminalConfigDiskImplProvider = TerminalConfigDiskImpl_Factory.create(fileUtilProvider, provideObjectMapperProvider);
      this.provideConfigurationProfileProvider = DoubleCheck.provider((Provider) ConfigProfileModule_ProvideConfigurationProfileFactory.create(configProfileModuleParam, cSEnvironmentUtilProvider));
      // The cache is created unscoped, but the repository is bound as a singleton on the next
      // line. The graph therefore holds one terminal-config cache per component.
      this.terminalConfigRepositoryImplProvider = TerminalConfigRepositoryImpl_Factory.create(terminalConfigCloudImplProvider, terminalConfigDiskImplProvider, TerminalConfigCacheImpl_Factory.create(), provideConfigurationProfileProvider);
      this.bindTerminalConfigRepoProvider = DoubleCheck.provider((Provider) terminalConfigRepositoryImplProvider);
      this.cloverBleManagerProvider = DoubleCheck.provider((Provider) CloverBleManager_Factory.create(contextProvider));
      this.provideBluetoothConfigProfileProvider = DoubleCheck.provider((Provider) ConfigProfileModule_ProvideBluetoothConfigProfileFactory.create(configProfileModuleParam));
      this.bleCardReaderDeviceManagerImplProvider = BleCardReaderDeviceManagerImpl_Factory.create(cloverBleManagerProvider, provideBluetoothConfigProfileProvider, contextProvider);
      // Scoped BLE card reader manager. This is the provider passed to every use case that talks
      // to the reader, so all of them see the same connection state.
      this.provideBleCardReaderDeviceManagerImplProvider = DoubleCheck.provider((Provider) BleDeviceModule_Companion_ProvideBleCardReaderDeviceManagerImplFactory.create(bleCardReaderDeviceManagerImplProvider));
      this.provideMerchantServiceProvider = DoubleCheck.provider((Provider) DataModule_ProvideMerchantServiceFactory.create(dataModuleParam, providesCoreRetrofitProvider));
      this.merchantCloudImplProvider = MerchantCloudImpl_Factory.create(provideMerchantServiceProvider);
      this.merchantDiskImplProvider = MerchantDiskImpl_Factory.create(fileUtilProvider, provideObjectMapperProvider);
      // The merchant repository gets its own CSDefaultAdapter instance. The transaction repository
      // below creates a separate one from the same unscoped factory.
      this.merchantRepositoryImplProvider = MerchantRepositoryImpl_Factory.create(merchantCloudImplProvider, merchantDiskImplProvider, MerchantCacheImpl_Factory.create(), (Provider) CSDefaultAdapter_Factory.create(), provideMerchantIDProvider);
      this.bindMerchantRepoProvider = DoubleCheck.provider((Provider) merchantRepositoryImplProvider);
      // Use-case providers are unscoped, so each handler or binder that asks gets a fresh use
      // case. Shared state lives only in the scoped managers and repositories they receive.
      this.configureReaderProvider = ConfigureReader_Factory.create(bindCardReaderConfigManagerProvider, bindTerminalConfigRepoProvider, (Provider) provideBleCardReaderDeviceManagerImplProvider, bindMerchantRepoProvider);
      this.connectProvider = Connect_Factory.create((Provider) provideBleCardReaderDeviceManagerImplProvider);
      this.disconnectProvider = Disconnect_Factory.create((Provider) provideBleCardReaderDeviceManagerImplProvider);
      this.provideKernelConfigProfileProvider = DoubleCheck.provider((Provider) ConfigProfileModule_ProvideKernelConfigProfileFactory.create(configProfileModuleParam));
      this.kernel2ImplementationProvider = Kernel2Implementation_Factory.create(provideKernelConfigProfileProvider);
      this.bindKernel2ApiProvider = DoubleCheck.provider((Provider) kernel2ImplementationProvider);
      // PaymentSession and KernelSession are unscoped here. The secure-entry manager and the US
      // transaction manager on the next lines each hold distinct session objects.
      this.secureEntryManagerImplementationProvider = SecureEntryManagerImplementation_Factory.create(PaymentSession_Factory.create(), provideKernelConfigProfileProvider, KernelSession_Factory.create(), contextProvider);
      this.provideSecureEntryManagerImplementationProvider = DoubleCheck.provider((Provider) USKernel2Module_ProvideSecureEntryManagerImplementationFactory.create(secureEntryManagerImplementationProvider));
      // The US transaction manager is the only CardReaderTransactionManager binding in this graph.
      // It is made a singleton on the next line.
      this.uSCardReaderTransactionManagerImplProvider = USCardReaderTransactionManagerImpl_Factory.create(bindKernel2ApiProvider, (Provider) provideSecureEntryManagerImplementationProvider, contextProvider, PaymentSession_Factory.create(), provideKernelConfigProfileProvider);
      this.bindCardReaderTransactionManagerProvider = DoubleCheck.provider((Provider) uSCardReaderTransactionManagerImplProvider);
      this.paymentCloudImplProvider = PaymentCloudImpl_Factory.create(contextProvider);
      // The base URL is read from the core Retrofit, so it follows the core environment rather
      // than the Apigee base URL used by providesRetrofitProvider.
      this.provideBaseURLProvider = DoubleCheck.provider((Provider) UtilityModule_ProvideBaseURLFactory.create(utilityModuleParam, providesCoreRetrofitProvider));
      this.provideCacheStorageProvider = DoubleCheck.provider((Provider) SdkModule_ProvideCacheStorageFactory.create(sdkModuleParam));
      this.provideGsonConverterFactoryProvider = DoubleCheck.provider((Provider) NetworkModule_ProvideGsonConverterFactoryFactory.create(networkModuleParam));
      this.provideApigeeBaseURLProvider = DoubleCheck.provider((Provider) NetworkModule_ProvideApigeeBaseURLFactory.create(networkModuleParam, cSEnvironmentUtilProvider));
      // The Apigee Retrofit is built on the NetworkModule client and a Gson converter. CoreService
      // and CardSecureService are both created from it, unlike the merchant and terminal-config
      // services, which use the ObjectMapper-based Retrofits.
      this.providesRetrofitProvider = DoubleCheck.provider((Provider) NetworkModule_ProvidesRetrofitFactory.create(networkModuleParam, provideOkHttpClientProvider, provideGsonConverterFactoryProvider, provideApigeeBaseURLProvider));
      this.providesCoreServiceProvider = DoubleCheck.provider((Provider) ServiceModule_ProvidesCoreServiceFactory.create(serviceModuleParam, providesRetrofitProvider));
      this.endPointAdapterImplProvider = EndPointAdapterImpl_Factory.create(provideBaseURLProvider, provideCacheStorageProvider, providesCoreServiceProvider, coroutineDispatchersProvider, cSPreferenceUtilProvider);
      // The raw Provider casts only change the static type so impl-typed providers fit
      // interface-typed parameters. Each get() still returns the same object, which must be
      // assignable where it is used.
      this.transactionRepositoryImplProvider = TransactionRepositoryImpl_Factory.create(contextProvider, paymentCloudImplProvider, (Provider) CSDefaultAdapter_Factory.create(), (Provider) endPointAdapterImplProvider);
      this.bindTransactionRepoProvider = DoubleCheck.provider((Provider) transactionRepositoryImplProvider);
      this.paymentRuleRepositoryImplProvider = PaymentRuleRepositoryImpl_Factory.create(contextProvider, provideConfigurationProfileProvider);
      this.bindRegionalPaymentRuleRepoProvider = DoubleCheck.provider((Provider) paymentRuleRepositoryImplProvider);
      this.readCardProvider = ReadCard_Factory.create(bindCardReaderTransactionManagerProvider, (Provider) provideBleCardReaderDeviceManagerImplProvider, bindTerminalConfigRepoProvider, bindTransactionRepoProvider, bindRegionalPaymentRuleRepoProvider, bindMerchantRepoProvider);
      this.selectLanguageProvider = SelectLanguage_Factory.create(bindCardReaderTransactionManagerProvider, (Provider) provideBleCardReaderDeviceManagerImplProvider);
      this.selectApplicationProvider = SelectApplication_Factory.create(bindCardReaderTransactionManagerProvider, (Provider) provideBleCardReaderDeviceManagerImplProvider, bindTerminalConfigRepoProvider, bindTransactionRepoProvider, bindRegionalPaymentRuleRepoProvider, bindMerchantRepoProvider);
      this.selectEMIProvider = SelectEMI_Factory.create(bindCardReaderTransactionManagerProvider, (Provider) provideBleCardReaderDeviceManagerImplProvider);
      this.selectAccountProvider = SelectAccount_Factory.create(bindCardReaderTransactionManagerProvider, (Provider) provideBleCardReaderDeviceManagerImplProvider);
      this.completeProvider = Complete_Factory.create(bindCardReaderTransactionManagerProvider, (Provider) provideBleCardReaderDeviceManagerImplProvider);
      this.cancelProvider = Cancel_Factory.create(bindCardReaderTransactionManagerProvider, (Provider) provideSecureEntryManagerImplementationProvider, (Provider) provideBleCardReaderDeviceManagerImplProvider, bindTransactionRepoProvider);
      // SingleCheck memoizes without a lock. If two threads make the first get() at once, the
      // factory may run more than once. Otherwise CardReaderHandler, SecureEntryHandler and
      // USTransactionServiceBinder share one broadcaster.
      this.transactionInfoBroadcasterProvider = SingleCheck.provider((Provider) TransactionInfoBroadcaster_Factory.create());
      this.waitForCardRemovalProvider = WaitForCardRemoval_Factory.create(bindCardReaderTransactionManagerProvider, (Provider) provideBleCardReaderDeviceManagerImplProvider, bindTransactionRepoProvider);
      this.applyDccProvider = ApplyDcc_Factory.create(bindCardReaderTransactionManagerProvider, (Provider) provideBleCardReaderDeviceManagerImplProvider, bindTerminalConfigRepoProvider, bindRegionalPaymentRuleRepoProvider, bindMerchantRepoProvider);
      this.applyCashBackProvider = ApplyCashBack_Factory.create(bindCardReaderTransactionManagerProvider, (Provider) provideBleCardReaderDeviceManagerImplProvider, bindRegionalPaymentRuleRepoProvider, bindTerminalConfigRepoProvider);
      this.processGlobalBinProvider = ProcessGlobalBin_Factory.create(bindCardReaderTransactionManagerProvider, (Provider) provideBleCardReaderDeviceManagerImplProvider, (Provider) provideSecureEntryManagerImplementationProvider, bindTerminalConfigRepoProvider, bindRegionalPaymentRuleRepoProvider, bindMerchantRepoProvider);
      this.finishProvider = Finish_Factory.create(bindCardReaderTransactionManagerProvider, (Provider) provideBleCardReaderDeviceManagerImplProvider);
      this.applySurchargeProvider = ApplySurcharge_Factory.create(bindCardReaderTransactionManagerProvider, (Provider) provideBleCardReaderDeviceManagerImplProvider, bindTerminalConfigRepoProvider, bindRegionalPaymentRuleRepoProvider, bindTransactionRepoProvider);
      this.confirmSelectionProvider = ConfirmSelection_Factory.create((Provider) provideSecureEntryManagerImplementationProvider, bindCardReaderTransactionManagerProvider, bindTransactionRepoProvider);
      // The handler is unscoped. Each get() constructs it with the use-case providers, not with
      // fixed use-case instances.
      this.cardReaderHandlerProvider = CardReaderHandler_Factory.create(configureReaderProvider, connectProvider, disconnectProvider, readCardProvider, selectLanguageProvider, selectApplicationProvider, selectEMIProvider, selectAccountProvider, completeProvider, cancelProvider, transactionInfoBroadcasterProvider, waitForCardRemovalProvider, applyDccProvider, applyCashBackProvider, processGlobalBinProvider, finishProvider, applySurchargeProvider, confirmSelectionProvider);
      this.securePinEntryProvider = SecurePinEntry_Factory.create((Provider) provideSecureEntryManagerImplementationProvider, (Provider) provideBleCardReaderDeviceManagerImplProvider, bindTerminalConfigRepoProvider, bindRegionalPaymentRuleRepoProvider, bindTransactionRepoProvider);
      this.secureEntryHandlerProvider = SecureEntryHandler_Factory.create(securePinEntryProvider, transactionInfoBroadcasterProvider, confirmSelectionProvider);
      this.setTransactionSettingsProvider = SetTransactionSettings_Factory.create(bindTransactionRepoProvider, bindMerchantRepoProvider);
      this.getTransactionSettingsProvider = GetTransactionSettings_Factory.create(bindTransactionRepoProvider);
      this.paymentHandlerProvider = PaymentHandler_Factory.create(setTransactionSettingsProvider, getTransactionSettingsProvider);
      // The transaction binder receives the same broadcaster provider as the handlers it wraps, so
      // events reach a single instance.
      this.uSTransactionServiceBinderProvider = USTransactionServiceBinder_Factory.create(cardReaderHandlerProvider, secureEntryHandlerProvider, paymentHandlerProvider, transactionInfoBroadcasterProvider);
      this.checkForRKIProvider = CheckForRKI_Factory.create(bindCardReaderConfigManagerProvider, bindMerchantRepoProvider, bindTerminalConfigRepoProvider, (Provider) provideBleCardReaderDeviceManagerImplProvider, bindRegionalPaymentRuleRepoProvider);
      this.configureRKIProvider = ConfigureRKI_Factory.create(bindCardReaderConfigManagerProvider, bindMerchantRepoProvider, bindTerminalConfigRepoProvider, (Provider) provideBleCardReaderDeviceManagerImplProvider, bindRegionalPaymentRuleRepoProvider);
      this.getDeviceInfoProvider = GetDeviceInfo_Factory.create(bindCardReaderConfigManagerProvider, (Provider) provideBleCardReaderDeviceManagerImplProvider);
      this.uSConfigurationServiceBinderProvider = USConfigurationServiceBinder_Factory.create(connectProvider, disconnectProvider, checkForRKIProvider, configureRKIProvider, getDeviceInfoProvider);
      this.scanForDevicesProvider = ScanForDevices_Factory.create((Provider) provideBleCardReaderDeviceManagerImplProvider);
      this.activateDeviceProvider = ActivateDevice_Factory.create((Provider) provideBleCardReaderDeviceManagerImplProvider);
      this.updateBleFirmwareProvider = UpdateBleFirmware_Factory.create((Provider) provideBleCardReaderDeviceManagerImplProvider, bindCardReaderConfigManagerProvider, bindTerminalConfigRepoProvider);
      this.bluetoothDeviceServiceBinderProvider = BluetoothDeviceServiceBinder_Factory.create(connectProvider, disconnectProvider, scanForDevicesProvider, activateDeviceProvider, updateBleFirmwareProvider);
      // CorePaymentsServices is unscoped. CSCloverReaderManagerImpl and CloverReaderPaymentImpl
      // each get their own instance from separate get() calls, though the binders inside are built
      // from the same scoped managers.
      this.corePaymentsServicesProvider = CorePaymentsServices_Factory.create(uSTransactionServiceBinderProvider, uSConfigurationServiceBinderProvider, bluetoothDeviceServiceBinderProvider);
      // Assigned at the end of initialize because initialize2 passes it to
      // CSCloverReaderManagerImpl.
      this.setSecureBoardDateTimeProvider = SetSecureBoardDateTime_Factory.create((Provider) provideBleCardReaderDeviceManagerImplProvider, bindTerminalConfigRepoProvider, bindCardReaderConfigManagerProvider);
    }

    /**
     * Second half of the wiring. It relies on every provider assigned in initialize, so it must
     * not be called first or on its own.
     */
    private void initialize2(final SdkModule sdkModuleParam,
        final NetworkModule networkModuleParam, final DataUtilityModule dataUtilityModuleParam,
        final UtilityModule utilityModuleParam, final ConfigProfileModule configProfileModuleParam,
        final DataModule dataModuleParam, final CoroutineDispatchersModule coroutineDispatchersModuleParam,
        final ServiceModule serviceModuleParam, final Context contextParam, final CSGoSdkConfiguration configurationParam) {
      // The secure-board time check and save use cases both read through the same scoped
      // preference util, so the saved timestamp is what the check sees next.
      this.isSecureBoardTimeUpdateRequiredProvider = IsSecureBoardTimeUpdateRequired_Factory.create(cSPreferenceUtilProvider);
      this.saveSBLastUpdatedTimeProvider = SaveSBLastUpdatedTime_Factory.create(cSPreferenceUtilProvider);
      this.cSCloverReaderManagerImplProvider = CSCloverReaderManagerImpl_Factory.create(corePaymentsServicesProvider, (Provider) provideBleCardReaderDeviceManagerImplProvider, bindCardReaderConfigManagerProvider, contextProvider, updateBleFirmwareProvider, connectProvider, disconnectProvider, setSecureBoardDateTimeProvider, isSecureBoardTimeUpdateRequiredProvider, saveSBLastUpdatedTimeProvider);
      // Scoped card reader manager. CloverReaderPaymentImpl, PaymentManager and CSGoSdkImpl all
      // receive this same instance.
      this.cSCardReaderManagerImplProvider = DoubleCheck.provider((Provider) CSCardReaderManagerImpl_Factory.create(cSCloverReaderManagerImplProvider));
      this.cloverReaderPaymentImplProvider = CloverReaderPaymentImpl_Factory.create(corePaymentsServicesProvider, (Provider) cSCardReaderManagerImplProvider);
      this.paymentManagerProvider = PaymentManager_Factory.create(cloverReaderPaymentImplProvider, (Provider) cSCardReaderManagerImplProvider);
      // CardSecureService is built on the Apigee Retrofit together with the environment util.
      // Tokenization therefore uses the pinned NetworkModule client.
      this.providesCardSecureServiceProvider = DoubleCheck.provider((Provider) ServiceModule_ProvidesCardSecureServiceFactory.create(serviceModuleParam, providesRetrofitProvider, cSEnvironmentUtilProvider));
      this.tokenizeCardProvider = TokenizeCard_Factory.create(providesCardSecureServiceProvider);
      // The SDK implementation is scoped and is the root of the graph. Creating it pulls in the
      // dispatchers, configuration, card reader manager, payment manager, preference util and
      // tokenization use case.
      this.cSGoSdkImplProvider = DoubleCheck.provider((Provider) CSGoSdkImpl_Factory.create(coroutineDispatchersProvider, configurationProvider, (Provider) cSCardReaderManagerImplProvider, paymentManagerProvider, cSPreferenceUtilProvider, tokenizeCardProvider));
    }

    @Override
    public void inject(CSGoSdkCreator cSGoSdkCreator) {
      injectCSGoSdkCreator(cSGoSdkCreator);
    }

    /**
     * Returns the same instance it was given, after setting its goSdk field.
     */
    private CSGoSdkCreator injectCSGoSdkCreator(CSGoSdkCreator instance) {
      CSGoSdkCreator_MembersInjector.injectGoSdk(instance, cSGoSdk());
      return instance;
    }
  }
}

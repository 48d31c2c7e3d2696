/*
 * Builds and holds the object graph of the card-reader SDK with Dagger. A factory checks the
 * Android context and SDK configuration, then passes them with fresh module instances to the
 * component, whose constructor wires every Provider field once. Wiring runs from the configuration
 * and context, through environment, preferences and TLS settings, to two OkHttp/Retrofit stacks.
 * From there it reaches the repositories, the shared Bluetooth session and the reader use cases,
 * then the service binders, and finally the SDK object. Providers wrapped in DoubleCheck give one
 * instance per component, so everything built from them shares that instance, and the one
 * injection method hands a CSGoSdkCreator the SDK taken from this graph.
 */
package com.calvotro.sdk.gosdk.cs.di;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvotro.bluetooth.device.BluetoothDeviceState;
import com.calvotro.bluetooth.device.internal.CloverBleManager;
import com.calvotro.bluetooth.device.internal.CloverBleManager_Factory;
import com.calvotro.bluetooth.device.connection.SecureBoardSession;
import com.calvotro.bluetooth.device.connection.BluetoothDeviceFactory;
import com.calvotro.terminal.TransactionConfig;
import com.calvotro.emv.transaction.CtlsService;
import com.calvotro.core.singleton.SingletonFactory;
import com.calvotro.cardflow.KeyInjector;
import com.calvotro.cardflow.CoreFactory;
import com.calvotro.cardflow.CardPaymentService;
import com.calvotro.cardflow.ServiceFactory;
import com.calvotro.cardflow.SecureEntryManager;
import com.calvotro.cardflow.PaymentHandlerFactory;
import com.calvotro.payment.flow.PaymentFlowProcessor;
import com.calvotro.payment.flow.PaymentFlowProcessor_Factory;
import com.calvotro.payment.data.DeviceInfo2;
import com.calvotro.payment.data.network.api.MerchantApi;
import com.calvotro.payment.data.network.api.PaymentServiceApi;
import com.calvotro.payment.data.repository.MerchantRepoImpl;
import com.calvotro.payment.data.repository.RepositoryFactory;
import com.calvotro.payment.data.repository.RegionalPaymentRuleRepoImpl;
import com.calvotro.payment.data.repository.RegionalPaymentRuleRepoImpl_Factory;
import com.calvotro.payment.data.repository.TerminalConfigRepoImpl;
import com.calvotro.payment.data.repository.DataSourceFactory;
import com.calvotro.payment.data.repository.DccRepositoryImpl;
import com.calvotro.payment.data.repository.StorageFactory;
import com.calvotro.payment.data.cache.MerchantCache_Factory;
import com.calvotro.payment.data.cache.KernelConfigCache_Factory;
import com.calvotro.payment.data.remote.MerchantRemoteSource;
import com.calvotro.payment.data.remote.MerchantRemoteSource_Factory;
import com.calvotro.payment.data.remote.ApiClientFactory;
import com.calvotro.payment.data.remote.ApiClientFactory_Factory;
import com.calvotro.payment.data.remote.CloudConfigFetcher;
import com.calvotro.payment.data.remote.CloudConfigFetcher_Factory;
import com.calvotro.payment.data.cache2.MerchantPropertiesStore;
import com.calvotro.payment.data.cache2.MerchantPropertiesStore_Factory;
import com.calvotro.payment.data.cache2.PedCertificateReader;
import com.calvotro.payment.data.cache2.PedCertificateReader_Factory;
import com.calvotro.payment.data.cache2.KernelConfigStore;
import com.calvotro.payment.data.cache2.KernelConfigStore_Factory;
import com.calvotro.payment.data.file.FileStore;
import com.calvotro.payment.data.file.FileStore_Factory;
import com.calvotro.payment.engine.EventBus_Factory;
import com.calvotro.payment.api.session.TransactionCoroutines;
import com.calvotro.payment.api.session.PaymentOperations;
import com.calvotro.payment.model2.TaxService;
import com.calvotro.payment.model2.ParamResolver;
import com.calvotro.payment.model2.SecureTimeApi;
import com.calvotro.payment.model2.PaymentGateway;
import com.calvotro.payment.factory.TransactionFlowSource;
import com.calvotro.payment.api.factory.TransactionFlowSourceFactory;
import com.calvotro.payment.factory.TimedTransactionSource;
import com.calvotro.payment.api.factory.TimedTransactionSourceFactory;
import com.calvotro.payment.factory.TaxedPaymentSource;
import com.calvotro.payment.api.factory.TaxedPaymentSourceFactory;
import com.calvotro.payment.factory.PaymentProcessor2;
import com.calvotro.payment.factory.PaymentGroupFactory;
import com.calvotro.payment.factory.TipProcessor;
import com.calvotro.payment.factory.PaymentItemFactory;
import com.calvotro.payment.factory.PaymentChecker;
import com.calvotro.payment.factory.ChargeFactory;
import com.calvotro.payment.factory.PaymentRetriever;
import com.calvotro.payment.factory.RefundFactory;
import com.calvotro.payment.factory.ChargeUseCase;
import com.calvotro.payment.factory.VoidFactory;
import com.calvotro.payment.factory.RefundUseCase;
import com.calvotro.payment.factory.AuthFactory;
import com.calvotro.payment.factory.PaymentEventDispatcher;
import com.calvotro.payment.factory.SettlementFactory;
import com.calvotro.payment.factory.AvailabilityChecker;
import com.calvotro.payment.factory.ReceiptFactory;
import com.calvotro.payment.factory.RefreshSynchronizer;
import com.calvotro.payment.factory.SignatureFactory;
import com.calvotro.payment.factory.EventProcessor;
import com.calvotro.payment.factory.ReportFactory;
import com.calvotro.payment.factory.CardEntitlementService;
import com.calvotro.payment.api.factory.CardEntitlementServiceFactory;
import com.calvotro.payment.factory.EntitlementMaybeService;
import com.calvotro.payment.api.factory.EntitlementMaybeServiceFactory;
import com.calvotro.payment.factory.EntitlementCompletableService;
import com.calvotro.payment.api.factory.EntitlementCompletableServiceFactory;
import com.calvotro.payment.factory.PaymentProcessor;
import com.calvotro.payment.api.factory.PaymentProcessorFactory;
import com.calvotro.payment.factory.EntitlementFlowFactory;
import com.calvotro.payment.api.factory.EntitlementFlowFactoryFactory;
import com.calvotro.payment.factory.ReceiptRequester;
import com.calvotro.payment.api.factory.PaymentCoordinatorFactory;
import com.calvotro.payment.factory.SessionPaymentHandler;
import com.calvotro.payment.api.factory.SessionPaymentHandlerFactory;
import com.calvotro.payment.factory.PaymentRequestHandler;
import com.calvotro.payment.api.factory.PaymentRequestHandlerFactory;
import com.calvotro.payment.factory.PaymentStatusSource;
import com.calvotro.payment.api.factory.PaymentStatusSourceFactory;
import com.calvotro.payment.factory.PaymentSessionAdapter;
import com.calvotro.payment.api.factory.PaymentSessionAdapterFactory;
import com.calvotro.payment.factory.TransactionWatcher;
import com.calvotro.payment.api.factory.TransactionWatcherFactory;
import com.calvotro.payment.factory.DeviceSyncer;
import com.calvotro.payment.api.factory.DeviceSyncerFactory;
import com.calvotro.payment.factory.UpdateStatusUseCase;
import com.calvotro.payment.api.factory.UpdateStatusUseCaseFactory;
import com.calvotro.payment.factory.GatewayPaymentSource;
import com.calvotro.payment.api.factory.GatewayPaymentSourceFactory;
import com.calvotro.payment.binding.BleDeviceServiceBinder;
import com.calvotro.payment.binding.impl.UsConfigurationBinder;
import com.calvotro.payment.binding.impl.RefundProcessorFactory;
import com.calvotro.payment.binding.impl.TransactionServiceBinderImpl;
import com.calvotro.payment.binding.impl.TransactionHandlerFactory;
import com.calvotro.payment.card.converter.ConfigConverter;
import com.calvotro.payment.converter.ConfigFactory;
import com.calvotro.payment.card.transaction.TransactionFlow;
import com.calvotro.payment.card.transaction.AppServicesFactory;
import com.calvotro.payment.card.transaction.TransactionSettingsRepository;
import com.calvotro.payment.card.transaction.ClientFactory;
import com.calvotro.payment.card.transaction.SecureEntryController;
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
 * Has no instances of its own; the nested Factory is the only way to get an SdkComponent. Each
 * create call builds a separate graph whose DoubleCheck providers cache their own instances, so
 * two components made from the same context do not share repositories, clients or the Bluetooth
 * session held that way.
 */
public final class DaggerSdkComponent {
  private DaggerSdkComponent() {}

  /**
   * Returns a new Factory on every call; callers then pass the context and configuration to
   * create.
   */
  public static SdkComponent.Factory factory() {
    return new Factory();
  }

  /**
   * Creates all eight modules itself with no arguments, so only the context and the configuration
   * come from the caller.
   */
  private static final class Factory implements SdkComponent.Factory {
    @Override
    public SdkComponent create(Context context, CSGoSdkConfiguration configuration) {
      // Both checks throw NullPointerException before any module or provider exists, so a null
      // argument never reaches InstanceFactory or any module method.
      Preconditions.checkNotNull(context);
      Preconditions.checkNotNull(configuration);
      // The arguments must follow the constructor's parameter order. DoubleCheck never calls its
      // delegate before the first get, so the objects it caches are built lazily, on first use,
      // not here.
      return new SdkComponentImpl(new SdkModule(), new NetworkModule(), new DataUtilityModule(), new UtilityModule(), new ConfigProfileModule(), new DataModule(), new CoroutineDispatchersModule(), new ServiceModule(), context, configuration);
    }
  }

  /**
   * Owns every provider of the graph. The constructor fills the fields in dependency order, and
   * after that they are only read. The sole public operation is inject, which pulls CSGoSdkImpl
   * and, through its providers, whatever it needs.
   */
  private static final class SdkComponentImpl implements SdkComponent {
    /**
     * Supplies TransactionFlowSource objects built on the shared Bluetooth session; only the
     * Bluetooth device service binder reads it.
     */
    private Provider<TransactionFlowSource> activateDeviceProvider;

    private Provider<TimedTransactionSource> applyCashBackProvider;

    private Provider<TaxedPaymentSource> applyDccProvider;

    private Provider<PaymentProcessor2> applySurchargeProvider;

    private Provider<TransactionCoroutines> bindCardReaderConfigManagerProvider;

    private Provider<PaymentOperations> bindCardReaderTransactionManagerProvider;

    private Provider<CtlsService> bindKernel2ApiProvider;

    private Provider<TaxService> bindMerchantRepoProvider;

    private Provider<ParamResolver> bindRegionalPaymentRuleRepoProvider;

    private Provider<SecureTimeApi> bindTerminalConfigRepoProvider;

    private Provider<PaymentGateway> bindTransactionRepoProvider;

    /**
     * Unscoped builder of the Bluetooth session from the BLE manager, the Bluetooth profile and
     * the context. Only the module factory that DoubleCheck wraps into
     * provideBleCardReaderDeviceManagerImplProvider reads it.
     */
    private Provider<SecureBoardSession> bleCardReaderDeviceManagerImplProvider;

    private Provider<BleDeviceServiceBinder> bluetoothDeviceServiceBinderProvider;

    private Provider<CSCardReaderManagerImpl> cSCardReaderManagerImplProvider;

    private Provider<CSCloverReaderManagerImpl> cSCloverReaderManagerImplProvider;

    private Provider<CSEnvironmentUtil> cSEnvironmentUtilProvider;

    private Provider<CSGoSdkImpl> cSGoSdkImplProvider;

    private Provider<CSPreferenceUtil> cSPreferenceUtilProvider;

    private Provider<TipProcessor> cancelProvider;

    private Provider<KeyInjector> cardReaderConfigManagerImplProvider;

    private Provider<TransactionFlow> cardReaderHandlerProvider;

    private Provider<PaymentChecker> checkForRKIProvider;

    private Provider<CloverBleManager> cloverBleManagerProvider;

    private Provider<CloverReaderPaymentImpl> cloverReaderPaymentImplProvider;

    private Provider<PaymentRetriever> completeProvider;

    /**
     * Wraps the configuration passed to create. It feeds the environment details, which in turn
     * feed the host, the production flag and the trust setup, and it also goes directly to
     * CSGoSdkImpl.
     */
    private Provider<CSGoSdkConfiguration> configurationProvider;

    private Provider<ChargeUseCase> configureRKIProvider;

    private Provider<RefundUseCase> configureReaderProvider;

    private Provider<PaymentEventDispatcher> confirmSelectionProvider;

    private Provider<AvailabilityChecker> connectProvider;

    /**
     * Holds the caller's Context, and the component keeps that reference for as long as the
     * component lives. It reaches preferences, file storage, certificate reading, the BLE manager,
     * the secure entry manager and several repositories.
     */
    private Provider<Context> contextProvider;

    private Provider<CorePaymentsServices> corePaymentsServicesProvider;

    private Provider<CSCoroutineDispatchers> coroutineDispatchersProvider;

    private Provider<RefreshSynchronizer> disconnectProvider;

    private Provider<EndPointAdapterImpl> endPointAdapterImplProvider;

    private Provider<FileStore> fileUtilProvider;

    private Provider<EventProcessor> finishProvider;

    private Provider<CardEntitlementService> getDeviceInfoProvider;

    private Provider<EntitlementMaybeService> getTransactionSettingsProvider;

    private Provider<HeaderInterceptor> headerInterceptorProvider;

    private Provider<IsSecureBoardTimeUpdateRequired> isSecureBoardTimeUpdateRequiredProvider;

    private Provider<CardPaymentService> kernel2ImplementationProvider;

    private Provider<MerchantRemoteSource> merchantCloudImplProvider;

    private Provider<MerchantPropertiesStore> merchantDiskImplProvider;

    private Provider<MerchantRepoImpl> merchantRepositoryImplProvider;

    private Provider<ApiClientFactory> paymentCloudImplProvider;

    private Provider<TransactionSettingsRepository> paymentHandlerProvider;

    private Provider<PaymentManager> paymentManagerProvider;

    private Provider<RegionalPaymentRuleRepoImpl> paymentRuleRepositoryImplProvider;

    private Provider<EntitlementCompletableService> processGlobalBinProvider;

    private Provider<String> provideApigeeBaseURLProvider;

    private Provider<String> provideApigeeHostProvider;

    private Provider<URL> provideBaseURLProvider;

    /**
     * The one session shared by the reader use cases. Most use case factories receive this
     * provider, and DoubleCheck caches the first result, so connect, read, cancel and firmware
     * update all use the same SecureBoardSession.
     */
    private Provider<SecureBoardSession> provideBleCardReaderDeviceManagerImplProvider;

    private Provider<BluetoothDeviceState> provideBluetoothConfigProfileProvider;

    private Provider<CacheStorage> provideCacheStorageProvider;

    private Provider<CertificatePinner> provideCertificatePinnerProvider;

    private Provider<DeviceInfo2> provideConfigurationProfileProvider;

    private Provider<List<ConnectionSpec>> provideConnectionSpecProvider;

    private Provider<CallAdapter.Factory> provideDefaultCallFactory$cs_go_sdk_releaseProvider;

    private Provider<String> provideEmployeeIdProvider;

    private Provider<GsonConverterFactory> provideGsonConverterFactoryProvider;

    private Provider<Boolean> provideIsProdProvider;

    private Provider<TransactionConfig> provideKernelConfigProfileProvider;

    private Provider<Retrofit> provideKotlinObjectMapperRetrofitProvider;

    private Provider<String> provideMerchantIDProvider;

    private Provider<MerchantApi> provideMerchantServiceProvider;

    private Provider<NetworkErrorStrings> provideNetworkErrorStringsProvider;

    private Provider<ObjectMapper> provideObjectMapperProvider;

    private Provider<OkHttpClient> provideOkHttpClientProvider;

    /**
     * Second OkHttp client, produced by UtilityModule from the first one. Only the core Retrofit
     * uses it; the Retrofit in providesRetrofitProvider uses the first client directly.
     */
    private Provider<OkHttpClient> provideOkHttpClientProvider2;

    private Provider<SSLSocketFactory> provideSSLSocketFactoryProvider;

    private Provider<SecureEntryManager> provideSecureEntryManagerImplementationProvider;

    private Provider<SharedPreferences> provideSharedPreferenceProvider;

    private Provider<File> provideStorageProvider;

    private Provider<PaymentServiceApi> provideTerminalConfigServiceProvider;

    private Provider<TrustManagerFactory> provideTrustManagerFactoryProvider;

    private Provider<CardSecureService> providesCardSecureServiceProvider;

    private Provider<SharedPreferences> providesCertPreferencesProvider;

    private Provider<Retrofit> providesCoreRetrofitProvider;

    private Provider<CoreService> providesCoreServiceProvider;

    private Provider<EnvironmentDetails> providesEnvironmentDetailsProvider;

    private Provider<HttpLoggingInterceptor> providesLoggingInterceptorProvider;

    private Provider<SharedPreferences> providesPreferencesProvider;

    private Provider<Retrofit> providesRetrofitProvider;

    private Provider<PedCertificateReader> rKICertProvider;

    private Provider<PaymentProcessor> readCardProvider;

    private Provider<SaveSBLastUpdatedTime> saveSBLastUpdatedTimeProvider;

    private Provider<EntitlementFlowFactory> scanForDevicesProvider;

    private Provider<SecureEntryController> secureEntryHandlerProvider;

    private Provider<SecureEntryManager> secureEntryManagerImplementationProvider;

    private Provider<ReceiptRequester> securePinEntryProvider;

    private Provider<SessionPaymentHandler> selectAccountProvider;

    private Provider<PaymentRequestHandler> selectApplicationProvider;

    private Provider<PaymentStatusSource> selectEMIProvider;

    private Provider<PaymentSessionAdapter> selectLanguageProvider;

    private Provider<TransactionWatcher> setSecureBoardDateTimeProvider;

    private Provider<DeviceSyncer> setTransactionSettingsProvider;

    private Provider<CloudConfigFetcher> terminalConfigCloudImplProvider;

    private Provider<KernelConfigStore> terminalConfigDiskImplProvider;

    private Provider<TerminalConfigRepoImpl> terminalConfigRepositoryImplProvider;

    private Provider<TokenizeCard> tokenizeCardProvider;

    private Provider<ConfigConverter> transactionInfoBroadcasterProvider;

    private Provider<DccRepositoryImpl> transactionRepositoryImplProvider;

    private Provider<PaymentFlowProcessor> uSCardReaderTransactionManagerImplProvider;

    private Provider<UsConfigurationBinder> uSConfigurationServiceBinderProvider;

    private Provider<TransactionServiceBinderImpl> uSTransactionServiceBinderProvider;

    private Provider<UpdateStatusUseCase> updateBleFirmwareProvider;

    private Provider<GatewayPaymentSource> waitForCardRemovalProvider;

    private final SdkComponentImpl sdkComponentImpl = this;

    /**
     * The only module kept after construction, because cSGoSdk calls provideCSGoSdk on it at every
     * injection. The other seven modules are used only while the providers are wired.
     */
    private final SdkModule sdkModule;

    private SdkComponentImpl(SdkModule sdkModuleParam,
        NetworkModule networkModuleParam, DataUtilityModule dataUtilityModuleParam,
        UtilityModule utilityModuleParam, ConfigProfileModule configProfileModuleParam,
        DataModule dataModuleParam, CoroutineDispatchersModule coroutineDispatchersModuleParam,
        ServiceModule serviceModuleParam, Context contextParam, CSGoSdkConfiguration configurationParam) {
      this.sdkModule = sdkModuleParam;
      // Wiring is split over two methods, and initialize must run first. initialize2 reads fields
      // set here, such as corePaymentsServicesProvider, providesRetrofitProvider and
      // cSPreferenceUtilProvider; swapping the calls would pass null providers into the factories.
      initialize(sdkModuleParam, networkModuleParam, dataUtilityModuleParam, utilityModuleParam, configProfileModuleParam, dataModuleParam, coroutineDispatchersModuleParam, serviceModuleParam, contextParam, configurationParam);
      initialize2(sdkModuleParam, networkModuleParam, dataUtilityModuleParam, utilityModuleParam, configProfileModuleParam, dataModuleParam, coroutineDispatchersModuleParam, serviceModuleParam, contextParam, configurationParam);

    }

    /**
     * Passes the single cached CSGoSdkImpl to SdkModule to get the public SDK object. For example,
     * injecting two creators calls get twice here, and both calls return the same CSGoSdkImpl
     * instance.
     */
    private CSGoSdk cSGoSdk() {
      return SdkModule_ProvideCSGoSdkFactory.provideCSGoSdk(sdkModule
          , cSGoSdkImplProvider.get());
    }

    /**
     * Each factory stores the provider objects it is given, so a field must be assigned before any
     * later line passes it on. For example, providesCoreRetrofitProvider is set before the
     * merchant service, the base URL and the object-mapper Retrofit that read it.
     */
    private void initialize(final SdkModule sdkModuleParam,
        final NetworkModule networkModuleParam, final DataUtilityModule dataUtilityModuleParam,
        final UtilityModule utilityModuleParam, final ConfigProfileModule configProfileModuleParam,
        final DataModule dataModuleParam, final CoroutineDispatchersModule coroutineDispatchersModuleParam,
        final ServiceModule serviceModuleParam, final Context contextParam, final CSGoSdkConfiguration configurationParam) {
      // Here and below, the raw Provider casts drop generic checks, so a provider of a concrete or
      // module-declared type can be stored in a field with a different type parameter. A
      // mismatched type would only show up as a ClassCastException at the point where a get result
      // is used.
      this.coroutineDispatchersProvider = DoubleCheck.provider((Provider) CoroutineDispatchersModule_CoroutineDispatchersFactory.create(coroutineDispatchersModuleParam));
      // InstanceFactory returns the same configuration on every get. The null check in create has
      // already ruled out a null instance.
      this.configurationProvider = InstanceFactory.create((CSGoSdkConfiguration) configurationParam);
      // SingletonFactory.getInstance() is called now, during wiring, not on first get, and its
      // result is the config manager's dependency.
      this.cardReaderConfigManagerImplProvider = CoreFactory.create(SingletonFactory.getInstance());
      // This is the only reader of cardReaderConfigManagerImplProvider, so every user of the
      // KeyInjector gets one cached instance. The same pattern, an unscoped implementation read
      // once by a DoubleCheck binding, repeats below for the repositories, the kernel API and the
      // transaction manager.
      this.bindCardReaderConfigManagerProvider = DoubleCheck.provider((Provider) cardReaderConfigManagerImplProvider);
      this.contextProvider = InstanceFactory.create((Context) contextParam);
      this.rKICertProvider = PedCertificateReader_Factory.create(contextProvider);
      // Environment details come from the configuration through SdkModule and are not cached.
      // CSEnvironmentUtil caches its first result, so the environment stays fixed for the
      // component's life once it is read.
      this.providesEnvironmentDetailsProvider = SdkModule_ProvidesEnvironmentDetailsFactory.create(sdkModuleParam, configurationProvider);
      this.cSEnvironmentUtilProvider = DoubleCheck.provider((Provider) CSEnvironmentUtil_Factory.create(providesEnvironmentDetailsProvider));
      // Cached production flag derived from the environment util; only the cloud terminal-config
      // fetcher reads it.
      this.provideIsProdProvider = DoubleCheck.provider((Provider) UtilityModule_ProvideIsProdFactory.create(utilityModuleParam, cSEnvironmentUtilProvider));
      this.provideObjectMapperProvider = DoubleCheck.provider((Provider) DataModule_ProvideObjectMapperFactory.create(dataModuleParam));
      this.provideNetworkErrorStringsProvider = DoubleCheck.provider((Provider) NetworkModule_ProvideNetworkErrorStringsFactory.create(networkModuleParam, contextProvider));
      // The general and certificate preferences are combined with the environment into one cached
      // CSPreferenceUtil. The header interceptor, certificate pinner, endpoint adapter, both
      // secure-board time use cases and CSGoSdkImpl all share that instance.
      this.providesPreferencesProvider = DoubleCheck.provider((Provider) DataUtilityModule_ProvidesPreferencesFactory.create(dataUtilityModuleParam, contextProvider));
      this.providesCertPreferencesProvider = DoubleCheck.provider((Provider) DataUtilityModule_ProvidesCertPreferencesFactory.create(dataUtilityModuleParam, contextProvider));
      this.cSPreferenceUtilProvider = DoubleCheck.provider((Provider) CSPreferenceUtil_Factory.create(cSEnvironmentUtilProvider, providesPreferencesProvider, providesCertPreferencesProvider));
      // Combines the network error strings, built from the context, with the preference util. It
      // is the first interceptor handed to the OkHttp client below.
      this.headerInterceptorProvider = DoubleCheck.provider((Provider) HeaderInterceptor_Factory.create(provideNetworkErrorStringsProvider, cSPreferenceUtilProvider));
      this.providesLoggingInterceptorProvider = DoubleCheck.provider((Provider) NetworkModule_ProvidesLoggingInterceptorFactory.create(networkModuleParam));
      // A third SharedPreferences, from UtilityModule, read only by the trust manager factory on
      // the next line.
      this.provideSharedPreferenceProvider = DoubleCheck.provider((Provider) UtilityModule_ProvideSharedPreferenceFactory.create(utilityModuleParam, contextProvider));
      // The trust manager factory depends on the context, that preference and the environment, and
      // the SSL socket factory is built from it. Both go into the first OkHttp client, so the
      // environment is an input to the trust setup of every request that client sends.
      this.provideTrustManagerFactoryProvider = DoubleCheck.provider((Provider) NetworkModule_ProvideTrustManagerFactoryFactory.create(networkModuleParam, contextProvider, provideSharedPreferenceProvider, cSEnvironmentUtilProvider));
      this.provideSSLSocketFactoryProvider = DoubleCheck.provider((Provider) NetworkModule_ProvideSSLSocketFactoryFactory.create(networkModuleParam, provideTrustManagerFactoryProvider));
      this.provideConnectionSpecProvider = DoubleCheck.provider((Provider) NetworkModule_ProvideConnectionSpecFactory.create(networkModuleParam));
      this.provideApigeeHostProvider = DoubleCheck.provider((Provider) NetworkModule_ProvideApigeeHostFactory.create(networkModuleParam, cSEnvironmentUtilProvider));
      // The pinner takes the host chosen from the environment plus the preference util, so the
      // pinning inputs follow the same environment as that host.
      this.provideCertificatePinnerProvider = DoubleCheck.provider((Provider) NetworkModule_ProvideCertificatePinnerFactory.create(networkModuleParam, provideApigeeHostProvider, cSPreferenceUtilProvider));
      // First OkHttp client, built from the header and logging interceptors, trust manager, SSL
      // socket factory, connection specs and pinner, all assigned above. It backs both Retrofit
      // stacks, directly or through the second client.
      this.provideOkHttpClientProvider = DoubleCheck.provider((Provider) NetworkModule_ProvideOkHttpClientFactory.create(networkModuleParam, headerInterceptorProvider, providesLoggingInterceptorProvider, provideTrustManagerFactoryProvider, provideSSLSocketFactoryProvider, provideConnectionSpecProvider, provideCertificatePinnerProvider));
      this.provideOkHttpClientProvider2 = DoubleCheck.provider((Provider) UtilityModule_ProvideOkHttpClientFactory.create(utilityModuleParam, provideOkHttpClientProvider));
      this.provideDefaultCallFactory$cs_go_sdk_releaseProvider = DoubleCheck.provider((Provider) UtilityModule_ProvideDefaultCallFactory$cs_go_sdk_releaseFactory.create(utilityModuleParam));
      // Core Retrofit, built from the second client, the Jackson ObjectMapper, the call adapter
      // factory and the environment. Three bindings read it: the object-mapper Retrofit, the
      // merchant service and the base URL.
      this.providesCoreRetrofitProvider = DoubleCheck.provider((Provider) UtilityModule_ProvidesCoreRetrofitFactory.create(utilityModuleParam, provideOkHttpClientProvider2, provideObjectMapperProvider, provideDefaultCallFactory$cs_go_sdk_releaseProvider, cSEnvironmentUtilProvider));
      // Retrofit derived from the core one with the ObjectMapper; only the terminal-config service
      // on the next line uses it.
      this.provideKotlinObjectMapperRetrofitProvider = DoubleCheck.provider((Provider) DataModule_ProvideKotlinObjectMapperRetrofitFactory.create(dataModuleParam, provideObjectMapperProvider, providesCoreRetrofitProvider));
      this.provideTerminalConfigServiceProvider = DoubleCheck.provider((Provider) DataModule_ProvideTerminalConfigServiceFactory.create(dataModuleParam, provideKotlinObjectMapperRetrofitProvider));
      // Not wrapped in DoubleCheck. It needs the certificate reader, the production flag and the
      // terminal-config service, and only the terminal-config repository factory reads it.
      this.terminalConfigCloudImplProvider = CloudConfigFetcher_Factory.create(contextProvider, rKICertProvider, provideIsProdProvider, provideTerminalConfigServiceProvider);
      // The employee and merchant id providers are unscoped, so the module is asked again on each
      // get. Storage caches its File after the first read, while the merchant repository keeps the
      // unscoped merchant id provider.
      this.provideEmployeeIdProvider = UtilityModule_ProvideEmployeeIdFactory.create(utilityModuleParam);
      this.provideMerchantIDProvider = UtilityModule_ProvideMerchantIDFactory.create(utilityModuleParam);
      // Storage File built from the context, employee id and merchant id, then cached. FileStore,
      // and through it the kernel-config and merchant-property disk stores, work from this one
      // File.
      this.provideStorageProvider = DoubleCheck.provider((Provider) UtilityModule_ProvideStorageFactory.create(utilityModuleParam, contextProvider, provideEmployeeIdProvider, provideMerchantIDProvider));
      this.fileUtilProvider = FileStore_Factory.create(provideStorageProvider);
      this.terminalConfigDiskImplProvider = KernelConfigStore_Factory.create(fileUtilProvider, provideObjectMapperProvider);
      // Configuration profile derived from the environment and cached. Both the terminal-config
      // and the regional payment rule repositories read it.
      this.provideConfigurationProfileProvider = DoubleCheck.provider((Provider) ConfigProfileModule_ProvideConfigurationProfileFactory.create(configProfileModuleParam, cSEnvironmentUtilProvider));
      // Combines the cloud fetcher, the disk store, a KernelConfigCache factory created here and
      // the configuration profile. Through the binding on the next line, it is one of the most
      // widely read dependencies of the reader use cases.
      this.terminalConfigRepositoryImplProvider = DataSourceFactory.create(terminalConfigCloudImplProvider, terminalConfigDiskImplProvider, KernelConfigCache_Factory.create(), provideConfigurationProfileProvider);
      this.bindTerminalConfigRepoProvider = DoubleCheck.provider((Provider) terminalConfigRepositoryImplProvider);
      this.cloverBleManagerProvider = DoubleCheck.provider((Provider) CloverBleManager_Factory.create(contextProvider));
      this.provideBluetoothConfigProfileProvider = DoubleCheck.provider((Provider) ConfigProfileModule_ProvideBluetoothConfigProfileFactory.create(configProfileModuleParam));
      this.bleCardReaderDeviceManagerImplProvider = BluetoothDeviceFactory.create(cloverBleManagerProvider, provideBluetoothConfigProfileProvider, contextProvider);
      // The module method receives the unscoped session builder, and DoubleCheck caches its
      // output. This gives the single SecureBoardSession described at the field.
      this.provideBleCardReaderDeviceManagerImplProvider = DoubleCheck.provider((Provider) BleDeviceModule_Companion_ProvideBleCardReaderDeviceManagerImplFactory.create(bleCardReaderDeviceManagerImplProvider));
      this.provideMerchantServiceProvider = DoubleCheck.provider((Provider) DataModule_ProvideMerchantServiceFactory.create(dataModuleParam, providesCoreRetrofitProvider));
      this.merchantCloudImplProvider = MerchantRemoteSource_Factory.create(provideMerchantServiceProvider);
      this.merchantDiskImplProvider = MerchantPropertiesStore_Factory.create(fileUtilProvider, provideObjectMapperProvider);
      // Built from the cloud and disk sources, a MerchantCache factory, a CSDefaultAdapter factory
      // and the merchant id. The transaction repository also gets a CSDefaultAdapter factory,
      // through its own create call.
      this.merchantRepositoryImplProvider = RepositoryFactory.create(merchantCloudImplProvider, merchantDiskImplProvider, MerchantCache_Factory.create(), (Provider) CSDefaultAdapter_Factory.create(), provideMerchantIDProvider);
      this.bindMerchantRepoProvider = DoubleCheck.provider((Provider) merchantRepositoryImplProvider);
      // From here on, use cases take the cached bindings rather than the raw implementations, so
      // they all see the same repositories, config manager and session. This one needs the config
      // manager, terminal config, session and merchant repository.
      this.configureReaderProvider = AuthFactory.create(bindCardReaderConfigManagerProvider, bindTerminalConfigRepoProvider, (Provider) provideBleCardReaderDeviceManagerImplProvider, bindMerchantRepoProvider);
      // Connect and disconnect depend only on the session and are not wrapped in DoubleCheck here.
      // The reader handler, both binders and the clover reader manager all reuse these two
      // providers.
      this.connectProvider = ReceiptFactory.create((Provider) provideBleCardReaderDeviceManagerImplProvider);
      this.disconnectProvider = SignatureFactory.create((Provider) provideBleCardReaderDeviceManagerImplProvider);
      // Cached kernel profile shared by the kernel service, the secure entry manager and the
      // transaction manager, so all three read the same TransactionConfig.
      this.provideKernelConfigProfileProvider = DoubleCheck.provider((Provider) ConfigProfileModule_ProvideKernelConfigProfileFactory.create(configProfileModuleParam));
      this.kernel2ImplementationProvider = ServiceFactory.create(provideKernelConfigProfileProvider);
      this.bindKernel2ApiProvider = DoubleCheck.provider((Provider) kernel2ImplementationProvider);
      // Needs an event bus factory, the kernel profile, the shared singleton instance and the
      // context. EventBus_Factory.create is called here and again for the transaction manager.
      this.secureEntryManagerImplementationProvider = PaymentHandlerFactory.create(EventBus_Factory.create(), provideKernelConfigProfileProvider, SingletonFactory.getInstance(), contextProvider);
      this.provideSecureEntryManagerImplementationProvider = DoubleCheck.provider((Provider) USKernel2Module_ProvideSecureEntryManagerImplementationFactory.create(secureEntryManagerImplementationProvider));
      // Ties together the kernel API, the secure entry manager, the context, an event bus and the
      // kernel profile. Its cached binding is the first argument of most card-flow use cases
      // below.
      this.uSCardReaderTransactionManagerImplProvider = PaymentFlowProcessor_Factory.create(bindKernel2ApiProvider, (Provider) provideSecureEntryManagerImplementationProvider, contextProvider, EventBus_Factory.create(), provideKernelConfigProfileProvider);
      this.bindCardReaderTransactionManagerProvider = DoubleCheck.provider((Provider) uSCardReaderTransactionManagerImplProvider);
      this.paymentCloudImplProvider = ApiClientFactory_Factory.create(contextProvider);
      // Base URL taken from the core Retrofit, so it follows the same environment as that
      // Retrofit.
      this.provideBaseURLProvider = DoubleCheck.provider((Provider) UtilityModule_ProvideBaseURLFactory.create(utilityModuleParam, providesCoreRetrofitProvider));
      this.provideCacheStorageProvider = DoubleCheck.provider((Provider) SdkModule_ProvideCacheStorageFactory.create(sdkModuleParam));
      this.provideGsonConverterFactoryProvider = DoubleCheck.provider((Provider) NetworkModule_ProvideGsonConverterFactoryFactory.create(networkModuleParam));
      this.provideApigeeBaseURLProvider = DoubleCheck.provider((Provider) NetworkModule_ProvideApigeeBaseURLFactory.create(networkModuleParam, cSEnvironmentUtilProvider));
      // Second Retrofit stack, using the first OkHttp client directly with Gson and a base URL
      // chosen from the environment. The core service and the card secure service are built from
      // it.
      this.providesRetrofitProvider = DoubleCheck.provider((Provider) NetworkModule_ProvidesRetrofitFactory.create(networkModuleParam, provideOkHttpClientProvider, provideGsonConverterFactoryProvider, provideApigeeBaseURLProvider));
      this.providesCoreServiceProvider = DoubleCheck.provider((Provider) ServiceModule_ProvidesCoreServiceFactory.create(serviceModuleParam, providesRetrofitProvider));
      // Reads the base URL, cache storage, core service, dispatchers and preference util. It is
      // unscoped and only the transaction repository reads it.
      this.endPointAdapterImplProvider = EndPointAdapterImpl_Factory.create(provideBaseURLProvider, provideCacheStorageProvider, providesCoreServiceProvider, coroutineDispatchersProvider, cSPreferenceUtilProvider);
      // Takes the context, the payment cloud client factory, the default adapter and the endpoint
      // adapter; the binding on the next line caches the result.
      this.transactionRepositoryImplProvider = StorageFactory.create(contextProvider, paymentCloudImplProvider, (Provider) CSDefaultAdapter_Factory.create(), (Provider) endPointAdapterImplProvider);
      this.bindTransactionRepoProvider = DoubleCheck.provider((Provider) transactionRepositoryImplProvider);
      this.paymentRuleRepositoryImplProvider = RegionalPaymentRuleRepoImpl_Factory.create(contextProvider, provideConfigurationProfileProvider);
      this.bindRegionalPaymentRuleRepoProvider = DoubleCheck.provider((Provider) paymentRuleRepositoryImplProvider);
      // Needs six inputs: the transaction manager, the session, and the terminal-config,
      // transaction, regional rule and merchant repositories. The application-selection use case
      // takes the same six. The global-BIN use case takes the secure entry manager in place of the
      // transaction repository.
      this.readCardProvider = PaymentProcessorFactory.create(bindCardReaderTransactionManagerProvider, (Provider) provideBleCardReaderDeviceManagerImplProvider, bindTerminalConfigRepoProvider, bindTransactionRepoProvider, bindRegionalPaymentRuleRepoProvider, bindMerchantRepoProvider);
      this.selectLanguageProvider = PaymentSessionAdapterFactory.create(bindCardReaderTransactionManagerProvider, (Provider) provideBleCardReaderDeviceManagerImplProvider);
      this.selectApplicationProvider = PaymentRequestHandlerFactory.create(bindCardReaderTransactionManagerProvider, (Provider) provideBleCardReaderDeviceManagerImplProvider, bindTerminalConfigRepoProvider, bindTransactionRepoProvider, bindRegionalPaymentRuleRepoProvider, bindMerchantRepoProvider);
      this.selectEMIProvider = PaymentStatusSourceFactory.create(bindCardReaderTransactionManagerProvider, (Provider) provideBleCardReaderDeviceManagerImplProvider);
      this.selectAccountProvider = SessionPaymentHandlerFactory.create(bindCardReaderTransactionManagerProvider, (Provider) provideBleCardReaderDeviceManagerImplProvider);
      this.completeProvider = RefundFactory.create(bindCardReaderTransactionManagerProvider, (Provider) provideBleCardReaderDeviceManagerImplProvider);
      this.cancelProvider = PaymentItemFactory.create(bindCardReaderTransactionManagerProvider, (Provider) provideSecureEntryManagerImplementationProvider, (Provider) provideBleCardReaderDeviceManagerImplProvider, bindTransactionRepoProvider);
      // SingleCheck caches the first ConfigConverter without DoubleCheck's locking. The cached
      // object is shared by the reader handler, the secure entry handler and the transaction
      // binder.
      this.transactionInfoBroadcasterProvider = SingleCheck.provider((Provider) ConfigFactory.create());
      this.waitForCardRemovalProvider = GatewayPaymentSourceFactory.create(bindCardReaderTransactionManagerProvider, (Provider) provideBleCardReaderDeviceManagerImplProvider, bindTransactionRepoProvider);
      this.applyDccProvider = TaxedPaymentSourceFactory.create(bindCardReaderTransactionManagerProvider, (Provider) provideBleCardReaderDeviceManagerImplProvider, bindTerminalConfigRepoProvider, bindRegionalPaymentRuleRepoProvider, bindMerchantRepoProvider);
      this.applyCashBackProvider = TimedTransactionSourceFactory.create(bindCardReaderTransactionManagerProvider, (Provider) provideBleCardReaderDeviceManagerImplProvider, bindRegionalPaymentRuleRepoProvider, bindTerminalConfigRepoProvider);
      this.processGlobalBinProvider = EntitlementCompletableServiceFactory.create(bindCardReaderTransactionManagerProvider, (Provider) provideBleCardReaderDeviceManagerImplProvider, (Provider) provideSecureEntryManagerImplementationProvider, bindTerminalConfigRepoProvider, bindRegionalPaymentRuleRepoProvider, bindMerchantRepoProvider);
      this.finishProvider = ReportFactory.create(bindCardReaderTransactionManagerProvider, (Provider) provideBleCardReaderDeviceManagerImplProvider);
      // Surcharge, DCC and cashback all read the shared rule and terminal-config repositories.
      // Only surcharge also takes the transaction repository.
      this.applySurchargeProvider = PaymentGroupFactory.create(bindCardReaderTransactionManagerProvider, (Provider) provideBleCardReaderDeviceManagerImplProvider, bindTerminalConfigRepoProvider, bindRegionalPaymentRuleRepoProvider, bindTransactionRepoProvider);
      this.confirmSelectionProvider = SettlementFactory.create((Provider) provideSecureEntryManagerImplementationProvider, bindCardReaderTransactionManagerProvider, bindTransactionRepoProvider);
      // The reader handler receives 18 providers in a fixed positional order, from
      // configureReaderProvider to confirmSelectionProvider. The parameter order of
      // AppServicesFactory.create decides which use case fills each slot.
      this.cardReaderHandlerProvider = AppServicesFactory.create(configureReaderProvider, connectProvider, disconnectProvider, readCardProvider, selectLanguageProvider, selectApplicationProvider, selectEMIProvider, selectAccountProvider, completeProvider, cancelProvider, transactionInfoBroadcasterProvider, waitForCardRemovalProvider, applyDccProvider, applyCashBackProvider, processGlobalBinProvider, finishProvider, applySurchargeProvider, confirmSelectionProvider);
      this.securePinEntryProvider = PaymentCoordinatorFactory.create((Provider) provideSecureEntryManagerImplementationProvider, (Provider) provideBleCardReaderDeviceManagerImplProvider, bindTerminalConfigRepoProvider, bindRegionalPaymentRuleRepoProvider, bindTransactionRepoProvider);
      // Fully qualified because the imported ReceiptFactory, used for connectProvider, is a
      // different class. This one builds the secure entry handler from the PIN entry use case, the
      // broadcaster and the selection confirmation.
      this.secureEntryHandlerProvider = com.calvotro.payment.card.transaction.ReceiptFactory.create(securePinEntryProvider, transactionInfoBroadcasterProvider, confirmSelectionProvider);
      this.setTransactionSettingsProvider = DeviceSyncerFactory.create(bindTransactionRepoProvider, bindMerchantRepoProvider);
      this.getTransactionSettingsProvider = EntitlementMaybeServiceFactory.create(bindTransactionRepoProvider);
      // Pairs the set and get transaction-settings use cases, both backed by the cached
      // transaction repository.
      this.paymentHandlerProvider = ClientFactory.create(setTransactionSettingsProvider, getTransactionSettingsProvider);
      // Groups the reader handler, the secure entry handler, the payment handler and the
      // broadcaster. Two of those handlers already hold the same cached ConfigConverter.
      this.uSTransactionServiceBinderProvider = TransactionHandlerFactory.create(cardReaderHandlerProvider, secureEntryHandlerProvider, paymentHandlerProvider, transactionInfoBroadcasterProvider);
      // RKI check and RKI configuration take the same five inputs in the same order: config
      // manager, merchant repository, terminal config, session and regional rules.
      this.checkForRKIProvider = ChargeFactory.create(bindCardReaderConfigManagerProvider, bindMerchantRepoProvider, bindTerminalConfigRepoProvider, (Provider) provideBleCardReaderDeviceManagerImplProvider, bindRegionalPaymentRuleRepoProvider);
      this.configureRKIProvider = VoidFactory.create(bindCardReaderConfigManagerProvider, bindMerchantRepoProvider, bindTerminalConfigRepoProvider, (Provider) provideBleCardReaderDeviceManagerImplProvider, bindRegionalPaymentRuleRepoProvider);
      this.getDeviceInfoProvider = CardEntitlementServiceFactory.create(bindCardReaderConfigManagerProvider, (Provider) provideBleCardReaderDeviceManagerImplProvider);
      // Reuses connect and disconnect and adds the two RKI use cases and the device-info use case,
      // all of which read the cached config manager.
      this.uSConfigurationServiceBinderProvider = RefundProcessorFactory.create(connectProvider, disconnectProvider, checkForRKIProvider, configureRKIProvider, getDeviceInfoProvider);
      this.scanForDevicesProvider = EntitlementFlowFactoryFactory.create((Provider) provideBleCardReaderDeviceManagerImplProvider);
      this.activateDeviceProvider = TransactionFlowSourceFactory.create((Provider) provideBleCardReaderDeviceManagerImplProvider);
      this.updateBleFirmwareProvider = UpdateStatusUseCaseFactory.create((Provider) provideBleCardReaderDeviceManagerImplProvider, bindCardReaderConfigManagerProvider, bindTerminalConfigRepoProvider);
      // Fully qualified because the imported PaymentProcessorFactory, used for readCardProvider,
      // is a different class. This binder groups connect, disconnect, scanning, activation and
      // firmware update.
      this.bluetoothDeviceServiceBinderProvider = com.calvotro.payment.binding.PaymentProcessorFactory.create(connectProvider, disconnectProvider, scanForDevicesProvider, activateDeviceProvider, updateBleFirmwareProvider);
      // Bundles the three binders; both CSCloverReaderManagerImpl and CloverReaderPaymentImpl read
      // this provider.
      this.corePaymentsServicesProvider = CorePaymentsServices_Factory.create(uSTransactionServiceBinderProvider, uSConfigurationServiceBinderProvider, bluetoothDeviceServiceBinderProvider);
      // Takes the session, terminal config and config manager; only the clover reader manager in
      // initialize2 reads it.
      this.setSecureBoardDateTimeProvider = TransactionWatcherFactory.create((Provider) provideBleCardReaderDeviceManagerImplProvider, bindTerminalConfigRepoProvider, bindCardReaderConfigManagerProvider);
    }

    /**
     * Continues the wiring with the reader managers, payment manager, tokenization and SDK
     * implementation. Every field it reads from initialize is already assigned by then.
     */
    private void initialize2(final SdkModule sdkModuleParam,
        final NetworkModule networkModuleParam, final DataUtilityModule dataUtilityModuleParam,
        final UtilityModule utilityModuleParam, final ConfigProfileModule configProfileModuleParam,
        final DataModule dataModuleParam, final CoroutineDispatchersModule coroutineDispatchersModuleParam,
        final ServiceModule serviceModuleParam, final Context contextParam, final CSGoSdkConfiguration configurationParam) {
      // Both secure-board time use cases read the cached preference util, so the check and the
      // save use the same preference store.
      this.isSecureBoardTimeUpdateRequiredProvider = IsSecureBoardTimeUpdateRequired_Factory.create(cSPreferenceUtilProvider);
      this.saveSBLastUpdatedTimeProvider = SaveSBLastUpdatedTime_Factory.create(cSPreferenceUtilProvider);
      // Receives ten providers in positional order and is not cached here. Only the
      // CSCardReaderManagerImpl factory on the next line reads it.
      this.cSCloverReaderManagerImplProvider = CSCloverReaderManagerImpl_Factory.create(corePaymentsServicesProvider, (Provider) provideBleCardReaderDeviceManagerImplProvider, bindCardReaderConfigManagerProvider, contextProvider, updateBleFirmwareProvider, connectProvider, disconnectProvider, setSecureBoardDateTimeProvider, isSecureBoardTimeUpdateRequiredProvider, saveSBLastUpdatedTimeProvider);
      // Cached card-reader manager. CloverReaderPaymentImpl, PaymentManager and CSGoSdkImpl all
      // receive this provider, so they share one manager.
      this.cSCardReaderManagerImplProvider = DoubleCheck.provider((Provider) CSCardReaderManagerImpl_Factory.create(cSCloverReaderManagerImplProvider));
      this.cloverReaderPaymentImplProvider = CloverReaderPaymentImpl_Factory.create(corePaymentsServicesProvider, (Provider) cSCardReaderManagerImplProvider);
      this.paymentManagerProvider = PaymentManager_Factory.create(cloverReaderPaymentImplProvider, (Provider) cSCardReaderManagerImplProvider);
      // Built on the Retrofit from providesRetrofitProvider plus the environment, and cached; only
      // tokenization reads it.
      this.providesCardSecureServiceProvider = DoubleCheck.provider((Provider) ServiceModule_ProvidesCardSecureServiceFactory.create(serviceModuleParam, providesRetrofitProvider, cSEnvironmentUtilProvider));
      this.tokenizeCardProvider = TokenizeCard_Factory.create(providesCardSecureServiceProvider);
      // Root of the graph, cached so that the dispatchers, configuration, shared card-reader
      // manager, payment manager, preference util and tokenizer are bound to one SDK
      // implementation for the component's life.
      this.cSGoSdkImplProvider = DoubleCheck.provider((Provider) CSGoSdkImpl_Factory.create(coroutineDispatchersProvider, configurationProvider, (Provider) cSCardReaderManagerImplProvider, paymentManagerProvider, cSPreferenceUtilProvider, tokenizeCardProvider));
    }

    /**
     * Fills the creator's SDK through the members injector. The first call triggers creation of
     * CSGoSdkImpl, and later calls reuse it through DoubleCheck.
     */
    @Override
    public void inject(CSGoSdkCreator cSGoSdkCreator) {
      injectCSGoSdkCreator(cSGoSdkCreator);
    }

    /**
     * Sets the SDK on the given instance and returns that same instance; inject does not use the
     * return value.
     */
    private CSGoSdkCreator injectCSGoSdkCreator(CSGoSdkCreator instance) {
      CSGoSdkCreator_MembersInjector.injectGoSdk(instance, cSGoSdk());
      return instance;
    }
  }
}

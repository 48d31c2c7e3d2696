/*
 * Builds CSCloverReaderManagerImpl in two phases: four dependencies go to the constructor, then
 * CSCloverReaderManagerImpl_MembersInjector writes six more into fields. get takes each value from
 * its provider at call time, first in constructor-argument order and then in field order, so each
 * call returns a new manager wired with whatever the providers return at that moment. The
 * constructor and create take all ten providers in one fixed order. Each of the ten has a distinct
 * type, so passing two of them in the wrong order fails to compile instead of wiring the manager
 * wrongly.
 */
package com.calvotro.sdk.gosdk.cs;

import android.content.Context;

import com.calvotro.payment.api.session.FlowPaymentSession;
import com.calvotro.payment.api.session.TransactionCoroutines;
import com.calvotro.payment.factory.TransactionWatcher;
import com.calvotro.payment.factory.UpdateStatusUseCase;
import com.calvotro.payment.factory.AvailabilityChecker;
import com.calvotro.payment.factory.RefreshSynchronizer;
import com.calvotro.sdk.gosdk.cs.usecase.IsSecureBoardTimeUpdateRequired;
import com.calvotro.sdk.gosdk.cs.usecase.SaveSBLastUpdatedTime;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CSCloverReaderManagerImpl_Factory implements Factory<CSCloverReaderManagerImpl> {
    /**
     * Each provider is named after the manager field or parameter it feeds, not after its type.
     * For example, connectProvider supplies the AvailabilityChecker stored in connect, and
     * disconnectProvider supplies the RefreshSynchronizer stored in disconnect.
     */
    private final Provider<AvailabilityChecker> connectProvider;
    private final Provider<Context> contextProvider;
    private final Provider<TransactionCoroutines> cardReaderConfigManagerProvider;
    private final Provider<FlowPaymentSession> cardReaderDeviceManagerProvider;
    private final Provider<CorePaymentsServices> corePaymentsServicesProvider;
    private final Provider<RefreshSynchronizer> disconnectProvider;
    private final Provider<SaveSBLastUpdatedTime> saveSBLastUpdatedTimeProvider;
    private final Provider<TransactionWatcher> setSecureBoardTimeProvider;
    private final Provider<IsSecureBoardTimeUpdateRequired> shouldUpdateSbTimeProvider;
    private final Provider<UpdateStatusUseCase> updateBleFirmwareProvider;

    /**
     * The parameters come in two groups: the four constructor dependencies first, then the six
     * injected fields in the same order that get and injectMembers use.
     */
    public CSCloverReaderManagerImpl_Factory(Provider<CorePaymentsServices> corePaymentsServicesProvider, Provider<FlowPaymentSession> cardReaderDeviceManagerProvider, Provider<TransactionCoroutines> cardReaderConfigManagerProvider, Provider<Context> contextProvider, Provider<UpdateStatusUseCase> updateBleFirmwareProvider, Provider<AvailabilityChecker> connectProvider, Provider<RefreshSynchronizer> disconnectProvider, Provider<TransactionWatcher> setSecureBoardTimeProvider, Provider<IsSecureBoardTimeUpdateRequired> shouldUpdateSbTimeProvider, Provider<SaveSBLastUpdatedTime> saveSBLastUpdatedTimeProvider) {
        this.corePaymentsServicesProvider = corePaymentsServicesProvider;
        this.cardReaderDeviceManagerProvider = cardReaderDeviceManagerProvider;
        this.cardReaderConfigManagerProvider = cardReaderConfigManagerProvider;
        this.contextProvider = contextProvider;
        this.updateBleFirmwareProvider = updateBleFirmwareProvider;
        this.connectProvider = connectProvider;
        this.disconnectProvider = disconnectProvider;
        this.setSecureBoardTimeProvider = setSecureBoardTimeProvider;
        this.shouldUpdateSbTimeProvider = shouldUpdateSbTimeProvider;
        this.saveSBLastUpdatedTimeProvider = saveSBLastUpdatedTimeProvider;
    }

    @Override // javax.inject.Provider
    public CSCloverReaderManagerImpl get() {
        // The positions map cardReaderDeviceManagerProvider to the FlowPaymentSession parameter
        // and cardReaderConfigManagerProvider to the TransactionCoroutines parameter. All four
        // values are resolved before the constructor runs, so if a provider throws, no manager is
        // built.
        CSCloverReaderManagerImpl impl = newInstance(this.corePaymentsServicesProvider.get(), this.cardReaderDeviceManagerProvider.get(), this.cardReaderConfigManagerProvider.get(), this.contextProvider.get());
        // These writes happen after construction, so none of the six values is available inside
        // the CSCloverReaderManagerImpl constructor. Their order matches injectMembers in the
        // injector class.
        CSCloverReaderManagerImpl_MembersInjector.injectUpdateBleFirmware(impl, this.updateBleFirmwareProvider.get());
        CSCloverReaderManagerImpl_MembersInjector.injectConnect(impl, this.connectProvider.get());
        CSCloverReaderManagerImpl_MembersInjector.injectDisconnect(impl, this.disconnectProvider.get());
        CSCloverReaderManagerImpl_MembersInjector.injectSetSecureBoardTime(impl, this.setSecureBoardTimeProvider.get());
        CSCloverReaderManagerImpl_MembersInjector.injectShouldUpdateSbTime(impl, this.shouldUpdateSbTimeProvider.get());
        CSCloverReaderManagerImpl_MembersInjector.injectSaveSBLastUpdatedTime(impl, this.saveSBLastUpdatedTimeProvider.get());
        return impl;
    }

    /**
     * Static entry point that does the same as the constructor and takes the parameters in the
     * same order.
     */
    public static CSCloverReaderManagerImpl_Factory create(Provider<CorePaymentsServices> corePaymentsServicesProvider, Provider<FlowPaymentSession> cardReaderDeviceManagerProvider, Provider<TransactionCoroutines> cardReaderConfigManagerProvider, Provider<Context> contextProvider, Provider<UpdateStatusUseCase> updateBleFirmwareProvider, Provider<AvailabilityChecker> connectProvider, Provider<RefreshSynchronizer> disconnectProvider, Provider<TransactionWatcher> setSecureBoardTimeProvider, Provider<IsSecureBoardTimeUpdateRequired> shouldUpdateSbTimeProvider, Provider<SaveSBLastUpdatedTime> saveSBLastUpdatedTimeProvider) {
        return new CSCloverReaderManagerImpl_Factory(corePaymentsServicesProvider, cardReaderDeviceManagerProvider, cardReaderConfigManagerProvider, contextProvider, updateBleFirmwareProvider, connectProvider, disconnectProvider, setSecureBoardTimeProvider, shouldUpdateSbTimeProvider, saveSBLastUpdatedTimeProvider);
    }

    /**
     * Passes only the constructor dependencies and does not set the six fields that the injector
     * handles. A caller that uses this method alone must fill those fields afterwards, for example
     * through CSCloverReaderManagerImpl_MembersInjector.injectMembers.
     */
    public static CSCloverReaderManagerImpl newInstance(CorePaymentsServices corePaymentsServices, FlowPaymentSession flowPaymentSession, TransactionCoroutines transactionCoroutines, Context context) {
        return new CSCloverReaderManagerImpl(corePaymentsServices, flowPaymentSession, transactionCoroutines, context);
    }
}

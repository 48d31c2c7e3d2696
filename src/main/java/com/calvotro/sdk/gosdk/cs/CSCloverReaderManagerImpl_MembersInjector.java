/*
 * Fills the six field dependencies of a CSCloverReaderManagerImpl that already exists.
 * injectMembers takes one value from each provider and writes it through the matching static
 * inject method, in this order: updateBleFirmware, connect, disconnect, setSecureBoardTime,
 * shouldUpdateSbTime, saveSBLastUpdatedTime. CSCloverReaderManagerImpl_Factory.get calls the same
 * static methods one by one, so the factory path and the injector path assign the same fields in
 * the same order. The manager's constructor dependencies are not touched here.
 */
package com.calvotro.sdk.gosdk.cs;

import com.calvotro.payment.factory.TransactionWatcher;
import com.calvotro.payment.factory.UpdateStatusUseCase;
import com.calvotro.payment.factory.AvailabilityChecker;
import com.calvotro.payment.factory.RefreshSynchronizer;
import com.calvotro.sdk.gosdk.cs.usecase.IsSecureBoardTimeUpdateRequired;
import com.calvotro.sdk.gosdk.cs.usecase.SaveSBLastUpdatedTime;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CSCloverReaderManagerImpl_MembersInjector implements MembersInjector<CSCloverReaderManagerImpl> {
    /**
     * Each provider is named after the field it fills: setSecureBoardTimeProvider yields a
     * TransactionWatcher for setSecureBoardTime, shouldUpdateSbTimeProvider yields an
     * IsSecureBoardTimeUpdateRequired for shouldUpdateSbTime, and updateBleFirmwareProvider yields
     * an UpdateStatusUseCase for updateBleFirmware.
     */
    private final Provider<AvailabilityChecker> connectProvider;
    private final Provider<RefreshSynchronizer> disconnectProvider;
    private final Provider<SaveSBLastUpdatedTime> saveSBLastUpdatedTimeProvider;
    private final Provider<TransactionWatcher> setSecureBoardTimeProvider;
    private final Provider<IsSecureBoardTimeUpdateRequired> shouldUpdateSbTimeProvider;
    private final Provider<UpdateStatusUseCase> updateBleFirmwareProvider;

    /**
     * The parameter order differs from the field declaration order but matches create and
     * injectMembers. Because all six types differ, swapping two arguments does not compile.
     */
    public CSCloverReaderManagerImpl_MembersInjector(Provider<UpdateStatusUseCase> updateBleFirmwareProvider, Provider<AvailabilityChecker> connectProvider, Provider<RefreshSynchronizer> disconnectProvider, Provider<TransactionWatcher> setSecureBoardTimeProvider, Provider<IsSecureBoardTimeUpdateRequired> shouldUpdateSbTimeProvider, Provider<SaveSBLastUpdatedTime> saveSBLastUpdatedTimeProvider) {
        this.updateBleFirmwareProvider = updateBleFirmwareProvider;
        this.connectProvider = connectProvider;
        this.disconnectProvider = disconnectProvider;
        this.setSecureBoardTimeProvider = setSecureBoardTimeProvider;
        this.shouldUpdateSbTimeProvider = shouldUpdateSbTimeProvider;
        this.saveSBLastUpdatedTimeProvider = saveSBLastUpdatedTimeProvider;
    }

    public static MembersInjector<CSCloverReaderManagerImpl> create(Provider<UpdateStatusUseCase> updateBleFirmwareProvider, Provider<AvailabilityChecker> connectProvider, Provider<RefreshSynchronizer> disconnectProvider, Provider<TransactionWatcher> setSecureBoardTimeProvider, Provider<IsSecureBoardTimeUpdateRequired> shouldUpdateSbTimeProvider, Provider<SaveSBLastUpdatedTime> saveSBLastUpdatedTimeProvider) {
        return new CSCloverReaderManagerImpl_MembersInjector(updateBleFirmwareProvider, connectProvider, disconnectProvider, setSecureBoardTimeProvider, shouldUpdateSbTimeProvider, saveSBLastUpdatedTimeProvider);
    }

    @Override // dagger.MembersInjector
    public void injectMembers(CSCloverReaderManagerImpl impl) {
        injectUpdateBleFirmware(impl, this.updateBleFirmwareProvider.get());
        injectConnect(impl, this.connectProvider.get());
        injectDisconnect(impl, this.disconnectProvider.get());
        injectSetSecureBoardTime(impl, this.setSecureBoardTimeProvider.get());
        injectShouldUpdateSbTime(impl, this.shouldUpdateSbTimeProvider.get());
        injectSaveSBLastUpdatedTime(impl, this.saveSBLastUpdatedTimeProvider.get());
    }

    /**
     * Each inject method is a plain field store with no null check, so every target field must be
     * reachable from this package.
     */
    public static void injectUpdateBleFirmware(CSCloverReaderManagerImpl impl, UpdateStatusUseCase updateBleFirmware) {
        impl.updateBleFirmware = updateBleFirmware;
    }

    public static void injectConnect(CSCloverReaderManagerImpl impl, AvailabilityChecker connect) {
        impl.connect = connect;
    }

    public static void injectDisconnect(CSCloverReaderManagerImpl impl, RefreshSynchronizer disconnect) {
        impl.disconnect = disconnect;
    }

    public static void injectSetSecureBoardTime(CSCloverReaderManagerImpl impl, TransactionWatcher setSecureBoardTime) {
        impl.setSecureBoardTime = setSecureBoardTime;
    }

    public static void injectShouldUpdateSbTime(CSCloverReaderManagerImpl impl, IsSecureBoardTimeUpdateRequired shouldUpdateSbTime) {
        impl.shouldUpdateSbTime = shouldUpdateSbTime;
    }

    public static void injectSaveSBLastUpdatedTime(CSCloverReaderManagerImpl impl, SaveSBLastUpdatedTime saveSBLastUpdatedTime) {
        impl.saveSBLastUpdatedTime = saveSBLastUpdatedTime;
    }
}

/*
 * Answers reader callbacks from the imported report-status listener interface. Both onSelectApp
 * overloads turn the reported applications into AidInfo lists and leave the choice to
 * AidSelectionHandler.selectAid; the label-based overload pairs labels with AIDs by position. PIN
 * entry always reports SUCCESS, the two list-returning callbacks return null, and the remaining
 * callbacks do nothing.
 */
package com.braterix.mpos.utils;

import com.tortebex.easylink.listener.IReportStatusListener;
import com.tortebex.easylink.model.AppSelectResponse;
import com.tortebex.easylink.model.CommonResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;

public final class EasyLinkReportListener implements IReportStatusListener {
    @Override // com.tortebex.easylink.listener.IReportStatusListener
    public final AppSelectResponse onSelectApp(String traceNo, int searchCard, List labels, List aids) {
        List<AidInfo> availableAids;
        // Equal sizes make positions line up: label i and AID i become one AidInfo carrying index
        // i.
        if (labels != null && aids != null && labels.size() == aids.size()) {
            // Pair every label with the AID at the same position
            Iterable<Integer> indices = CollectionsKt.getIndices(labels);
            // getIndices gives a range, not a Collection, so the capacity hint falls back to 10.
            ArrayList<AidInfo> destination = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(indices, 10));
            availableAids = destination;
            Iterator<Integer> it = indices.iterator();
            while (it.hasNext()) {
                // nextInt avoids boxing; the cast relies on the range's iterator being an
                // IntIterator.
                int index = ((IntIterator) it).nextInt();
                destination.add(new AidInfo((String) labels.get(index), (String) aids.get(index), index));
            }
        } else {
            // On a size mismatch only the first label and first AID are paired, with index 0; for
            // example three labels and two AIDs yield one entry.
            if (labels != null && !labels.isEmpty() && aids != null && !aids.isEmpty()) {
                availableAids = CollectionsKt.listOf(new AidInfo((String) CollectionsKt.first(labels), (String) CollectionsKt.first(aids), 0));
            } else {
                // A null or empty input on either side hands an empty list to selectAid.
                availableAids = CollectionsKt.emptyList();
            }
        }
        return AidSelectionHandler.selectAid(availableAids);
    }

    @Override // com.tortebex.easylink.listener.IReportStatusListener
    public final AppSelectResponse onSelectApp(String traceNo, int searchCard, List aids) {
        if (aids != null) {
            if (!aids.isEmpty()) {
                try {
                    // Any exception from conversion or selection is logged and falls through to
                    // the NO_APP response below.
                    List<AidInfo> aidList = AidSelectionHandler.toAidInfoList(aids);
                    return AidSelectionHandler.selectAid(aidList);
                } catch (Exception e) {
                    AppLogger.logError(LogConfig.helper, "AID selection failed", "AidSelectionHandler", e);
                }
            }
        }
        // Reached when the list is null or empty, or when selection threw.
        AppSelectResponse response = new AppSelectResponse();
        response.setStatus("NO_APP");
        return response;
    }

    @Override // com.tortebex.easylink.listener.IReportStatusListener
    public final CommonResponse onEnterPin(String evt, int options, String message) {
        CommonResponse response = new CommonResponse();
        // The event, options and message are ignored; every call gets the same SUCCESS response.
        response.setStatus("SUCCESS");
        return response;
    }

    @Override // com.tortebex.easylink.listener.IReportStatusListener
    public final ArrayList onRunCmd(ArrayList cmdIdList, int cmdType) {
        return null;
    }

    @Override // com.tortebex.easylink.listener.IReportStatusListener
    public final void onReadCard(String evt, int status, int cardType) {
    }

    @Override // com.tortebex.easylink.listener.IReportStatusListener
    public final ArrayList onSetParamToPinPad(String paramsType, ArrayList kekIndexList, ArrayList tr31LengthList, int encryptMode) {
        return null;
    }

    @Override // com.tortebex.easylink.listener.IReportStatusListener
    public final void onReportSearchMode(String evt, int searchMode) {
    }
}

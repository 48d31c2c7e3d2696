/*
 * Callbacks for a running transaction: onReadCard and onReportSearchMode only report, while the
 * other methods return a value that the caller uses as the host's answer.
 */
package com.tortebex.easylink.listener;

import com.tortebex.easylink.model.AppSelectResponse;
import com.tortebex.easylink.model.CommonResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers what the reader reports or asks during a transaction.
 */
public interface IReportStatusListener {
    /**
     * Both overloads take raw lists, so element types are not checked at compile time; only this
     * one also takes labels.
     */
    AppSelectResponse onSelectApp(String traceNo, int searchCard, List labels, List aids);

    AppSelectResponse onSelectApp(String traceNo, int searchCard, List aids);

    CommonResponse onEnterPin(String evt, int options, String message);

    ArrayList onRunCmd(ArrayList cmdIdList, int cmdType);

    void onReadCard(String evt, int status, int cardType);

    ArrayList onSetParamToPinPad(String paramsType, ArrayList kekIndexList, ArrayList tr31LengthList, int encryptMode);

    void onReportSearchMode(String evt, int searchMode);
}

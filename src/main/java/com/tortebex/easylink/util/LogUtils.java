/*
 * Routes log calls through a lazily created singleton holding a debug flag. In debug mode every
 * level goes to logcat. Otherwise d and w are dropped, while e and i are masked and appended, one
 * worker thread at a time, to a daily file under the app's external files directory. init(Context)
 * must run before file logging, or each entry is dropped with a logcat error. filterMessage keeps
 * static state between a "sendValue" message and the "recvValue" message that follows it, so
 * masking of a reply depends on its request having been logged first.
 */
package com.tortebex.easylink.util;

import android.content.Context;
import android.util.Log;

import com.pax.gl.utils.impl.Convert;
import com.tortebex.easylink.model.DataModel;
import com.tortebex.easylink.model.TLVDataObject;
import com.tortebex.easylink.util.tlv.TLVUtils;

import sdk.SecureBoardSession.protocol.command.CommandSet;
import app.logging.DebugLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogUtils {
    private static LogUtils mLogUtils;

    /**
     * Set only by init(Context). While null, doWriteToFile writes nothing.
     */
    private static String logPath;
    private static final String FILE_NAME_SUFFIX = ".log";
    /**
     * Both date formats are used only in doWriteToFile, which runs only on the single-thread
     * executor, so they are never used by two threads at once.
     */
    private static final SimpleDateFormat dateFormatFileName = new SimpleDateFormat("yyyyMMdd", Locale.US);
    private static final String filenamePrefix = "EasyLink_log ";

    private static final SimpleDateFormat dateFormatLog = new SimpleDateFormat("MM-dd-HH-mm-ss.SSS", Locale.US);
    private static final String TAG = "EasyLinkSdkManager";
    /**
     * One worker thread writes entries in the order they were submitted.
     */
    private static ExecutorService executorService = Executors.newSingleThreadExecutor();
    private boolean isDebugMode;
    /**
     * Data type taken from the last GET_DATA or PIN block send message. The next masked receive
     * over 140 characters uses it, and only that receive resets it to 0.
     */
    static int messageGetDataType = 0;

    private LogUtils() {
    }

    /**
     * In non-debug mode d and w messages are dropped entirely; only e and i reach the file.
     */
    public static void d(String msg) {
        if (LogUtils.getInstance().isDebugMode())
            Log.d(TAG, msg);
    }

    public static void d(String msg, Exception exception) {
        if (LogUtils.getInstance().isDebugMode())
            Log.d(TAG, msg, exception);
    }

    public static void e(String msg) {
        if (LogUtils.getInstance().isDebugMode())
            Log.e(TAG, msg);
        else
        {
            writeToFile("E", msg);
        }
    }

    /**
     * If the exception message is null, filterMessage turns it into "", so the file entry has
     * empty text.
     */
    public static void e(Exception exception) {
        if (LogUtils.getInstance().isDebugMode())
            Log.e(TAG, "", exception);
        else
        {
            writeToFile("E", exception.getMessage());
        }
    }

    public static void e(String msg, Exception exception) {
        if (LogUtils.getInstance().isDebugMode())
            Log.e(TAG, msg, exception);
        else
        {
            writeToFile("E", msg + "; " + exception.getMessage());
        }
    }

    public static void i(String msg) {
        if (LogUtils.getInstance().isDebugMode())
            Log.i(TAG, msg);
        else
        {
            writeToFile("I", msg);
        }
    }

    public static void i(String msg, Exception exception) {
        if (LogUtils.getInstance().isDebugMode())
            Log.i(TAG, msg, exception);
        else
        {
            writeToFile("I", msg + "; " + exception.getMessage());
        }
    }

    public static void w(String msg) {
        if (LogUtils.getInstance().isDebugMode())
            Log.w(TAG, msg);
    }

    public boolean isDebugMode() {
        return isDebugMode;
    }

    /**
     * Also sets the DebugLog level to all or none, keeping it in step with this flag.
     */
    public void setDebugMode(boolean debugMode) {
        isDebugMode = debugMode;
        if(!debugMode)
        {
            DebugLog.setLevel(DebugLog.LogLevel.DEBUG_LEVEL_NONE);
        } else {
            DebugLog.setLevel(DebugLog.LogLevel.DEBUG_LEVEL_ALL);
        }
    }

    /**
     * Creates the instance without a Context, so logPath stays null until init(Context) is called.
     */
    public static LogUtils getInstance() {
        if (null == mLogUtils) {
            init();
        }
        return mLogUtils;
    }

    private static synchronized void init() {
        if (null == mLogUtils) {
            mLogUtils = new LogUtils();
        }
    }

    /**
     * A second call only updates the log directory and keeps the existing instance.
     */
    public static synchronized void init(Context context) {
        logPath = context.getExternalFilesDir(null).getAbsolutePath();
        if (null == mLogUtils) {
            mLogUtils = new LogUtils();
        }
    }

    /**
     * The stack is captured on the calling thread because the worker's stack would not show the
     * caller. Frame 0 is this method and frame 1 the public e or i method, so frame 5 lies four
     * calls above the code that logged. A stack of five frames or fewer logs nothing.
     */
    private static void writeToFile(String type, String msg) {
        Throwable ts = new Throwable();
        final StackTraceElement[] stackTraceElement = ts.getStackTrace();
        if (stackTraceElement.length <= 5)
            return;
        final String fileName = stackTraceElement[5].getFileName();
        final int lineNumber = stackTraceElement[5].getLineNumber();
        final String methodName = stackTraceElement[5].getMethodName();
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Masking runs on the worker. Runtime errors, such as substring failures on
                    // short messages, go to logcat and the entry is lost.
                    String filteredMsg = filterMessage(msg);
                    doWriteToFile(type, filteredMsg, fileName, lineNumber, methodName);
                } catch (RuntimeException e) {
                    Log.e(TAG, "Could not write log entry", e);
                }
            }
        });
    }

    private static void doWriteToFile(String type, String msg, String fileName, int lineNumber, String methodName) {
        if (null == logPath) {
            Log.e(TAG, "logPath == null ，should init LogUtils");
            return;
        }
        // One file per calendar day, named by the prefix (including its trailing space), the
        // yyyyMMdd date and ".log".
        String filePath = logPath + File.separator + filenamePrefix + dateFormatFileName.format(new Date()) + FILE_NAME_SUFFIX;
        String log;
        // Line format: timestamp, type letter, file[line](method), message.
        log = dateFormatLog.format(new Date()) + " " + type + " " + fileName + "[" + lineNumber + "](" + methodName + ") " + msg + "\n";
        File dirFile = new File(logPath);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        // Opens the file in append mode, and try-with-resources closes both streams. An
        // IOException is sent to logcat and the entry is lost.
        try (FileOutputStream fileOutputStream
                     = new FileOutputStream(filePath, true);
             BufferedWriter bufWriter = new BufferedWriter(new OutputStreamWriter(fileOutputStream))) {
            bufWriter.write(log);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Looks for a "sendValue:" or "recvValue:" marker. The four characters after it form a command
     * key, which is looked up in CommandInfo's map; unknown keys leave the message as it is.
     */
    private static String filterMessage(String msg){
        if(null == msg)
            return "";
        if(msg.contains("sendValue")) {
            // The marker is 10 characters long, so the key is characters 10 to 13 after the
            // marker's start.
            String command = msg.substring(msg.indexOf("sendValue:") + 10, msg.indexOf("sendValue:") + 14);
            if (CommandInfo.getCommandMap().containsKey(command)) {
                CommandInfo commandInfo = CommandInfo.getCommandMap().get(command);
                if(commandInfo.getCode() == CommandSet.CommandCode.CMD_PARAM_GET_DATA)
                {
                    // Reads the single character after the key and one separator as the data type.
                    // A non-digit throws, and the entry is dropped by the catch in writeToFile.
                    messageGetDataType = Integer.parseInt(msg.substring(msg.indexOf("sendValue:") + 15, msg.indexOf("sendValue:") + 16));
                } else if (commandInfo.getCode() == CommandSet.CommandCode.CMD_GET_PIN_BLOCK) {
                    messageGetDataType = DataModel.DataType.CONFIGURATION_DATA.toValue();
                }
                if (commandInfo.isSendMasked()) {
                    // Masks everything after the key. replace changes every occurrence of that
                    // text in the message.
                    String temp = msg.substring(msg.indexOf("sendValue:") + 14);
                    msg = msg.replace(temp, maskData(temp));
                }
            }
        } else if (msg.contains("recvValue")) {
            String command = msg.substring(msg.indexOf("recvValue:") + 10, msg.indexOf("recvValue:") + 14);
            if (CommandInfo.getCommandMap().containsKey(command)) {
                CommandInfo commandInfo = CommandInfo.getCommandMap().get(command);
                if(commandInfo.isRecvMasked()){
                    String temp = msg.substring(msg.indexOf("recvValue:") + 10);
                    // Only payloads longer than 140 characters are masked. Shorter ones are logged
                    // as they are, and messageGetDataType is kept.
                    if(temp.length() > 140)
                    {
                        if(commandInfo.getCode() == CommandSet.CommandCode.CMD_PARAM_GET_DATA)
                        {
                            // Drops the first 144 payload characters, then converts the remaining
                            // hex digits into bytes and parses them as TLVs of the remembered data
                            // type.
                            temp = temp.substring(Math.min(144, temp.length()));
                            if(messageGetDataType == DataModel.DataType.CONFIGURATION_DATA.toValue())
                            {
                                ArrayList<TLVDataObject> tlvDataObjects = TLVUtils.unpackTLVs(DataModel.DataType.CONFIGURATION_DATA, Convert.strToBcd(temp, Convert.EPaddingPosition.PADDING_RIGHT));
                                if(tlvDataObjects.size() > 0)
                                {
                                    for (TLVDataObject tlvDataObject : tlvDataObjects) {
                                        // For each of these configuration tags, the value is
                                        // turned back into its digit string, and every occurrence
                                        // in the message is replaced with its masked form. Empty
                                        // values are skipped.
                                        if (Arrays.equals(new byte[]{(byte)0x03,(byte)0x04}, tlvDataObject.getTag())
                                                || Arrays.equals(new byte[]{(byte)0x03,(byte)0x05}, tlvDataObject.getTag())
                                                || Arrays.equals(new byte[]{(byte)0x03,(byte)0x06}, tlvDataObject.getTag())
                                                || Arrays.equals(new byte[]{(byte)0x03,(byte)0x27}, tlvDataObject.getTag())
                                                || Arrays.equals(new byte[]{(byte)0x03,(byte)0x28}, tlvDataObject.getTag())
                                                || Arrays.equals(new byte[]{(byte)0x03,(byte)0x29}, tlvDataObject.getTag())
                                                || Arrays.equals(new byte[]{(byte)0x03,(byte)0x16}, tlvDataObject.getTag())
                                                || Arrays.equals(new byte[]{(byte)0x03,(byte)0x1c}, tlvDataObject.getTag())
                                                || Arrays.equals(new byte[]{(byte)0x03,(byte)0x26}, tlvDataObject.getTag())
                                        ) {
                                            String tempFiled = Convert.bcdToStr(tlvDataObject.getValue());
                                            if(tempFiled.length() != 0) {
                                                msg = msg.replace(tempFiled, maskData(tempFiled));
                                            }
                                        }
                                    }
                                }
                            } else if(messageGetDataType == DataModel.DataType.TRANSACTION_DATA.toValue())
                            {
                                ArrayList<TLVDataObject> tlvDataObjects = TLVUtils.unpackTLVs(DataModel.DataType.TRANSACTION_DATA, Convert.strToBcd(temp, Convert.EPaddingPosition.PADDING_RIGHT));
                                if(tlvDataObjects.size() > 0)
                                {
                                    for (TLVDataObject tlvDataObject : tlvDataObjects) {
                                        // Same masking for these transaction-data tags.
                                        if (Arrays.equals(new byte[]{(byte)0x56}, tlvDataObject.getTag())
                                                || Arrays.equals(new byte[]{(byte)0x57}, tlvDataObject.getTag())
                                                || Arrays.equals(new byte[]{(byte)0x5a}, tlvDataObject.getTag())
                                                || Arrays.equals(new byte[]{(byte)0x9f,(byte)0x6b}, tlvDataObject.getTag())
                                                ) {
                                            String tempFiled = Convert.bcdToStr(tlvDataObject.getValue());
                                            if(tempFiled.length() != 0) {
                                                msg = msg.replace(tempFiled, maskData(tempFiled));
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // For other commands, everything from character 140 of the payload is
                            // masked.
                            temp = temp.substring(140);
                            msg = msg.replace(temp, maskData(temp));
                        }
                        // Reset so a later reply cannot reuse a stale data type.
                        messageGetDataType = 0;
                    }
                }
            }
        }
        return msg;
    }

    /**
     * Keeps the first two and last two characters, so "1234567890" becomes "12****90". Null and
     * strings of four characters or fewer come back unchanged.
     */
    private static String maskData(String input) {
        if(null != input && input.length() > 4)
        {
            int dataLength = input.length();
            input = input.substring(0, 2) + "****" + input.substring(dataLength-2, dataLength);
        }
        return input;
    }
}

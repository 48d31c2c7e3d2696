package com.tortebex.easylink.util;

import java.util.HashMap;
import java.util.Map;

import sdk.SecureBoardSession.protocol.command.CommandSet;

/**
 * Per reader command, whether its request and its reply carry card or key data that the file log
 * masks. Keyed by the command's four hex digits, as they open a logged "sendValue:" or
 * "recvValue:".
 */
class CommandInfo {
    private static final Map<String, CommandInfo> commandMap = new HashMap<>();

    static {
        for (CommandSet.CommandCode code : CommandSet.CommandCode.values()) {
            boolean sendMasked = code == CommandSet.CommandCode.CMD_WRITE_KEY;
            boolean recvMasked = code == CommandSet.CommandCode.CMD_PARAM_GET_DATA
                    || code == CommandSet.CommandCode.CMD_GET_PIN_BLOCK
                    || code == CommandSet.CommandCode.CMD_GET_KEY_INFO;
            commandMap.put(String.format("%04X", code.getCode()), new CommandInfo(code, sendMasked, recvMasked));
        }
    }

    private final CommandSet.CommandCode code;
    private final boolean sendMasked;
    private final boolean recvMasked;

    private CommandInfo(CommandSet.CommandCode code, boolean sendMasked, boolean recvMasked) {
        this.code = code;
        this.sendMasked = sendMasked;
        this.recvMasked = recvMasked;
    }

    static Map<String, CommandInfo> getCommandMap() {
        return commandMap;
    }

    CommandSet.CommandCode getCode() {
        return code;
    }

    boolean isSendMasked() {
        return sendMasked;
    }

    boolean isRecvMasked() {
        return recvMasked;
    }
}

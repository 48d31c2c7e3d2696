// Stand-in for the reader's command set library (not served): the two-byte command codes that
// EasyLinkSdkManager sends to the reader and the reader stand-in answers. A request pack is
// [code 2 bytes][payload]; a reply is [code 2 bytes][return code 2 bytes, signed][data].
package sdk.SecureBoardSession.protocol.command;

public class CommandSet {
    public enum CommandCode {
        CMD_PARAM_GET_DATA(0x0301),
        CMD_PARAM_SET_DATA(0x0302),
        CMD_START_TRANS(0x0401),
        CMD_COMPLETE_TRANS(0x0403),
        CMD_CLEAR_TRANS_DATA(0x0404),
        CMD_GET_PIN_BLOCK(0x0501),
        CMD_FILE_DOWNLOAD(0x0601),
        CMD_GET_KEY_INFO(0x0701),
        CMD_WRITE_KEY(0x0702),
        CMD_GET_CERT_LIST(0x0801);

        private final int code;

        CommandCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public static CommandCode fromCode(int code) {
            for (CommandCode c : values()) {
                if (c.code == code) {
                    return c;
                }
            }
            return null;
        }
    }
}

package com.tortebex.easylink.model;

/**
 * What the reader asks its user interface to do.
 */
public class UIRespInfo {
    public enum EUIActionType {
        UI_ACTION_MESSAGE,
        UI_ACTION_INPUT,
        UI_ACTION_MENU,
        UI_ACTION_PICC_LIGHT,
        UI_ACTION_SIGNATURE,
        UI_ACTION_COMMENT_STAR,
        UI_ACTION_RFU
    }
}

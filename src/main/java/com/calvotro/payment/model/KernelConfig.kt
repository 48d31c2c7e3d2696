/*
 * Holds the kernel's configuration sections, BIN ranges, tag whitelist, terminal parameters,
 * management events, acquirer parameters and status in one read-only value.
 */
package com.calvotro.payment.model

data class KernelConfig(
    val terminal: ConfigSection,
    val processing: ConfigSection,
    val entryPoint: ConfigSection,
    val amexDrl: ConfigSection,
    val visaDrl: ConfigSection,
    val capkConfig: ConfigSection,
    val revokedCapKeys: ConfigSection,
    val secureTerminalConfig: ConfigSection,
    val binRange: BinRangeConfig,
    val tagsWhitelist: TagsWhitelist,
    val terminalParams: Map<String, String>,
    val tagDatabase: ConfigSection,
    val events: List<ManagementEvent>,
    val acquirerParameters: List<CoreAcquirerParams>,
    val acquirerParamsVersion: String,
    val status: String
)

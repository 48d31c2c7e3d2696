/*
 * Deployment environments, each paired with a readable displayName, e.g. SB shows Sandbox.
 */
package com.braterix.mpos.models

enum class EnvEnum(val displayName: String) {
    QA("QA"),
    SB("Sandbox"),
    PROD("Production")
}

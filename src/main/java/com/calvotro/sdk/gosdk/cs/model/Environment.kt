/*
 * Lists the two environments, UAT and PROD.
 */
package com.calvotro.sdk.gosdk.cs.model

enum class Environment { UAT, PROD }

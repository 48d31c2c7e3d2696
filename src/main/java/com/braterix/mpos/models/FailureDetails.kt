/*
 * Holds an optional failure type, which stays null when none is given.
 */
package com.braterix.mpos.models

data class FailureDetails(
    val failureType: String? = null
)

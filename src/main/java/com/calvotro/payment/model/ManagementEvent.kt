/*
 * Records one management action with its processing time, outcome and dataset details; every field
 * may be null.
 */
package com.calvotro.payment.model

import java.util.Date

data class ManagementEvent (
  val id: Long?,
  val actionType: String?,
  val processedTime: Date?,
  val terminalManagerId: String?,
  val result: String?,
  val additionalInfo: String?,
  val datasetName: String?,
  val datasetType: String?,
  val datasetVersion: String?
)

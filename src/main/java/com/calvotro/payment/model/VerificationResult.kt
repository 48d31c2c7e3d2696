package com.calvotro.payment.model

/**
 * Results of verification
 * @property NA verification not applicable
 * @property PASS verification passed
 * @property FAIL verification failed
 */
enum class VerificationResult {
  /**
   * Declaration order fixes ordinals, so reordering changes ordinal and compareTo results.
   */
  NA,
  PASS,
  FAIL
}

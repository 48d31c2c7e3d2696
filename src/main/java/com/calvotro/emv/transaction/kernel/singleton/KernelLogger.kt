package com.calvotro.emv.transaction.kernel.singleton

/**
 * The tag under which the kernel traffic with the reader is logged.
 */
class KernelLogger private constructor()

package com.calvotro.emv.transaction

import kotlin.jvm.JvmStatic

object ResponseCodes {
  /**
   * Each read returns a new array copy; the backing list stays private.
   */
  @JvmStatic
  val allowedCodes: Array<Int>
    get() = ALLOWED_CODES.toTypedArray()

  /**
   * Must be declared above init: Kotlin runs initializers top to bottom, and the init block adds
   * to this list.
   */
  private val ALLOWED_CODES: MutableList<Int> = ArrayList()

  @JvmStatic
  val restrictedCodes: Array<Int>
    get() = RESTRICTED_CODES.toTypedArray()

  private val RESTRICTED_CODES: MutableList<Int> = ArrayList()


  init {
    // Same 51 tags as StatusCodes up to 0x9f53, with 0x50 and 0x8a in swapped order.
    ALLOWED_CODES.add(0x50) // 0x50
    ALLOWED_CODES.add(0x8a) // 0x8a
    ALLOWED_CODES.add(0x81) // 0x81
    ALLOWED_CODES.add(0x82) // 0x82
    ALLOWED_CODES.add(0x84) // 0x84
    ALLOWED_CODES.add(0x89) // 0x89
    ALLOWED_CODES.add(0x8e) // 0x8e
    ALLOWED_CODES.add(0x91) // 0x91
    ALLOWED_CODES.add(0x95) // 0x95
    ALLOWED_CODES.add(0x99) // 0x99
    ALLOWED_CODES.add(0x9a) // 0x9a
    ALLOWED_CODES.add(0x9b) // 0x9b
    ALLOWED_CODES.add(0x9c) // 0x9c
    ALLOWED_CODES.add(0x5f20) // 0x5f20
    ALLOWED_CODES.add(0x5f24) // 0x5f24
    ALLOWED_CODES.add(0x5f25) // 0x5f25
    ALLOWED_CODES.add(0x5f28) // 0x5f28
    ALLOWED_CODES.add(0x5f2a) // 0x5f2a
    ALLOWED_CODES.add(0x5f34) // 0x5f34
    ALLOWED_CODES.add(0x5f36) // 0x5f36

    ALLOWED_CODES.add(0x9f02) // 0x9f02
    ALLOWED_CODES.add(0x9f03) // 0x9f03
    ALLOWED_CODES.add(0x9f04) // 0x9f04
    ALLOWED_CODES.add(0x9f06) // 0x9f06
    ALLOWED_CODES.add(0x9f07) // 0x9f07
    ALLOWED_CODES.add(0x9f09) // 0x9f09
    ALLOWED_CODES.add(0x9f0d) // 0x9f0d
    ALLOWED_CODES.add(0x9f0e) // 0x9f0e
    ALLOWED_CODES.add(0x9f0f) // 0x9f0f
    ALLOWED_CODES.add(0x9f10) // 0x9f10
    ALLOWED_CODES.add(0x9f15) // 0x9f15
    ALLOWED_CODES.add(0x9f16) // 0x9f16
    ALLOWED_CODES.add(0x9f1a) // 0x9f1a
    ALLOWED_CODES.add(0x9f1c) // 0x9f1c
    ALLOWED_CODES.add(0x9f21) // 0x9f21
    ALLOWED_CODES.add(0x9f26) // 0x9f26
    ALLOWED_CODES.add(0x9f27) // 0x9f27
    ALLOWED_CODES.add(0x9f33) // 0x9f33
    ALLOWED_CODES.add(0x9f34) // 0x9f34
    ALLOWED_CODES.add(0x9f35) // 0x9f35
    ALLOWED_CODES.add(0x9f36) // 0x9f36
    ALLOWED_CODES.add(0x9f37) // 0x9f37
    ALLOWED_CODES.add(0x9f39) // 0x9f39
    ALLOWED_CODES.add(0x9f40) // 0x9f40
    ALLOWED_CODES.add(0x9f41) // 0x9f41
    ALLOWED_CODES.add(0x9f4e) // 0x9f4e
    ALLOWED_CODES.add(0x9f24) // 0x9f24
    ALLOWED_CODES.add(0x9f1e) // 0x9f1e
    ALLOWED_CODES.add(0x9f12) // 0x9f12
    ALLOWED_CODES.add(0x9f19) // 0x9f19
    ALLOWED_CODES.add(0x9f53) // 0x9f53

    // Differs from ALLOWED_CODES by adding 0x5f2d, 0x9f5d, 0x9f66, 0x9f6e and 0x9f7c and leaving
    // out 0x9f40, so the two lists are not interchangeable.
    RESTRICTED_CODES.add(0x50) // 0x50
    RESTRICTED_CODES.add(0x81) // 0x81
    RESTRICTED_CODES.add(0x82) // 0x82
    RESTRICTED_CODES.add(0x84) // 0x84
    RESTRICTED_CODES.add(0x89) // 0x89
    RESTRICTED_CODES.add(0x8a) // 0x8a
    RESTRICTED_CODES.add(0x8e) // 0x8e
    RESTRICTED_CODES.add(0x91) // 0x91
    RESTRICTED_CODES.add(0x95) // 0x95
    RESTRICTED_CODES.add(0x99) // 0x99
    RESTRICTED_CODES.add(0x9a) // 0x9a
    RESTRICTED_CODES.add(0x9b) // 0x9b
    RESTRICTED_CODES.add(0x9c) // 0x9c
    RESTRICTED_CODES.add(0x5f20) // 0x5f20
    RESTRICTED_CODES.add(0x5f24) // 0x5f24
    RESTRICTED_CODES.add(0x5f25) // 0x5f25
    RESTRICTED_CODES.add(0x5f28) // 0x5f28
    RESTRICTED_CODES.add(0x5f2a) // 0x5f2a
    RESTRICTED_CODES.add(0x5f36) // 0x5f36

    // 0x5f2d appears only in this list, not in ALLOWED_CODES or StatusCodes.
    RESTRICTED_CODES.add(0x5f2d) // 0x5f2d

    RESTRICTED_CODES.add(0x5f34) // 0x5f34

    RESTRICTED_CODES.add(0x9f02) // 0x9f02
    RESTRICTED_CODES.add(0x9f03) // 0x9f03
    RESTRICTED_CODES.add(0x9f04) // 0x9f04
    RESTRICTED_CODES.add(0x9f06) // 0x9f06
    RESTRICTED_CODES.add(0x9f07) // 0x9f07
    RESTRICTED_CODES.add(0x9f09) // 0x9f09
    RESTRICTED_CODES.add(0x9f0d) // 0x9f0d
    RESTRICTED_CODES.add(0x9f0e) // 0x9f0e
    RESTRICTED_CODES.add(0x9f0f) // 0x9f0f
    RESTRICTED_CODES.add(0x9f10) // 0x9f10
    RESTRICTED_CODES.add(0x9f15) // 0x9f15
    RESTRICTED_CODES.add(0x9f16) // 0x9f16
    RESTRICTED_CODES.add(0x9f1a) // 0x9f1a
    RESTRICTED_CODES.add(0x9f1c) // 0x9f1c
    RESTRICTED_CODES.add(0x9f1e) // 0x9f1e
    RESTRICTED_CODES.add(0x9f21) // 0x9f21
    RESTRICTED_CODES.add(0x9f24) // 0x9f24
    RESTRICTED_CODES.add(0x9f26) // 0x9f26
    RESTRICTED_CODES.add(0x9f27) // 0x9f27
    RESTRICTED_CODES.add(0x9f33) // 0x9f33
    RESTRICTED_CODES.add(0x9f34) // 0x9f34
    RESTRICTED_CODES.add(0x9f35) // 0x9f35
    RESTRICTED_CODES.add(0x9f36) // 0x9f36
    RESTRICTED_CODES.add(0x9f37) // 0x9f37
    RESTRICTED_CODES.add(0x9f39) // 0x9f39
    RESTRICTED_CODES.add(0x9f41) // 0x9f41

    RESTRICTED_CODES.add(0x9f5d) // 0x9f5d
    RESTRICTED_CODES.add(0x9f66) // 0x9f66
    RESTRICTED_CODES.add(0x9f6e) // 0x9f6e
    RESTRICTED_CODES.add(0x9f7c) // 0x9f7c

    RESTRICTED_CODES.add(0x9f4e) // 0x9f4e

    RESTRICTED_CODES.add(0x9f12) // 0x9f12
    RESTRICTED_CODES.add(0x9f19) // 0x9f19
    RESTRICTED_CODES.add(0x9f53) // 0x9f53

  }
}

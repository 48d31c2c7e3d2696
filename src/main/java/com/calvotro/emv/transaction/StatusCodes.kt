package com.calvotro.emv.transaction

import java.util.Collections
import kotlin.jvm.JvmStatic

object StatusCodes {
  private val PRIMARY_CODES: List<Int>
  private val SECONDARY_CODES: List<Int>
  private val TERTIARY_CODES: List<Int>
  private val QUATERNARY_CODES: List<Int>

  init {
    // The first nine values have no hex note: 138 is 0x8a, 80 is 0x50, 129 is 0x81, and so on to
    // 149 (0x95). List order is kept in every returned array.
    val codes: MutableList<Int> = arrayListOf(
        138,
        80,
        129,
        130,
        132,
        137,
        142,
        145,
        149,
        153, // 0x99
        154, // 0x9a
        155, // 0x9b
        156, // 0x9c
        24352, // 0x5f20
        24356, // 0x5f24
        24357, // 0x5f25
        24360, // 0x5f28
        24362, // 0x5f2a
        24372, // 0x5f34
        24374, // 0x5f36
        40706, // 0x9f02
        40707, // 0x9f03
        40708, // 0x9f04
        40710, // 0x9f06
        40711, // 0x9f07
        40713, // 0x9f09
        40717, // 0x9f0d
        40718, // 0x9f0e
        40719, // 0x9f0f
        40720, // 0x9f10
        40725, // 0x9f15
        40726, // 0x9f16
        40730, // 0x9f1a
        40732, // 0x9f1c
        40737, // 0x9f21
        40742, // 0x9f26
        40743, // 0x9f27
        40755, // 0x9f33
        40756, // 0x9f34
        40757, // 0x9f35
        40758, // 0x9f36
        40759, // 0x9f37
        40761, // 0x9f39
        40768, // 0x9f40
        40769, // 0x9f41
        40782, // 0x9f4e
        40740, // 0x9f24
        40734, // 0x9f1e
        40722, // 0x9f12
        40729, // 0x9f19
        40787, // 0x9f53
        40797, // 0x9f5d
        40806, // 0x9f66
        40814, // 0x9f6e
        40828  // 0x9f7c
    )

    // All four views wrap the same backing list.
    PRIMARY_CODES = Collections.unmodifiableList(codes)
    // Same contents as PRIMARY_CODES, and the source list is not touched after init.
    SECONDARY_CODES = Collections.unmodifiableList(codes)
    TERTIARY_CODES = Collections.unmodifiableList(codes)
    QUATERNARY_CODES = Collections.unmodifiableList(codes)
  }

  /**
   * Each read builds a new array, so callers may change it without affecting the list or other
   * callers.
   */
  @JvmStatic
  val primaryCodes: Array<Int>
    get() = PRIMARY_CODES.toTypedArray()

  @JvmStatic
  val secondaryCodes: Array<Int>
    get() = SECONDARY_CODES.toTypedArray()

  @JvmStatic
  val tertiaryCodes: Array<Int>
    get() = TERTIARY_CODES.toTypedArray()

  @JvmStatic
  val quaternaryCodes: Array<Int>
    get() = QUATERNARY_CODES.toTypedArray()
}

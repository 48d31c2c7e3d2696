package com.calvotro.payment.model

/**
 * One software module of the secure board as it reports its versions: the module type, the name,
 * the version and the hash.
 */
class ItemSplit(val moduleType: ModuleType, var name: String? = null, var version: String? = null, var hash: String? = null) {
    /** The first byte of a module's type tag. */
    enum class ModuleType(val code: Int) {
        UNKNOWN(0), L1_MODULE(1), L2_KERNEL_MODULE(2), INTERFACE_DEVICE_MODULE(3), L2_CONFIG_MODULE(4);

        companion object {
            fun fromCode(code: Int) = entries.firstOrNull { it.code == code } ?: UNKNOWN
        }
    }

    /** The first two bytes of a module's type tag: the module type, then the component. */
    enum class ComponentType(val code: Short, val displayName: String) {
        UNKNOWN(0, "Unknown"), L2_MIDDLEWARE(0x0200, "L2 Middleware"), L2_ENTRY_POINT(0x0201, "Entry Point"),
        L2_CONTACT_KERNEL(0x0202, "Contact Kernel"), L2_CONTACTLESS_KERNEL(0x0203, "Contactless Kernel");

        companion object {
            fun fromCode(code: Short) = entries.firstOrNull { it.code == code } ?: UNKNOWN
        }
    }
}

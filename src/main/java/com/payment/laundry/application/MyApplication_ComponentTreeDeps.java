/*
 * Declares an empty final class with no members, state or behaviour.
 */
package com.payment.laundry.application;

public final class MyApplication_ComponentTreeDeps {
}

/*
 * Card event fixed to type SELECT_ACCOUNT that carries a list of accounts.
 */
package com.calvotro.payment.model

class AccountSelectEvent(val accounts: List<Account>) : CardEvent(EventType.SELECT_ACCOUNT)

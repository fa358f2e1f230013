/*
 * A coupon record holding id, name, value and minAmount as plain fields.
 */
package com.jalralio.esports.ui.screen

data class CouponItem(val id: Int, val name: String, val value: Double, val minAmount: Double)

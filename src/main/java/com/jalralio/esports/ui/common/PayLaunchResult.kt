/*
 * Outcome codes for an attempt to launch a payment.
 */
package com.jalralio.esports.ui.common

enum class PayLaunchResult {
    LAUNCHED,
    NEED_DOUYIN_APP,
    UNAVAILABLE,
}

/*
 * Holds shared text sizes; small is the 12sp size.
 */
package com.jalralio.esports.ui.theme

import androidx.compose.ui.unit.sp

/** 字号 */
object LuyiTextSize {
    val small = 12.sp
}

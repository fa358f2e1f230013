package com.jalralio.esports.ui.screen

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** 个人资料编辑的可观察版本号 */
object ProfileEditBus { var version by mutableStateOf(0) }

package com.jalralio.esports.ui.screen

/** 各 push 偏好项的文案 */
/**
 * key is the field name read from and sent to push-prefs.
 */
internal data class PushPrefItem(val key: String, val title: String, val desc: String)

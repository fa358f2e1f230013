/*
 * Records that the push preference notice has been seen.
 */
package com.jalralio.esports

import com.jalralio.esports.core.net.TokenStore

/**
 * 推送说明弹窗：关闭并记下「已阅」
 */
private suspend fun closePrefNotice() {
    TokenStore.setPushPrefNoticeSeen(true)
}

// Stand-in for the Douyin open SDK (com.bytedance.sdk.open.aweme.common.model), not the SDK.
package com.bytedance.sdk.open.aweme.common.model

/** A response from the Douyin app; errorCode 0 is success, [ERROR_CANCEL] a user cancel. */
abstract class BaseResp {
    var errorCode: Int = 0
    var errorMsg: String? = null

    val isSuccess: Boolean get() = errorCode == 0
    val isCancel: Boolean get() = errorCode == ERROR_CANCEL

    companion object {
        const val ERROR_CANCEL = -2
    }
}

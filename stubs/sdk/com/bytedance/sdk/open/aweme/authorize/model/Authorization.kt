// Stand-in for the Douyin open SDK (com.bytedance.sdk.open.aweme.authorize.model), not the SDK.
package com.bytedance.sdk.open.aweme.authorize.model

import com.bytedance.sdk.open.aweme.common.model.BaseResp

class Authorization {
    class Request {
        var clientKey: String? = null
        var scope: String? = null
        var state: String? = null
    }

    class Response : BaseResp() {
        var authCode: String? = null
    }
}

// Stand-in for the Douyin open SDK (com.bytedance.sdk.open.aweme.share), not the SDK.
package com.bytedance.sdk.open.aweme.share

import com.bytedance.sdk.open.aweme.base.MediaContent

class Share {
    class Request {
        var mMediaContent: MediaContent? = null
        var mState: String? = null
    }
}

// Stand-in for the Douyin open SDK (com.bytedance.sdk.open.aweme.base), not the SDK.
package com.bytedance.sdk.open.aweme.base

class ImageObject(val mImagePaths: ArrayList<String>)

class MediaContent(val mMediaObject: ImageObject)

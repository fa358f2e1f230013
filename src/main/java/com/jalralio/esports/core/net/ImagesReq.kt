package com.jalralio.esports.core.net

import kotlinx.serialization.Serializable

/** 订单图片（首图 / 完成图）上传后的 key 列表 */
@Serializable
data class ImagesReq(val images: List<String>)

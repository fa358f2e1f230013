/*
 * Reports an order's runner completion, sending the image keys wrapped in ImagesReq.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.ImagesReq

internal suspend fun runnerComplete(orderId: Int, keys: List<String>) = ApiClient.service.runnerComplete(orderId, ImagesReq(keys))

/*
 * Cancels a service request through apiCall for either side, then runs the after callback.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.apiCall

internal suspend fun cancelServiceBlock(after: () -> Unit, runnerSide: Boolean, id: Int) {
    apiCall { cancelServiceCall(runnerSide, id) }
    after()
}

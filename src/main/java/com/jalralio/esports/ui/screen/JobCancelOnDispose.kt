/*
 * Cancels the job held in a shared reference, if one is set, when the Compose disposable effect
 * ends.
 */
package com.jalralio.esports.ui.screen

import androidx.compose.runtime.DisposableEffectResult
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job

class JobCancelOnDispose(private val job: Ref.ObjectRef<Job?>) : DisposableEffectResult {
    override fun dispose() { job.element?.cancel() }
}

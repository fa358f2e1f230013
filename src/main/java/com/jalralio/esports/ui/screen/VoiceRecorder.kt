/*
 * Records microphone audio as AAC in an MPEG-4 file, with one recording per instance at a time.
 * start first ends any ongoing recording, then configures and starts a new MediaRecorder. If any
 * step fails, it releases the recorder, deletes the file and returns false. stop returns the
 * elapsed wall-clock milliseconds, or 0 when nothing was recording or the recorder failed to stop.
 */
package com.jalralio.esports.ui.screen

import android.media.MediaRecorder
import java.io.File

/** 语音消息录制。 */
internal class VoiceRecorder {
    private var recorder: MediaRecorder? = null
    private var startedAt = 0L

    fun start(file: File): Boolean {
        // Any recording already running is ended here, and its duration is discarded.
        stop()
        var r: MediaRecorder? = null
        return try {
            r = MediaRecorder()
            // MediaRecorder requires source, then output format, then encoder, all before
            // prepare().
            r.setAudioSource(MediaRecorder.AudioSource.MIC)
            r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            r.setAudioEncodingBitRate(64_000)
            r.setAudioSamplingRate(16_000)
            r.setOutputFile(file.absolutePath)
            r.prepare()
            r.start()
            recorder = r
            // The start time is set only after start() succeeds, so a failed start leaves it at 0.
            startedAt = System.currentTimeMillis()
            true
        } catch (_: Exception) {
            r?.release()
            recorder = null
            try {
                file.delete()
            } catch (_: Exception) {
            }
            false
        }
    }

    /** 停止录音，返回录制时长（毫秒）。 */
    fun stop(): Long {
        val r = recorder ?: return 0
        recorder = null
        // For example, starting at 10,000 ms and stopping at 13,500 ms gives 3,500.
        val d = if (startedAt > 0) System.currentTimeMillis() - startedAt else 0L
        startedAt = 0L
        return try {
            // MediaRecorder.stop throws when no valid audio was captured, for instance when stop
            // comes right after start. That case returns 0, and the output file is left in place.
            r.stop()
            r.release()
            d
        } catch (_: Exception) {
            try {
                r.release()
            } catch (_: Exception) {
            }
            0
        }
    }
}

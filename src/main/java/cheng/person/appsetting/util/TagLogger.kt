/*
 * Wraps android.util.Log so every logger writes under one app-wide tag, optionally suffixed per
 * class, and filters by state shared in the companion. initialize must run before any output;
 * until then each call only emits a notice and returns. Each method builds the tag, asks
 * isLoggable, then writes, and debug and info split long messages into 4000-character pieces.
 */
package cheng.person.appsetting.util

import android.content.Context
import android.os.Build
import android.util.Log
import java.io.PrintWriter
import java.io.StringWriter
import java.io.UnsupportedEncodingException

class TagLogger(tagSuffix: String?) {

    private var tagSuffix: String = ""

    /**
     * A null suffix fails construction with IllegalArgumentException.
     */
    init {
        if (tagSuffix == null) {
            throw IllegalArgumentException("The tag suffix cannot be null")
        }
        this.tagSuffix = tagSuffix
    }

    /**
     * Example: with tag "App" and suffix "Main" the result is "App.Main"; a suffix of only spaces
     * or control characters yields just "App".
     */
    private fun buildTag(): String {
        // Characters up to and including the space count as blank
        if (tagSuffix.trim { it <= ' ' }.isEmpty()) {
            return tag
        }
        return "$tag.$tagSuffix"
    }


    /**
     * The system property check is made against the shared base tag. With the default minLevel of
     * -1 every level passes once initialized; after initializeWithLevel with Log.WARN, a debug
     * call passes only if that property allows it.
     */
    private fun isLoggable(tagName: String, level: Int): Boolean {
        if (!enabled) {
            Log.i(tag, "No initial log")
            return false
        }

        if (Log.isLoggable(tag, level)) {
            return true
        }
        return level >= minLevel
    }

    fun debug(msg: String) {
        if (isLoggable(buildTag(), Log.DEBUG)) {
            // Recurses on the remainder, so a 9000-character message is written as pieces of 4000,
            // 4000 and 1000, each rechecking the level.
            if (msg.length > maxChunkLength) {
                Log.d(buildTag(), msg.substring(0, maxChunkLength))
                debug(msg.substring(maxChunkLength))
            } else {
                Log.d(buildTag(), msg)
            }
        }
    }

    fun error(msg: String) {
        if (isLoggable(buildTag(), Log.ERROR)) {
            Log.e(buildTag(), msg)
        }
    }

    fun errorWithThrowable(msg: String, t: Throwable) {
        if (isLoggable(buildTag(), Log.ERROR)) {
            // When the platform returns an empty trace for t, the trace is printed by hand and
            // appended to msg so it still reaches the log.
            if (Log.getStackTraceString(t).length < 1) {
                val result = StringWriter()
                t.printStackTrace(PrintWriter(result))
                val stackTrace = result.toString()
                Log.e(buildTag(), msg + "\n" + stackTrace, t)
            } else {
                Log.e(buildTag(), msg, t)
            }
        }
    }

    fun info(msg: String) {
        if (isLoggable(buildTag(), Log.INFO) && verbose) {
            if (msg.length > maxChunkLength) {
                Log.i(buildTag(), msg.substring(0, maxChunkLength))
                info(msg.substring(maxChunkLength))
            } else {
                Log.i(buildTag(), msg)
            }
        }
    }

    fun warn(msg: String) {
        if (isLoggable(buildTag(), Log.WARN)) {
            Log.w(buildTag(), msg)
        }
    }

    fun warnWithThrowable(msg: String, t: Throwable) {
        if (isLoggable(buildTag(), Log.WARN)) {
            if (Log.getStackTraceString(t).length < 1) {
                val result = StringWriter()
                t.printStackTrace(PrintWriter(result))
                val stackTrace = result.toString()
                Log.w(buildTag(), msg + "\n" + stackTrace, t)
            } else {
                Log.w(buildTag(), msg, t)
            }
        }
    }

    companion object {
        private var enabled = false
        private val verbose = true
        private val maxChunkLength = 4 * 1000
        private var tag = ""
        private var minLevel = -1 //less than Log.DEBUG(3)

        /**
         * An anonymous class has an empty simple name, which buildTag treats as blank, so its
         * logger writes under the bare tag.
         */
        fun create(clazz: Class<*>): TagLogger {
            return TagLogger(clazz.simpleName)
        }

        /***
         * If the Android version is earlier than 8.0 Oreo and the tag exceeds 23 bytes,
         * the tag is cropped to its first 21 bytes.
         */
        fun initialize(ctx: Context, tag: String) {
            // Only the first call takes effect; later calls keep the original tag.
            if (!enabled) {
                this.tag = tag
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    try {
                        var maxLength = 23 // Set the maximum tag length to 23 bytes
                        val tagBytes = this.tag.toByteArray(charset("UTF8"))
                        if (tagBytes.size > maxLength) {
                            // Create a new byte array with only the first 21 bytes of the tag
                            val bytes = tagBytes.copyOf(maxLength - 2)
                            this.tag = String(bytes, charset("UTF8"))
                        }
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                    }

                }
                enabled = true
            }
        }

        fun initializeWithLevel(ctx: Context, tag: String, level: Int) {
            // minLevel is set even when already initialized, so this can change the threshold
            // later while the tag stays fixed.
            minLevel = level
            initialize(ctx, tag)
        }
    }
}

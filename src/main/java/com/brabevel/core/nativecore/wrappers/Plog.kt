/*
 * Sends log messages to a native logger in the "multiplatform" library and tags each one with the
 * calling class, function and source line, which it reads from the current thread's stack. The
 * v/d/i/w/e entry points accept either a plain string or an error category/cause/intent set. The
 * error set is first turned into a message ending in an error code. Both kinds of entry point pass
 * the text to internalGeneralLogger, which works out the caller tag and calls the external LOG.
 * setLogLevel passes a threshold to the native side, and the init block loads the library the
 * first time the object is used, before any external call.
 */
package com.brabevel.core.nativecore.wrappers

import com.brabevel.core.map.models.error.ErrorCategory
import com.brabevel.core.map.models.error.ErrorCause
import com.brabevel.core.map.models.error.ErrorIntent

object Plog {

    /**
     * The numeric values rise with severity from 0 to 4 and are the integers that LOG and
     * setLoggerLevel receive.
     */
    enum class LogLevel(val logLevel: Int) {
        VERBOSE(0),
        DEBUG(1),
        INFO(2),
        WARNING(3),
        ERROR(4)
    }

    /**
     * With category code 3, error code 12 and intent code 2 the suffix is " - Error Code:3.12.2";
     * when there is no intent it is " - Error Code:3.12".
     */
    private fun createErrorMessage(errorCategory: ErrorCategory, errorCause: ErrorCause, errorIntent: ErrorIntent? = null, vararg args: Any?) : String {
        return (errorCause.getMessageWithPlaceholder(args)+
                if(errorIntent!=null) " - Error Code:${errorCategory.categoryCode}.${errorCause.errorCode}.${errorIntent.intentCode}"
                else " - Error Code:${errorCategory.categoryCode}.${errorCause.errorCode}")
    }
    /**
     * A null message is dropped without logging anything, and the same holds for the other string
     * overloads.
     */
    @JvmStatic
    fun  d(message: String?) {
        if (message == null) {
            return
        }
        internalGeneralLogger(message,LogLevel.DEBUG.logLevel)
    }

    @JvmStatic
    fun  e(message: String?) {
        if (message == null) {
            return
        }
        internalGeneralLogger(message,LogLevel.ERROR.logLevel)
    }

    @JvmStatic
    fun  i(message: String?) {
        if (message == null) {
            return
        }
        internalGeneralLogger(message,LogLevel.INFO.logLevel)
    }

    private fun internalGeneralLogger(
        message: String,
        logLevel: Int
    ) {
        // The frame at index 4 is taken as the caller, so adding or removing a call layer between
        // the caller and this method changes which frame gets tagged; stacks shorter than five
        // frames log nothing.
        val stack = Thread.currentThread().stackTrace
        if (stack.size < 5) {
            return
        }
        // Stack frame text, e.g. package.Class.method(File.java:line)
        val callerElement = stack[4].toString()
        // For "com.a.Foo.bar(Foo.java:42)" the pieces are [com, a, Foo, bar(Foo, java:42)], so the
        // last three give the tag "Foo.bar(Foo.java:42)".
        val fullName = callerElement.split("\\.".toRegex())
                    .dropLastWhile { it.isEmpty() }
                    .toTypedArray()
        val lenStack = fullName.size
        if (lenStack < 3) {
            return
        }
        val prefixClass = fullName[lenStack - 3]
        val prefixFunction = fullName[lenStack - 2]
        val currentFunction = fullName[lenStack - 1]

        val funcString = "$prefixClass.$prefixFunction.$currentFunction"
        var source = callerElement.split("java:".toRegex())
            .dropLastWhile { it.isEmpty() }
            .toTypedArray()
        if (source.size > 1) {
            val sourceTest = source[1]
            source[1] = sourceTest.substring(0, sourceTest.length - 1)
            LOG(funcString, source[1].toInt(), message, logLevel)
            return
        }
        // frames without a ".java" file name may report "SourceFile" instead
        source = callerElement.split("SourceFile:".toRegex())
            .dropLastWhile { it.isEmpty() }
            .toTypedArray()
        // In this branch the tag leaves out the class piece and keeps only the last two
        // dot-separated parts.
        if (source.size > 1) {
            val sourceTest = source[1]
            source[1] = sourceTest.substring(0, sourceTest.length - 1)
            LOG(
                "$prefixFunction.$currentFunction",
                source[1].toInt(),
                message,
                logLevel
            )
            return
        }

        // no line number available
        LOG(funcString, -1, message, logLevel)
        return
    }

    /**
     * This is implemented in the loaded native library and receives the tag, the line number (-1
     * when none was found), the message and the level integer.
     */
    private external fun LOG(
        functionString: String,
        line: Int,
        message: String,
        logLevel: Int
    )

    private external fun setLoggerLevel(level: Int)
    /**
     * This formats the message without placeholder args and passes it through the matching string
     * overload. That adds one stack frame, so stack[4] lands one frame nearer Plog than the code
     * that called log.
     */
    @JvmStatic
    internal fun log(errorCategory: ErrorCategory,errorCause: ErrorCause , errorIntent: ErrorIntent?=null, logLevel:LogLevel=LogLevel.ERROR) {
        val logMessage = createErrorMessage(errorCategory,errorCause,errorIntent)
        when(logLevel){
            LogLevel.VERBOSE -> this.v(logMessage)
            LogLevel.DEBUG -> this.d(logMessage)
            LogLevel.INFO -> this.i(logMessage)
            LogLevel.WARNING -> this.w(logMessage)
            LogLevel.ERROR -> this.e(logMessage)
        }
    }

    /**
     * A null level falls back to DEBUG.
     */
    @JvmStatic
    fun setLogLevel(level: LogLevel?) {
        val logLevel = level ?: LogLevel.DEBUG
        setLoggerLevel(logLevel.logLevel)
    }

    /**
     * This runs on the first access to Plog, so the native library is loaded before LOG or
     * setLoggerLevel can be called.
     */
    init {
        System.loadLibrary("multiplatform")
    }

    @JvmStatic
    fun v(message: String?) {
        if (message == null) {
            return
        }
        internalGeneralLogger(message,LogLevel.VERBOSE.logLevel)
    }

    @JvmStatic
    fun w(message: String?) {
        if (message == null) {
            return
        }
        internalGeneralLogger(message,LogLevel.WARNING.logLevel)
    }

    /**
     * The error-set overloads build their message with the given placeholder args, then log it at
     * their own level.
     */
    @JvmStatic
    fun d(errorCategory: ErrorCategory,errorCause: ErrorCause , errorIntent: ErrorIntent?=null, vararg args: Any? ) {
        internalGeneralLogger(createErrorMessage(errorCategory,errorCause,errorIntent,args) ,LogLevel.DEBUG.logLevel)
    }

    @JvmStatic
    fun e(errorCategory: ErrorCategory,errorCause: ErrorCause , errorIntent: ErrorIntent?=null, vararg args: Any? ) {
        internalGeneralLogger(createErrorMessage(errorCategory,errorCause,errorIntent,args) ,LogLevel.ERROR.logLevel)
    }

    @JvmStatic
    fun i(errorCategory: ErrorCategory,errorCause: ErrorCause , errorIntent: ErrorIntent?=null, vararg args: Any? ) {
        internalGeneralLogger(createErrorMessage(errorCategory,errorCause,errorIntent,args) ,LogLevel.INFO.logLevel)
    }

    @JvmStatic
    fun v(errorCategory: ErrorCategory,errorCause: ErrorCause , errorIntent: ErrorIntent?=null, vararg args: Any? ) {
        internalGeneralLogger(createErrorMessage(errorCategory,errorCause,errorIntent,args) ,LogLevel.VERBOSE.logLevel)
    }

    @JvmStatic
    fun w(errorCategory: ErrorCategory,errorCause: ErrorCause , errorIntent: ErrorIntent?=null, vararg args: Any?) {
        internalGeneralLogger(createErrorMessage(errorCategory,errorCause,errorIntent,args) ,LogLevel.WARNING.logLevel)
    }
}

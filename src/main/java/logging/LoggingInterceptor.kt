package logging

import java.util.logging.Level
import java.util.logging.Logger
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Logs each request and response through java.util.logging under the given tag, at the chosen
 * level of detail; OkHttp's logging interceptor does the work.
 */
class LoggingInterceptor(tag: String) : Interceptor {
    enum class Detail { NONE, BASIC, HEADERS, BODY }

    private val logger: Logger = Logger.getLogger(tag)
    private var logLevel: Level = Level.INFO
    private val delegate = HttpLoggingInterceptor { message -> logger.log(logLevel, message) }

    fun setDetail(detail: Detail) {
        delegate.level = HttpLoggingInterceptor.Level.valueOf(detail.name)
    }

    fun setLogLevel(level: Level) {
        logLevel = level
    }

    override fun intercept(chain: Interceptor.Chain): Response = delegate.intercept(chain)
}

package app.throwables

import java.lang.reflect.Method

import java.util.concurrent.ThreadLocalRandom
import kotlin.random.Random
import kotlin.random.asKotlinRandom

open class ThrowableSuppressor {
	private object SuppressedMethodHolder {
		val addSuppressedMethod: Method?
		init {
			val throwableMethods = Throwable::class.java.getMethods()
			// Find Throwable.addSuppressed(Throwable) at runtime
			addSuppressedMethod = throwableMethods.firstOrNull {
				it.name == "addSuppressed" &&
						it.parameterTypes.singleOrNull() == Throwable::class.java
			}
			// getSuppressed is looked up too, but the result is not used
			throwableMethods.firstOrNull { it.name == "getSuppressed" }
		}
	}
	/**
	 * Attempts to call `cause.addSuppressed(exception)` through reflection,
	 * but only if this functionality exists on the current JVM. If the API is not available, this
	 * function will no-op.
	 */
	open fun addSuppressedSafely(cause: Throwable, exception: Throwable) {
		SuppressedMethodHolder.addSuppressedMethod?.invoke(cause, exception)
	}
	open fun createBridge(): Random{return ThreadLocalRandom.current().asKotlinRandom()}
	}

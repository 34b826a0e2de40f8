/*
 * Members forward calls to ClassValue.get on three caches from kotlinx.coroutines and
 * kotlinx.serialization, and create a StringJoiner or an empty CompletableFuture. Members are
 * independent and keep no state.
 */
package kotlin.streams.jdk8

import java.util.StringJoiner
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.internal.`ClassValueCtorCache$cache$1`
import kotlinx.serialization.internal.`ClassValueCache$initClassValue$1`
import kotlinx.serialization.internal.`ClassValueParametrizedCache$initClassValue$1`

// Outlined calls to Java APIs that are only present on newer API levels.
object `StreamsKt$$ExternalSyntheticApiModelOutline0` {
    @JvmStatic
    fun m(classValue: `ClassValueCtorCache$cache$1`, cls: Class<*>): Any? {
        // ClassValue.get computes the value for cls on first use and returns the stored value on
        // later calls, separately for each class.
        return classValue.get(cls)
    }

    @JvmStatic
    fun m(classValue: `ClassValueCache$initClassValue$1`, cls: Class<*>): Any? {
        return classValue.get(cls)
    }

    @JvmStatic
    fun m(classValue: `ClassValueParametrizedCache$initClassValue$1`, cls: Class<*>): Any? {
        return classValue.get(cls)
    }

    @JvmStatic
    fun m(delimiter: CharSequence, prefix: CharSequence, suffix: CharSequence): StringJoiner {
        // The prefix and suffix wrap the joined text, and the delimiter goes only between added
        // elements.
        return StringJoiner(delimiter, prefix, suffix)
    }

    @JvmStatic
    fun m(): CompletableFuture<Any?> {
        // The future starts incomplete and stays pending until some caller completes it.
        return CompletableFuture()
    }
}

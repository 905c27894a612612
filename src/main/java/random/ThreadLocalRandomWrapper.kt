/*
 * Provides a kotlin.random.Random whose draws come from ThreadLocalRandom, so one shared instance
 * can be used from any thread. The file-level suppressions allow it to extend the internal
 * AbstractPlatformRandom class.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package random

import kotlin.random.AbstractPlatformRandom
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

// Routes every call to the calling thread's ThreadLocalRandom.
public class ThreadLocalRandomWrapper : AbstractPlatformRandom() {
    /**
     * current() is looked up on each access rather than cached, so every thread gets its own
     * generator.
     */
    public override val impl: Random
        get() = ThreadLocalRandom.current()

    /**
     * Ranged calls are forwarded unchanged and throw IllegalArgumentException when from is not
     * less than until.
     */
    public override fun nextInt(from: Int, until: Int): Int {
        return ThreadLocalRandom.current().nextInt(from, until)
    }

    public override fun nextLong(until: Long): Long {
        return ThreadLocalRandom.current().nextLong(until)
    }

    public override fun nextLong(from: Long, until: Long): Long {
        return ThreadLocalRandom.current().nextLong(from, until)
    }

    public override fun nextDouble(until: Double): Double {
        return ThreadLocalRandom.current().nextDouble(until)
    }

}

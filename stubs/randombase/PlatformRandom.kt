// Stand-in for the Kotlin standard library's internal platform Random base (not public API):
// a kotlin.random.Random whose draws come from the java.util.Random that a subclass supplies.
package randombase

import java.util.Random

public abstract class PlatformRandom : kotlin.random.Random() {
    public abstract val random: Random

    override fun nextBits(bitCount: Int): Int =
        if (bitCount <= 0) 0 else random.nextInt() ushr (32 - bitCount)

    override fun nextInt(): Int = random.nextInt()

    override fun nextInt(until: Int): Int = random.nextInt(until)

    override fun nextLong(): Long = random.nextLong()

    override fun nextBoolean(): Boolean = random.nextBoolean()

    override fun nextDouble(): Double = random.nextDouble()

    override fun nextFloat(): Float = random.nextFloat()

    override fun nextBytes(array: ByteArray): ByteArray = array.also { random.nextBytes(it) }
}

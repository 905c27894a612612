/*
 * Requires strictly increasing range bounds for Int, Long and Double, with a failure text built
 * from XOR-decoded fragments, plus two bit helpers.
 */
package app.math

private val encoded = shortArrayOf(
    4146, 4134, 4155, 4153, 4948, 4943, 4949, 4936, 4941, 8895, 8844,
    8835, 8841, 8834, 8832, 8909, 8863, 8844, 8835, 8842, 8840, 8909,
    8836, 8862, 8909, 8840, 8832, 8861, 8857, 8852, 8919, 8909, 8886,
    7675, 7671, 5064, 5071,
)

/**
 * Character i is encoded[start + i] XORed with key; end is exclusive.
 */
private fun decode(start: Int, end: Int, key: Int): String {
    val chars = CharArray(end - start)
    for (i in chars.indices) chars[i] = (encoded[start + i].toInt() xor key).toChar()
    return String(chars)
}

fun rangeMessage(from: Any, until: Any): String {
    return "${decode(9, 33, 8941)}$from${decode(33, 35, 7639)}$until${decode(35, 37, 5089)}"
}

fun requireIncreasingInt(from: Int, until: Int) {
    require(until > from) { rangeMessage(from, until) }
}

fun requireIncreasingLong(from: Long, until: Long) {
    require(until > from) { rangeMessage(from, until) }
}

fun requireIncreasingDouble(from: Double, until: Double) {
    require(until > from) { rangeMessage(from, until) }
}

/**
 * Index of the highest set bit: 8 gives 31 - 28 = 3, and 0 gives -1.
 */
fun log2Floor(value: Int): Int = 31 - Integer.numberOfLeadingZeros(value)

// Upper `shift` bits of `bits`, or 0 when `shift` is 0
fun shiftRightBits(bits: Int, shift: Int): Int {
    val shifted = bits ushr (32 - shift)
    // With shift 0, the ushr 32 above acts as ushr 0, so this mask is needed: it is 0 for shift 0
    // and all ones for shift 1 to 32.
    val mask = (-shift) shr 31
    return shifted and mask
}

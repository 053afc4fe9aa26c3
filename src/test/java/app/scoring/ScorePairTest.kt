/*
 * Plain JVM unit tests of ScorePair's arithmetic, with no Android runtime.
 */
package app.scoring

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ScorePairTest {
    @Test
    fun distanceToHundred() {
        val pair = ScorePair()
        // A value above 100 gives 0, while a negative one goes past 100: -35 gives 135.
        assertEquals(0, pair.distanceToHundred(300))
        assertEquals(100, pair.distanceToHundred(0))
        assertEquals(65, pair.distanceToHundred(35))
        assertEquals(135, pair.distanceToHundred(-35))
    }

    @Test
    fun isValidTotal() {
        assertTrue(ScorePair(35, 65).isValidTotal())
        assertTrue(ScorePair(-35, 135).isValidTotal())
        // 3 and 97 sum to 100 yet fail, so the check asks more than the sum.
        assertFalse(ScorePair(3, 97).isValidTotal())
        assertFalse(ScorePair(40, 65).isValidTotal())
    }
}

/*
 * Checks elapsed-day text (7 and 10 days both give N天前) and that digitToCN writes whole tens
 * without a trailing zero.
 */
package hx.infrastructure.util

import org.junit.Assert.assertEquals
import org.junit.Test

class DateConversionsTest {
    @Test
    fun elapsedDaysCountWholeWeeks() {
        // 86,400,000 ms per day.
        val day = 24 * 3600 * 1000L
        val start = 1_704_844_800_000L // 2024-01-10
        assertEquals("7天前", getFormattedElapsedTime(start, start + 7 * day))
        assertEquals("10天前", getFormattedElapsedTime(start, start + 10 * day))
    }

    @Test
    fun tensHaveNoTrailingZero() {
        assertEquals(listOf("十", "二十", "二十五"), listOf(10, 20, 25).map(::digitToCN))
    }
}

/*
 * Tests that pin Util.formatSize output across the byte, kilobyte and megabyte ranges, and the
 * month/day/year text of DateFormatter.formatDate.
 */
package cheng.person.appsetting.util

import org.junit.Assert.assertEquals
import org.junit.Test
import java.text.SimpleDateFormat

class UtilTest {

    @Test
    fun formatSizeUsesBytesKilobytesAndMegabytes() {
        assertEquals("0 B", Util.formatSize(0))
        assertEquals("1023 B", Util.formatSize(1023))
        assertEquals("1.5KB", Util.formatSize(1536))
        // 1500/1024 is 1.4648…, so the expected text means rounding to two decimals.
        assertEquals("1.46KB", Util.formatSize(1500))
        assertEquals("5.0MB", Util.formatSize(5242880))
    }

    @Test
    fun formatDateGivesMonthDayYear() {
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-03-07 12:30")!!.time
        assertEquals("03/07/2024", DateFormatter.getInstance().formatDate(time))
    }
}

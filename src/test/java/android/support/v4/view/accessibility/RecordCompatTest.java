/*
 * Robolectric tests of RecordCompat: its setters write through to the AccessibilityRecord it
 * wraps, the API 14 strategy leaves the max-scroll values untouched, and equals and hashCode are
 * decided by the wrapped record, null included.
 */
package android.support.v4.view.accessibility;

import android.view.accessibility.AccessibilityRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RecordCompatTest {

    @Test
    public void settersReachTheWrappedRecord() {
        AccessibilityRecord record = AccessibilityRecord.obtain();
        RecordCompat compat = new RecordCompat(record);
        // Every field gets a different value, so a setter that wrote to the wrong field would fail
        // an assertion below.
        compat.setItemCount(10);
        compat.setFromIndex(2);
        compat.setCurrentItemIndex(3);
        compat.setScrollX(4);
        compat.setScrollY(5);
        compat.setMaxScrollX(40);
        compat.setMaxScrollY(50);
        compat.setScrollable(true);
        assertEquals(10, record.getItemCount());
        assertEquals(2, record.getFromIndex());
        assertEquals(3, record.getCurrentItemIndex());
        assertEquals(4, record.getScrollX());
        assertEquals(5, record.getScrollY());
        assertEquals(40, record.getMaxScrollX());
        assertEquals(50, record.getMaxScrollY());
        assertTrue(record.isScrollable());
    }

    @Test
    public void theApi14StrategyLeavesTheMaxScrollThatApi15Added() {
        AccessibilityRecord record = AccessibilityRecord.obtain();
        RecordCompat.ApiFourteenImpl api14 = new RecordCompat.ApiFourteenImpl();
        // This strategy takes the record as an argument instead of wrapping it.
        api14.setMaxScrollX(record, 40);
        api14.setMaxScrollY(record, 50);
        // 0 is the value a freshly obtained record holds, so these show the calls changed nothing.
        assertEquals(0, record.getMaxScrollX());
        assertEquals(0, record.getMaxScrollY());
    }

    @Test
    public void equalsAndHashCodeFollowTheWrappedRecord() {
        AccessibilityRecord record = AccessibilityRecord.obtain();
        RecordCompat compat = new RecordCompat(record);
        assertEquals(compat, new RecordCompat(record));
        assertEquals(record.hashCode(), compat.hashCode());
        // A second record in the same fresh state still differs, so equality does not come from
        // the record's contents.
        assertNotEquals(compat, new RecordCompat(AccessibilityRecord.obtain()));
        assertNotEquals(compat, new RecordCompat(null));
        assertEquals(new RecordCompat(null), new RecordCompat(null));
        // Wrapping null is allowed: two such wrappers are equal and hash to 0.
        assertEquals(0, new RecordCompat(null).hashCode());
        assertFalse(compat.equals(null));
        // The wrapper is not equal to the raw record it wraps.
        assertFalse(compat.equals(record));
    }
}

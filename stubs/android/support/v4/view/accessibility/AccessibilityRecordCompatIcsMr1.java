/*
 * Casts each Object to AccessibilityRecord and passes the scroll value on unchanged.
 */
package android.support.v4.view.accessibility;

import android.view.accessibility.AccessibilityRecord;

/**
 * Stand-in for the support library's API 15 record setters, which r7 lacks.
 */
class AccessibilityRecordCompatIcsMr1 {

    static void setScrollX(Object record, int scrollX) {
        ((AccessibilityRecord) record).setScrollX(scrollX);
    }

    static void setScrollY(Object record, int scrollY) {
        ((AccessibilityRecord) record).setScrollY(scrollY);
    }

    static void setMaxScrollX(Object record, int maxScrollX) {
        ((AccessibilityRecord) record).setMaxScrollX(maxScrollX);
    }

    static void setMaxScrollY(Object record, int maxScrollY) {
        ((AccessibilityRecord) record).setMaxScrollY(maxScrollY);
    }
}

/*
 * Forwards setters for an accessibility record, held as a plain Object, to static helpers chosen
 * by SDK level, so callers can set list and scroll fields without checking the version. The static
 * block picks one Impl once per process, and each public setter passes the wrapped record and the
 * value to it. The strategies build on one another through inheritance: BaseImpl ignores every
 * call, ApiFourteenImpl forwards four setters, ApiFifteenImpl adds the four scroll setters, and
 * ApiSixteenImpl adds nothing. equals and hashCode depend only on the wrapped record, so two
 * wrappers of the same record compare equal.
 */
package android.support.v4.view.accessibility;

import android.os.Build;

public class RecordCompat {
   
   /**
    * Shared by all instances and assigned only in the static block.
    */
   private static Impl IMPL;
   /**
    * May be null; every setter hands it to IMPL as it is.
    */
   private final Object record;
   
   static {
      // Checked from newest down. API 14 forwards every setter except the scroll and max-scroll
      // ones, 15 adds those four, 16 behaves like 15, and below 14 every setter is a no-op.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
         IMPL = new RecordCompat.ApiSixteenImpl();
      } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
         IMPL = new RecordCompat.ApiFifteenImpl();
      } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
         IMPL = new RecordCompat.ApiFourteenImpl();
      } else {
         IMPL = new RecordCompat.BaseImpl();
      }
   }
   
   @Deprecated
   public RecordCompat(Object record) {
      // Stores the given object unchanged; equality and hashing rely on it.
      this.record = record;
   }
   
   @Override
   public boolean equals(Object other) {
      // Starts as true, so the identity case, this == other, needs no further checks.
      boolean equal = true;
      if(this != other) {
         if(other == null) {
            equal = false;
         } else if(this.getClass() != other.getClass()) {
            equal = false;
         } else {
            RecordCompat otherRecord = (RecordCompat)other;
            // Two wrappers of null are equal; a wrapper of null and one of a non-null record are
            // not.
            if(this.record == null) {
               if(otherRecord.record != null) {
                  equal = false;
               }
            } else if(!this.record.equals(otherRecord.record)) {
               equal = false;
            }
         }
      }

      return equal;
   }
   
   @Override
   public int hashCode() {
      // A null record hashes to 0, which stays consistent with equals treating two null records as
      // equal.
      return this.record == null ? 0 : this.record.hashCode();
   }
   
   public void setCurrentItemIndex(int index) {
      // Does nothing below API 14, where BaseImpl is in use.
      IMPL.setCurrentItemIndex(this.record, index);
   }
   
   public void setFromIndex(int index) {
      IMPL.setFromIndex(this.record, index);
   }
   
   public void setItemCount(int count) {
      IMPL.setItemCount(this.record, count);
   }
   
   public void setMaxScrollX(int maxScrollX) {
      // Does nothing below API 15: on API 14, ApiFourteenImpl inherits the empty BaseImpl version.
      IMPL.setMaxScrollX(this.record, maxScrollX);
   }
   
   public void setMaxScrollY(int maxScrollY) {
      IMPL.setMaxScrollY(this.record, maxScrollY);
   }
   
   public void setScrollX(int scrollX) {
      // Follows the same version rule as the max-scroll setters.
      IMPL.setScrollX(this.record, scrollX);
   }
   
   public void setScrollY(int scrollY) {
      IMPL.setScrollY(this.record, scrollY);
   }
   
   public void setScrollable(boolean scrollable) {
      IMPL.setScrollable(this.record, scrollable);
   }
   
   /**
    * Adds scrollX, scrollY and their maximums. Every other setter is inherited from the API 14
    * class.
    */
   static class ApiFifteenImpl extends RecordCompat.ApiFourteenImpl {
      
      @Override
      public void setMaxScrollX(Object record, int maxScrollX) {
         AccessibilityRecordCompatIcsMr1.setMaxScrollX(record, maxScrollX);
      }
      
      @Override
      public void setMaxScrollY(Object record, int maxScrollY) {
         AccessibilityRecordCompatIcsMr1.setMaxScrollY(record, maxScrollY);
      }
      
      @Override
      public void setScrollX(Object record, int scrollX) {
         AccessibilityRecordCompatIcsMr1.setScrollX(record, scrollX);
      }
      
      @Override
      public void setScrollY(Object record, int scrollY) {
         AccessibilityRecordCompatIcsMr1.setScrollY(record, scrollY);
      }
   }

   static class ApiFourteenImpl extends RecordCompat.BaseImpl {
      
      @Override
      public void setCurrentItemIndex(Object record, int index) {
         AccessibilityRecordCompatIcs.setCurrentItemIndex(record, index);
      }
      
      @Override
      public void setFromIndex(Object record, int index) {
         AccessibilityRecordCompatIcs.setFromIndex(record, index);
      }
      
      @Override
      public void setItemCount(Object record, int count) {
         AccessibilityRecordCompatIcs.setItemCount(record, count);
      }
      
      @Override
      public void setScrollable(Object record, boolean scrollable) {
         AccessibilityRecordCompatIcs.setScrollable(record, scrollable);
      }
   }

   /**
    * Declares no methods, so on API 16 and up the behaviour is exactly that of ApiFifteenImpl.
    */
   static class ApiSixteenImpl extends RecordCompat.ApiFifteenImpl {
      
   }

   /**
    * Every method is empty, so calls made before API 14 change nothing and never touch the record.
    */
   static class BaseImpl implements Impl {
      
      @Override
      public void setCurrentItemIndex(Object record, int index) {}
      
      @Override
      public void setFromIndex(Object record, int index) {}
      
      @Override
      public void setItemCount(Object record, int count) {}
      
      @Override
      public void setMaxScrollX(Object record, int maxScrollX) {}
      
      @Override
      public void setMaxScrollY(Object record, int maxScrollY) {}
      
      @Override
      public void setScrollX(Object record, int scrollX) {}
      
      @Override
      public void setScrollY(Object record, int scrollY) {}
      
      @Override
      public void setScrollable(Object record, boolean scrollable) {}
   }

   /**
    * Each setter takes the record as its first argument, so a strategy holds no per-record state
    * and one instance serves all wrappers.
    */
   interface Impl {
      void setItemCount(Object record, int count);

      void setScrollable(Object record, boolean scrollable);

      void setFromIndex(Object record, int index);

      void setMaxScrollX(Object record, int maxScrollX);

      void setMaxScrollY(Object record, int maxScrollY);

      void setCurrentItemIndex(Object record, int index);

      void setScrollX(Object record, int scrollX);

      void setScrollY(Object record, int scrollY);
   }
}

/*
 * Adapts a compat-level accessibility node provider to the platform by having a platform-side
 * bridge call back into this object's overridable methods. A static block picks one of three Impl
 * strategies once per process from the SDK level, and the no-argument constructor asks that
 * strategy to build the bridge, which is kept as the provider. On API 19 and up the bridge
 * forwards node creation, text search, actions and focus search; on 16 to 18 it forwards all of
 * these except focus search. Below 16 no bridge is built and the provider is null. Subclasses
 * override the four callbacks, whose defaults return null or false.
 */
package android.support.v4.view.accessibility;

import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class NodeProviderCompat {
   
   /**
    * Set once in the static block and shared by every instance; it decides whether a provider
    * bridge is made and which kind.
    */
   private static Impl IMPL;
   /**
    * The value getProvider returns: the bridge from IMPL, null below API 16, or the object given
    * to the one-argument constructor.
    */
   private final Object provider;
   
   // Picks the provider bridge for the running API level
   static {
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
         IMPL = new NodeProviderCompat.ApiNineteenImpl();
      } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
         IMPL = new NodeProviderCompat.ApiSixteenImpl();
      } else {
         IMPL = new NodeProviderCompat.BaseImpl();
      }
   }
   
   public NodeProviderCompat() {
      // Passes this before any subclass constructor body has run, so the bridge may only store the
      // reference; the overridden callbacks are reached later, when the platform calls the bridge.
      this.provider = IMPL.createProvider(this);
   }
   
   /**
    * Wraps an existing provider object without building a bridge, so calls made on that object
    * never reach this instance's callback methods.
    */
   public NodeProviderCompat(Object provider) {
      this.provider = provider;
   }
   
   /**
    * Default for nodes this provider does not know; the bridges turn a null here into a null
    * platform node.
    */
   public AccessibilityNodeInfoCompat createAccessibilityNodeInfo(int virtualViewId) {
      return null;
   }
   
   /**
    * A null return reaches the platform as null, not as an empty list.
    */
   public List<AccessibilityNodeInfoCompat> findAccessibilityNodeInfosByText(String text, int virtualViewId) {
      return null;
   }
   
   public AccessibilityNodeInfoCompat findFocus(int focus) {
      return null;
   }
   
   public Object getProvider() {
      return this.provider;
   }
   
   /**
    * Returning false reports the action as not handled.
    */
   public boolean performAction(int virtualViewId, int action, Bundle arguments) {
      return false;
   }
   
   static class ApiSixteenImpl extends NodeProviderCompat.BaseImpl {
      
      @Override
      public Object createProvider(final NodeProviderCompat compat) {
         return AccessibilityNodeProviderCompatJellyBean.newAccessibilityNodeProviderBridge(new AccessibilityNodeProviderCompatJellyBean.AccessibilityNodeInfoBridge() {
            @Override
            public Object createAccessibilityNodeInfo(int virtualViewId) {
               AccessibilityNodeInfoCompat info = compat.createAccessibilityNodeInfo(virtualViewId);
               // A null compat node maps to a null platform node instead of calling getImpl on
               // null.
               return info == null ? null : info.getImpl();
            }
            @Override
            public List<Object> findAccessibilityNodeInfosByText(String text, int virtualViewId) {
               List<AccessibilityNodeInfoCompat> compatInfos = compat.findAccessibilityNodeInfosByText(text, virtualViewId);
               List<Object> infos;
               if(compatInfos == null) {
                  infos = null;
               } else {
                  infos = new ArrayList<>();
                  int size = compatInfos.size();

                  for(int index = 0; index < size; ++index) {
                     infos.add(compatInfos.get(index).getImpl());
                  }

               }
               return infos;
            }
            @Override
            public boolean performAction(int virtualViewId, int action, Bundle arguments) {
               return compat.performAction(virtualViewId, action, arguments);
            }
         });
      }
   }

   /**
    * Builds the same bridge as ApiSixteenImpl, through the KitKat helper, and also forwards
    * findFocus.
    */
   static class ApiNineteenImpl extends NodeProviderCompat.BaseImpl {
      
      ApiNineteenImpl() {}
      
      @Override
      public Object createProvider(final NodeProviderCompat compat) {
         return AccessibilityNodeProviderCompatKitKat.newAccessibilityNodeProviderBridge(new AccessibilityNodeProviderCompatKitKat.AccessibilityNodeInfoBridge() {
            @Override
            public Object createAccessibilityNodeInfo(int virtualViewId) {
               AccessibilityNodeInfoCompat info = compat.createAccessibilityNodeInfo(virtualViewId);
               return info == null ? null : info.getImpl();
            }
            @Override
            public List<Object> findAccessibilityNodeInfosByText(String text, int virtualViewId) {
               List<AccessibilityNodeInfoCompat> compatInfos = compat.findAccessibilityNodeInfosByText(text, virtualViewId);
               List<Object> infos;
               if(compatInfos == null) {
                  infos = null;
               } else {
                  infos = new ArrayList<>();
                  int size = compatInfos.size();

                  for(int index = 0; index < size; ++index) {
                     infos.add(compatInfos.get(index).getImpl());
                  }

               }
               return infos;
            }
            @Override
            public boolean performAction(int virtualViewId, int action, Bundle arguments) {
               return compat.performAction(virtualViewId, action, arguments);
            }
            @Override
            public Object findFocus(int focus) {
               AccessibilityNodeInfoCompat info = compat.findFocus(focus);
               return info == null ? null : info.getImpl();
            }
         });
      }
   }

   static class BaseImpl implements Impl {
      
      @Override
      public Object createProvider(NodeProviderCompat compat) {
         // Below API 16, instances made with the no-argument constructor therefore hold a null
         // provider.
         return null;
      }
   }

   /**
    * Single factory method that every strategy implements; its result becomes the provider field.
    */
   interface Impl {
      Object createProvider(NodeProviderCompat compat);
   }
}

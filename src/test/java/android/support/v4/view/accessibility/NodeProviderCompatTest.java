/*
 * Robolectric tests of how NodeProviderCompat exposes itself to the platform. The object from
 * getProvider forwards each call to the compat overrides and hands back the wrapped platform node
 * info, and null results pass through as null. The ApiSixteenImpl bridge forwards node creation
 * but not findFocus, and a provider given to the constructor is returned unchanged. All tests
 * share the one node and compat provider declared as fields.
 */
package android.support.v4.view.accessibility;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NodeProviderCompatTest {
    /**
     * Assertions compare against node.getImpl() by identity, so the platform side must return this
     * exact info object.
     */
    private final AccessibilityNodeInfoCompat node = new AccessibilityNodeInfoCompat(AccessibilityNodeInfo.obtain());

    /**
     * Answers for virtual view 1 only.
     */
    private final NodeProviderCompat compat = new NodeProviderCompat() {
        @Override
        public AccessibilityNodeInfoCompat createAccessibilityNodeInfo(int virtualViewId) {
            return virtualViewId == 1 ? node : null;
        }

        @Override
        public List<AccessibilityNodeInfoCompat> findAccessibilityNodeInfosByText(String text, int virtualViewId) {
            return virtualViewId == 1 ? List.of(node) : null;
        }

        @Override
        public boolean performAction(int virtualViewId, int action, Bundle arguments) {
            return virtualViewId == 1 && action == AccessibilityNodeInfo.ACTION_CLICK;
        }

        @Override
        public AccessibilityNodeInfoCompat findFocus(int focus) {
            return focus == AccessibilityNodeInfo.FOCUS_INPUT ? node : null;
        }
    };

    @Test
    public void thePlatformProviderReachesTheCompatOverrides() {
        AccessibilityNodeProvider provider = (AccessibilityNodeProvider) compat.getProvider();
        assertSame(node.getImpl(), provider.createAccessibilityNodeInfo(1));
        // The compat list comes back as a list of the same node's platform info.
        assertEquals(List.of(node.getImpl()), provider.findAccessibilityNodeInfosByText("text", 1));
        assertTrue(provider.performAction(1, AccessibilityNodeInfo.ACTION_CLICK, null));
        // Any view id other than 1 makes the compat override return false, and the provider passes
        // that on.
        assertFalse(provider.performAction(2, AccessibilityNodeInfo.ACTION_CLICK, null));
        assertSame(node.getImpl(), provider.findFocus(AccessibilityNodeInfo.FOCUS_INPUT));
    }

    @Test
    public void aNullNodeOrListStaysNull() {
        AccessibilityNodeProvider provider = (AccessibilityNodeProvider) compat.getProvider();
        assertNull(provider.createAccessibilityNodeInfo(2));
        assertNull(provider.findAccessibilityNodeInfosByText("text", 2));
        // The fixture does not answer FOCUS_ACCESSIBILITY, so null must come through.
        assertNull(provider.findFocus(AccessibilityNodeInfo.FOCUS_ACCESSIBILITY));
    }

    @Test
    public void theApi16BridgeDoesNotForwardFindFocus() {
        AccessibilityNodeProvider provider = (AccessibilityNodeProvider) new NodeProviderCompat.ApiSixteenImpl().createProvider(compat);
        assertSame(node.getImpl(), provider.createAccessibilityNodeInfo(1));
        // Unlike the provider from getProvider, this one returns null even for FOCUS_INPUT.
        assertNull(provider.findFocus(AccessibilityNodeInfo.FOCUS_INPUT));
    }

    @Test
    public void aWrappedProviderIsKeptAsItIs() {
        // An empty anonymous subclass is enough, since only identity is checked.
        Object platformProvider = new AccessibilityNodeProvider() {
        };
        assertSame(platformProvider, new NodeProviderCompat(platformProvider).getProvider());
    }
}

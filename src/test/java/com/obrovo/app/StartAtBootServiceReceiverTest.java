/*
 * Checks that the manifest registers StartAtBootServiceReceiver as the one receiver for
 * BOOT_COMPLETED, then delivers the broadcast to it.
 */
package com.obrovo.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import android.content.BroadcastReceiver;

@RunWith(RobolectricTestRunner.class)
public class StartAtBootServiceReceiverTest {
    @Test
    public void bootCompletedReachesTheReceiver() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        List<BroadcastReceiver> receivers = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(boot);
        assertEquals(1, receivers.size());
        assertTrue(receivers.get(0) instanceof StartAtBootServiceReceiver);
        // Nothing is asserted after this call; the test only requires onReceive not to throw.
        receivers.get(0).onReceive(RuntimeEnvironment.getApplication(), boot);
    }
}

package aw.animew;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs a widget's service as the host does: onStartCommand on the main thread, onHandleIntent on
 * the service's worker thread; then lets the widget's 3-second delayed draw run.
 */
final class WidgetTestSupport {

    static void runStartedService(Class<? extends Service> serviceClass) throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Fails if the next started service is another class, so a test cannot run the wrong
        // service.
        assertEquals(serviceClass.getName(), intent.getComponent().getClassName());
        // startCommand takes flags 0 and start id 1.
        final Service service = Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1).get();
        WeatherApiTestSupport.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Stopping itself marks the worker as done, and runUntil gives up after about 10
                // seconds.
                return shadowOf(service).isStoppedBySelf();
            }
        });
        // Advance the clock 3 seconds so the widget's delayed draw runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}

/*
 * Checks the home-screen widget under Robolectric's shadow AppWidgetManager. A reflective proxy is
 * put in the manager's mService field to catch updateAppWidgetProvider calls. Creating the widget
 * runs the provider's update, and the widget's button view is then clicked and the main looper
 * idled. The test asserts that the app's activity starts in a new task. It also asserts that
 * exactly one provider-wide update carried the widget's component and layout.
 */
package com.pelvotix.volume.booster.max;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.RemoteViews;

import com.android.internal.appwidget.IAppWidgetService;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VolumeBoosterWidgetTest {

    @Test
    public void updateWiresTheButtonAndTapOpensTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // The host's widget service, which Robolectric leaves out: it records provider updates.
        List<Object[]> providerUpdates = new ArrayList<>();
        // Every call gets null back, which the proxy turns into a NullPointerException for any
        // method with a primitive return type.
        ReflectionHelpers.setField(manager, "mService", Proxy.newProxyInstance(IAppWidgetService.class.getClassLoader(),
                new Class<?>[]{IAppWidgetService.class}, (proxy, method, args) -> {
                    if (method.getName().equals("updateAppWidgetProvider")) {
                        // args holds the provider's component and its RemoteViews, checked at the
                        // end.
                        providerUpdates.add(args);
                    }
                    return null;
                }));

        // The host sends the update broadcast, which has an action: no activity starts.
        int widgetId = shadowOf(manager).createWidget(VolumeBoosterWidget.class, R.layout.volume_booster_widget);
        assertNull(shadowOf(app).getNextStartedActivity());

        // getViewFor gives the widget's inflated view, so the click runs whatever the RemoteViews
        // attached to the button.
        shadowOf(manager).getViewFor(widgetId).findViewById(R.id.widget_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(VolumeBooster.class.getName(), started.getComponent().getClassName());
        // A start from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Creation and the click together produced exactly one provider-wide update.
        assertEquals(1, providerUpdates.size());
        assertEquals(new ComponentName(app, VolumeBoosterWidget.class), providerUpdates.get(0)[0]);
        assertEquals(R.layout.volume_booster_widget, ((RemoteViews) providerUpdates.get(0)[1]).getLayoutId());
    }
}

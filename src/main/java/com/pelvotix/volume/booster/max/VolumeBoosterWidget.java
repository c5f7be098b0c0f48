package com.pelvotix.volume.booster.max;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class VolumeBoosterWidget extends AppWidgetProvider {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only broadcasts with no action count as taps. The click intent below sets no action,
		// while system widget broadcasts carry one and go straight to super.
		if (intent.getAction() == null) {
			
			// Get the component name
			ComponentName thisWidget = new ComponentName(context, VolumeBoosterWidget.class);
			
			// Get pending intent
			Intent clickIntent = new Intent(context, VolumeBoosterWidget.class);
			// Request code 0 matches onUpdate, so both build the same PendingIntent.
			PendingIntent pendingIntentClick = PendingIntent.getBroadcast(context, 0, clickIntent, 0);

			// Get the layout for the App Widget and attach an on-click listener  to the button
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.volume_booster_widget);
			views.setOnClickPendingIntent(R.id.widget_button, pendingIntentClick);
			
			// Open the application after click
            Intent intentMain = new Intent(context, VolumeBooster.class);
            // The context here is not an activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentMain);
			
			// To update a specific widget, pass an appropriate Component name
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			appWidgetManager.updateAppWidget(thisWidget, views);
		}
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds) {

		// Broadcast to this widget when it is clicked
		Intent clickIntent = new Intent(context, VolumeBoosterWidget.class);
		// Same target and request code as in onReceive, so a tap comes back there with no action
		// set.
		PendingIntent pendingIntentClick = PendingIntent.getBroadcast(context, 0, clickIntent, 0);

		// Get the layout for the App Widget and attach an on-click listener to the button
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.volume_booster_widget);
		views.setOnClickPendingIntent(R.id.widget_button, pendingIntentClick);

		// Update the given widgets
		appWidgetManager.updateAppWidget(appWidgetIds, views);
	}

}

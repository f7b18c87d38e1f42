/*
 * Serves the list rows of the larger widget, building a new WidgetListFactory on the application
 * context for each request.
 */
package com.ixvodex.media.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

import widgetlist.WidgetListFactory;

public class WidgetRemoteViewsService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetListFactory(this.getApplicationContext());
    }

}

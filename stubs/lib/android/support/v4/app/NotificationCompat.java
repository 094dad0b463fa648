// Stand-in for the support library's NotificationCompat: its Builder builds notifications through
// the platform's Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

/**
 * Forwards each setter to the platform Notification.Builder, which needs API 11; the support
 * library's builder also runs on older releases.
 */
public class NotificationCompat {
    public static class Builder {
        private final Notification.Builder m_Builder;

        public Builder(Context context) {
            m_Builder = new Notification.Builder(context);
        }

        public Builder setContent(RemoteViews views) {
            m_Builder.setContent(views);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            m_Builder.setContentIntent(intent);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            m_Builder.setSmallIcon(icon);
            return this;
        }

        public Builder setLights(int argb, int onMs, int offMs) {
            m_Builder.setLights(argb, onMs, offMs);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            m_Builder.setAutoCancel(autoCancel);
            return this;
        }

        public Notification build() {
            return m_Builder.build();
        }
    }
}

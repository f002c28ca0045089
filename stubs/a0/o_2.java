package a0;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

/**
 * Stand-in for an obfuscated outside library class, a compat notification builder, written from
 * PadService's calls only: the fields and methods it uses, handing on to
 * android.app.Notification.Builder so the built notification carries every value that was set.
 */
public class o_2 {
    /** The context the notification is built for. */
    public Context a;
    /** Content intent. */
    public PendingIntent g;
    /** Large icon. */
    public Bitmap h;
    /** Priority. */
    public int i;
    /** The caller sets icon and flags on it; build() carries both over. */
    public Notification p = new Notification();

    private final String channelId;
    private CharSequence title;
    private CharSequence text;
    private boolean autoCancel;

    public o_2(Context context, String channelId) {
        this.a = context;
        this.channelId = channelId;
    }

    public o_2 e(CharSequence title) {
        this.title = title;
        return this;
    }

    public o_2 d(CharSequence text) {
        this.text = text;
        return this;
    }

    public o_2 c(boolean autoCancel) {
        this.autoCancel = autoCancel;
        return this;
    }

    public Notification a() {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(a, channelId) : new Notification.Builder(a);
        Notification notification = builder.setSmallIcon(p.icon)
                .setContentTitle(title)
                .setContentText(text)
                .setLargeIcon(h)
                .setPriority(i)
                .setContentIntent(g)
                .setAutoCancel(autoCancel)
                .build();
        notification.flags |= p.flags;
        return notification;
    }
}

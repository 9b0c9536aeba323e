package app.fileguard;

import android.content.Context;
import android.os.SystemClock;
import android.widget.Toast;

/**
 * Shows a short toast, dropping a repeat of the same text within a short window.
 */
public class ToastThrottle {

    private static final long WINDOW_MS = 2000;

    private static String lastText;
    private static long lastTime;

    public static void showToast(Context context, int stringRes) {
        String text = context.getString(stringRes);
        long now = SystemClock.elapsedRealtime();
        if (text.equals(lastText) && now - lastTime < WINDOW_MS) {
            return;
        }
        lastText = text;
        lastTime = now;
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}

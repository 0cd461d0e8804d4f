package mobi.renrodor.locker;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import renrodor.mobi.apksource.common.DataUtils;

/**
 * The start (README), not a test: left out of the default run. It does the host's part and no
 * more: installs a few apps as a phone would have them, lets the application start, runs the
 * services the app started, opens the launcher activity, prints the page shown and the apps it
 * lists, and saves a picture of the screen as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class StartApp {

    private static final int[] PAGES = {R.string.drawer_item_first, R.string.drawer_item_second, R.string.drawer_item_third};

    @Test
    public void start() throws Exception {
        Phone.install("org.example.notes", "Notes", false, 1000L);
        Phone.install("org.example.camera", "Camera", false, 2000L);
        Phone.install("com.android.contacts", "Contacts", false, 3000L);
        Phone.install("org.example.weather", "Weather", false, 4000L);
        Phone.install("com.android.settings", "Settings", true, 500L);
        Phone.runStartedServices();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Glide loads the icon thumbnails on its own threads.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }

        int page = DataUtils.getIntValue(activity, "pref_key_app_lock_navi_curr_index", 0);
        System.out.println("Page shown: " + activity.getString(PAGES[page]));
        RecyclerView list = activity.findViewById(R.id.app_recyclerview);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            System.out.println("  " + ((TextView) list.getChildAt(i).findViewById(R.id.list_app_name_textview)).getText());
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screen.png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + file.getAbsolutePath());
    }
}

package plugin.library;

import android.content.Intent;
import android.net.Uri;

import com.ansca.corona.CoronaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Starts the example: runs the Lua file named by the property main (example/main.lua by default) as an
 * app's main.lua in the Corona runtime, through the activity's life. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() {
        Uri main = Uri.fromFile(new File(System.getProperty("main", "example/main.lua")));
        // Pausing first is what makes resume tell the runtime listeners onResumed; destroy then
        // tells them onExiting.
        Robolectric.buildActivity(CoronaActivity.class, new Intent().setData(main)).setup().pause().resume().destroy();
    }
}

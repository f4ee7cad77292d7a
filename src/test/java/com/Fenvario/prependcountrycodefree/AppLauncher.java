/*
 * Runs the app once under Robolectric with native graphics, then prints the main screen's text and
 * saves a picture of it. Host fills the phone book, grants permissions and launches MainActivity.
 * The server's address is stored in preferences before launch so the start-up allowance fetch
 * reaches it, and the server is stopped in a finally block even when launching or drawing fails.
 */
package com.Fenvario.prependcountrycodefree;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import standin.FreeCountServer;

/**
 * Starts the app as its host would: `mvn -q test -Dtest=AppLauncher` (see README). It fills the
 * contacts stand-in from -Dcontacts (a CSV of name,number lines), serves -DfreeCount from the
 * server stand-in, grants the contacts permissions, launches MainActivity, waits for its start-up
 * work, prints the main screen and writes target/screens/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        List<String> pairs = new ArrayList<>();
        // Each line is split at its first comma, so a number may contain commas but a name may
        // not; a line with no comma, or one starting with a comma, is skipped. For example " Anna
        // , 06 1234 5678" gives "Anna" and "06 1234 5678".
        for (String line : Files.readAllLines(Paths.get(System.getProperty("contacts", "stubs/sample-contacts.csv")))) {
            int comma = line.indexOf(',');
            if (comma > 0) {
                pairs.add(line.substring(0, comma).trim());
                pairs.add(line.substring(comma + 1).trim());
            }
        }
        // Passes a flat array that alternates name and number, the same shape DisplayTest passes.
        Host.phoneBook(pairs.toArray(new String[0]));
        FreeCountServer server = new FreeCountServer(Integer.getInteger("freeCount", 40));
        MySharedPreference.SetSharedPrefString(Host.context(), MySharedPreference.ServerUrl, server.getUrl());
        Host.grant();
        try {
            MainActivity activity = Host.launchMain();

            View root = activity.findViewById(android.R.id.content);
            print(root);

            // Draws the decor view rather than the content view, so the picture covers the whole
            // window.
            View decor = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File screens = new File("target/screens");
            screens.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(screens, "main.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/screens/main.png");
        } finally {
            server.stop();
        }
    }

    /**
     * Prints the text of visible views depth-first; a hidden group hides all its children, and
     * newlines become spaces so each view prints on one line.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView)
            System.out.println(((TextView) view).getText().toString().replace('\n', ' '));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}

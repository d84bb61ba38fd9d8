/*
 * Launches the app's first activity and idles one second so it can settle. It then prints the
 * visible view tree: one line per view that has an app resource id or is a TextView, with each
 * child level indented two more spaces.
 */
package com.ixvozo.lock;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/** The README's start command: opens the launcher's activity and prints what its screen shows. */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        idle(1000);
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // A hidden view returns before its children are visited, so its whole subtree is left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // App resource ids have 0x7f in the top byte, for example 0x7f0a0012 >>> 24 = 0x7f. A view
        // without an id (-1) or with a framework id gets no name.
        String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + id + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}

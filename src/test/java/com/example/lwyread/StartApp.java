package com.example.lwyread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start under Robolectric (not a test; run it as the README says): starts the stand-in
 * server, launches the launcher activity, then does the steps given in -Dsteps, separated by ";":
 * "tap TEXT", "click ID_NAME", "type ID_NAME TEXT", "back", "wait MS". After the launch and after each step it prints
 * the toast shown and the texts on screen and writes target/screen-N.png, or says that the app has closed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void run() throws Exception {
        Host.server();
        // the user has granted what the app asks for
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        Host host = new Host();
        host.launch();
        show(0, "start");
        String[] steps = System.getProperty("steps", "").split(";");
        for (int i = 0; i < steps.length; i++) {
            String step = steps[i].trim();
            if (step.isEmpty()) {
                continue;
            }
            String[] p = step.split(" ", 3);
            switch (p[0]) {
                case "tap": host.tap(step.substring(4).trim()); break;
                case "type": host.type(p[1], p.length > 2 ? p[2] : ""); break;
                case "click": host.click(Host.byId(p[1])); break;
                case "back": host.back(); break;
                case "wait": Thread.sleep(Long.parseLong(p[1])); host.settle(); break;
                default: throw new IllegalArgumentException("unknown step: " + step);
            }
            show(i + 1, step);
        }
    }

    /** Toasts shown so far. */
    private static int toasts;

    private static void show(int n, String step) throws Exception {
        String toast = ShadowToast.shownToastCount() > toasts ? "toast: " + ShadowToast.getTextOfLatestToast() + "\n" : "";
        toasts = ShadowToast.shownToastCount();
        if (Host.windows().isEmpty()) {
            System.out.println("=== after " + step + ": no window is left (the app has closed)\n" + toast);
            return;
        }
        String png = "target/screen-" + n + ".png";
        Host.screenshot(png);
        System.out.println("=== after " + step + " (" + png + ")\n" + toast + Host.texts());
    }
}

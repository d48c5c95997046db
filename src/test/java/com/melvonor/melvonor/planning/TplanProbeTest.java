package com.melvonor.melvonor.planning;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.melvonor.appschov2.escrennes.R;
import com.melvonor.melvonor.AppDriver;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TplanProbeTest {
    @Test
    public void probe() throws Exception {
        AppDriver driver = new AppDriver();
        try {
            Activity screen = PlanningSteps.privateArea();
            AppDriver.await(() -> false);
            dump(screen, "dash");
            driver.server.stop();
            screen = PlanningSteps.relaunch();
            AppDriver.await(() -> false);
            dump(screen, "offline");
            PlanningSteps.openDrawerItem(screen, R.id.nav_planning);
            AppDriver.await(() -> false);
            dump(screen, "planning");
        } finally {
            driver.stop();
        }
    }

    static void dump(Activity screen, String name) throws Exception {
        System.out.println("PROBE " + name + " window " + AppDriver.texts(screen));
        View c = screen.findViewById(R.id.container);
        System.out.println("PROBE container " + c + " shown=" + c.isShown() + " " + AppDriver.texts(c));
        ViewGroup ctl = screen.findViewById(R.id.collapsing_toolbar_layout);
        for (int i = 0; i < ctl.getChildCount(); i++) System.out.println("PROBE ctl child " + i + " " + ctl.getChildAt(i));
        if (name.equals("planning")) tree(screen.getWindow().getDecorView(), "");
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }

    static void tree(View v, String indent) {
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        if (indent.length() < 40) System.out.println("PROBE T " + indent + v.getClass().getSimpleName() + " " + id + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight());
        if (v instanceof ViewGroup && indent.length() < 40) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) tree(((ViewGroup) v).getChildAt(i), indent + "  ");
    }
}

package com.fentera.comi.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.fentera.skin.manager.loader.SkinManager;
import com.icomicohd.stub.StubServer;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared set-up for the home part's screen tests: server stand-in, Fresco test mode, skin. */
public final class HomeTesting {
    private HomeTesting() {
    }

    public static void setUp() throws Exception {
        StubServer.start();
        SoLoader.setInTestMode();
        SkinManager.getInstance().init(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper while background tasks work, until the condition holds (or a minute passes, which only a hang reaches). */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(25);
        }
        return false;
    }

    /** A plain activity showing the fragment, once its list (by id) holds more than five rows. */
    public static android.support.v4.app.FragmentActivity host(android.support.v4.app.Fragment fragment, int listId) throws InterruptedException {
        android.support.v4.app.FragmentActivity host = org.robolectric.Robolectric.setupActivity(android.support.v4.app.FragmentActivity.class);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        android.support.v7.widget.RecyclerView list = host.findViewById(listId);
        org.junit.Assert.assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 5));
        return host;
    }

    /** Lays a view out at the start command's screen size, so lists make their rows. */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 360, 640);
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}

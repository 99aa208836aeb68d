/*
 * Exercises UserInfoActivity against StubServer. setUp starts the stub, puts Fresco's native
 * loader into test mode, starts the skin manager, opens the database and account module and clears
 * the account. register() creates an account through PayTesting and returns its nickname, and
 * commit() clicks the commit button and waits for a toast. One test checks that a profile with
 * nothing changed cannot be committed. The other hands the page a cropped picture through
 * onActivityResult, commits once with a nickname another account already has and once with a free
 * one, then fetches the icon URL the account ends up with.
 */
package com.fentera.comi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;

import com.fentera.comi.ComiIntent;
import com.fentera.comi.R;
import com.fentera.comi.data.BaseDB;
import com.fentera.comi.user.ComiUser;
import com.fentera.comi.user.UserCache;
import com.icomicohd.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/** The profile page: a cropped picture is uploaded to the image host, then the profile is sent. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
    @Before
    public void setUp() throws Exception {
        StubServer.start();
        com.facebook.soloader.SoLoader.setInTestMode(); // Fresco's native loader has no library folder here
        com.fentera.skin.manager.loader.SkinManager.getInstance().init(RuntimeEnvironment.getApplication());
        BaseDB.getSession(RuntimeEnvironment.getApplication());
        ComiUser.init(RuntimeEnvironment.getApplication());
        UserCache.resetAccount(); // no one logged in from an earlier test
    }

    /**
     * Polls up to 3000 times, 20 ms apart, so about 60 seconds, and drains the main looper each
     * round so that posted callbacks run; the final assertTrue fails the test if done never became
     * true.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 3000 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /** Registers a phone account with the code the captcha host logs (read as a user would). */
    private String register(String phone) throws Exception {
        PayTesting.register(phone);
        // The nickname the new account got, later used as a name already taken by someone else.
        return UserCache.getCurrentAccount().mUserName;
    }

    private void logout() throws Exception {
        assertTrue(ComiUser.logoutAccount());
        // Waits until the logout has cleared the cached account, so the next register starts from
        // no one logged in.
        waitFor(() -> !UserCache.isLoged());
    }

    private void commit(UserInfoActivity activity) throws Exception {
        // Reset first, so the wait sees this commit's toast and not the one from an earlier
        // commit.
        ShadowToast.reset();
        activity.findViewById(R.id.user_info_commit).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void anUnchangedProfileWithNoGenderCannotBeCommitted() throws Exception {
        String name = register("13800000013");
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class,
                new ComiIntent.Builder(RuntimeEnvironment.getApplication(), UserInfoActivity.class).build()).setup().get();
        // The account has no gender; the page shows it as unknown. Retyping the same name is no change.
        ((EditText) activity.findViewById(R.id.user_info_nickname_txt)).setText(name);
        // With nothing changed, the button stays disabled and no request is sent.
        assertTrue(!activity.findViewById(R.id.user_info_commit).isEnabled());
    }

    @Test
    public void uploadsACroppedPictureAndRetriesWithTheKeptToken() throws Exception {
        // Two accounts in turn: the first only gives a taken nickname, and the second one edits
        // its profile.
        String takenName = register("13800000011");
        logout();
        register("13800000012");
        String ccid = UserCache.getCurrentCCID();

        // A 40x40 solid JPEG in the cache folder serves as the cropped picture the page receives.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class,
                new ComiIntent.Builder(RuntimeEnvironment.getApplication(), UserInfoActivity.class).build()).setup();
        UserInfoActivity activity = controller.get();
        // onActivityResult is protected, so it is called by reflection with the codes the page
        // expects and an intent carrying the picture file.
        Method result = UserInfoActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        result.invoke(activity, 603, 100, new ComiIntent.Builder().putAvatarFile(picture).build());

        // A nickname someone else has: the picture goes up, the profile is refused.
        ((EditText) activity.findViewById(R.id.user_info_nickname_txt)).setText(takenName);
        commit(activity);
        assertEquals(activity.getString(R.string.user_info_edit_failed), ShadowToast.getTextOfLatestToast());

        // Another try keeps the token from the first and sends again.
        ((EditText) activity.findViewById(R.id.user_info_nickname_txt)).setText("Pic Reader");
        commit(activity);
        assertEquals(activity.getString(R.string.user_info_edit_success), ShadowToast.getTextOfLatestToast());
        // On success the page finishes itself.
        assertTrue(activity.isFinishing());

        String icon = UserCache.getCurrentAccount().mUserIcon;
        assertEquals("Pic Reader", UserCache.getCurrentAccount().mUserName);
        // Fetches the stored icon URL directly; status 200 and a positive length show the picture
        // reached the image host.
        HttpURLConnection connection = (HttpURLConnection) new URL(icon).openConnection();
        assertEquals(200, connection.getResponseCode());
        assertTrue(connection.getContentLength() > 0);
        // Editing the profile keeps the same account: the ccid matches the one read right after
        // registering.
        assertEquals(ccid, UserCache.getCurrentCCID());
    }
}

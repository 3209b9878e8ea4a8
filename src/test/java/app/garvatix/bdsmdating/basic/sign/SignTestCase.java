package app.garvatix.bdsmdating.basic.sign;

import android.widget.EditText;

import app.garvatix.bdsmdating.AppTestCase;
import app.garvatix.bdsmdating.R;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.ixrovio.library.utils.ViewUtils;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Base of the sign-in/sign-up tests. */
public abstract class SignTestCase extends AppTestCase {

    /**
     * Robolectric starts every test at the same clock time while the app's last-click time is
     * static, so a click of an earlier test would make this test's first click "too fast".
     */
    @Before
    public void setUpHost() throws Exception {
        forgetLastClick();
        // The device's part that Robolectric leaves out: the manifest's FirebaseInitProvider
        // (sign-in and sign-up ask Firebase for the push token).
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            Robolectric.setupContentProvider(FirebaseInitProvider.class, "app.garvatix.bdsmdating.firebaseinitprovider");
        }
    }

    public static void forgetLastClick() throws Exception {
        java.lang.reflect.Field last = ViewUtils.class.getDeclaredField("mLastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
    }

    /** Signs in through the sign-in screen with the e-mail and password typed in. */
    protected static void signIn(String email, String password) {
        SignInActivityApp signIn = Robolectric.buildActivity(SignInActivityApp.class).setup().get();
        ((EditText) signIn.findViewById(R.id.etEmail)).setText(email);
        ((EditText) signIn.findViewById(R.id.etPassword)).setText(password);
        click(signIn.findViewById(R.id.btnSignIn));
    }
}

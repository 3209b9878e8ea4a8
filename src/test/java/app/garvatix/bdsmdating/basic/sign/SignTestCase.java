package app.garvatix.bdsmdating.basic.sign;

import android.widget.EditText;

import app.garvatix.bdsmdating.AppTestCase;
import app.garvatix.bdsmdating.R;

import org.robolectric.Robolectric;

/** Base of the sign-in/sign-up tests. */
public abstract class SignTestCase extends AppTestCase {

    /** Signs in through the sign-in screen with the e-mail and password typed in. */
    protected static void signIn(String email, String password) {
        SignInActivityApp signIn = Robolectric.buildActivity(SignInActivityApp.class).setup().get();
        ((EditText) signIn.findViewById(R.id.etEmail)).setText(email);
        ((EditText) signIn.findViewById(R.id.etPassword)).setText(password);
        click(signIn.findViewById(R.id.btnSignIn));
    }
}

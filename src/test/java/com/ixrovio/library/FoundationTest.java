/*
 * Checks the library pieces the app is built on: route lookup, field and click binding by view-id
 * name, and the headers on outgoing requests. Route tests go through Plugin for class names,
 * RouteM for instances and RouteX for navigation. Binding inflates the real sign-in layout and
 * injects a small target object into it. The header test starts a local HttpServer, points the
 * shared REST setup at it, records the headers of one request, and clears the cached profile in a
 * finally block.
 */
package com.ixrovio.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.http.ApiService;
import com.ixrovio.library.http.RestClient;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.inject.XInject;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.route.Plugin;
import com.ixrovio.library.route.RouteM;
import com.ixrovio.library.route.RouteX;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.InetSocketAddress;

import app.garvatix.bdsmdating.AppTestCase;
import app.garvatix.bdsmdating.R;
import app.garvatix.bdsmdating.basic.main.MainActivityApp;
import app.garvatix.bdsmdating.basic.sign.SignInActivityApp;
import app.garvatix.bdsmdating.contacts.fragment.LikesMeFragmentApp;

/** The library's foundation as the app uses it: routes, view binding by name, request headers. */
public class FoundationTest extends AppTestCase {

    @Test
    public void routesAreLookedUpInPluginOrderAndTheAppTableWins() {
        // MappingBasic names the module class, MappingApp (first plugin) its App subclass.
        assertEquals(MainActivityApp.class.getName(), Plugin.getInstance().findRoute("MainActivity").className);
        // RouteM returns a new instance of the registered class, here the app's subclass.
        assertTrue(RouteM.get("LikesMeFragment") instanceof LikesMeFragmentApp);
        assertNotNull(RouteM.get("MessageManagerImp"));
        // An unknown name gives null rather than throwing.
        assertNull(RouteM.get("NoSuchRoute"));

        // A bare FragmentActivity is enough to start navigation; the route name resolves to the
        // app's subclass.
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RouteX.getInstance().make(from).build("SignInActivity").navigation();
        assertNotNull(nextActivity(SignInActivityApp.class));
    }

    /** A target with fields and a click handler named after ids of a real layout. */
    static class SignInViews {
        /**
         * No id is given, so the view is found by the field's own name.
         */
        @BindView
        EditText etEmail;
        /**
         * Set only by onSignIn; stays null until the button is clicked.
         */
        View clicked;

        /**
         * The id is given as a resource name and resolved against the inflated layout.
         */
        @OnClick(ids = "btnSignIn")
        public void onSignIn(View v) {
            clicked = v;
        }
    }

    @Test
    public void viewsAndClicksAreBoundByName() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Inflated without a parent so the bound root is exactly this view tree.
        View root = LayoutInflater.from(activity).inflate(R.layout.activity_sign_in, null);
        SignInViews target = new SignInViews();
        XInject.getInstance().inject(target, root);
        // Identity comparison: the field must hold the same view object, not an equal one.
        assertTrue(target.etEmail == root.findViewById(R.id.etEmail));
        click(root.findViewById(R.id.btnSignIn));
        assertTrue(target.clicked == root.findViewById(R.id.btnSignIn));
    }

    @Test
    public void requestsCarryTheAppHeadersAndTheUsersToken() throws Exception {
        // Port 0 lets the system pick a free loopback port, read back when building the base URL.
        HttpServer capture = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A one-element array lets the handler lambda store the headers it sees.
        final Headers[] seen = new Headers[1];
        capture.createContext("/", exchange -> {
            seen[0] = exchange.getRequestHeaders();
            // A minimal JSON body with code 200 so the call parses and returns.
            byte[] body = "{\"code\":200}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        capture.start();
        try {
            ProfileBean me = new ProfileBean();
            me.setId(7);
            me.setToken("token-7");
            // The token of the cached profile is what Access-Token must carry.
            BaseApp.getInstance().cacheMyProfile(me);
            // Only the base URL is replaced, so the headers seen are those the shared builder
            // adds.
            ApiService api = RestClient.builder.build().newBuilder()
                    .baseUrl("http://127.0.0.1:" + capture.getAddress().getPort() + "/api/").build()
                    .create(ApiService.class);
            // Synchronous, so seen[0] is filled before the asserts run.
            api.readNotice().execute();
            assertEquals("token-7", seen[0].getFirst("Access-Token"));
            assertEquals("Android", seen[0].getFirst("App-Client"));
            // Only presence is checked for these two headers, not their values.
            assertNotNull(seen[0].getFirst("App-Api-Security"));
            assertNotNull(seen[0].getFirst("App-Authorized"));
        } finally {
            // Runs even when an assert fails, so later tests start with no cached profile and a
            // stopped server.
            BaseApp.getInstance().clearMyProfiles();
            capture.stop(0);
        }
    }
}

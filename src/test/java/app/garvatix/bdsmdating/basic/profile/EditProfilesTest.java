/*
 * Exercises the profile editor end to end. Each test signs in a fresh member, opens the editor or
 * the region picker, acts on its fields and dialogs, then reads the saved profile back from the
 * backend's get_details answer. Some tests first seed a field with app/profile/update, so the
 * editor starts from a known value. Dialogs are reached through ShadowDialog's latest dialog or by
 * fragment tag. RecyclerView rows exist only after layout() runs, so every click on a row follows
 * a layout pass.
 */
package app.garvatix.bdsmdating.basic.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.garvatix.bdsmdating.R;
import app.garvatix.bdsmdating.RegionPickActivityApp;
import app.garvatix.bdsmdating.basic.main.MainActivityApp;

import com.ixrovio.library.indicatorseekbar.IndicatorSeekBar;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.selector.manager.SelectorManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Editing my profile: about me, a picker field, region, birthday, figure. */
public class EditProfilesTest extends ProfileTestCase {

    /** My profile tab -> "Edit profile", loaded from the backend. */
    private static EditProfilesActivityApp openEditor() {
        // ProfileTestCase.signIn only waits for the next activity to be started and never builds
        // it, so the editor is reached from a newly built main activity.
        MainActivityApp main = Robolectric.buildActivity(MainActivityApp.class).setup().get();
        clickText(main.findViewById(R.id.mTabMenuLayout), "Profile");
        click(main.findViewById(R.id.btnEditProfiles));
        EditProfilesActivityApp page = nextActivity(EditProfilesActivityApp.class);
        waitLoaded(page);
        return page;
    }

    private static void waitLoaded(EditProfilesActivityApp page) {
        TextView lookingFor = page.findViewById(R.id.tvLookingFor);
        // The looking-for text stays empty until the backend's details are bound, so a non-empty
        // value marks the page as loaded.
        waitFor("my details", () -> lookingFor.getText().length() > 0);
    }

    private static String details(ProfileBean me) throws Exception {
        // Returns the member's raw details JSON, fetched with their own token. Tests match
        // substrings in it rather than parsing it.
        return post("app/profile/" + me.getId() + "/get_details", Map.of(), me.getToken());
    }

    @Test
    public void aboutMeAndPickerFieldAreSavedAndShownAgain() throws Exception {
        ProfileBean me = signIn("Eddie");
        EditProfilesActivityApp page = openEditor();
        EditText aboutMe = page.findViewById(R.id.tvAboutMe);
        aboutMe.setText("Tea, books and rain");
        // The about-me save and the picker choice below are separate requests. The later wait
        // polls until both have reached the backend.
        click(page.findViewById(R.id.btnSave));

        click(page.findViewById(R.id.lnlSmoking));
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The label of option 1 is read before the click, so it can be compared with what the
        // reloaded editor shows.
        String smoking = options.getAdapter().getItem(1).toString();
        options.performItemClick(null, 1, 1);
        waitFor("both saved", () -> {
            try {
                String d = details(me);
                // Only the presence of the smoking key is checked here. The shown label is
                // compared after the reload instead.
                return d.contains("\"introduce\":\"Tea, books and rain\"") && d.contains("\"smoking\":");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // A new editor instance loads from the backend again, so matching values prove they were
        // stored and not just kept in the old page.
        EditProfilesActivityApp again = Robolectric.buildActivity(EditProfilesActivityApp.class).setup().get();
        waitLoaded(again);
        assertEquals("Tea, books and rain", ((TextView) again.findViewById(R.id.tvAboutMe)).getText().toString());
        assertEquals(smoking, ((TextView) again.findViewById(R.id.tvSmoking)).getText().toString());
    }

    @Test
    public void regionPickedFromTheListIsSaved() throws Exception {
        ProfileBean me = signIn("Reggie");
        EditProfilesActivityApp page = openEditor();
        click(page.findViewById(R.id.lnlRegion));
        RegionPickActivityApp picker = nextActivity(RegionPickActivityApp.class);
        RecyclerView list = picker.findViewById(R.id.rvRegionList);
        waitFor("countries", () -> list.getAdapter().getItemCount() > 0);
        // Without this pass the RecyclerView has no child rows and getChildAt(0) returns null.
        layout(list);
        String country = ((TextView) list.getChildAt(0)).getText().toString();
        click(list.getChildAt(0));
        layout(list);
        // Picking a country either finishes the picker or lists that country's states. In the
        // second case the first row is picked as well.
        if (!picker.isFinishing()) {
            click(list.getChildAt(0)); // "All states"
        }
        assertTrue(picker.isFinishing());
        waitFor("the region on the stand-in", () -> {
            try {
                return details(me).contains("\"country_name\":\"" + country + "\"");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(country, ((TextView) page.findViewById(R.id.tvRegion)).getText().toString());
    }

    /** Picking a city for the search filter is a gold feature: others are sent to payment. */
    @Test
    public void filterCityNeedsGold() throws Exception {
        signIn("Frida");
        // With this extra set, the picker serves the search filter instead of the profile region.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegionPickActivityApp.class)
                .putExtra("extra_is_filter_region", true);
        RegionPickActivityApp picker = Robolectric.buildActivity(RegionPickActivityApp.class, intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.rvRegionList);
        waitFor("countries", () -> list.getAdapter().getItemCount() > 0);
        layout(list);
        click(list.getChildAt(0));
        layout(list);
        click(list.getChildAt(1)); // the first state
        layout(list);
        click(list.getChildAt(1)); // the first city
        // Picking the city starts another activity. Its class name is cut to the simple name, so
        // the check does not depend on the package.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("PaymentActivityApp", started.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        // The picker stays open, so no city was taken for the filter.
        assertFalse(picker.isFinishing());
    }

    /** A birthday picked in the editor is saved as shown. */
    @Test
    public void birthdayPickedIsSaved() throws Exception {
        ProfileBean me = signIn("Bertha");
        EditProfilesActivityApp page = openEditor();
        click(page.findViewById(R.id.lnlBirthday));
        DialogFragment picker = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("DatePickerDialog");
        // Saving without touching the wheels keeps the preset date. The test then reads whatever
        // date the label shows instead of fixing one.
        click(picker.getDialog().findViewById(R.id.btnToolbarSave));
        String shown = ((TextView) page.findViewById(R.id.tvBirthday)).getText().toString();
        waitForRequests();
        assertTrue(details(me).contains("\"birthday\":\"" + shown + "\""));
    }

    /** Seeking picked in the looking-for dialog is saved as that option's key, not its place in the list. */
    @Test
    public void seekingPickedIsSavedAsItsKey() throws Exception {
        ProfileBean me = signIn("Lola");
        post("app/profile/update", Map.of("filter_gender", "3"), me.getToken()); // as sign-up leaves it
        EditProfilesActivityApp page = openEditor();
        click(page.findViewById(R.id.tvLookingFor));
        DialogFragment lookingFor = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("LookingForDialog");
        click(lookingFor.getDialog().findViewById(R.id.tvSeeking));
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView options = picker.getListView();
        // Leaves only the last option checked: an item is clicked exactly when its checked state
        // differs from whether it is last. For example, with four options items 0 to 2 end
        // unchecked and item 3 checked.
        int last = options.getCount() - 1;
        for (int i = 0; i <= last; i++) {
            if (options.isItemChecked(i) != (i == last)) {
                options.performItemClick(null, i, i);
            }
        }
        click(picker.getButton(AlertDialog.BUTTON_POSITIVE));
        click(lookingFor.getDialog().findViewById(R.id.btnToolbarSave));
        waitForRequests();
        // The expected value is the cached key of the last option, not its position last. A save
        // that sent the position would fail here.
        String key = SelectorManager.getInstance().getSeekingFor().getCacheDataList().get(last).getKey();
        // The regex accepts the key quoted or bare, and \b stops a key such as 1 from matching 12.
        assertTrue(details(me).matches(".*\"seeking\":\"?" + key + "\\b.*"));
    }

    /** The figure dialog's height thumb starts at my height: let go unmoved, it keeps 182 cm. */
    @Test
    public void figureHeightThumbStartsAtMyHeight() throws Exception {
        ProfileBean me = signIn("Hector");
        // The height is seeded on the backend before the editor opens, so the figure dialog loads
        // 182.
        post("app/profile/update", Map.of("height", "182"), me.getToken());
        EditProfilesActivityApp page = openEditor();
        click(page.findViewById(R.id.lytFigure));
        DialogFragment figure = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("FigureDialog");
        // The plain SeekBar inside the IndicatorSeekBar is its second child.
        SeekBar thumb = (SeekBar) ((IndicatorSeekBar) figure.getDialog().findViewById(R.id.isbHeight)).getChildAt(1);
        // Calling the stop-tracking callback without changing progress imitates letting go of the
        // thumb unmoved.
        shadowOf(thumb).getOnSeekBarChangeListener().onStopTrackingTouch(thumb);
        click(figure.getDialog().findViewById(R.id.btnToolbarSave));
        waitForRequests();
        // The trailing comma makes the number end at 182, so a stored 1820 or 182.5 does not pass.
        assertTrue(details(me).contains("\"height\":182,"));
    }
}

package app.garvatix.bdsmdating.basic.main;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.Period;

import app.garvatix.bdsmdating.R;

import org.junit.Test;

public class MainScreenTest extends SignedInCase {

    @Test
    public void afterSignInBrowseShowsRegisteredMembers() throws Exception {
        String email = newEmail();
        registerMember(email, "Viewer", "1");
        member("Alice", "2", "1995-03-04");
        MainActivityApp main = signIn(email);
        assertEquals("BrowseFragmentApp", shownPage(main).getClass().getSimpleName());
        waitForText(main, "Alice, " + Period.between(LocalDate.of(1995, 3, 4), LocalDate.now()).getYears());
    }

    /** Menu items 6, 9, 4, 3 and 1 from the tab bar; 5 (Swipe) from the Browse page's Swipe tab. */
    @Test
    public void eachTabOpensItsPage() throws Exception {
        String email = newEmail();
        registerMember(email, "Tabber", "2");
        MainActivityApp main = signIn(email);
        String[][] tabs = {{"Moments", "MomentsFragmentApp"}, {"Connections", "ContactsFragment"},
                {"Messages", "ConvsFragment"}, {"Profile", "ProfilesFragmentApp"}, {"Browse", "BrowseFragmentApp"}};
        for (String[] tab : tabs) {
            click((View) tabLabel(main, tab[0]).getParent());
            assertEquals(tab[0], tab[1], shownPage(main).getClass().getSimpleName());
        }
        click(shownPage(main).getView().findViewById(R.id.mTabSwipe));
        assertEquals("SwipeFragmentApp", shownPage(main).getClass().getSimpleName());
    }

    private static TextView tabLabel(MainActivityApp main, String label) {
        ViewGroup bar = main.findViewById(R.id.mTabMenuLayout);
        for (int i = 0; i < bar.getChildCount(); i++) {
            TextView tv = (TextView) ((ViewGroup) bar.getChildAt(i)).getChildAt(0);
            if (label.contentEquals(tv.getText())) return tv;
        }
        throw new AssertionError("no tab " + label);
    }
}

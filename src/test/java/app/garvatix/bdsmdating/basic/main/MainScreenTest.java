package app.garvatix.bdsmdating.basic.main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainScreenTest extends SignedInCase {

    @Test
    public void afterSignInBrowseShowsRegisteredMembers() throws Exception {
        String email = newEmail();
        registerMember(email, "Viewer", "1");
        member("Alice", "2", "1995-03-04");
        MainActivityApp main = signIn(email);
        assertEquals(app.garvatix.bdsmdating.browse.fragment.BrowseFragmentApp.class, shownPage(main).getClass());
        waitForText(main, "Alice, " + java.time.Period.between(java.time.LocalDate.of(1995, 3, 4), java.time.LocalDate.now()).getYears());
    }
}

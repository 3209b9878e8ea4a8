/*
 * Saves a lock pattern for one user name and checks several things: a new LockPatternUtils for the
 * same name finds it, it accepts that pattern after a string round trip, it rejects a different
 * path, it is not seen under another name, and it no longer matches after clearLock.
 */
package app.garvatix.bdsmdating.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.garvatix.bdsmdating.AppTestCase;
import app.garvatix.bdsmdating.view.LockPatternView.Cell;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

public class LockPatternUtilsTest extends AppTestCase {

    @Test
    public void savedPatternAcceptsItselfOnly() {
        // Three cells along one line, then one step aside.
        List<Cell> l = Arrays.asList(Cell.of(0, 0), Cell.of(1, 0), Cell.of(2, 0), Cell.of(2, 1));
        LockPatternUtils utils = new LockPatternUtils(RuntimeEnvironment.getApplication(), "alice");
        utils.saveLockPattern(l);
        LockPatternUtils again = new LockPatternUtils(RuntimeEnvironment.getApplication(), "alice");
        assertTrue(again.savedPatternExists());
        assertTrue(again.checkPattern(LockPatternUtils.stringToPattern(LockPatternUtils.patternToString(l))));
        // Same first and last cells but a different path, so the comparison must take the whole
        // sequence into account.
        assertFalse(again.checkPattern(Arrays.asList(Cell.of(0, 0), Cell.of(1, 1), Cell.of(2, 2), Cell.of(2, 1))));
        assertFalse(new LockPatternUtils(RuntimeEnvironment.getApplication(), "bob").checkPattern(l));
        again.clearLock();
        assertFalse(again.checkPattern(l));
    }
}

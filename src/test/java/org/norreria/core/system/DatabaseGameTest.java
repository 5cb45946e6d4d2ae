/*
 * Checks that DatabaseGame writes its values straight to the headless preferences file, where a
 * fresh reader, as at the next start, can read them.
 */
package org.norreria.core.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.backends.headless.HeadlessPreferences;

import org.junit.Test;
import org.norreria.GameTest;

public class DatabaseGameTest extends GameTest {

    @Test
    public void valuesAreWrittenToDiskForTheNextStart() {
        DatabaseGame.getInstance().updateOrInsert("@m", 1);
        DatabaseGame.getInstance().updateOrInsert("_sound", false);
        // Opens a separate preferences reader on the same name and folder.
        HeadlessPreferences nextStart = new HeadlessPreferences("org.norreria.bullrun", ".prefs-test/");
        assertEquals(1, nextStart.getInteger("@m", 2));
        assertTrue(nextStart.contains("_sound"));
        // A key that was never stored returns the given default.
        assertEquals(7, DatabaseGame.getInstance().findValue("missing", 7));
    }
}

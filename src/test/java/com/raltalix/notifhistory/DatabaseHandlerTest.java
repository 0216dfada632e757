/*
 * Checks the database handler's rules against the test database set up by the base class. The
 * block table answers per package, the "last similar" lookup compares only with the latest message
 * for the same package and title, and weekly pruning keeps a day window that ends today.
 */
package com.raltalix.notifhistory;

import com.raltalix.notifhistory.Model.NotificationModel;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DatabaseHandlerTest extends AppTestBase {

    @Test
    public void blockTableHoldsTickedPackagesUntilEveryDuplicateIsRemoved() {
        assertFalse(db.checkInBlockTable("a.chat"));
        db.addInBlockTable("a.chat");
        db.addInBlockTable("a.chat");
        assertTrue(db.checkInBlockTable("a.chat"));
        assertFalse(db.checkInBlockTable("b.mail"));
        // One delete removes both copies added above, so the package reads as absent again.
        db.deleteFromBlockTable("a.chat");
        assertFalse(db.checkInBlockTable("a.chat"));
    }

    @Test
    public void similarMeansTheLatestMessageOfTheSamePackageAndTitle() {
        NotificationModel hi = save("a.chat", "Ann", "Hi", 1);
        save("a.chat", "Ann", "Bye", 2);
        save("b.mail", "Ann", "Hi", 3);
        save("a.chat", "Bob", "Hi", 4);
        // The latest a.chat row titled Ann says "Bye", so "Hi" is not a repeat, even though
        // b.mail's Ann and a.chat's Bob both said "Hi".
        assertFalse(db.findLastSimilarNotification(hi));
        hi.setMessage("Bye");
        assertTrue(db.findLastSimilarNotification(hi));
        hi.setTitle("Cid");
        assertFalse(db.findLastSimilarNotification(hi));
    }

    @Test
    public void deleteByWeekKeepsOnlyTheDaysInsideTheWindow() {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        long now = System.currentTimeMillis();
        // -1 dates a row to tomorrow, so the window's upper end is tested as well as its lower
        // end.
        int[] daysAgo = {0, 6, 7, 8, 30, -1};
        for (int ago : daysAgo) {
            save("a.chat", String.valueOf(ago), "m", ago);
            dated(String.valueOf(ago), day.format(now - 86400000L * ago));
        }
        db.deleteByWeek(7);
        // Days 0, 6 and 7 stay, so the seventh day back is inside the window; days 8, 30 and
        // tomorrow are deleted.
        assertEquals("[0, 6, 7]", savedTitles());
    }
}

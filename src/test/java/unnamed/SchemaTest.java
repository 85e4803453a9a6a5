/*
 * Checks the table rules that session and application-set handling rely on: how applications are
 * looked up by session and user, and that the set pool keeps the first set of each user.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rules of the server's tables that the session and application-set jobs rest on. */
class SchemaTest {

    @BeforeAll
    static void openLog() throws Exception {
        // Opens the shared log once before any test in the class, in the working directory.
        LogWriter.openFile("schema.log", 0);
    }

    @Test
    void applicationsBySession() {
        Applications schema = new Applications();
        schema.addApplication(1, 10, 100);
        schema.addApplication(2, 10, 200);
        schema.addApplication(3, 20, 200);
        // Each call takes aid, sid and uid, as the lookups below show. For example, aid 3 sits in
        // session 20 for user 200.
        schema.addApplication(4, 10, 300);

        assertTrue(schema.hasUserInSession(10, 300));
        assertFalse(schema.hasUserInSession(20, 100));
        assertEquals(3, schema.findApplication(20, 200));
        assertEquals(0, schema.findApplication(20, 100));
        assertEquals(2, schema.getUserApplications(200).size());

        // removing reports true only when the session has no application left
        assertFalse(schema.removeApplication(2));
        assertTrue(schema.removeApplication(3));
        // Removing session 10 takes aids 1 and 4 with it, which leaves no application.
        schema.removeSession(10);
        assertEquals(0, schema.getApplicationCount());
    }

    @Test
    void poolKeepsFirstSetOfUser() {
        DbPool pool = new DbPool();
        Vector<String> first = new Vector<>();
        first.add("chat");
        pool.addSet(1, first);
        // A second set for the same uid is ignored, so the first one stays.
        pool.addSet(1, new Vector<String>());
        assertEquals(first, pool.getSet(1));
        pool.removeSet(1);
        assertTrue(pool.getSets().isEmpty());
    }
}

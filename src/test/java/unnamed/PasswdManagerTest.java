/*
 * Checks PasswdManager's text file of colon-separated entries: a name, a password hash and three
 * more fields. The tests save and load back, remove an entry, write to another path, and vary
 * hashes between entries. They also cover an older unsalted digest, comment and short lines that
 * are skipped, and a missing file that gives an empty table.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PasswdManagerTest {

    @TempDir
    Path dir;

    @Test
    void entriesSavedLoadBack() throws Exception {
        String file = dir.resolve("passwd").toString();
        PasswdManager manager = new PasswdManager(file);
        manager.addEntry("alice", "secret", "Alice Smith", "admin", "555-1234");
        // An empty password is stored and later verifies against the empty string.
        manager.addEntry("bob", "", "Bob", "user", "555-9876");
        manager.save();

        PasswdManager loaded = new PasswdManager(file);
        assertTrue(loaded.verifyPassword("alice", "secret"));
        assertFalse(loaded.verifyPassword("alice", "wrong"));
        // An unknown name fails verification, and its fields read as null.
        assertFalse(loaded.verifyPassword("carol", "secret"));
        assertTrue(loaded.verifyPassword("bob", ""));
        assertEquals("Alice Smith", loaded.getField3("alice"));
        assertEquals("admin", loaded.getField4("alice"));
        assertEquals("555-1234", loaded.getField5("alice"));
        assertNull(loaded.getField3("carol"));

        loaded.removeEntry("alice");
        String other = dir.resolve("passwd2").toString();
        // Removes alice first, so the second file holds only bob. The file begins with a line
        // starting with '#', the kind that loading skips.
        loaded.saveTo(other);
        PasswdManager reloaded = new PasswdManager(other);
        assertFalse(reloaded.verifyPassword("alice", "secret"));
        assertEquals("Bob", reloaded.getField3("bob"));
        assertTrue(Files.readString(dir.resolve("passwd2")).startsWith("#"));
    }

    @Test
    void hashesAreSaltedAndOlderDigestsStillVerify() throws Exception {
        PasswdManager manager = new PasswdManager(dir.resolve("passwd").toString());
        manager.addEntry("alice", "secret", "A", "u", "1");
        manager.addEntry("bob", "secret", "B", "u", "2");
        // The same password gives different hashes for two users, so each hash depends on more
        // than the password.
        assertNotEquals(manager.getHash("alice"), manager.getHash("bob"));

        // an older file holds the unsalted digest, its bytes joined by dots
        byte[] digest = MessageDigest.getInstance("SHA").digest("secret".getBytes());
        StringBuilder hash = new StringBuilder();
        for (byte b : digest) {
            // Writes each signed byte in decimal, joined by dots. For example, the bytes -12 and 5
            // become "-12.5".
            hash.append(hash.length() == 0 ? "" : ".").append(b);
        }
        Path file = dir.resolve("old");
        // This older line holds the bare digest and no salt, yet verification still accepts the
        // right password.
        Files.writeString(file, "carol:" + hash + ":C:u:3\n");
        PasswdManager old = new PasswdManager(file.toString());
        assertTrue(old.verifyPassword("carol", "secret"));
        assertFalse(old.verifyPassword("carol", "wrong"));
    }

    @Test
    void commentsAndShortLinesAreSkipped() throws Exception {
        Path file = dir.resolve("passwd");
        // The three lines are a comment starting with '#', a line of only two fields, and an entry
        // with an empty hash field.
        Files.writeString(file, "# comment:a:b:c:d\nshort:line\ncarol::C:u:1\n");
        PasswdManager manager = new PasswdManager(file.toString());
        // Only carol's line is kept, and her empty hash field verifies the empty password.
        assertEquals(1, manager.entries.size());
        assertTrue(manager.verifyPassword("carol", ""));
    }

    @Test
    void missingFileGivesEmptyTable() throws Exception {
        // A missing file gives an empty table and no exception.
        PasswdManager manager = new PasswdManager(dir.resolve("none").toString());
        assertTrue(manager.entries.isEmpty());
        assertFalse(manager.verifyPassword("alice", ""));
    }
}

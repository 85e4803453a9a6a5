package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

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
        manager.addEntry("bob", "", "Bob", "user", "555-9876");
        manager.save();

        PasswdManager loaded = new PasswdManager(file);
        assertTrue(loaded.verifyPassword("alice", "secret"));
        assertFalse(loaded.verifyPassword("alice", "wrong"));
        assertFalse(loaded.verifyPassword("carol", "secret"));
        assertTrue(loaded.verifyPassword("bob", ""));
        assertEquals("Alice Smith", loaded.getField3("alice"));
        assertEquals("admin", loaded.getField4("alice"));
        assertEquals("555-1234", loaded.getField5("alice"));
        assertNull(loaded.getField3("carol"));

        loaded.removeEntry("alice");
        String other = dir.resolve("passwd2").toString();
        loaded.saveTo(other);
        PasswdManager reloaded = new PasswdManager(other);
        assertFalse(reloaded.verifyPassword("alice", "secret"));
        assertEquals("Bob", reloaded.getField3("bob"));
        assertTrue(Files.readString(dir.resolve("passwd2")).startsWith("#"));
    }

    @Test
    void commentsAndShortLinesAreSkipped() throws Exception {
        Path file = dir.resolve("passwd");
        Files.writeString(file, "# comment:a:b:c:d\nshort:line\ncarol::C:u:1\n");
        PasswdManager manager = new PasswdManager(file.toString());
        assertEquals(1, manager.entries.size());
        assertTrue(manager.verifyPassword("carol", ""));
    }

    @Test
    void missingFileGivesEmptyTable() throws Exception {
        PasswdManager manager = new PasswdManager(dir.resolve("none").toString());
        assertTrue(manager.entries.isEmpty());
        assertFalse(manager.verifyPassword("alice", ""));
    }
}

/*
 * Unit tests for Main's argument lookup, which finds the value after a dash-prefixed key, and its
 * exception-to-text helper.
 */
package jsso;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class MainTest {
    
    @Test
    public void argumentForKey() {
        String[] args = {"-a", "x", "-b", "-c", "y", "-d"};
        
        assertEquals("x", Main.argumentForKey(args, "a", "default"));
        // A key followed by another key, or last in the array, has no value, so the default comes
        // back.
        assertEquals("default", Main.argumentForKey(args, "b", "default"));
        assertEquals("default", Main.argumentForKey(args, "d", "default"));
        assertEquals("default", Main.argumentForKey(args, "e", "default"));
    }
    
    @Test
    public void stackTrace() {
        String trace = Main.stackTrace(new Exception("broken"));
        
        assertTrue(trace.startsWith("broken\njava.lang.Exception: broken\n\tat jsso.MainTest.stackTrace"), trace);
    }
}

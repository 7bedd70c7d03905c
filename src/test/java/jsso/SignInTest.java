/*
 * Starts one KDC for realm JSSO.TEST with users alice and bob before any test and stops it after
 * all. Each test calls signIn, which runs jsso.Main in a child JVM, types credentials into its
 * stdin, and stores its output in the stdout and stderr fields that the assertions then read.
 */
package jsso;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;

import kdc.Kdc;

import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Runs jsso as its users do, against the stand-in KDC in stubs/.
public class SignInTest {
    
    static SimpleKdcServer server;
    
    String stdout;
    
    String stderr;
    
    @BeforeAll
    static void startKdc() throws Exception {
        server = Kdc.start("JSSO.TEST", "alice:secret", "bob:other");
    }
    
    @AfterAll
    static void stopKdc() throws Exception {
        server.stop();
    }
    
    // Types the name, then the password once it is asked for, as a person would.
    int signIn(String name, String password) throws Exception {
        // The child runs on this JVM's own java binary from target/classes, so the main classes
        // must be compiled first.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes", "jsso.Main",
            "-java.security.krb5.realm", "JSSO.TEST", "-java.security.krb5.kdc", "localhost").start();
        OutputStream stdin = process.getOutputStream();
        InputStream err = process.getErrorStream();
        StringBuilder prompts = new StringBuilder();
        
        stdin.write((name + "\n").getBytes());
        stdin.flush();
        
        // Reads stderr byte by byte until the text so far contains "password", so the password is
        // only sent after the prompt; end of stream also stops the loop.
        for (int c; !prompts.toString().contains("password") && (c = err.read()) != -1;) {
            prompts.append((char) c);
        }
        
        stdin.write((password + "\n").getBytes());
        stdin.close();
        
        stdout = new String(process.getInputStream().readAllBytes());
        // Prepends the prompts already consumed so stderr holds the child's whole error output.
        stderr = prompts + new String(err.readAllBytes());
        
        return process.waitFor();
    }
    
    @Test
    public void rightPassword() throws Exception {
        assertEquals(0, signIn("alice", "secret"), stderr);
        assertTrue(stdout.contains("<java.security.krb5.realm class=\"IDDString\" value=\"JSSO.TEST\" />"), stdout);
        assertTrue(stdout.contains("<java.security.krb5.kdc class=\"IDDString\" value=\"localhost\" />"), stdout);
        assertTrue(stdout.contains("<principal class=\"IDDString\" value=\"alice@JSSO.TEST\" />"), stdout);
        assertTrue(stdout.endsWith("</idd>\n"), stdout);
    }
    
    @Test
    public void wrongPassword() throws Exception {
        // A failed login is expected to exit with status 255.
        assertEquals(255, signIn("alice", "other"), stderr);
        assertTrue(stderr.contains("LoginException:"), stderr);
        assertFalse(stdout.contains("</idd>"), stdout);
    }
}

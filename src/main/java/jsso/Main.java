/*
 * Runs a JAAS login under the "jsso" configuration entry and reports the result as an XML
 * dictionary on standard output. main prints the opening tags and then calls setup, which sets the
 * JAAS config, policy and Kerberos realm and KDC system properties and echoes each one as an
 * element. These must be set before the LoginContext is built, because the context loads its
 * configuration from that property. After a successful login, the name of each principal of the
 * authenticated subject is printed. Any failure prints to standard error and exits with -1, so the
 * XML is left unclosed.
 */
package jsso;

import com.sun.security.auth.callback.TextCallbackHandler;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.security.Principal;
import java.util.Iterator;
import java.util.Set;

import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

public class Main {
    
    /**
     * Combines the message with the printed stack trace, which is captured by sending
     * printStackTrace into an in-memory buffer instead of a console stream.
     */
    public static String stackTrace(Exception e) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        
        e.printStackTrace(new PrintStream(buffer));
        
        return e.getMessage() + "\n" + buffer.toString();
    }
    
    /**
     * Looks for a "-key value" pair, and the value after the first matching flag wins. For
     * example, args {"-java.security.krb5.kdc", "kdc1"} with that key gives "kdc1". A flag given
     * as the last argument falls back to defaultValue.
     */
    public static String argumentForKey(String[] args, String aKey, String defaultValue) {
        String rv = defaultValue;
        
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-" + aKey) && i + 1 < args.length) {
                rv = args[i + 1];
                break;
            }
        }
        
        // Rejects a value that is itself another flag, so "-java.security.krb5.realm
        // -java.security.krb5.kdc" yields the default realm.
        if (rv == null || rv.startsWith("-", 0)) {
            rv = defaultValue;
        }
        
        return rv;
    }
    
    /**
     * Prints the pair as an element inside the arguments dictionary and sets the system property
     * of the same name.
     */
    public static void setValueForKey(String aValue, String aKey) {
        System.out.println("\t\t<" + aKey + " class=\"IDDString\" value=\"" + aValue + "\" />");
        
        System.setProperty(aKey, aValue);
    }
    
    // Points JAAS at the bundled config and policy files and sets the Kerberos realm and KDC.
    public static void setup(String[] args) {
        System.out.println("\t<arguments class=\"IDDDictionary\">");
        
        // The property takes the external URL form of the classpath resource rather than a file
        // path.
        URL config = Main.class.getClassLoader().getResource("jaas.conf");
        setValueForKey(config.toExternalForm(), "java.security.auth.login.config");
        
        URL policy = Main.class.getClassLoader().getResource("jaasacn.policy");
        setValueForKey(policy.toExternalForm(), "java.security.policy");
        
        setValueForKey(argumentForKey(args, "java.security.krb5.realm", "KDC.CORP.EXAMPLE"), "java.security.krb5.realm");
        
        setValueForKey(argumentForKey(args, "java.security.krb5.kdc", "kdc.corp.example"), "java.security.krb5.kdc");
        
        System.out.println("\t</arguments>");
    }
    
    public static void main(String[] args) {
        LoginContext loginContext = null;
        
        System.out.println("<?xml version=\"1.1\" encoding=\"UTF-8\"?>");

        System.out.println("<idd class=\"IDDDictionary\" version=\"5.0\">");

        System.out.println("\t<command class=\"IDDString\" value=\"jsso\" />");

        setup(args);

        try {
            // The TextCallbackHandler prompts on the console for whatever the configured login
            // modules ask, such as the user name and password.
            loginContext = new LoginContext("jsso", new TextCallbackHandler());
        } catch (LoginException le) {
            System.err.println("------------------------------");
            System.err.println("LoginException: " + le.getMessage());
            System.exit(-1);
        } catch (SecurityException se) {
            System.err.println("------------------------------");
            System.err.println("SecurityException: " + se.getMessage());
            System.exit(-1);
        } catch (Exception e) {
            System.err.println("------------------------------");
            System.err.println("Exception: " + e.getMessage());
            System.exit(-1);
        }
        
        if (loginContext != null) {
            try {
                loginContext.login();
                
                System.out.println("\t<principals class=\"IDDArray\">");
                
                // The subject holds principals only after login() returns without throwing.
                Set<Principal> principals = loginContext.getSubject().getPrincipals();
                
                Iterator<Principal> iterator = principals.iterator();
                
                while (iterator.hasNext()) {
                    Principal principal = iterator.next();
                    
                    System.out.println("\t\t<principal class=\"IDDString\" value=\"" + principal.getName() + "\" />");
                }
                
                System.out.println("\t</principals>");
            } catch (LoginException le) {
                System.err.println("------------------------------");
                System.err.println("LoginException: " + le.getMessage());
                System.exit(-1);
            } catch (Exception e) {
                System.err.println("------------------------------");
                System.err.println("Exception: " + e.getMessage());
                System.exit(-1);
            }
        }
        
        // Reached only when every step succeeded, since each failure path calls System.exit first.
        System.out.println("</idd>");
    }
}

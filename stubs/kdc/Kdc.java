// Stand-in for the realm's Kerberos KDC, which cannot be had here. It hands on to Apache Kerby's
// SimpleKdcServer, a real KDC, on localhost with TCP and UDP on port 88.
package kdc;

import java.nio.file.Files;
import java.util.Arrays;

import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;

public class Kdc {
    
    // Each user is "name:password".
    public static SimpleKdcServer start(String realm, String... users) throws Exception {
        SimpleKdcServer server = new SimpleKdcServer();
        
        server.setWorkDir(Files.createTempDirectory("kdc").toFile());
        server.setKdcRealm(realm);
        server.setKdcHost("localhost");
        server.setAllowUdp(true);
        server.setKdcTcpPort(88);
        server.setKdcUdpPort(88);
        server.init();
        
        for (String user : users) {
            String[] nameAndPassword = user.split(":", 2);
            server.createPrincipal(nameAndPassword[0], nameAndPassword[1]);
        }
        
        server.start();
        
        return server;
    }
    
    // Arguments: the realm, then "name:password" pairs. Runs until stopped.
    public static void main(String[] args) throws Exception {
        start(args[0], Arrays.copyOfRange(args, 1, args.length));
        
        System.out.println("KDC for " + args[0] + " ready on localhost:88");
        
        Thread.currentThread().join();
    }
}

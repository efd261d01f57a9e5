/*
 * Reads the classpath resource connex.properties and opens a JDBC connection from its settings,
 * which callers close themselves.
 */
package dao;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

public class Connex {

    // Ouvre une connexion selon connex.properties (url, user, password)
    public static Connection createConnection() throws Exception {
        Properties prop = new Properties();
        try (InputStream in = Connex.class.getResourceAsStream("/connex.properties")) {
            prop.load(in);
        }
        // All properties go to the driver, so user and password ride along as keys next to the
        // url.
        return DriverManager.getConnection(prop.getProperty("url"), prop);
    }

}

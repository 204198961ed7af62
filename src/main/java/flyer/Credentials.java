/*
 * Loads a login and password from a bundled resource when the class is first used, and hands them
 * out through static getters that other screens put into server request addresses.
 */
package flyer;

import java.io.IOException;
import java.io.InputStream;

final class Credentials {
    private static String login = null;
    private static String password = null;

    static {
        try {
            // The first 11 bytes of the resource become the login and the next 6 bytes the
            // password, decoded with the platform default encoding. If an IOException is thrown,
            // both fields stay null.
            InputStream stream = new Object().getClass().getResourceAsStream("/pass.txt");
            byte[] loginBuf = new byte[11];
            stream.read(loginBuf, 0, 11);
            login = new String(loginBuf);
            byte[] passBuf = new byte[6];
            stream.read(passBuf, 0, 6);
            password = new String(passBuf);
            stream.close();
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    public static String getLogin() {
        return login;
    }

    public static String getPassword() {
        return password;
    }
}

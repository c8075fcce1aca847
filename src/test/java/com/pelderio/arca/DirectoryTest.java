package com.pelderio.arca;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import com.pelderio.arca.auth.BasicAuthenticationInfoSource;

/**
 * What the test classes share: a context on the directory as the LDIF gives it, started before the
 * class and destroyed after it, and logins through the session cache. A class's own @BeforeClass and
 * @AfterClass methods must have other names than these, or they hide them and these do not run.
 */
public abstract class DirectoryTest {

    protected static ARCAContextManager mgr;

    @BeforeClass
    public static void startDirectoryContext() throws Exception {
        mgr = TestDirectory.startContext();
    }

    @AfterClass
    public static void destroyDirectoryContext() {
        mgr.destroy();
    }

    protected static ARCAUserSession login(String ipn) throws Exception {
        return login(ipn, "secret");
    }

    protected static ARCAUserSession login(String ipn, String password) throws Exception {
        return mgr.getAuthenticationManager().createUserSession(new BasicAuthenticationInfoSource(ipn, password));
    }
}

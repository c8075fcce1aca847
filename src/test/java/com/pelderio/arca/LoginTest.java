package com.pelderio.arca;

import static org.junit.Assert.fail;

import org.junit.Test;

import com.pelderio.arca.auth.ARCAMissingCredentialException;
import com.pelderio.arca.auth.ARCAMissingPrincipalException;
import com.pelderio.arca.auth.BasicAuthenticationInfoSource;

public class LoginTest {

    @Test
    public void blankLoginOrPasswordIsRefusedBeforeAnyBind() throws Exception {
        try {
            new BasicAuthenticationInfoSource(" ", "pwd");
            fail("blank login accepted");
        } catch (ARCAMissingPrincipalException expected) {
        }
        try {
            new BasicAuthenticationInfoSource("user", "");
            fail("empty password accepted");
        } catch (ARCAMissingCredentialException expected) {
        }
    }
}

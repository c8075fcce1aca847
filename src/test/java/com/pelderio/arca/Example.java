/*
 * Demo against the embedded directory: it starts the directory, builds a context manager from the
 * context document and logs in with the two arguments. It then prints the user, its super domain,
 * one permission, its roles in the portal application and a lookup of mmartin, and tears
 * everything down in finally.
 */
package com.pelderio.arca;

import com.pelderio.arca.auth.BasicAuthenticationInfoSource;
import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.elements.ARCAPermission;

/**
 * The library's example: starts the directory, opens a context from the shipped context document,
 * logs in with the login and password given on the command line and prints what the session sees.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // Exactly a login and a password are required; anything else exits with status 2.
        if (args.length != 2) {
            System.err.println("usage: Example LOGIN PASSWORD");
            System.exit(2);
        }
        TestDirectory.start();
        ARCAContextManager mgr = new ARCAContextManager(TestDirectory.CONTEXT_DOCUMENT);
        try {
            ARCAUserSession session = mgr.getAuthenticationManager()
                    .createUserSession(new BasicAuthenticationInfoSource(args[0], args[1]));
            Person user = session.getUser();
            System.out.println("User: " + user.getARCAIdentifier());
            System.out.println("Super domain: " + user.getPersonSuperDomain().getARCAIdentifier());
            System.out.println("Permission CreateApplication: " + session.hasPermission(ARCAPermission.CREATE_APPLICATION));
            // The portal application is looked up by name on the context manager and cast.
            Application portal = (Application) mgr.getAttribute("portal");
            System.out.print("Roles in " + portal.getARCAIdentifier() + ":");
            Role[] roles = session.getApplicationUserProfile(portal).getUserRoles();
            for (int i = 0; i < roles.length; i++) {
                System.out.print(" " + roles[i].getARCAIdentifier());
            }
            System.out.println();
            Person found = session.getBasicService().getPersonFinder().getPersonByIPN("mmartin",
                    new ARCAAttributeName[] { ARCAAttributeName.ATT_CN });
            System.out.println("Person mmartin: " + (found == null ? "not found" : found.getARCAIdentifier().toString()));
        } catch (ARCAException exc) {
            System.out.println("Refused: " + exc.getClass().getSimpleName() + " " + exc.getMessage());
        } finally {
            // The context is destroyed before the directory it uses is stopped.
            mgr.destroy();
            TestDirectory.stop();
        }
    }
}

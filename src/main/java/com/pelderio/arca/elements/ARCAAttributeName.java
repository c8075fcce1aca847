/*
 * Holds an attribute name as normalized text, so names given with different case or surrounding
 * spaces compare equal. The constructor trims and lowercases its input once. Both equals and
 * hashCode derive from that stored name, which lets instances serve as keys in hash-based maps and
 * sets. The public constants give shared instances for the names the rest of the code refers to.
 * Since comparison is by value, a freshly built instance with the same text can stand in for the
 * matching constant. The hash is computed on first request and cached in a field.
 */
package com.pelderio.arca.elements;

/**
 * No method here changes name after construction, so the cached hash stays valid for the life of
 * an instance.
 */
public class ARCAAttributeName {

    // Static predefined ARCAAttributeName

    public static final ARCAAttributeName ATT_BUSINESSCATEGORY                            = new ARCAAttributeName( "businesscategory"                             );
    /**
     * Each constant is built through the public constructor during class initialization, so it
     * passes the same trim and lowercase step. The literals are already lowercase and unpadded, so
     * they are stored exactly as written. A caller that builds its own instance, for example new
     * ARCAAttributeName(" CN "), gets the name "cn", which equals ATT_CN and hashes the same, so
     * comparisons should use equals rather than ==.
     */
    public static final ARCAAttributeName ATT_CN                                          = new ARCAAttributeName( "cn"                                           );
    public static final ARCAAttributeName ATT_CREATETIMESTAMP                             = new ARCAAttributeName( "createtimestamp"                              );
    public static final ARCAAttributeName ATT_DEPARTMENTNUMBER                            = new ARCAAttributeName( "departmentnumber"                             );
    public static final ARCAAttributeName ATT_DESCRIPTION                                 = new ARCAAttributeName( "description"                                  );
    public static final ARCAAttributeName ATT_EMPLOYEENUMBER                              = new ARCAAttributeName( "employeenumber"                               );
    public static final ARCAAttributeName ATT_EMPLOYEETYPE                                = new ARCAAttributeName( "employeetype"                                 );
    public static final ARCAAttributeName ATT_FACSIMILETELEPHONENUMBER                    = new ARCAAttributeName( "facsimiletelephonenumber"                     );
    public static final ARCAAttributeName ATT_GIVENNAME                                   = new ARCAAttributeName( "givenname"                                    );
    public static final ARCAAttributeName ATT_JPEGPHOTO                                   = new ARCAAttributeName( "jpegphoto"                                    );
    /**
     * Single-letter names are handled like any other: only the exact normalized text matters, so
     * "L" and " l" both equal this constant, while "ll" does not.
     */
    public static final ARCAAttributeName ATT_L                                           = new ARCAAttributeName( "l"                                            );
    public static final ARCAAttributeName ATT_LABELEDURI                                  = new ARCAAttributeName( "labeleduri"                                   );
    /**
     * The text after the semicolon stays part of the name, so these four constants and
     * ATT_LABELEDURI are five different names. equals compares the whole string, and nothing here
     * strips or matches on the suffix, so a lookup for "labeleduri" finds none of the suffixed
     * entries.
     */
    public static final ARCAAttributeName ATT_LABELEDURI_INTRANET                         = new ARCAAttributeName( "labeleduri;access-intranet"                   );
    public static final ARCAAttributeName ATT_LABELEDURI_INTERNET                         = new ARCAAttributeName( "labeleduri;access-internet"                   );
    public static final ARCAAttributeName ATT_LABELEDURI_ENX                              = new ARCAAttributeName( "labeleduri;access-enx"                        );
    public static final ARCAAttributeName ATT_LABELEDURI_SITA                             = new ARCAAttributeName( "labeleduri;access-sita"                       );
    public static final ARCAAttributeName ATT_MAIL                                        = new ARCAAttributeName( "mail"                                         );
    public static final ARCAAttributeName ATT_MANAGER                                     = new ARCAAttributeName( "manager"                                      );
    public static final ARCAAttributeName ATT_MOBILE                                      = new ARCAAttributeName( "mobile"                                       );
    public static final ARCAAttributeName ATT_MODIFYTIMESTAMP                             = new ARCAAttributeName( "modifytimestamp"                              );
    public static final ARCAAttributeName ATT_O                                           = new ARCAAttributeName( "o"                                            );
    public static final ARCAAttributeName ATT_OBJECTCLASS                                 = new ARCAAttributeName( "objectclass"                                  );
    public static final ARCAAttributeName ATT_OU                                          = new ARCAAttributeName( "ou"                                           );
    public static final ARCAAttributeName ATT_OWNER                                       = new ARCAAttributeName( "owner"                                        );
    public static final ARCAAttributeName ATT_POSTALADDRESS                               = new ARCAAttributeName( "postaladdress"                                );
    public static final ARCAAttributeName ATT_POSTOFFICEBOX                               = new ARCAAttributeName( "postofficebox"                                );
    public static final ARCAAttributeName ATT_PREFERREDLANGUAGE                           = new ARCAAttributeName( "preferredlanguage"                            );
    public static final ARCAAttributeName ATT_PRESENTATIONADDRESS                         = new ARCAAttributeName( "presentationaddress"                          );
    /**
     * The constants from here to ATT_RENUAP share a common prefix, but the class gives that prefix
     * no meaning: each is an independent name compared in full.
     */
    public static final ARCAAttributeName ATT_RENAPPVISIBILITY                            = new ARCAAttributeName( "renappvisibility"                             );
    public static final ARCAAttributeName ATT_RENAUTOEXTENSIBLE                           = new ARCAAttributeName( "renautoextensible"                            );
    public static final ARCAAttributeName ATT_RENBASEGROUP                                = new ARCAAttributeName( "renbasegroup"                                 );
    public static final ARCAAttributeName ATT_RENCATEGORY                                 = new ARCAAttributeName( "rencategory"                                  );
    public static final ARCAAttributeName ATT_RENCHALLENGEQUERY                           = new ARCAAttributeName( "renchallengequery"                            );
    public static final ARCAAttributeName ATT_RENCHALLENGERESPONSE                        = new ARCAAttributeName( "renchallengeresponse"                         );
    public static final ARCAAttributeName ATT_RENCHALLENGERESPONSERETRYCOUNT              = new ARCAAttributeName( "renchallengeresponseretrycount"               );
    public static final ARCAAttributeName ATT_RENCONTEXTDEFINITION                        = new ARCAAttributeName( "rencontextdefinition"                         );
    public static final ARCAAttributeName ATT_RENCOSTCENTER                               = new ARCAAttributeName( "rencostcenter"                                );
    public static final ARCAAttributeName ATT_RENCOUNTRYCODE                              = new ARCAAttributeName( "rencountrycode"                               );
    public static final ARCAAttributeName ATT_RENDUNSCODE                                 = new ARCAAttributeName( "rendunscode"                                  );
    public static final ARCAAttributeName ATT_RENEXPLICITNAME                             = new ARCAAttributeName( "renexplicitname"                              );
    public static final ARCAAttributeName ATT_RENEXTERNALID                               = new ARCAAttributeName( "renexternalid"                                );
    public static final ARCAAttributeName ATT_RENFOLLOWMEMBERMOVE                         = new ARCAAttributeName( "renfollowmembermove"                          );
    public static final ARCAAttributeName ATT_RENFUNCTIONALSUPPORT                        = new ARCAAttributeName( "renfunctionalsupport"                         );
    public static final ARCAAttributeName ATT_RENHRDOMAIN                                 = new ARCAAttributeName( "renhrdomain"                                  );
    public static final ARCAAttributeName ATT_RENJOB                                      = new ARCAAttributeName( "renjob"                                       );
    public static final ARCAAttributeName ATT_RENKEYWORDS                                 = new ARCAAttributeName( "renkeywords"                                  );
    public static final ARCAAttributeName ATT_RENLAUNCHPARAMETERS                         = new ARCAAttributeName( "renlaunchparameters"                          );
    public static final ARCAAttributeName ATT_RENMODIFICATIONTIME                         = new ARCAAttributeName( "renmodificationtime"                          );
    public static final ARCAAttributeName ATT_RENMODIFIERSDN                              = new ARCAAttributeName( "renmodifiersdn"                               );
    public static final ARCAAttributeName ATT_RENOU                                       = new ARCAAttributeName( "renou"                                        );
    public static final ARCAAttributeName ATT_RENOUHIERARCHYID                            = new ARCAAttributeName( "renouhierarchyid"                             );
    public static final ARCAAttributeName ATT_RENOWNER                                    = new ARCAAttributeName( "renowner"                                     );
    public static final ARCAAttributeName ATT_RENPROJECTMANAGER                           = new ARCAAttributeName( "renprojectmanager"                            );
    public static final ARCAAttributeName ATT_RENPUBLICACCESS                             = new ARCAAttributeName( "renpublicaccess"                              );
    public static final ARCAAttributeName ATT_RENRSEVISIBILITY                            = new ARCAAttributeName( "renrsevisibility"                             );
    public static final ARCAAttributeName ATT_RENSHORTNAME                                = new ARCAAttributeName( "renshortname"                                 );
    public static final ARCAAttributeName ATT_RENSIA                                      = new ARCAAttributeName( "rensia"                                       );
    public static final ARCAAttributeName ATT_RENSITELOCATION                             = new ARCAAttributeName( "rensitelocation"                              );
    public static final ARCAAttributeName ATT_RENSUSPENSIONREASON                         = new ARCAAttributeName( "rensuspensionreason"                          );
    public static final ARCAAttributeName ATT_RENSUSPENSIONTIME                           = new ARCAAttributeName( "rensuspensiontime"                            );
    public static final ARCAAttributeName ATT_RENTECHNICALSUPPORT                         = new ARCAAttributeName( "rentechnicalsupport"                          );
    public static final ARCAAttributeName ATT_RENUAP                                      = new ARCAAttributeName( "renuap"                                       );
    /**
     * Nothing in the class enumerates or indexes these constants, so their declaration order has
     * no effect on behaviour.
     */
    public static final ARCAAttributeName ATT_ROOMNUMBER                                  = new ARCAAttributeName( "roomnumber"                                   );
    public static final ARCAAttributeName ATT_SECRETARY                                   = new ARCAAttributeName( "secretary"                                    );
    public static final ARCAAttributeName ATT_SEEALSO                                     = new ARCAAttributeName( "seealso"                                      );
    public static final ARCAAttributeName ATT_SN                                          = new ARCAAttributeName( "sn"                                           );
    public static final ARCAAttributeName ATT_SUPPORTEDAPPLICATIONCONTEXT                 = new ARCAAttributeName( "supportedapplicationcontext"                  );
    public static final ARCAAttributeName ATT_TELEPHONENUMBER                             = new ARCAAttributeName( "telephonenumber"                              );
    public static final ARCAAttributeName ATT_TITLE                                       = new ARCAAttributeName( "title"                                        );

    // Attribute members
    
    private String name;
    /**
     * Boxed so that null can mark a hash not yet computed; a plain int has no spare value for
     * that, since any int, 0 included, can be a legitimate hash.
     */
    private Integer hashCode;

    // Constructors

	public ARCAAttributeName( String name ) {
		// Normalization happens once here so that equals and hashCode can compare the stored text
		// directly; for example "  Mail" becomes "mail". Trimming runs first, then lowercasing. A
		// null argument makes the trim call throw NullPointerException, so every instance holds a
		// non-null name.
		this.name  = name.trim( ).toLowerCase( );
		hashCode   = null;
	}
	
	// Private methods

	private boolean equals( ARCAAttributeName obj ) {
		// Both names were normalized at construction, so plain String.equals gives the case- and
		// padding-insensitive comparison; obj must be non-null, which the public overload ensures
		// through its instanceof check.
		return name.equals( obj.name );
	}

	// Public methods

    public boolean equals( Object obj ) {
        // Identity shortcut: comparing an instance, such as a constant, with itself skips the
        // string comparison.
        if (obj == this)
            return true;
        // instanceof is false for null, so equals(null) returns false instead of throwing;
        // subclass instances pass the test and are compared by name.
        if (!(obj instanceof ARCAAttributeName))
            return false;
        else
            return equals( (ARCAAttributeName) obj );
    }
	
    /**
     * Agrees with equals because both use the normalized name: two instances with equal names
     * yield the same value, which hash-based sets and maps keyed by attribute name depend on.
     */
    public int hashCode( ) {
    	// The check runs on every call; only a call that finds the field still null computes the
    	// string hash.
    	if( null == hashCode ) {
    		// Lowercasing the already-lowercased name again is deterministic, so equal names still
    		// give equal hashes. The result is boxed so later calls can return it without
    		// recomputing.
    		hashCode = new Integer( name.toLowerCase( ).hashCode( ) );
    	}
    	return hashCode.intValue( );
    }
    
    /**
     * Returns the normalized form, not the text passed to the constructor: new ARCAAttributeName("
     * Title ") prints as "title". The attribute models append attributeName to their own toString
     * output and log messages, so this is the text that appears there.
     */
    public String toString( ) {
    	return name;
    }
}

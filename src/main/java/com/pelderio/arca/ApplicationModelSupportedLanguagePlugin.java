package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;

import java.util.Properties;

/**
    Ce plugin initialise l'attribut ATT_PREFERREDLANGUAGE
    à partir des langues supportées par l'application.
*/
class ApplicationModelSupportedLanguagePlugin extends ARCAObjectModelBasicPlugin  {

    public ApplicationModelSupportedLanguagePlugin(
        ARCAContextManager contextManager,
        Class objectClass,
        Properties identityProperties,
        Properties subProperties,
        Properties initProperties
    ) {
        // initProperties is accepted but not passed on.
        super(contextManager,objectClass,identityProperties,subProperties);
    }
    
    /**
        Construction de l'attribut utilisé pour lister les langues supportées par l'application.
        <ul>
            <li>objectModel : modèle d'application pour lequel l'attribut est initialisé
            <li>userSession : non utilisé
        </ul>
    */
    public void invoke(ARCAObjectModel objectModel, ARCAUserSession userSession)
        throws 
            ARCASystemException,
            ARCAObjectModelException,
            ARCADirectoryException
    {
        ApplicationModel applicationModel = (ApplicationModel) objectModel;
        // Codes are in priority order, highest first.
        String[] supportedLanguagesArray = applicationModel.getSupportedLanguagesAsISO639Codes();
            
        if (supportedLanguagesArray.length==0)
        {
            // No languages means the attribute is removed, and only when it is present.
            if (applicationModel.hasProtectedStringAttributeValue(ARCAAttributeName.ATT_PREFERREDLANGUAGE))
                    applicationModel.removeProtectedStringAttribute(ARCAAttributeName.ATT_PREFERREDLANGUAGE);
        }
        else 
        {
            // Joined with ',', the separator the ApplicationModel constructor splits on, so the
            // attribute reads back in the same order.
            applicationModel.setProtectedAttributeValue(
                    ARCAAttributeName.ATT_PREFERREDLANGUAGE, 
                    ARCAUtil.formatStringArray(supportedLanguagesArray,',')
            );
        }
    }
    
}

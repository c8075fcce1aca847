/*
 * Copies the application model's context key/value pairs into the protected
 * ATT_SUPPORTEDAPPLICATIONCONTEXT attribute as one string built by
 * ARCAUtil.parsePropertiesToString, or drops that attribute when the context is empty. It reads
 * the context only through getContextKeys and getContextProperty, so the attribute reflects
 * whatever setContextProperty and removeContextProperty left in the model.
 */
package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;

import java.util.Properties;

/**
    Ce plugin initialise l'attribut ATT_SUPPORTEDAPPLICATIONCONTEXT
    à partir du contexte de l'application.
*/
class ApplicationModelContextPlugin extends ARCAObjectModelBasicPlugin  {

    /**
     * initProperties is accepted for the common plugin signature but is not passed to the
     * superclass.
     */
    public ApplicationModelContextPlugin(
        ARCAContextManager contextManager,
        Class objectClass,
        Properties identityProperties,
        Properties subProperties,
        Properties initProperties
    ) {
        super(contextManager,objectClass,identityProperties,subProperties);
    }
    
    /**
        Construction de l'attribut utilisé pour stocker le contexte de l'application.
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
        // The cast throws ClassCastException if the model given is not an ApplicationModel.
        ApplicationModel applicationModel = (ApplicationModel) objectModel;
        String[] contextKeys = applicationModel.getContextKeys();
            
        // An empty context yields a zero-length array rather than null, so this test is enough.
        if (contextKeys.length!=0)
        {
            Properties context = new Properties();
            for (int i=0; i < contextKeys.length; i++)
            {
                context.setProperty(
                    contextKeys[i],
                    applicationModel.getContextProperty(contextKeys[i])
                );
            }
            applicationModel.setProtectedAttributeValue(
                    ARCAAttributeName.ATT_SUPPORTEDAPPLICATIONCONTEXT, 
                    ARCAUtil.parsePropertiesToString(context)
            );
        }
        else 
        {
            // The attribute is removed only when it is present.
            if (applicationModel.hasProtectedStringAttributeValue(ARCAAttributeName.ATT_SUPPORTEDAPPLICATIONCONTEXT))
                applicationModel.removeProtectedStringAttribute(ARCAAttributeName.ATT_SUPPORTEDAPPLICATIONCONTEXT);
        }
        
    }
    
}

package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;

import java.util.Properties;

/**
    Ce plugin initialise l'attribut ATT_PRESENTATIONADDRESS associé
    à l'application à partir de l'attribut d'annuaire ATT_LABELEDURI.
    
    <p>Chaque valeur est complétée par la cible d'ouverture target='_top'.
*/
class ApplicationModelPresentationAddressPlugin extends ARCAObjectModelBasicPlugin  {

    /**
     * initProperties is accepted but not passed on.
     */
    public ApplicationModelPresentationAddressPlugin(
        ARCAContextManager contextManager,
        Class objectClass,
        Properties identityProperties,
        Properties subProperties,
        Properties initProperties
    ) {
        super(contextManager,objectClass,identityProperties,subProperties);
    }
    
    /**
        Construction de l'attribut ATT_PRESENTATIONADDRESS associé à l'application: 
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
        String[] values;

        values=applicationModel.getStringAttributeValues(ARCAAttributeName.ATT_LABELEDURI);
        if (values.length!=0)
        {
            // Cleared first so values from a previous invoke do not remain alongside the new ones.
            applicationModel.removeProtectedStringAttribute(ARCAAttributeName.ATT_PRESENTATIONADDRESS);
            // Each URI U becomes one value "U target='_top'", in the same order.
            for (int i=0; i<values.length; i+=1)
                applicationModel.addProtectedAttributeValue(
                    ARCAAttributeName.ATT_PRESENTATIONADDRESS,
                    values[i] + " target='_top'"
                );
        } 
        else 
        {
            // Without labeled URIs the presentation address is removed, and only when it is
            // present.
            if (applicationModel.hasProtectedStringAttributeValue(ARCAAttributeName.ATT_PRESENTATIONADDRESS))
                applicationModel.removeProtectedStringAttribute(ARCAAttributeName.ATT_PRESENTATIONADDRESS);
        }
        
    }
    
}

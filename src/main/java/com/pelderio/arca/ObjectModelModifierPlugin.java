package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.elements.ARCARelation;

import java.util.Date;
import java.util.Properties;

/**
 * Plugin d'ARCAObjectModel.<br>
 * Méthode invoke:<br>
 * - positionner la valeur de la RelationObject "Modifier" à l'utilisateur de la session<br>
 * - positionner la valeur de l'attribut ModificationTime
 */
class ObjectModelModifierPlugin extends ARCAObjectModelBasicPlugin
{
    public ObjectModelModifierPlugin(ARCAContextManager           mgr,
                                     Class                        objectClass,
                                     Properties                   identityProperties,
                                     Properties                   subProperties,
                                     Properties                   initProperties)
    {
        // initProperties is accepted but not forwarded or used.
        super(mgr, objectClass, identityProperties, subProperties);
    }
    
    /**
     * Positionne le modificateur et la date de modification de l'objet.
     */
    public void invoke(ARCAObjectModel objectModel, ARCAUserSession userSession)
        throws  ARCASystemException,
                ARCAObjectModelException,
                ARCADirectoryException
    {
        Person user = userSession.getUser();
        objectModel.setRelationObject(ARCARelation.MODIFIER, user);
        // The modification time is the moment invoke runs, formatted by formatDate, and it is
        // written even if nothing else on the object changed.
        objectModel.setProtectedAttributeValue(ARCAAttributeName.ATT_RENMODIFICATIONTIME, formatDate(new Date()));
    }
}

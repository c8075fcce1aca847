package com.pelderio.arca;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Cette classe représente le contexte applicatif associé à un utilisateur.
 * Ce contexte doit obéir à un schéma de structure défini dans l'attribut ATT_RENCONTEXTDEFINITION
 * associé à l'application.
 */
public class ApplicationUserContext extends ARCAContext {
    
    /**
     * userId is always set. user may be null when the context was built from the identifier alone,
     * until setUser is called.
     */
    private Application application;
    private boolean newContext;
    private Person user;
    private ARCAIdentifier userId;

    /**
     * Constructeur à partir de l'identifiant de l'utilisateur.
     */
    ApplicationUserContext(Application application, ARCAIdentifier userId, boolean newContext) {
        // user stays null here, and getUser returns null until setUser supplies a matching Person.
        this.application = application;
        this.userId = userId;
        this.user = null;
        this.newContext = newContext;
    }
    
    ApplicationUserContext(Application application, Person user, boolean newContext) {
        this.application = application;
        this.user = user;
        // userId is taken from user, so a null user throws NullPointerException.
        this.userId = user.getARCAIdentifier();
        this.newContext = newContext;
    }
    
    /**
        Exporte le contexte administrateur de l'utilisateur vers un 
        format structuré XML.
     
        Le format est le suivant :
        <code>
        &lt;context&gt;
            &lt;context-element name='[clef]'&gt;
                &lt;value&gt;...&lt;/value&gt;
            &lt;/context-element&gt;
            &lt;context-element name='[clef]'&gt;
                &lt;value&gt;...&lt;/value&gt;
            &lt;/context-element&gt;
            [...]
        &lt;/context&gt;
        </code>
    */
    public Element administratorElementsToXML (ApplicationUserContextMetaData metaData, Document targetDocument) {
        // Only the administrator elements declared in metaData are exported.
        return elementsToXML(metaData.getAdministratorElements(),targetDocument);
    }

    /**
     * Ajoute l'élément XML mentionné au contexte.
     */
    public void append (Element element)
    {
        super.append(element);
    }

    /**
     * Cette méthode est utilisée par userElementsToXML() et administratorElementsToXML()
     * pour transformer les attributs de ApplicationUserContext en XML
     */    
    
    private Element elementsToXML (
       ApplicationUserContextElementMetaData[] elementsMetaData, 
       Document targetDocument
    ) {
        // The node is created by targetDocument but not attached to it, so the caller must append
        // the returned element.
        Element contextNode = targetDocument.createElement("context");
        for (int i=0; i < elementsMetaData.length; i++) {
            ApplicationUserContextElementMetaData elementMetaData = elementsMetaData[i];
            String name = elementMetaData.getName();
            String value = getString(name);
            // Declared elements without a value are skipped, so the result may be an empty context
            // element. Output order follows the metadata order.
            if (value!= null) {
                Element contextElementKey = targetDocument.createElement("context-element");
                contextElementKey.setAttribute("name", name);
                    Element contextElementValue = targetDocument.createElement("value");
                    // The value goes in as a text node, so the DOM serializer escapes markup
                    // characters.
                    contextElementValue.appendChild(targetDocument.createTextNode(value));
                    contextElementKey.appendChild(contextElementValue);
                contextNode.appendChild(contextElementKey);
            }
        }
        return contextNode;
    }

    public Application getApplication () {
        return application;
    }
    public Person getUser () {
        return user;
    }
    public boolean isNew() {
        return newContext;
    }

    /**
     * Indique si le contexte est nouveau.
     */
    protected void setNew(boolean newContext) {
        this.newContext = newContext;
    }    
    
    /** 
     * Utile lorsque le contexte a été construit à partir du seul identifiant de l'utilisateur
     */
    public void setUser(Person aUser) {
        // Accepts only a Person whose identifier equals userId, which keeps user and userId
        // consistent. A null user or another person's identifier throws IllegalArgumentException.
        if (aUser != null && aUser.getARCAIdentifier().equals(this.userId)) {
            this.user = aUser;
        } else {
            // L'objet n'est pas cohérent
            ARCALogService.warning(getClass().getName() 
                + ".setUser() - Argument illegal : user est null ou ne correspond pas à userId");
            throw new IllegalArgumentException(
                "user est null ou ne correspond pas à userId"
            );
        }
            
    }

    /**
        Exporte le contexte utilisateur vers un 
        format structuré XML.
     
        Le format est le suivant :
        <code>
        &lt;context&gt;
            &lt;context-element name='[clef]'&gt;
                &lt;value&gt;...&lt;/value&gt;
            &lt;/context-element&gt;
            &lt;context-element name='[clef]'&gt;
                &lt;value&gt;...&lt;/value&gt;
            &lt;/context-element&gt;
            [...]
        &lt;/context&gt;
        </code>
    */    
    public Element userElementsToXML (ApplicationUserContextMetaData metaData, Document targetDocument) {
        // Only the user elements declared in metaData are exported.
        return elementsToXML(metaData.getUserElements(),targetDocument);
    }

}

package com.pelderio.arca;

import org.w3c.dom.Element;

/**
** <QL>objet consolidé des meta-données de l'élément de contexte l'ARCA.</QL>
** <P>
** L'objet reçoit les méta-données au parse des informations XML spécifiques à un élément de contexte.
** <BR>Il possède les méthodes accesseurs pour récupérer les méta-données.
** <BR>Il est à noter un objet par élément de contexte à considérer.
** </P>
**
*/
public abstract class ContextElementMetaData
{ //
  // Constantes
  //
  public static final String XML_ATTR_NAME = "name";
  public static final String XML_ATTR_TYPE = "type";

  //
  // Donnés membres
  //
  protected String name;
  protected String type;

  /**
  ** Construire un objet meta-donnée de l'élément de contexte.
  ** <br/>&nbsp;
  ** @param element noeud XML décrivant les méta-données de l'élément de contexte.
  */
  protected ContextElementMetaData(Element element)
  { // Récupérer le nom court (attribut name)
    // This name becomes the key in ContextMetaData, so a later element with the same name replaces
    // this one.
    name = element.getAttribute(XML_ATTR_NAME);

    // Récupérer le type (attribut type)
    type = element.getAttribute(XML_ATTR_TYPE);
  }

  //
  // Accesseurs
  //

  /**
  ** Renvoyer le nom de l'élément.
  ** <BR>&nbsp;
  ** @return nom
  */
  public String getName()
  { return name;
  }

  /**
  ** Renvoyer le type de l'élément.
  ** <BR>&nbsp;
  ** @return type
  */
  public String getType()
  { return type;
  }

}

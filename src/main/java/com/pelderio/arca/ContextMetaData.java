package com.pelderio.arca;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
** <QL>objet consolidé des meta-données du contexte ARCA.</QL>
** <P>
** Construit par un applicatif, l'objet en contient la quintessence.
** Une classe normale d'objet classe donnée (classe d'objet).
** </P>
*/
public abstract class ContextMetaData
{ //
  // Constantes
  //
  private static final String XML_TAG_CONTEXT_ELEMENT_META_DATA = "context-element-meta-data";

  //
  // Données membres
  //
  protected HashMap metaDataElements = new HashMap();

  /**
  ** Un constructeur (sobre et efficace).
  ** L'ensemble des métadonnées est fourni au constructeur par le programme principal.
  ** Il provient d'un texte XML.
  ** <br/>&nbsp;
  ** @param xmlStr texte XML
  ** @param dtdStr texte DTD
  ** @param expectedDocTypeName nom attendu du type de document XML
  */
  protected ContextMetaData(String xmlStr, String dtdStr, String expectedDocTypeName)
      throws ARCASystemException, ARCAObjectModelException
  { // Reconstituer le document XML
    // The DTD text must come first so that its declarations precede the root element of the XML
    // text.
    StringBuffer fullData = new StringBuffer();
    fullData.append(dtdStr);
    fullData.append('\n'); // Je ne sais pas si c'est indispensable
    fullData.append(xmlStr);

    // Parcourir le document ...
    try
    { // Factory
      DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
      // Refuser les entités externes
      documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

      // Builder
      DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();

      // Construire le document
      Reader reader = new StringReader(fullData.toString());
      InputSource inputSource = new InputSource(reader);
      // The factory is not set to validate, so the DTD supplies declarations but is not enforced
      // against the document.
      Document document = documentBuilder.parse(inputSource);

      // Récupérer la racine
      Element docRoot = document.getDocumentElement();
      // An unusable root is treated as bad data rather than as an internal error.
      if (docRoot == null)
      { ARCALogService.warning(new StringBuffer().append(getClass().getName())
            .append(".ContextMetaData() - Le texte soumis ne comporte pas de document XML").toString());
        throw new ARCADataFormatException();
      }
      String nodeName = docRoot.getNodeName();
      // The root element name must match exactly, including case.
      if (! nodeName.equals(expectedDocTypeName))
      { ARCALogService.warning(new StringBuffer().append(getClass().getName())
            .append(".ContextMetaData() - Le document XML n'est pas du type attendu : ")
            .append(nodeName).append(" au lieu de ").append(expectedDocTypeName).toString());
        throw new ARCAIllegalDocTypeException();
      }

      // Analyser tous les noeuds de type context-element-meta-data
      NodeList contextElementList = docRoot.getElementsByTagName(XML_TAG_CONTEXT_ELEMENT_META_DATA);
      // getElementsByTagName returns matching elements at any depth, in document order.
      for (int i = 0; i < contextElementList.getLength(); i++)
      { // Analyser un noeud et renvoyer l'objet ContextElementMetaData associé
        // L'objet est spécifique au type de contexte souhaité
        Element contextElement = (Element) contextElementList.item(i);
        // The result is stored under its name. A duplicate name overwrites the earlier entry, so
        // the last one wins.
        ContextElementMetaData contextElementMetaData = parseElement(contextElement);

        // Préparer l'accès
        metaDataElements.put(contextElementMetaData.getName(), contextElementMetaData);
      }
    }
    catch (IOException exc)
    { ARCALogService.alert(new StringBuffer().append(getClass().getName())
          .append(".ContextMetaData() - IOException : ").append(exc).toString());
      throw new ARCAInternalException(getClass().getName(), "ContextMetaData(String, String, String)", exc,
        new StringBuffer().append("IOException lors du parse XML : ").append(exc).toString());
    }
    catch (SAXException exc)
    { ARCALogService.warning(new StringBuffer().append(getClass().getName())
          .append(".ContextMetaData() - SAXException : ").append(exc).toString());
      // Malformed XML is the caller's data error, unlike I/O or parser setup failures.
      throw new ARCADataFormatException(exc);
    }
    catch (ParserConfigurationException exc)
    { ARCALogService.alert(new StringBuffer().append(getClass().getName())
          .append(".ContextMetaData() - IOException : ").append(exc).toString());
      throw new ARCAInternalException(getClass().getName(), "ContextMetaData(String, String, String)", exc);
    }
  }

  //
  // Accesseurs
  //

  /**
  ** Renvoyer les méta-données de l'élément de contexte demandé par son nom.
  ** Si le nom ne correspond à rien, la méthode retourne null.
  ** <P>
  ** A noter que la méthode ne renvoie jamais d'exception.
  ** </P>
  ** <br/>&nbsp;
  ** @param name nom court de l'élément de contexte
  ** @return objet décrivant les meta-données de l'élément de contexte
  ** @see #hasName(String name)
  */
  protected ContextElementMetaData getContextElementMetaData(String name)
  { return (ContextElementMetaData) metaDataElements.get(name);
  }

  /**
  ** Renvoyer l'ensemble des noms d'élément de contexte connu de l'objet meta-données.
  ** <BR>&nbsp;
  ** @return liste de noms
  */
  public String[] getNames()
  { Set namesSet = metaDataElements.keySet();
    // Each call returns a new array. Its order follows HashMap iteration and is unspecified.
    return (String[]) namesSet.toArray(new String[0]);
  }

  //
  // Autres Méthodes
  //

  /**
  ** Indiquer si le nom court fourni est connu de l'objet meta-données.
  ** <P>
  ** A noter que la méthode ne renvoie jamais d'exception.
  ** </P>
  ** <br/>&nbsp;
  ** @param name nom court de l'élément de contexte
  ** @return vrai ou faux
  ** @see #getContextElementMetaData(String name)
  */
  public boolean hasName(String name)
  { return metaDataElements.containsKey(name);
  }

  /**
  ** Analyser le noeud context-element-meta-data et construire l'objet associé.
  ** Une méthode abstraite à implémenter par l'extension.
  ** <br/>&nbsp;
  ** @param element noeud XML decrivant un élément de contexte
  ** @return objet de type ContextElementMetaData associé
  */
  protected abstract ContextElementMetaData parseElement(Element element)
      ;
}

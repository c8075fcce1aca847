package com.pelderio.arca;

import java.util.Enumeration;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Classe abstraite effectuant la majorité du travail de gestion et de stockage
 * d'une collection de propriétés associées à un nom.
 * 
 * Le stockage est interne. Cependant, il peut être exporté en XML et/ou
 * initialisé par des valeurs provenant d'un document XML.
 * 
 * La structure d'un document XML contenant des propriétés associées à des
 * noms est décrite par ce qui suit :
 * 
 * <pre>
 * &lt;context&gt;
 *   &lt;context-element name="SecondPropertyName"&gt;
 *     &lt;value&gt;Value of second property&lt;/value&gt;
 *   &lt;/context-element&gt;
 *   &lt;context-element name="FirstPropertyName"&gt;
 *     &lt;value&gt;Value of first property&lt;/value&gt;
 *   &lt;/context-element&gt;
 *   ---
 * &lt;/context&gt;
 * </pre>
 */

public abstract class ARCAContext {

  /**
   * Nom du tag XML indiquant des propriétés associées à des noms.
   */
  public static final String XML_TAG_CONTEXT = "context";

  /**
   * Nom du tag XML décrivant les propriétés portant le même nom.
   */
  public static final String XML_TAG_CONTEXT_ELEMENT = "context-element";

  /**
   * Nom d'un attribut d'un tag de type XML_TAG_CONTEXT_ELEMENT indiquant le nom associé à une ou plusieurs propriétés.
   */
  public static final String XML_ATTR_NAME = "name";

  /**
   * Nom du tag XML décrivant la valeur d'une propriété associée à un nom.
   */
  public static final String XML_TAG_VALUE = "value";

  /**
   * Indicateur de modification des propriétés enregistrées dans ce contexte.
   */
  protected boolean changed;

  /**
   * Les différentes propriétés associées à des noms sont stockées dans cet objet.
   */
  protected Properties context;

  /**
   * Constructeur de la classe ARCAContext.
   */
  public ARCAContext() {
    context = new Properties();
  }

  /**
   * Initialise le contexte avec les valeurs décrites dans le document XML.
   * 
   * @param element L'élément DOM qui est la racine de l'arbre décrivant ce contexte.
   */
  public ARCAContext(final Element element) {
    super();
    context = new Properties();
    // A null element leaves the context empty, because append returns at once.
    append(element);
  }

  /**
   * Retrourne la valeur entière associée à une clé.
   * 
   * @param key La clé.
   * @return La valeur associée ou {@code null} si aucune valeur associée.
   */
  public Integer getInteger(final String key) {
    // A missing key returns null. A stored value that is not a decimal integer makes new Integer
    // throw NumberFormatException. For example, "42" gives 42 and "4x" throws.
    return context.containsKey(key) ? new Integer(context.getProperty(key)) : null;
  }

  /**
   * Retourne l'ensemble des noms associés à des valeurs de ce contexte.
   * 
   * @return L'ensemble des noms (type {@code java.util.Enumeration}).
   */
  public Enumeration getNames() {
    // Keys come back in hash-table order, not in insertion or document order. toString() and
    // toXML() inherit that order.
    return context.keys();
  }

  /**
   * Retourne la valeur associée à une clé.
   * 
   * @param key La clé.
   * @return La valeur associée ou {@code null} si aucune valeur associée.
   */
  public String getString(final String key) {
    return context.getProperty(key);
  }

  /**
   * Indique si le nom a une valeur associée.
   * 
   * @param name Le nom.
   * @return {@code true} si le nom a une valeur associée, {@code false} sinon.
   */
  public boolean hasName(final String name) {
    return context.containsKey(name);
  }

  /**
   * Indique si le contexte est vide.
   * 
   * @return {@code true} si le contexte est vide, {@code false} sinon.
   */
  public boolean isEmpty() {
    return context.isEmpty();
  }

  /**
   * Supprime la valeur associée à un nom.
   * 
   * @param name le nom dont la valeur associée doit être supprimée.
   */
  public void remove(final String name) {
    context.remove(name);
  }

  /**
   * Supprime tous les couples nom-valeur du contexte.
   */
  public void removeAll() {
    context.clear();
  }

  /**
   * Associe une valeur entière à un nom.
   * 
   * @param name  Le nom auquel associer la valeur entière.
   * @param value La valeur entière à associer au nom.
   */
  public void setInteger(final String name, final Integer value) {
    // A null value throws NullPointerException. The number is stored as decimal text, so 7 becomes
    // "7" and getInteger can parse it back.
    context.put(name, value.toString());
    // Only setInteger and setString set changed. append, remove and removeAll leave the flag as it
    // is.
    changed = true;
  }

  /**
   * Associe une valeur chaine à un nom.
   * 
   * @param name  Le nom auquel associer la valeur chaine.
   * @param value La valeur chaine à associer au nom.
   */
  public void setString(final String name, final String value) {
    // Properties rejects null names and values, so either one throws NullPointerException here.
    context.put(name, value);
    changed = true;
  }

  /**
   * Retourne le contexte sous sa forme STRING.
   * 
   * @return Le contexte sous sa forme STRING (exemple : {(name1=value1)(name2=value2)}).
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append('{');
    // Keys and values are written unescaped, for example {(a=1)(b=2)}. An empty context gives {}.
    Enumeration keys = context.keys();
    while (keys.hasMoreElements()) {
      String key = (String) keys.nextElement();
      String value = context.getProperty(key);
      sb.append('(');
      sb.append(key);
      sb.append('=');
      sb.append(value);
      sb.append(')');
    }
    sb.append('}');
    return sb.toString();
  }

  /**
   * Retourne un élément DOM décrivant le contexte.
   * 
   * @see com.pelderio.arca.ARCAContext
   * 
   * @param doc Le document DOM au sein duquel l'élément retourné est créé.
   * @return L'élément DOM décrivant le contexte.
   */
  public Element toXML(Document doc) {
    // The element is created in doc but not attached to it, so the caller must insert it. Each
    // name becomes one context-element holding a single value child, which is the shape append
    // reads back.
    Element contextNode = doc.createElement(XML_TAG_CONTEXT);
    Enumeration names = getNames();
    while (names.hasMoreElements()) {
      String name = (String) names.nextElement();
      Element contextElementKey = doc.createElement(XML_TAG_CONTEXT_ELEMENT);
      contextElementKey.setAttribute(XML_ATTR_NAME, name);
      Element contextElementValue = doc.createElement(XML_TAG_VALUE);
      contextElementValue.appendChild(doc.createTextNode(getString(name)));
      contextElementKey.appendChild(contextElementValue);
      contextNode.appendChild(contextElementKey);
    }
    return contextNode;
  }

  /**
   * Ajoute un élément DOM décrivant le contexte.
   * 
   * @param element L'élément DOM fournissant des données à ajouter au contexte.
   */
  protected void append(final Element element) {
    if (element == null) {
      return;
    }
    Node currentChild = element.getFirstChild();
    while (currentChild != null) {
      if (currentChild instanceof Element) {
        Element currentElement = (Element) currentChild;
        String elementName = currentElement.getNodeName();
        // Tag names are compared ignoring case. Any other element is logged and skipped, while
        // text and comment children are passed over silently.
        if (elementName.equalsIgnoreCase(XML_TAG_CONTEXT_ELEMENT)) {
          String contextElementName = currentElement.getAttribute(XML_ATTR_NAME);
          Node firstChild = currentElement.getFirstChild();
          while (firstChild != null && !(firstChild instanceof Element)) {
            firstChild = firstChild.getNextSibling();
          }
          // Only the first child element of context-element is read, and only that child's first
          // child. Text and comment nodes before <value> are passed over. An empty <value/> is
          // skipped too.
          if (firstChild != null && firstChild.getFirstChild() != null) {
            // A repeated name overwrites the earlier value, so the last one in document order
            // wins.
            context.setProperty(contextElementName, firstChild.getFirstChild().getNodeValue());
          }
        } else {
          ARCALogService.alert(getClass().getName() + ".append() - Tag inattendu : " + elementName);
        }
      }
      currentChild = currentChild.getNextSibling();
    }
  }
}

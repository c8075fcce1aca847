package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Application model holding a name, an ordered list of supported languages (highest priority
 * first) and a key/value context. Language codes are kept lowercase and never duplicated, and
 * context is never null after either constructor.
 */
public class ApplicationModel extends ARCAObjectModel {
    
    private Properties context;
    private String name;
    private List supportedLanguageList;
    
    /**
     * Builds a model with no source object. The fields below are still null while initObject runs.
     */
    ApplicationModel(ARCAContextManager contextManager) throws ARCASystemException 
    {
        super(contextManager);
        initObject();
        
        this.name                   = EMPTY_STRING;
        this.supportedLanguageList  = new ArrayList();
        this.context                = new Properties();
    }
    
    /**
     * Builds the model from an existing Application, reading languages from ATT_PREFERREDLANGUAGE
     * and the context from ATT_SUPPORTEDAPPLICATIONCONTEXT.
     */
    ApplicationModel(ARCAContextManager contextManager, Application application) throws ARCASystemException, ARCADirectoryException
    {
        super(contextManager, application);
        initObject();
        
        this.name                   = application.getName();
        this.supportedLanguageList  = new ArrayList();
        
        /** Détermination de la liste des langues supportées par l'application **/
        String[] supportedLanguageISO639Array       = ARCAUtil.parseStringToArray(application.getStringAttribute(ARCAAttributeName.ATT_PREFERREDLANGUAGE),",");
        
        // A null array leaves the language list empty. Otherwise order is kept and duplicates
        // collapse: "FR, en ,fr" gives [fr, en] if both are in isoLanguageSet.
        if (supportedLanguageISO639Array != null)
        for (int i=0; i < supportedLanguageISO639Array.length; i++)
        {
            // An ARCAObjectModelException from one code skips only that code, so the remaining
            // codes are still loaded.
            try {
                appendSupportedLanguage(supportedLanguageISO639Array[i]);                
            }
            catch (ARCAObjectModelException exc) {
                // Les codes de langue non reconnus sont ignorés
            }
        }
        
        /** Détermination du contexte spécifique à l'application **/
        this.context = ARCAUtil.parseStringToProperties(application.getStringAttribute(ARCAAttributeName.ATT_SUPPORTEDAPPLICATIONCONTEXT));
        // Guarantees a non-null context, which every context method relies on.
        if (context==null) context = new Properties();
        
    }
    
    /**
        Ajoute la langue mentionnée en paramètre à la liste des langues supportées par l'application.

    
        Si le code ISO ne correspond pas à un code de langue reconnu, 
        l'exception ARCADataFormatException est levée.
    */
    public void appendSupportedLanguage(String supportedLanguageISO639) throws ARCAObjectModelException
    {
        // Normalising first makes " FR" and "fr" the same entry. A null argument throws
        // NullPointerException here.
        supportedLanguageISO639 = supportedLanguageISO639.trim().toLowerCase();
      
        if (!isoLanguageSet.contains(supportedLanguageISO639))
        {
            ARCALogService.warning(getClass().getName() + ".appendPreferredLanguage() - lang : " + supportedLanguageISO639 
            +" - Valeur illégale" ) ;
            throw new ARCADataFormatException();
        }
        // The Locale carries only the language, so list equality depends on the language code
        // alone.
        Locale supportedLanguage = new Locale(supportedLanguageISO639,EMPTY_STRING);

        // An existing language keeps its current position rather than moving to the end.
        if (!supportedLanguageList.contains(supportedLanguage))
            supportedLanguageList.add(supportedLanguage);        
    }
    
    public Application getApplication() {
        return (Application) sourceObject;
    }
    
    /**
        Retourne un tableau contenant 
        la liste des clés du contexte spécifique associé à l'application.
        
        Si la collection est vide, retourne un tableau de longueur 0.
    */
    public String[] getContextKeys() {
        // Key order follows Properties (a Hashtable) and is unspecified.
        if (context.isEmpty()) return EMPTY_STRING_ARRAY;

        String[] keyArray = new String[context.size()];
        return context.keySet().toArray(keyArray);
    }
    
    /**
        Retourne la valeur associée à une clé du contexte spécifique de l'application.
    
        Si la clé est nulle ou vide, l'exception ARCADataFormatException est levée.

        Si la clé est absente du contexte, un avertissement est consigné dans le journal 
        et la valeur <code>null</code> est retournée.
    */
    public String getContextProperty(String key) throws ARCAObjectModelException
    {
        // Keys are trimmed, so " a " and "a" address the same entry.
        if (key==null || key.trim().length()==0)
        {
            ARCALogService.warning(getClass().getName() + ".getContextProperty() - Key : " + key +  " - Valeur illégale") ;
            throw new ARCADataFormatException();
        }
        String value=context.getProperty(key.trim());
        // A missing key is only logged, so callers must handle a null return.
        if (value==null)
        {
            ARCALogService.warning(getClass().getName() + ".getContextProperty() - Key : " + key +  " - Clé absente du contexte") ;
        }
        
        return value;
    }
    
    public String getName () {return name;}
    
    /** Retourne un tableau contenant la liste des codes ISO 639 des langues supportées par l'application ou
        un tableau de longueur 0 si aucune langue n'a été déclarée.
    */
    public  String[]    getSupportedLanguagesAsISO639Codes()
    {
        // Codes come out in list order, so index 0 is the highest-priority language.
        if (supportedLanguageList.isEmpty())
            return EMPTY_STRING_ARRAY;
        else
        {
            String[] supportedLanguageArray = new String[supportedLanguageList.size()];
            Iterator it = supportedLanguageList.iterator();
            int idx=0;
            while (it.hasNext())
            {
                Locale locale = (Locale)it.next();
                supportedLanguageArray[idx++]=locale.getLanguage();
            }
            return supportedLanguageArray;
        }
    }
    
        
    /**
        Retourne un tableau contenant la liste des langues supportées par l'application ou
        un tableau de longueur 0 si aucune langue n'a été déclarée.
    */
    public  Locale[]    getSupportedLanguagesAsLocales()
    {
        if (supportedLanguageList.isEmpty())
            return EMPTY_LOCALE_ARRAY;
        else
        {
            Locale[] supportedLanguageArray = new Locale[supportedLanguageList.size()];
            return (Locale[]) supportedLanguageList.toArray(supportedLanguageArray);
        }
    }
    
    private void initObject()  throws ARCASystemException
    {
        setAttributesValues();
    }    

   /**
        Insère la langue mentionnée en paramètre dans la liste des langues supportées par l'application.
    
        La méthode l'insère au début de la liste, ce qui a pour effet de donner à la 
        langue une priorité maximale.
    
        Si le code ISO ne correspond pas à un code de langue reconnu, 
        l'exception ARCADataFormatException est levée.
    */
    public void insertSupportedLanguage(String supportedLanguageISO639) throws ARCAObjectModelException
    {
        supportedLanguageISO639 = supportedLanguageISO639.trim().toLowerCase();
      
        if (!isoLanguageSet.contains(supportedLanguageISO639))
        {
            ARCALogService.warning(getClass().getName() + ".insertSupportedLanguage() - lang : " + supportedLanguageISO639 
            +" - Valeur illégale" ) ;
            throw new ARCADataFormatException();
        }
        Locale supportedLanguage = new Locale(supportedLanguageISO639,EMPTY_STRING);

        // An already present language is not moved to the front. To promote it, remove it first,
        // then insert it.
        if (!supportedLanguageList.contains(supportedLanguage))
            supportedLanguageList.add(0,supportedLanguage);
        
    }
    
    /**
        Efface toutes les propriétés du contexte spécifique à l'application.
    */
    public void removeAllContextProperties()
    {
        context.clear();
    }
    
    /**
        Efface toutes les langues de la liste des langues supportées par l'application.
    */
    public  void    removeAllSupportedLanguages() throws ARCAObjectModelException
    {
        supportedLanguageList.clear();
    }

    /**
        Elimine la valeur associée à une clé du contexte spécifique de l'application.
    
        Si la clé est nulle ou vide, l'exception ARCADataFormatException est levée.

        Si la clé est absente du contexte, un avertissement est consigné dans le journal.
    */
    public void removeContextProperty(String key) throws ARCAObjectModelException
    {
        if (key==null || key.trim().length()==0)
        {
            ARCALogService.warning(getClass().getName() + ".removeContextProperty() - Key : " + key +  " - Valeur illégale") ;
            throw new ARCADataFormatException();
        }
        // A missing key is only logged, and no exception is thrown.
        if (context.remove(key.trim())==null)
            ARCALogService.warning(getClass().getName() + ".removeContextProperty() - Key : " + key +  " - Clé absente du contexte") ;
    }

    /**
        Supprime la langue mentionnée en paramètre de la liste des langues supportées par l'application.
    
        Si le code ISO ne correspond pas à un code de langue reconnu, 
        l'exception ARCADataFormatException est levée.
    */
    public void removeSupportedLanguage(String supportedLanguageISO639) throws ARCAObjectModelException
    {
        supportedLanguageISO639 = supportedLanguageISO639.trim().toLowerCase();
      
        // An unrecognised code fails even on removal. A recognised code that is absent from the
        // list is silently ignored.
        if (!isoLanguageSet.contains(supportedLanguageISO639))
        {
            ARCALogService.warning(getClass().getName() + ".removeSupportedLanguage() - lang : " + supportedLanguageISO639 
            +" - Valeur illégale" ) ;
            throw new ARCADataFormatException();
        }
        Locale supportedLanguage = new Locale(supportedLanguageISO639,EMPTY_STRING);

        supportedLanguageList.remove(supportedLanguage);
    }
    
    /**
        Définit le couple clé/valeur associé au contexte spécifique de l'application.
    
        Si la clé est nulle ou vide, ou si la valeur est nulle, l'exception ARCADataFormatException est levée.
    */
    public void setContextProperty(String key, String value) throws ARCAObjectModelException
    {
        if (key==null || key.trim().length()==0)
        {
            ARCALogService.warning(getClass().getName() + ".setContextProperty() - Key : " + key +  " - Valeur illégale") ;
            throw new ARCADataFormatException();
        }
        if (value==null)
        {
            ARCALogService.warning(getClass().getName() + ".setContextProperty() - Value : " + value +  " - Valeur illégale") ;
            throw new ARCADataFormatException();
        }
        // Both key and value are trimmed, and an empty value is accepted: (" k ", " v ") stores
        // k=v.
        context.setProperty(key.trim(),value.trim());
    }
    
    /**
        Positionne le nom de l'application.

        <p>La modification n'est pas admise 
        pour un modèle construit à partir d'un objet existant.<br>
        Dans ce cas, l'exception ARCAUnauthorizedlOperationException est lancée.
    */
    public void setName (String name) throws ARCAObjectModelException
    {
        // The name is fixed once the model wraps an existing object. A null name throws
        // NullPointerException at trim.
        if (sourceObject!=null)
        {
            ARCALogService.warning(getClass().getName() + ".setName() - Opération interdite en modification") ;
            throw new ARCAUnauthorizedlOperationException();
        }
        this.name = name.trim();
    }
    
    
    /**
        Vérifie la conformité de l'attribut d'annuaire RENContextDefinition correspondant
        à la définition du contexte utilisateur de l'application représentée par 
        le modèle ARCA.
    */
    public void validateApplicationUserContextDefinition()
            throws ARCASystemException, ARCAObjectModelException
    {
        String aucDefinition = null;
        try
        {
            aucDefinition = getStringAttributeValue(ARCAAttributeName.ATT_RENCONTEXTDEFINITION);
        }
        catch (ARCAObjectModelException exc)
        {
            ARCALogService.alert(getClass().getName() 
                        + ".validateApplicationUserContextDefinition()"
                        + " - Attribut " + ARCAAttributeName.ATT_RENCONTEXTDEFINITION + " non supporté par le modèle");
            // A missing attribute in the model is escalated to an internal error, logged as an
            // alert, with the cause kept.
            throw new ARCAInternalException(
                getClass().getName(), "validateApplicationUserContextDefinition()", exc            
            );
        }
        // Only a non-empty definition is checked. Building ApplicationUserContextMetaData is the
        // check itself, and the object is discarded, so a malformed definition surfaces as
        // whatever its constructor throws.
        if (aucDefinition.length() > 0)
        {
            // Construction de l'objet représentant le schéma d'Application User Context
            new ApplicationUserContextMetaData(aucDefinition);
        }
    }

}

package com.pelderio.arca;

import com.pelderio.arca.types.CIS;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.util.ByteBuf;
import netscape.ldap.util.MimeBase64Decoder;
import netscape.ldap.util.MimeBase64Encoder;

/**
 * @ARCAUtil
 * This class is a utility class for the ARCA framework. It implements static methods
 * which are used by a lot of the other classes which are part of the framework.
 */
public class ARCAUtil {

    /**
     * String containing the basic set of characters from which typically random
     * passwords are built.
     * This string is stored in the array {@link #BASIC_CHARACTER_ARRAY}.
    **/

    private static final char[] BASIC_CHARACTER_ARRAY =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray();

    /**
     * Instance of {@link java.security.SecureRandom}.
     * Used by the method {@link #buildRandomString(int)}.
    **/

    private static final Random RANDOM = new SecureRandom();

    /**
     * Verifies whether the <code>Properties</code> object <i>properties</i>
     * contains the properties stored in the <code>Properties</code> object
     * <i>propertiesToCheck</i>, with the right value.
     * <i>properties</i> is considered as having the mandatory properties if :
     * <ul>
     *  <li>There is a property <i>mandatoryPropertyKey</i> in it</li>
     *  <li>This property has the value <i>mandatoryPropertyValue</i></li>
     * </ul>
     * If one of the previous conditions is not fulfilled for <b>each</b> property
     * of <i>propertiesToCheck</i>, this method returns <code>false</code>. Otherwise,
     * it returns <code>true</code>.
     * @param properties any properties stored in a <code>Properties</code> object,
     *        in which the presence of mandatory properties is to be checked.
     * @param propertiesToCheck properties that are mandatory in <i>properties</i>.
     *        <i>mandatoryPropertyKey</i> are the property names (<i>i.e.</i> the keys),
     *        <i>mandatoryPropertyValue</i> their value.
     * @return <code>true</code> if <i>properties</i> contains the mandatory
     *         properties; else <code>false</code>.
    **/

    public static boolean checkProperties(Properties properties, Properties propertiesToCheck) {
        // An empty or null requirement set passes even when properties is null, so this check must
        // stay ahead of the next one.
        if ((propertiesToCheck == null) || (propertiesToCheck.isEmpty()))
            return true;  // Si la liste des propriétés obligatoires est vide, on s'arrête
        // Reached only with at least one requirement, which a null or empty properties object
        // cannot meet.
        if ((properties == null) || (properties.isEmpty()))
            return false;  // Si la liste des propriétés dont on vérifie la présence est vide, on s'arrête
        for (Iterator it = propertiesToCheck.entrySet().iterator(); 
                it.hasNext(); ) {
            Map.Entry mapEntry = (Map.Entry)it.next();
            // Keys and values of propertiesToCheck must be Strings, or these casts throw
            // ClassCastException.
            String propertyToCheckKey = (String)mapEntry.getKey();  // property to check key
            String propertyToCheckValue = (String)mapEntry.getValue();  // property to check value
            // getProperty also consults the defaults of properties, so a required value may be met
            // by a default.
            String propertyValue = properties.getProperty(propertyToCheckKey);  // corresponding property value in 'properties'
            // Values are compared exactly and case-sensitively, and the first mismatch ends the
            // check.
            if ((propertyValue == null) || (!propertyValue.equals(propertyToCheckValue)))
                return false;
        }
        return true;
    }

    /**
     * Determines an adapted language BETWEEN one selected by a person and one of an application,
     * both parameters given as strings. Both strings may contain several languages, 
     * separated by the characters(s) " "{space}, ","{comma} or ", "{space + comma}
     * @param personLanguages string containing the different languages selected by the person.
     * @param applicationLanguages string containing the different languages supported by the application.
     *        A typical value for this string is "de de_AT de_CH en_GB_EURO en_AT en_CH en_US_EURO ro_RO es_ES".
     * @return the adapted language; <code>null</code> if one of the parameters is
     *         <code>null</code> or a blank string.
     * @see #computeAdaptedLanguage(String [], String [])
    **/

    public static String computeAdaptedLanguage(String personLanguages, String applicationLanguages) {
        // Blank input gives null here, while the array variant returns the first application
        // language when the person list is empty.
        if ((personLanguages == null) || (applicationLanguages == null)
                || (personLanguages.trim().length() == 0) || (applicationLanguages.trim().length() == 0))
            return null;

        // StringTokenizer merges runs of spaces and commas, so "fr, en" and "fr,,en" both give
        // {"fr","en"}. A string of only commas passes the blank test but yields an empty array.
        String[] personLanguagesArray = tokenizeString(personLanguages, " ,");
        String[] applicationLanguagesArray = tokenizeString(applicationLanguages, " ,");
        return computeAdaptedLanguage(personLanguagesArray, applicationLanguagesArray);
    }

    /**
     * Determines an adapted language BETWEEN one selected by a person and one of an application,
     * both parameters given as string arrays.
     * <p>The algorithm is:
     * <nl>
     *    <li>For each element i included in array <i>personLanguages</i>,
     *    <li>search an identical element in array <i>applicationLanguages</i>.
     *    If one element i is found, then adapted language is the first identical element. If no
     *    identical elements are found, adapted language is the first element of the array
     *    <i>applicationLanguages</i>.
     * </nl>
     * <code>
     *  adaptedLanguage = "";
     *  pers = {"es_ES", "ro_RO", "en_AT"};
     *  appl = {"de_AT", "de_CH", "en_GB_EURO", "en_AT", "en_CH", "en_US_EURO", "ro_RO", "es_ES"};
     *  for (i = 0; i < pers.length(); i++) {
     *      for (j = 0; j < appl.length(); j++) {
     *          if (pers[i] == appl[j]) {
     *              adaptedLanguage = pers[i]; return;
     *          }
     *      }
     *  }
     *  adaptedLanguage = appl[0];
     * </code>
     * @param personLanguages array of strings containing the different languages selected by the person.
     * @param applicationLanguages array of strings containing the different languages supported by the application.
     *        A typical value for this array is "de de_AT de_CH en_GB_EURO en_AT en_CH en_US_EURO ro_RO es_ES".
     * @return the adapted language.
    **/

    public static String computeAdaptedLanguage(String[] personLanguages, String[] applicationLanguages) {
        // An empty application list has no default to fall back on.
        if ((applicationLanguages == null) || (applicationLanguages.length == 0))
            return null;  // A null application languages list is not accepted
        if ((personLanguages == null) || (personLanguages.length == 0))  // A null person languages is accepted
            return applicationLanguages[0];

        // The person's order decides: the first person language found anywhere in the application
        // list wins.
        for (int i = 0; i < personLanguages.length; i++) {
            for (int j = 0; j < applicationLanguages.length; j++) {
                // The match ignores case but returns the person's spelling, so person "FR_fr"
                // against application "fr_FR" returns "FR_fr". Only whole tokens match: "de_AT"
                // never matches "de". A null person element throws NullPointerException.
                if (personLanguages[i].equalsIgnoreCase(applicationLanguages[j]))  // Both string matches, returns matching language.
                    return personLanguages[i];
            }
        }
        return applicationLanguages[0];  // Else returns application's default language
    }

    /**
     * Converts the collection of <code>ARCAObject</code> instances passed
     * as parameter into a map, whose keys are the ARCA identifiers of
     * the <code>ARCAObject</code> instances.
     * @param collection the collection of <code>ARCAObject</code> instances to be converted.
     * @return the map, whose keys are the ARCA identifiers of
     *         the <code>ARCAObject</code> instances, as values. The map is empty if <code>collection</code> is empty.
     * @throws NullPointerException may be thrown if <code>collection</code> is <code>null</code>.
    **/

    public static Map createARCAIdentifierToARCAObjectMap(Collection collection) {
        Map map = new HashMap();
        for (Iterator it = collection.iterator(); it.hasNext(); ) {
            ARCAObject object = (ARCAObject)it.next();
            // If two objects share an identifier, the later one in iteration order replaces the
            // earlier. A non-ARCAObject element throws ClassCastException.
            map.put(object.getARCAIdentifier(), object);
        }
        return map;
    }

    /**
     * Converts the string parameter into an array of bytes, computed according to MIME BASE 64 rules.
     * @param value the string to decode.
     * @return the corresponding byte array;
     *         or <code>null</code> if null string is passed as a parameter.
    **/

    public static byte[] decodeMimeBase64(String value) {
        if (value == null)  return null;
        // Buffers and decoder are local, so no state carries over between calls.
        ByteBuf bufIn = new ByteBuf();
        ByteBuf bufOut = new ByteBuf();
        bufIn.append(value);
        MimeBase64Decoder decoder = new MimeBase64Decoder();
        decoder.translate(bufIn, bufOut);
        return bufOut.toBytes();
    }

    /**
     * Converts the byte array parameter into a string, corresponding to the MIME BASE 64 
     * representation of the bytes.
     * The reciprocal function is the function {@link #decodeMimeBase64(String)}.
     * @param value the byte array.
     * @return the corresponding string;
     *         or <code>null</code> if a null array is passed as a parameter.
    **/

    public static String encodeMimeBase64(byte[] value) {
        if (value == null)  return null;
        ByteBuf bufIn = new ByteBuf();
        ByteBuf bufOut = new ByteBuf();
        bufIn.append(value);
        MimeBase64Encoder encoder = new MimeBase64Encoder();
        encoder.translate(bufIn, bufOut);
        return bufOut.toString();
    }

    /**
     * Formats the specified string array into a single string, where the values
     * of the array elements are separated in the resulting string by
     * <i>separatorChar</i>.
     * If the string array is empty, this method returns <code>null</code>.
     * If the string array passed as a parameter is <code>null</code>, this method 
     * returns <code>null</code>.
     * @param stringArray the string array to format.
     * @param separatorChar character used as separator in the formatted output.
     * @return the formatted string or <code>null</code> if <i>stringArray</i> is
     *         empty or <code>null</code>.
    **/

    public static String formatStringArray(String[] stringArray, char separatorChar) {
        if ((stringArray == null) || (stringArray.length == 0))
            return null;
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < stringArray.length; i++) {
            buffer.append(stringArray[i]);
            // A separator goes only between elements: {"a","b","c"} with ';' gives "a;b;c". A
            // single element gives no separator, and a null element is written as "null".
            if (i < stringArray.length-1)
                buffer.append(separatorChar);  // A separator character is appended if there is a next string
        }
        return buffer.toString();
    }

    /**
     * Same as {@link #getFirstRelativeValue(ARCAIdentifier)}.
     * @param arcaIdentifier the ARCA identifier to analyze.
     * @return the value of the first RDN included in the ARCA identifier.
    **/

    public static String getFirstRDNValue(ARCAIdentifier arcaIdentifier) {
        // An identifier with no RDN gives null and never reaches getFirstRelativeIdentifier. This
        // body is duplicated in getFirstRelativeValue, so the two must be kept in step.
        if ((arcaIdentifier == null) || 
                (arcaIdentifier.countRelativeIdentifiers() == 0))
            return null;
        return arcaIdentifier.getFirstRelativeIdentifier().getValue();
    }

    /**
     * Same as {@link #getFirstRDNValue(ARCAIdentifier)}.
     * @param arcaIdentifier the ARCA identifier to analyze.
     * @return the value of the first RDN included in the ARCA identifier.
    **/

    public static String getFirstRelativeValue(ARCAIdentifier arcaIdentifier) {
        if ((arcaIdentifier == null) || 
                (arcaIdentifier.countRelativeIdentifiers() == 0))
            return null;
        return arcaIdentifier.getFirstRelativeIdentifier().getValue();
    }

    /**
     * Parses the <code>Properties</code> instance given as parameter into a string,
     * made of <code>key=value</code> pairs separated by '$'.
     * @param properties the <code>Properties</code> object to parse.
     * @return the parsed string; <code>null</code> if <code>properties</code>
     *         is empty or <code>null</code>.
     * @see #parseStringToProperties(String)
    **/

    public static String parsePropertiesToString(Properties properties) {
        if ((properties == null) || (properties.size() == 0)) 
            return null;
        StringBuffer buffer = new StringBuffer();
        // Pairs come out in hashtable order, not insertion order. Defaults of properties are not
        // included.
        for (Enumeration enumeration = properties.keys(); 
                enumeration.hasMoreElements(); ) {
            // A non-String key throws ClassCastException. For a non-String value, getProperty
            // returns null and "key=null" is written.
            String key = (String)(enumeration.nextElement());
            String value = properties.getProperty(key);
            buffer.append(key);
            buffer.append('=');
            // Nothing is escaped. The string parses back only if no key contains '=' and no key or
            // value contains '$', and only if no value has leading or trailing spaces, since the
            // parser trims.
            buffer.append(value);
            // Checked after the current key is consumed, so there is no trailing '$': {a=1, b=2}
            // gives "a=1$b=2" or "b=2$a=1".
            if (enumeration.hasMoreElements()) {
                buffer.append('$');
            }
        }
        return buffer.toString();
    }

    /**
     * Parses the <code>String</code> instance given as parameter to a
     * string array. Each token is trimmed.
     * @param stringData string data containing the elements of the string array.
     * @param separators the separators in the given string
     * @return the parsed string array; <code>null</code> if <code>stringData</code>
     *         is <code>null</code> or empty.
    **/

    public static String[] parseStringToArray(String stringData, String separators) {
        if (stringData == null)  return null;
        // Empty tokens between adjacent separators are dropped, but a token of only spaces is
        // trimmed to "" and kept: "a, ,b" split on "," gives {"a","","b"}.
        StringTokenizer tokenizer = new StringTokenizer(stringData, separators);
        List arrayList = new ArrayList();
        while (tokenizer.hasMoreElements()) {
            String token = tokenizer.nextToken().trim();
            arrayList.add(token);
        }
        // Input with no tokens, such as "" or ",,,", gives null, not an empty array.
        if (arrayList.isEmpty())
            return null;
        String[] result = new String[arrayList.size()];
        return (String[])arrayList.toArray(result);
    }

    /**
     * Parses the <code>String</code> instance given as parameter into a <code>Properties</code>
     * object. This method is the reverse of {@link #parsePropertiesToString(Properties)}.
     * @param propertiesString string data containing the property pairs of the result
     *        <code>Properties</code> instance.
     * @return the parsed <code>Properties</code>; <code>null</code> if <code>propertiesString</code>
     *         is <code>null</code> or empty.
    **/

    public static Properties parseStringToProperties(String propertiesString) {
        if (propertiesString == null)  return null;
        Properties properties = new Properties();
        StringTokenizer tokenizer = new StringTokenizer(propertiesString, "$");
        while (tokenizer.hasMoreElements()) {
            // Only the whole pair is trimmed: " a = 1 " gives key "a " and value " 1".
            String token = tokenizer.nextToken().trim();
            // The split is at the first '=', so values may contain '=': "b=x=y" gives b -> "x=y".
            int index = token.indexOf('=');
            // Tokens without '=' are ignored: "a=1$junk" gives just a=1.
            if (index == -1)
                continue;
            // A token starting with '=' gives the empty key.
            String key = token.substring(0, index);
            String value;
            if (index != token.length()-1)  // the value is empty when '=' is the last character
                value = token.substring(index + 1);
            else value = new String();
            // For a duplicate key, the last value wins, and the replacement is logged.
            if (properties.containsKey(key))
                ARCALogService.notice
                        (new StringBuffer("com.pelderio.arca.ARCAUtil.parseStringToProperties(String)")
                            .append(" - La valeur ").append(properties.get(key))
                            .append(" de la propri\u00e9t\u00e9 ").append(key)
                            .append(" est remplac\u00e9e par la valeur ").append(value)
                            .toString());
            properties.put(key, value);
        }
        // Input with no valid pair, such as "abc$def", gives null rather than an empty Properties.
        if (properties.size() == 0)  return null;
        return properties;
    }

    /**
     * Tokenizes the string <code>str</code> passed as a parameter in an 
     * array of strings, using <code>delim</code> as delimiter.
     * <p>Typical use for this method :
     * <code>tokenizeString("A,B,C", ",")</code> returns String[] {"A", "B", "C"}
     * @param str string to tokenize.
     * @param delim String containing the delimiters used to tokenize string <code>str</code>.
    **/

    public static String[] tokenizeString(String str, String delim) {
        // str must not be null. Unlike parseStringToArray, tokens are not trimmed, and no tokens
        // gives an empty array, not null.
        StringTokenizer tokenizer = new StringTokenizer(str, delim);
        List list = new ArrayList();
        while (tokenizer.hasMoreTokens())
            list.add(tokenizer.nextToken());
        String[] result = new String[list.size()];
        result = (String[])list.toArray(result);
        return result;
    }

    /**
     * Build a random string
    **/

    static String buildRandomString(int passwordSize) {
        // Zero gives "" and a negative size throws NegativeArraySizeException. Each character is
        // drawn uniformly from 36 symbols, so 8 characters give 36^8 = 2,821,109,907,456 possible
        // strings.
        char[] tabChar = new char[passwordSize];
        for (int i = 0; i < passwordSize; i++)
            tabChar[i] = ARCAUtil.BASIC_CHARACTER_ARRAY[ARCAUtil.RANDOM.nextInt(ARCAUtil.BASIC_CHARACTER_ARRAY.length)];
        return new String(tabChar);
    }

    static LDAPAttribute clone(LDAPAttribute sourceAttribute) {
        if (sourceAttribute == null)  return null;
        // The clone gets fresh byte arrays, so changing either attribute's values leaves the other
        // unchanged.
        byte[][] byteArrays = sourceAttribute.getByteValueArray();
        if ((byteArrays == null) || (byteArrays.length == 0))  return null;
        LDAPAttribute targetAttribute = new LDAPAttribute(sourceAttribute.getName());
        for (int i = 0; i < byteArrays.length; i++) {
            byte[] sourceByteArray = byteArrays[i];
            // Null and zero-length values are dropped, not copied.
            if ((sourceByteArray == null) || (sourceByteArray.length <= 0))
                continue;
            byte[] targetByteArray = new byte[sourceByteArray.length];
            System.arraycopy(sourceByteArray, 0, targetByteArray, 0, sourceByteArray.length);
            targetAttribute.addValue(targetByteArray);
        }
        // An attribute left with no values gives null rather than an empty attribute, and the set
        // clone then omits it.
        if (targetAttribute.size() == 0)  return null;
        return targetAttribute;
    }

    static LDAPAttributeSet clone(LDAPAttributeSet sourceAttributeSet) {
        if (sourceAttributeSet == null)  return null;
        // A non-null source always gives a non-null set, which is empty if no attribute kept a
        // value.
        LDAPAttributeSet targetAttributeSet = new LDAPAttributeSet();
        Enumeration enumeration = sourceAttributeSet.getAttributes();
        while (enumeration.hasMoreElements()) {
            LDAPAttribute sourceAttribute = (LDAPAttribute)enumeration.nextElement();
            LDAPAttribute targetAttribute = ARCAUtil.clone(sourceAttribute);
            if (targetAttribute != null)
                targetAttributeSet.add(targetAttribute);
        }
        return targetAttributeSet;
    }

    static List createCISListFromObjectSet(Set objectSet) {
        if ((objectSet == null) || (objectSet.isEmpty()))
            return Collections.EMPTY_LIST;
        List targetList = new ArrayList(objectSet.size());
        for (Iterator sourceIt = objectSet.iterator(); sourceIt.hasNext(); ) {
            Object sourceObject = sourceIt.next();
            // Each element is converted through toString(), so a null element throws
            // NullPointerException. The list follows the set's iteration order.
            CIS targetCIS = new CIS(sourceObject.toString());
            targetList.add(targetCIS);
        }
        return targetList;
    }

    static Set createCISSetFromObjectSet(Set objectSet) {
        if ((objectSet == null) || (objectSet.isEmpty()))
            return Collections.EMPTY_SET;
        // Twice the size as initial capacity keeps the count under the 0.75 load threshold, so no
        // rehash occurs: 10 elements give capacity 32, threshold 24.
        Set targetSet = new HashSet(objectSet.size() * 2);
        for (Iterator sourceIt = objectSet.iterator(); sourceIt.hasNext(); ) {
            Object sourceObject = sourceIt.next();
            CIS targetCIS = new CIS(sourceObject.toString());
            targetSet.add(targetCIS);
        }
        return targetSet;
    }

    static List createListFromObject(Object object) {
        List list = new ArrayList();
        list.add(object);
        return list;
    }

    /**
     * Derives a list of RDN value strings from the array of ARCA identifier objects
     * passed as parameter.
     * Returns an empty list if the input array is <code>null</code> or empty.
    **/

    static List createRDNValueListFromARCAIdArray(ARCAIdentifier[] arcaIdentifiers) {
        if ((arcaIdentifiers == null) || (arcaIdentifiers.length == 0))
            return Collections.EMPTY_LIST;
        List rdnList = new ArrayList(arcaIdentifiers.length);
        // Each element must be non-null and hold at least one RDN. There is no guard here, unlike
        // in getFirstRDNValue.
        for (int i = 0; i < arcaIdentifiers.length; i++)
            rdnList.add(arcaIdentifiers[i].getFirstRelativeIdentifier().getValue());
        return rdnList;
    }

    /**
     * Derives a list of RDN value strings from the list of ARCA identifier objects
     * passed as parameter.
     * Returns an empty list if the input list is <code>null</code> or empty.
    **/

    static List createRDNValueListFromARCAIdList(List arcaIdentifiers) {
        if ((arcaIdentifiers == null) || (arcaIdentifiers.isEmpty()))
            return Collections.EMPTY_LIST;
        List rdnList = new ArrayList(arcaIdentifiers.size());
        // Same precondition as the array variant: every element must be a non-empty
        // ARCAIdentifier.
        for (Iterator arcaIdIt = arcaIdentifiers.iterator(); arcaIdIt.hasNext(); )
            rdnList.add(((ARCAIdentifier)(arcaIdIt.next())).getFirstRelativeIdentifier().getValue());
        return rdnList;
    }

    /**
     * Derives a list of RDN value strings from the set of ARCA identifier objects
     * passed as parameter.
     * Returns an empty list if the input set is <code>null</code> or empty.
    **/

    static List createRDNValueListFromARCAIdSet(Set arcaIdentifiers) {
        if ((arcaIdentifiers == null) || (arcaIdentifiers.isEmpty()))
            return Collections.EMPTY_LIST;
        List rdnList = new ArrayList(arcaIdentifiers.size());
        // The result follows the set's iteration order and keeps duplicate RDN values from
        // distinct identifiers.
        for (Iterator arcaIdIt = arcaIdentifiers.iterator(); arcaIdIt.hasNext(); )
            rdnList.add(((ARCAIdentifier)(arcaIdIt.next())).getFirstRelativeIdentifier().getValue());
        return rdnList;
    }

    static Set createSetFromObject(Object object) {
        Set set = new HashSet();
        set.add(object);
        return set;
    }

    static List createStringListFromObjectSet(Set objectSet) {
        // The empty result is immutable. Otherwise the list is mutable, and a null element throws
        // NullPointerException.
        if ((objectSet == null) || (objectSet.isEmpty()))
            return Collections.EMPTY_LIST;
        List list = new ArrayList(objectSet.size());
        for (Iterator it = objectSet.iterator(); it.hasNext(); )
            list.add(it.next().toString());
        return list;
    }

    /**
     * Private constructor.
     * The class has only static methods, so this constructor
     * is declared private to indicate that the class must not be instantiated.
    **/

    private ARCAUtil() {}

}

package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeModel;
import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.elements.ARCABinaryAttributeModel;
import com.pelderio.arca.elements.ARCAMultiLangAttributeModel;
import com.pelderio.arca.elements.ARCAObjectAttributeModel;
import com.pelderio.arca.elements.ARCARelation;
import com.pelderio.arca.elements.ARCARelationAttributeModel;
import com.pelderio.arca.elements.ARCAStringAttributeModel;
import com.pelderio.arca.elements.ARCATelephoneNumberAttributeModel;
import com.pelderio.arca.internal.ObjectModelSchema;
import com.pelderio.arca.internal.RelationManager;
import com.pelderio.arca.internal.RelationRule;
import com.pelderio.arca.types.ByteArray;
import com.pelderio.arca.types.TelephoneNumber;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import netscape.ldap.LDAPAttribute;

public abstract class ARCAObjectModel {

	/**
	 * Written as a protected string on every new model, so it must be in the schema's protected
	 * string set.
	 */
	protected final static ARCAAttributeName ATTRIBUTE_OBJECT_CLASS			= new ARCAAttributeName("objectclass");
	
	/**
	 * Shared empty results, so the string and telephone getters never return null.
	 */
	protected final static Locale[] EMPTY_LOCALE_ARRAY						= new Locale[0];
	protected final static String EMPTY_STRING 								= new String();
	protected final static String[] EMPTY_STRING_ARRAY						= new String[0];
	protected final static TelephoneNumber EMPTY_TELEPHONE_NUMBER 			= new TelephoneNumber(EMPTY_STRING);
	protected final static TelephoneNumber[] EMPTY_TELEPHONE_NUMBER_ARRAY	= new TelephoneNumber[0];
	
	/**
	 * Shared by all instances and filled once when the class loads.
	 */
	protected static Set isoLanguageSet = new HashSet();
	
	/** prefix of the LDAP lang subtypes */
	private final static String LANG_PREFIXE = "lang-";
	
	static {
		// Locale.getISOLanguages gives the platform's ISO 639 language codes, two letters in lower
		// case.
		String[] isoLanguageArray = Locale.getISOLanguages();
		for (int i=0; i<isoLanguageArray.length; i++) {
			isoLanguageSet.add(isoLanguageArray[i]);
		}
	}

	/** context manager */
	protected ARCAContextManager mgr;
	/** object model schema */
	protected ObjectModelSchema objectModelSchema;
	/** relation manager */
	protected RelationManager relationManager;
	/** object modeled */
	protected ARCAObject sourceObject;
	/**
	 * Both are passed to the schema lookup and kept for the getters; either may be null.
	 */
	protected Properties objectIdentityProperties;
	protected Properties objectSubProperties;

	/** set of public string attribute names */
	protected Set publicStringAttributeNameSet;
	/** set of public binary attribute names */
	protected Set publicBinaryAttributeNameSet;
	/** set of public telephone-number attribute names */
	protected Set publicTelephoneNumberAttributeNameSet;
	/** map used to check relation is supported */
	protected Map publicRelationToRelationRuleMap;
	/** map used to find relation given an attribute name */
	protected Map publicAttributeNameToRelationRuleMap;
	/** set of protected string attribute names */
	protected Set protectedStringAttributeNameSet;
	/** set of protected relation attribute names */
	protected Set protectedRelationAttributeNameSet;
	
	/**
	 * Assigned from the schema without a copy here, unlike the name sets.
	 */
	protected String[] aciArray;

	/** map of string attributes */
	protected Map stringAttributesMap;
	/** map of binary attributes */
	protected Map binaryAttributesMap;
	/** map of telephone numbers attributes */
	protected Map telephoneNumberAttributesMap;
	/** map of objects attributes */
	protected Map objectAttributesMap;
	/** map of relations */
	protected Map relationAttributesMap;

	/**
	 * constructor
	 */
	protected ARCAObjectModel(ARCAContextManager mgr) throws ARCASystemException {
		// Three arguments select the Properties constructor, so this builds a new model with no
		// source object.
		this(mgr, null, null);
	}

	/**
	 * constructor
	 */
	protected ARCAObjectModel(ARCAContextManager mgr, ARCAObject object) throws ARCASystemException {
		// Null identity and sub properties are passed to the schema lookup.
		this(mgr, object, null, null);
	}

	/**
	 * constructor
	 */
	protected ARCAObjectModel(ARCAContextManager mgr, ARCAObject object, Properties objectIdentityProperties, Properties objectSubProperties) throws ARCASystemException {
		// getClass in the lookup below is the concrete subclass, so each subclass and property
		// combination resolves its own schema.
		this.mgr = mgr;
		this.sourceObject = object;
		this.objectIdentityProperties = objectIdentityProperties;
		this.objectSubProperties = objectSubProperties;
		
		// get ObjectModelSchema from ARCAObjectModelManager
		objectModelSchema = mgr.getObjectModelManager().getObjectModelSchema(getClass(), objectIdentityProperties, objectSubProperties);
		// A missing schema is fatal, because every later name check depends on its sets; the model
		// is not built.
		if (objectModelSchema == null) {
			ARCALogService.alert(new StringBuffer("[Model     ] Class: ").append(getClass().getName()).append(" - ObjectModelSchema not found").toString());
			throw new ARCAInternalException(getClass().getName(), "ARCAObjectModel(ARCAContextManager, ARCAObject)", "ObjectModelSchema not found");
		}

		// get relation manager
		relationManager = mgr.getRelationManager();

		// copy the sets and maps of the objectModelSchema
		// public attributes
		publicStringAttributeNameSet = new HashSet(objectModelSchema.getPublicStringAttributeNameSet());
		// The schema's sets and maps are copied into fresh collections, so changes to this
		// instance's sets reach neither the schema nor other models.
		publicBinaryAttributeNameSet = new HashSet(objectModelSchema.getPublicBinaryAttributeNameSet());
		publicTelephoneNumberAttributeNameSet = new HashSet(objectModelSchema.getPublicTelephoneNumberAttributeNameSet());
		publicRelationToRelationRuleMap = new HashMap(objectModelSchema.getPublicRelationToRelationRuleMap());
		publicAttributeNameToRelationRuleMap = new HashMap(objectModelSchema.getPublicAttributeNameToRelationRuleMap());
		// protected attributes
		protectedStringAttributeNameSet = new HashSet(objectModelSchema.getProtectedStringAttributeNameSet());
		protectedRelationAttributeNameSet = new HashSet(objectModelSchema.getProtectedRelationAttributeNameSet());
		// aci's
		aciArray = objectModelSchema.getACIArray();

		// create attribute maps
		stringAttributesMap = new HashMap();
		// The value maps must exist before the objectclass step below, which writes into the
		// string map.
		binaryAttributesMap = new HashMap();
		telephoneNumberAttributesMap = new HashMap();
		objectAttributesMap = new HashMap();
		relationAttributesMap = new HashMap();		

		// a new object gets the objectClass values of the schema
		if (object == null) {
			// objectclass must be in the schema's protected string set. If it is not, the model
			// cannot be used and an internal error is thrown.
			try {
				setProtectedAttributeValues(ATTRIBUTE_OBJECT_CLASS, objectModelSchema.getObjectClassArray());
			}
			catch (ARCAObjectModelException exc) {
				ARCALogService.alert(new StringBuffer("[Model     ] Class: ").append(getClass().getName()).append(" - Attribute ").append(ATTRIBUTE_OBJECT_CLASS).append(" not supported").toString());
				throw new ARCAInternalException(getClass().getName(), "ARCAObjectModel(ARCAContextManager, ARCAObject)", exc);
			}
		}
	}

	/**
	 * constructor
	 */
	protected ARCAObjectModel(ARCAContextManager mgr, Properties objectIdentityProperties, Properties objectSubProperties) throws ARCASystemException {
		// Builds a new model from identity and sub properties. With no source object, the schema's
		// object classes are preset.
		this(mgr, null, objectIdentityProperties, objectSubProperties);
	}

	/**
	 * Adds the binary value to the provided attribute.
	 * 
	 * @param name name of the attribute
	 * @param value binary value to be added to the attribute
	 * @throws ARCAObjectModelException if the name is not valid
	 */
	protected void addAttributeValue(ARCAAttributeName name, byte[] value) throws ARCAObjectModelException {
		assertPublicBinaryAttributeNameIsValid(name);
		ARCABinaryAttributeModel attr = (ARCABinaryAttributeModel) binaryAttributesMap.get(name);
		if (attr == null) {
			attr = new ARCABinaryAttributeModel(name);
			binaryAttributesMap.put(name, attr);
		}
		// Unlike the string and telephone adders, this keeps the entry whatever addValue stores.
		attr.addValue(value);
	}
	
	/**
	 * Adds the no lang string value to the provided attribute.
	 * 
	 * @param name name of the attribute
	 * @param value no lang string value to be added to the attribute
	 * @throws ARCAObjectModelException if the name is not valid
	 */
	public void addAttributeValue(ARCAAttributeName name, String value) throws ARCAObjectModelException {
		addAttributeValue(name, value, null);
	}
	
	/**
	 * Adds the lang string value to the provided attribute.
	 * 
	 * @param name name of the attribute
	 * @param value lang string value to be added to the attribute
	 * @param lang language of the value to be added
	 * @throws ARCAObjectModelException if the name is not valid
	 */
	public void addAttributeValue(ARCAAttributeName name, String value, String lang) throws ARCAObjectModelException {
		assertPublicStringAttributeNameIsValid(name);
		ARCAStringAttributeModel attr = (ARCAStringAttributeModel) stringAttributesMap.get(name);
		if (attr == null) {
			attr = new ARCAStringAttributeModel(name);
			stringAttributesMap.put(name, attr);
		}
		attr.addValue(value, lang);
		// If the add leaves nothing stored, the new entry is removed again, so no empty string
		// attribute stays in the map.
		if (attr.isEmpty()) {
			stringAttributesMap.remove(name);
		}
	}
	
	/**
	 * Adds the no lang telephone-number value to the provided attribute.
	 * 
	 * @param name name of the attribute
	 * @param value no lang telephone-number value to be added to the attribute
	 * @throws ARCAObjectModelException if the name is not valid
	 */
	public void addAttributeValue(ARCAAttributeName name, TelephoneNumber value) throws ARCAObjectModelException {
		assertPublicTelephoneNumberAttributeNameIsValid(name);
		ARCATelephoneNumberAttributeModel attr = (ARCATelephoneNumberAttributeModel) telephoneNumberAttributesMap.get(name);
		if (attr == null) {
			attr = new ARCATelephoneNumberAttributeModel(name);
			telephoneNumberAttributesMap.put(name, attr);
		}
		attr.addValue(value);
		if (attr.isEmpty()) {
			telephoneNumberAttributesMap.remove(name);
		}
	}

	/**
	 * Adds the no lang string values to the provided attribute.
	 * 
	 * @param name name of the attribute
	 * @param values array of no lang string values to be added to the attribute
	 * @throws ARCAObjectModelException if the name is not valid
	 */
	public void addAttributeValues(ARCAAttributeName name, String[] values) throws ARCAObjectModelException {
		addAttributeValues(name, values, null);
	}
	
	/**
	 * Adds the lang string values to the provided attribute.
	 * 
	 * @param name name of the attribute
	 * @param values array of lang string values to be added to the attribute
	 * @param lang language of the values to be added
	 * @throws ARCAObjectModelException if the name is not valid
	 */
	public void addAttributeValues(ARCAAttributeName name, String[] values, String lang) throws ARCAObjectModelException {
		assertPublicStringAttributeNameIsValid(name);
		ARCAStringAttributeModel attr = (ARCAStringAttributeModel) stringAttributesMap.get(name);
		if (attr == null) {
			attr = new ARCAStringAttributeModel(name);
			stringAttributesMap.put(name, attr);
		}
		attr.addValues(values, lang);
		if (attr.isEmpty()) {
			stringAttributesMap.remove(name);
		}
	}
	
	/**
	 * Adds the no lang telephone-number values to the provided attribute.
	 * 
	 * @param name name of the attribute
	 * @param values array of no lang telephone-number values to be added to the attribute
	 * @throws ARCAObjectModelException if the name is not valid
	 */
	public void addAttributeValues(ARCAAttributeName name, TelephoneNumber[] values) throws ARCAObjectModelException {
		assertPublicTelephoneNumberAttributeNameIsValid(name);
		ARCATelephoneNumberAttributeModel attr = (ARCATelephoneNumberAttributeModel) telephoneNumberAttributesMap.get(name);
		if (attr == null) {
			attr = new ARCATelephoneNumberAttributeModel(name);
			telephoneNumberAttributesMap.put(name, attr);
		}
		attr.addValues(values);
		if (attr.isEmpty()) {
			telephoneNumberAttributesMap.remove(name);
		}
	}

	/**
	 * Adds the no lang string protected value to the provided attribute.
	 * 
	 * @param name name of the attribute
	 * @param value no lang string value to be added to the attribute
	 * @throws ARCAObjectModelException if the name is not valid
	 */
	protected void addProtectedAttributeValue(ARCAAttributeName name, String value) throws ARCAObjectModelException {
		addProtectedAttributeValue(name, value, null);
	}
	
	/**
	 * Adds the lang string value to the provided attribute.
	 * 
	 * @param name name of the attribute
	 * @param value lang string value to be added to the attribute
	 * @param lang language of the value to be added
	 * @throws ARCAObjectModelException if the name is not valid
	 */
	protected void addProtectedAttributeValue(ARCAAttributeName name, String value, String lang) throws ARCAObjectModelException {
		assertProtectedStringAttributeNameIsValid(name);
		ARCAStringAttributeModel attr = (ARCAStringAttributeModel) stringAttributesMap.get(name);
		if (attr == null) {
			attr = new ARCAStringAttributeModel(name);
			stringAttributesMap.put(name, attr);
		}
		attr.addValue(value, lang);
	}

	/**
	 * Adds the no lang string values to the provided attribute.
	 * 
	 * @param name name of the attribute
	 * @param values array of no lang string values to be added to the attribute
	 * @throws ARCAObjectModelException if the name is not valid
	 */
	protected void addProtectedAttributeValues(ARCAAttributeName name, String[] values) throws ARCAObjectModelException {
		addProtectedAttributeValues(name, values, null);
	}
	
	/**
	 * Adds the lang string values to the provided attribute.
	 * 
	 * @param name name of the attribute
	 * @param values an array of lang string values to be added to the attribute
	 * @param lang language of values to be added
	 * @throws ARCAObjectModelException if the name is not valid
	 */
	protected void addProtectedAttributeValues(ARCAAttributeName name, String[] values, String lang) throws ARCAObjectModelException {
		assertProtectedStringAttributeNameIsValid(name);
		ARCAStringAttributeModel attr = (ARCAStringAttributeModel) stringAttributesMap.get(name);
		if (attr == null) {
			attr = new ARCAStringAttributeModel(name);
			stringAttributesMap.put(name, attr);
		}
		attr.addValues(values, lang);
	}

	/**
	 * Adds the no lang identifier protected value to the provided attribute.
	 * 
	 * @param name name of the attribute
	 * @param value no lang identifier value to be added to the attribute
	 * @throws ARCAObjectModelException if the name is not valid
	 */
	protected void addProtectedRelationAttributeValue(ARCAAttributeName name, ARCAIdentifier value) throws ARCAObjectModelException {
		addProtectedRelationAttributeValue(name, value, null);
	}
	
	/**
	 * Adds the lang identifier value to the provided attribute.
	 * 
	 * @param name name of the attribute
	 * @param value lang identifier value to be added to the attribute
	 * @param lang language of the value to be added
	 * @throws ARCAObjectModelException if the name is not valid
	 */
	protected void addProtectedRelationAttributeValue(ARCAAttributeName name, ARCAIdentifier value, String lang) throws ARCAObjectModelException {
		assertProtectedRelationAttributeNameIsValid(name);
		ARCARelationAttributeModel attr = (ARCARelationAttributeModel) relationAttributesMap.get(name);
		if (attr == null) {
			attr = new ARCARelationAttributeModel(name);
			relationAttributesMap.put(name, attr);
		}
		attr.addValue(value, lang);
	}

	/**
	 * Adds the no lang object value to the provided relation.
	 * 
	 * @param relation the relation
	 * @param object no lang object value to be added to the relation
	 * @throws ARCASystemException if problems occurs
	 * @throws ARCAObjectModelException if the relation or the object is not valid
	 */
	public void addRelationObject(ARCARelation relation, ARCAObject object) throws ARCASystemException, ARCAObjectModelException {
		addRelationObject(relation, object, null);
	}
	
	/**
	 * Adds the lang object value to the provided relation.
	 * 
	 * @param relation the relation
	 * @param object lang object value to be added to the relation
	 * @param lang language of the object
	 * @throws ARCASystemException if problems occurs
	 * @throws ARCAObjectModelException if the relation or the object is not valid
	 */
	protected void addRelationObject(ARCARelation relation, ARCAObject object, String lang) throws ARCASystemException, ARCAObjectModelException {
		// The relation is resolved before the object is checked, so an unknown relation fails with
		// ARCAIllegalRelationException even for a valid object.
		RelationRule relationRule = getRelationRule(relation);
		assertPublicRelationIsValid(relationRule, object);
		ARCAAttributeName name = relationRule.getAttributeName();
		ARCAObjectAttributeModel attr = (ARCAObjectAttributeModel) objectAttributesMap.get(name);
		if (attr == null) {
			attr = new ARCAObjectAttributeModel(name);
			objectAttributesMap.put(name, attr);
		}
		attr.addValue(object, lang);
	}

	/**
	 * Adds the no lang object values to the provided relation.
	 * 
	 * @param relation the relation
	 * @param objects array of no lang object values to be added to the relation
	 * @throws ARCASystemException if problems occurs
	 * @throws ARCAObjectModelException if the relation or an object is not valid
	 */
	public void addRelationObjects(ARCARelation relation, ARCAObject[] objects) throws ARCASystemException, ARCAObjectModelException {
		addRelationObjects(relation, objects, null);
	}
	
	/**
	 * Adds the lang object values to the provided relation.
	 * 
	 * @param relation the relation
	 * @param objects array of lang object values to be added to the relation
	 * @param lang language of the objects to be added
	 * @throws ARCASystemException if problems occurs
	 * @throws ARCAObjectModelException if the relation or an object is not valid
	 */
	protected void addRelationObjects(ARCARelation relation, ARCAObject[] objects, String lang) throws ARCASystemException, ARCAObjectModelException {
		// A null or empty array does nothing. It returns before the relation is resolved, so an
		// unknown relation goes unreported here.
		if ((objects == null) || (objects.length == 0)) {
			return;
		}
		RelationRule relationRule = getRelationRule(relation);
		// Every object is checked before any is stored, so one invalid object leaves the relation
		// unchanged.
		for (int i=0; i<objects.length; i++) {
			assertPublicRelationIsValid(relationRule, objects[i]);
		}
		ARCAAttributeName name = relationRule.getAttributeName();
		ARCAObjectAttributeModel attr = (ARCAObjectAttributeModel) objectAttributesMap.get(name);
		if (attr == null) {
			attr = new ARCAObjectAttributeModel(name);
			objectAttributesMap.put(name, attr);
		}
		attr.addValues(objects, lang);
	}

	/**
	 * Checks if the given protected attribute name is valid.
	 */
	private void assertProtectedRelationAttributeNameIsValid(ARCAAttributeName attributeName) throws ARCAObjectModelException {
		if (!protectedRelationAttributeNameSet.contains(attributeName)) {
			ARCALogService.warning(new StringBuffer("[Model     ] Attribute '").append(attributeName).append("' is not a valid protected relation attribute").toString());
			throw new ARCAIllegalAttributeNameException(attributeName.toString());	
		}
	}
	
	/**
	 * Checks if the given protected attribute name is valid.
	 */
	private void assertProtectedStringAttributeNameIsValid(ARCAAttributeName attributeName) throws ARCAObjectModelException {
		if (!protectedStringAttributeNameSet.contains(attributeName)) {
			ARCALogService.warning(new StringBuffer("[Model     ] Attribute '").append(attributeName).append("' is not a valid protected string attribute").toString());
			throw new ARCAIllegalAttributeNameException(attributeName.toString());	
		}
	}
	
	/**
	 * Checks if the given public attribute name is valid.
	 */
	private void assertPublicBinaryAttributeNameIsValid(ARCAAttributeName attributeName) throws ARCAObjectModelException {
		if (!publicBinaryAttributeNameSet.contains(attributeName)) {
			ARCALogService.warning(new StringBuffer("[Model     ] Attribute '").append(attributeName).append("' is not a valid public binary attribute").toString());
			throw new ARCAIllegalAttributeNameException(attributeName.toString());	
		}
	}

	/**
	 * Checks that the target object matches the target class and the target properties of the relation rule.
	 */
	private void assertPublicRelationIsValid(RelationRule relationRule, ARCAObject targetObject) throws ARCAObjectModelException {
		// The class is checked before the rule's target properties, so checkTarget only ever sees
		// an instance of the target class.
		if (!relationRule.getTargetClass().isInstance(targetObject)) {
			ARCALogService.warning(new StringBuffer("[Model     ] SourceClass: ").append(getClass().getName()).append(" - Relation: ").append(relationRule.getRelation()).append(" - TargetObject: ").append(targetObject.getDN()).append(" - Illegal target class").toString());
			throw new ARCAIllegalObjectClassException(targetObject.getClass().getName(), relationRule.getTargetClass().getName());	
		}
		if (!relationRule.checkTarget(targetObject)) {
			ARCALogService.warning(new StringBuffer("[Model     ] SourceClass: ").append(getClass().getName()).append(" - Relation: ").append(relationRule.getRelation()).append(" - TargetObject: ").append(targetObject.getDN()).append(" - Illegal target properties").toString());
			throw new ARCAIllegalTargetPropertiesException(relationRule.getSourceClass().getName(), relationRule.getRelation().toString(), targetObject.getClass().getName());
		}
	}

	/**
	 * Checks if the given public attribute name is valid.
	 */
	private void assertPublicStringAttributeNameIsValid(ARCAAttributeName attributeName) throws ARCAObjectModelException {
		if (!publicStringAttributeNameSet.contains(attributeName)) {
			ARCALogService.warning(new StringBuffer("[Model     ] Attribute '").append(attributeName).append("' is not a valid public string attribute").toString());
			throw new ARCAIllegalAttributeNameException(attributeName.toString());	
		}
	}

	/**
	 * Checks if the given public attribute name is valid.
	 */
	private void assertPublicTelephoneNumberAttributeNameIsValid(ARCAAttributeName attributeName) throws ARCAObjectModelException {
		if (!publicTelephoneNumberAttributeNameSet.contains(attributeName)) {
			ARCALogService.warning(new StringBuffer("[Model     ] Attribute '").append(attributeName).append("' is not a valid public telephone-number attribute").toString());
			throw new ARCAIllegalAttributeNameException(attributeName.toString());	
		}
	}
	
	/**
	 * Copy the public attributes contained in the current ARCAObjectModel to the target ARCAObjectModel.
	 * 
	 * @param target the target object model
 	 */
	public void copyTo(ARCAObjectModel target) throws ARCAObjectModelException {
		// Only attributes present in this model are copied. A public string or telephone attribute
		// that exists only in the target is left as it is. Protected attributes are never copied,
		// because each branch tests the public sets.
		Iterator stringAttributesIt = stringAttributesMap.values().iterator();
		while (stringAttributesIt.hasNext()) {
			ARCAStringAttributeModel attr = (ARCAStringAttributeModel) stringAttributesIt.next();
			ARCAAttributeName attributeName = attr.getAttributeName();
			if (publicStringAttributeNameSet.contains(attributeName)) {
				// The target attribute is removed by name before the no lang values are set. Its
				// language values go too, so the copy replaces the attribute rather than merging
				// with it.
				target.removeStringAttribute(attributeName);
				target.setAttributeValues(attributeName, attr.getNoLangValues());
				String[] langArray = attr.getLangValues();
				for (int i=0; i<langArray.length; i++) {
					// Each language present here is then written in turn, cleared in the target
					// before its values are set.
					target.removeStringAttribute(attributeName, langArray[i]);
					target.setAttributeValues(attributeName, attr.getLangValues(langArray[i]), langArray[i]);
				}
			}
		}
		Iterator telephoneNumberAttributesIt = telephoneNumberAttributesMap.values().iterator();
		while (telephoneNumberAttributesIt.hasNext()) {
			ARCATelephoneNumberAttributeModel attr = (ARCATelephoneNumberAttributeModel) telephoneNumberAttributesIt.next();
			ARCAAttributeName attributeName = attr.getAttributeName();
			if (publicTelephoneNumberAttributeNameSet.contains(attributeName)) {
				target.removeTelephoneNumberAttribute(attributeName);
				target.setAttributeValues(attributeName, attr.getValues());
			}
		}
		// The target's relation objects are cleared up front, unlike its strings and telephone
		// numbers. Any relation the target held that this model lacks is gone after the copy.
		target.objectAttributesMap.clear();
		Iterator objectAttributesIt = objectAttributesMap.values().iterator();
		while (objectAttributesIt.hasNext()) {
			ARCAObjectAttributeModel attr = (ARCAObjectAttributeModel) objectAttributesIt.next();
			ARCAAttributeName attributeName = attr.getAttributeName();
			// The rule is found through the attribute name the objects are stored under.
			RelationRule relationRule = (RelationRule) publicAttributeNameToRelationRuleMap.get(attributeName);
			// Only relations that this model exposes as public are copied.
			if (publicRelationToRelationRuleMap.containsKey(relationRule.getRelation())) {
				target.removeRelation(relationRule.getRelation());
				target.setRelationObjects(relationRule.getRelation(), attr.getNoLangValues());
				String[] langArray = attr.getLangValues();
				for (int i=0; i<langArray.length; i++) {
					target.removeRelation(relationRule.getRelation(), langArray[i]);
					target.setRelationObjects(relationRule.getRelation(), attr.getLangValues(langArray[i]), langArray[i]);
				}
			}
		}
		// The target's binary attributes are cleared first as well. Each value is then added one
		// at a time, and the adder checks the name against the target's own public binary set.
		target.binaryAttributesMap.clear();
		Iterator binaryAttributesIt = binaryAttributesMap.values().iterator();
		while (binaryAttributesIt.hasNext()) {
			ARCABinaryAttributeModel attr = (ARCABinaryAttributeModel) binaryAttributesIt.next();
			ARCAAttributeName attributeName = attr.getAttributeName();
			if (publicBinaryAttributeNameSet.contains(attributeName)) {
				target.removeBinaryAttribute(attributeName);
				ByteArray[] byteArrays = attr.getValues();
				for (int i=0; i<byteArrays.length; i++) {
					target.addAttributeValue(attributeName, byteArrays[i].getBytes());
				}
			}
		}
	}

	/**
	 * Counts the no lang objects of a relation attribute.
	 */
	protected int countRelationObjects(ARCAAttributeName name) throws ARCAObjectModelException {
		return countRelationObjects(name, null);		
	}
	
	/**
	 * Counts the objects of a relation attribute in a given language, or the no lang objects if lang is null.
	 */
	protected int countRelationObjects(ARCAAttributeName name, String lang) throws ARCAObjectModelException {
		// The name is not checked against the schema, and an unknown name counts as 0.
		ARCAObjectAttributeModel attr = (ARCAObjectAttributeModel) objectAttributesMap.get(name);
		if (attr == null) {
			return 0;
		}
		if (lang == null) {
			return attr.countNoLangValues();
		}
		else {
			return attr.countLangValues(lang);
		}
	}
	
	/**
	 * Counts the number of the no lang value of an attribute.
	 * 
	 * @param name name of the attribute
	 * @return number of the no lang values of the given attribute
	 */
	protected int countStringAttributeValues(ARCAAttributeName name) throws ARCAObjectModelException {
		return countStringAttributeValues(name, null);
	}
	
	/**
	 * Counts the number of the values of an attribute in a given language.
	 * 
	 * @param name name of the attribute
	 * @param lang language of the value of the attribute
	 * @return number of the values of the given attribute in the given language
	 */
	protected int countStringAttributeValues(ARCAAttributeName name, String lang) throws ARCAObjectModelException {
		// The name must be a public string attribute, so protected strings cannot be counted here.
		assertPublicStringAttributeNameIsValid(name);
		ARCAStringAttributeModel attr = (ARCAStringAttributeModel) stringAttributesMap.get(name);
		if (attr == null) {
			return 0;
		}
		if (lang == null) {
			return attr.countNoLangValues();
		}
		else {
			return attr.countLangValues(lang);
		}
	}
	
	/**
	 * Fill the specified ARCAFlatObjectModel from attributes.
	 * 
	 * @param flatObjectModel the ARCAFlatObjectModel to be filled
	 */
	void fillFlatObjectModelFromModel(ARCAFlatObjectModel flatObjectModel) throws ARCASystemException {
		// Writes everything the model holds, protected string and relation attributes included; no
		// public filter applies here.
		Iterator stringAttributesIt = stringAttributesMap.values().iterator();
		while (stringAttributesIt.hasNext()) {
			ARCAStringAttributeModel attr = (ARCAStringAttributeModel) stringAttributesIt.next();
			ARCAAttributeName attributeName = attr.getAttributeName();
			// No lang values go first, then one entry per language under the same attribute name.
			flatObjectModel.addAttribute(attributeName, attr.getNoLangValues());
			String[] langArray = attr.getLangValues();
			for (int i=0; i<langArray.length; i++) {
				flatObjectModel.addAttribute(attributeName, langArray[i], attr.getLangValues(langArray[i]));
			}
		}
		Iterator telephoneNumberAttributesIt = telephoneNumberAttributesMap.values().iterator();
		while (telephoneNumberAttributesIt.hasNext()) {
			ARCATelephoneNumberAttributeModel attr = (ARCATelephoneNumberAttributeModel) telephoneNumberAttributesIt.next();
			ARCAAttributeName attributeName = attr.getAttributeName();
			TelephoneNumber[] telephoneNumberArray = attr.getValues();
			// Telephone numbers are written in their string form, all as no lang values.
			String[] strArray = new String[telephoneNumberArray.length];
			for (int i=0; i<telephoneNumberArray.length; i++) {
				strArray[i] = telephoneNumberArray[i].toString();
			}
			flatObjectModel.addAttribute(attributeName, strArray);
		}
		Iterator objectAttributesIt = objectAttributesMap.values().iterator();
		while (objectAttributesIt.hasNext()) {
			ARCAObjectAttributeModel attr = (ARCAObjectAttributeModel) objectAttributesIt.next();
			ARCAAttributeName attributeName = attr.getAttributeName();
			// The rule decides how relation targets are written. It is looked up by the attribute
			// name the objects were stored under.
			RelationRule relationRule = (RelationRule) publicAttributeNameToRelationRuleMap.get(attributeName);
			ARCAObject[] noLangObjectsArray = attr.getNoLangValues();
			ARCAIdentifier[] noLangObjectsIdArray = new ARCAIdentifier[noLangObjectsArray.length];
			for (int i=0; i<noLangObjectsArray.length; i++) {
				noLangObjectsIdArray[i] = noLangObjectsArray[i].getARCAIdentifier();
			}
			// format 0: full identifiers, format 1: first relative identifier values
			switch (relationRule.getFormat()) {
				case RelationRule.FORMAT_DN : 
					flatObjectModel.addAttribute(attributeName, noLangObjectsIdArray);
					break;
				case RelationRule.FORMAT_RDN : 
					String[] 	attrValues = new String[noLangObjectsIdArray.length];
					for (int i=0; i<noLangObjectsIdArray.length; i++) {
						// Only the value of the first relative identifier of each target is kept,
						// not the whole identifier.
						attrValues[i] = noLangObjectsIdArray[i].getFirstRelativeIdentifier().getValue();
					}
					flatObjectModel.addAttribute(attributeName, attrValues);
					break;
				// Any other format writes nothing for the no lang targets of this relation; the
				// language loop below skips them the same way.
				default :
			}
			String[] langArray = attr.getLangValues();
			if (langArray != null) {
				for (int i=0; i<langArray.length; i++) {
					ARCAObject[] objectsArray = attr.getLangValues(langArray[i]);
					ARCAIdentifier[] objectsIdsArray = new ARCAIdentifier[objectsArray.length];
					for (int j=0; j<objectsArray.length; j++) {
						objectsIdsArray[j] = objectsArray[j].getARCAIdentifier();
					}
					switch (relationRule.getFormat()) {
						case RelationRule.FORMAT_DN : 
							flatObjectModel.addAttribute(attributeName, langArray[i], objectsIdsArray);
							break;
						case RelationRule.FORMAT_RDN : 
							String[] strings = new String[objectsIdsArray.length];
							for (int j=0; j<objectsIdsArray.length; j++) {
								strings[j] = objectsIdsArray[j].getFirstRelativeIdentifier().getValue();
							}
							flatObjectModel.addAttribute(attributeName, langArray[i], strings);
							break;
						default :
					}
				}
			}
		}
		Iterator binaryAttributesMapIt = binaryAttributesMap.values().iterator();
		while (binaryAttributesMapIt.hasNext()) {
			ARCABinaryAttributeModel attr = (ARCABinaryAttributeModel) binaryAttributesMapIt.next();
			ARCAAttributeName attributeName = attr.getAttributeName();
			flatObjectModel.addAttribute(attributeName, attr.getValues());
		}
		Iterator relationAttributesIt = relationAttributesMap.values().iterator();
		while (relationAttributesIt.hasNext()) {
			ARCARelationAttributeModel attr = (ARCARelationAttributeModel) relationAttributesIt.next();
			ARCAAttributeName attributeName = attr.getAttributeName();
			// Protected relation attributes already hold identifiers, so they are written with no
			// format switch.
			flatObjectModel.addAttribute(attributeName, attr.getNoLangValues());
			String[] langArray = attr.getLangValues();
			if (langArray != null) {
				for (int i=0; i<langArray.length; i++) {
					flatObjectModel.addAttribute(attributeName, langArray[i], attr.getLangValues(langArray[i]));
				}
			}
		}
	}

	/**
	 * Fill the specified ARCAFlatObjectModel from source.
	 * 
	 * @param flatObjectModel the ARCAFlatObjectModel to be filled
	 */
	void fillFlatObjectModelFromSource(ARCAFlatObjectModel flatObjectModel) throws ARCASystemException {
		// This copies raw directory values straight into the flat model, protected attributes
		// included, without going through the model maps. Unlike setAttributesValues, it needs a
		// source object to be present.
		Enumeration attributes = sourceObject.getAttributeSet().getAttributes();
		while (attributes.hasMoreElements()) {
			LDAPAttribute attribute = (LDAPAttribute) attributes.nextElement();
			String 			baseName = attribute.getBaseName();
			String			langSubType = attribute.getLangSubtype();
			ARCAAttributeName attributeName = new ARCAAttributeName(attribute.getName());
			ARCAAttributeName attributeBaseName = new ARCAAttributeName(baseName);
			// string attributes
			if (publicStringAttributeNameSet.contains(attributeName) || protectedStringAttributeNameSet.contains(attributeName)) {
				// A plain name listed as a public or protected string goes in as no lang values.
				// Any non-null array is passed on, even an empty one.
				String[] attributeValues = attribute.getStringValueArray();
				if (attributeValues != null)
					flatObjectModel.addAttribute(attributeName, attributeValues);
			} 
			// string attributes (lang attribute names)
			else if (publicStringAttributeNameSet.contains(attributeBaseName) || protectedStringAttributeNameSet.contains(attributeBaseName) || publicTelephoneNumberAttributeNameSet.contains(attributeBaseName)) {
				// Reached when only the base name is listed. Language subtypes of strings, and
				// telephone numbers in any form, are written as strings under the two-letter
				// language of the subtype, or under null when there is none.
				String[] attributeValues = attribute.getStringValueArray();
				if (attributeValues != null)
					flatObjectModel.addAttribute(attributeBaseName, getLangFromSubType(langSubType), attributeValues);
			} 
			// object attributes
			else if (publicAttributeNameToRelationRuleMap.containsKey(attributeBaseName)) {
				RelationRule relationRule = (RelationRule) publicAttributeNameToRelationRuleMap.get(attributeBaseName);
				// Targets are held in the directory as strings, and the rule's format says how to
				// read them.
				String[] attributeValues = attribute.getStringValueArray();
				if ((attributeValues != null) && (attributeValues.length > 0)) {
					switch (relationRule.getFormat()) {
						case RelationRule.FORMAT_DN : 
							// Format 0: each value is parsed into a full identifier.
							ARCAIdentifier[] ids = new ARCAIdentifier[attributeValues.length];
							for (int i=0; i<attributeValues.length; i++) {
								ids[i] = new ARCAIdentifier(attributeValues[i]);
							}
							flatObjectModel.addAttribute(attributeBaseName, getLangFromSubType(langSubType), ids);
							break;
						case RelationRule.FORMAT_RDN : 
							// Format 1: the values are passed on as the plain strings.
							flatObjectModel.addAttribute(attributeBaseName, getLangFromSubType(langSubType), attributeValues);
							break;
						default :
					}
				}
			} 
			// relation attributes
			else if (protectedRelationAttributeNameSet.contains(attributeBaseName)) {
				String[] attributeValues = attribute.getStringValueArray();
				// Missing or empty value arrays are skipped here, unlike in the string branches.
				if ((attributeValues!=null) && (attributeValues.length > 0)) {
					ARCAIdentifier[] ids = new ARCAIdentifier[attributeValues.length];
					for (int i=0; i<attributeValues.length; i++) {
						ids[i] = new ARCAIdentifier(attributeValues[i]);
					}
					flatObjectModel.addAttribute(attributeBaseName, getLangFromSubType(langSubType), ids);
				}
			}
			// binary attributes				
			else if (publicBinaryAttributeNameSet.contains(attributeName)) {
				// Binary attributes are matched by full name, and each value is wrapped in a
				// ByteArray.
				byte[][] attributeValues = attribute.getByteValueArray();
				if ((attributeValues != null) && (attributeValues.length > 0)) {
					ByteArray[] byteArrays = new ByteArray[attributeValues.length];
					for (int i=0; i<attributeValues.length; i++ ) {
						byteArrays[i] = new ByteArray(attributeValues[i]);
					}
					flatObjectModel.addAttribute(attributeName, byteArrays);
				}
			}

		}
	}
	
	/**
	 * Returns the ACI array.
	 */
	protected String[] getACIArray() {
		return aciArray;
	}

	/**
	 * Returns the no lang byte[] value of an attribute
	 * 
	 * @param name name of the attribute
	 * @return the byte[] value of an attribute
	 */
	public byte[] getBinaryAttributeValue(ARCAAttributeName name) throws ARCAObjectModelException {
		assertPublicBinaryAttributeNameIsValid(name);
		ARCABinaryAttributeModel attr = (ARCABinaryAttributeModel) binaryAttributesMap.get(name);
		// This getter returns null when nothing is stored, unlike the string and telephone
		// getters, which return shared empty values.
		if (attr == null) {
			return null;
		}
		ByteArray[] byteArrays = attr.getValues();
		if ((byteArrays == null) || (byteArrays.length == 0)) {
			return null;
		}
		// Only the first value is returned, and any further values are ignored without a notice.
		return byteArrays[0].getBytes();
	}
	
	/**
	 * Converts an LDAP langsubtype to a langage code.
	 *
	 * @param langsubtype LDAP lang subtype to be converted
	 * @return the langage code or null if langsubtype is null or incorrect
	 */
	protected String getLangFromSubType(String langsubtype) {
		// No subtype means no language; callers then store the values as no lang values.
		if (langsubtype == null) {
			return null;
		}
		// A subtype without the lang- prefix is logged and treated as having no language.
		if (!langsubtype.startsWith(LANG_PREFIXE)) {
			ARCALogService.warning(new StringBuffer("[Model     ] LangSubType: ").append(langsubtype).append(" - LangSubType does not start with '").append(LANG_PREFIXE).append("'").toString());
			return null;
		}
		// Strip the prefix: lang-fr gives fr, and lang-en-US gives en-US.
		String lang = langsubtype.substring(LANG_PREFIXE.length());
		// test length that is to short
		if (lang.length() < 2) {
			// Fewer than two characters after the prefix, as in lang-e or a bare lang-, cannot be
			// a language code.
			ARCALogService.warning(new StringBuffer("[Model     ] LangSubType: ").append(langsubtype).append(" - Illegal language code").toString());
			return null;
		}
		// cut subtype to the two firsts characters
		if (lang.length() > 2) {
			// Only the primary language is kept, so lang-en-US becomes en and regional variants of
			// one language share a single key.
			return lang.substring(0, 2);
		}
		// Exactly two characters are returned as written; case is not changed.
		return lang;
	}

	/**
	 * Returns the ARCAObject used by this ARCAObjectModel.
	 */
	protected ARCAObject getObject() {
		return sourceObject;
	}

	/**
	 * Returns the identity properties of this ARCAObjectModel.
	 */
	protected Properties getObjectIdentityProperties() {
		return objectIdentityProperties;
	}
	
	/**
	 * Returns the sub properties of this ARCAObjectModel.
	 */
	protected Properties getObjectSubProperties() {
		return objectSubProperties;
	}
	
	/**
	 * Returns the publicRelationToRelationRuleMap of this ARCAObjectModel.
	 */
	protected Map getPublicRelationToRelationRuleMap() {
		return publicRelationToRelationRuleMap;
	}
	
	/**
	 * Returns the no lang object of a relation
	 * 
	 * @param relation the relation
	 * @return the object of the relation
	 */
	public ARCAObject getRelationObject(ARCARelation relation) throws ARCAObjectModelException {
		return getRelationObject(relation, null);
	}

	/**
	 * Returns the lang object of a relation
	 * 
	 * @param relation the relation
	 * @param lang language of the object
	 * @return the object of the relation
	 */
	protected ARCAObject getRelationObject(ARCARelation relation, String lang) throws ARCAObjectModelException {
		RelationRule relationRule = getRelationRule(relation);
		ARCAAttributeName attributeName = relationRule.getAttributeName();
		ARCAObjectAttributeModel attr = (ARCAObjectAttributeModel) objectAttributesMap.get(attributeName);
		if (attr == null) {
			return null;
		}
		ARCAObject[] values;
		if (lang == null) {
			values = attr.getNoLangValues();
		}
		else {
			values = attr.getLangValues(lang);
		}
		if ((values == null) || (values.length == 0)) {
			return null;
		}
		// More than one value is logged at notice level, and the first one is returned.
		if (values.length > 1) {
			ARCALogService.notice(new StringBuffer("[Model   ] Relation: ").append(relation).append(" - Lang: ").append(lang).append(" - Attribute has more than one value").toString());
		}
		return values[0];
	}

	/**
	 * Returns the no lang object array of a relation
	 * 
	 * @param relation the relation
	 * @return the object array of the relation
	 */
	public ARCAObject[] getRelationObjects(ARCARelation relation) throws ARCAObjectModelException {
		return getRelationObjects(relation, null);
	}
	
	/**
	 * Returns the object array of a relation for the given language.
	 * 
	 * @param relation the relation
	 * @param lang language of the objects
	 * @return the object array of the relation for the given language
	 */
	protected ARCAObject[] getRelationObjects(ARCARelation relation, String lang) throws ARCAObjectModelException {
		RelationRule relationRule = getRelationRule(relation);
		ARCAAttributeName attributeName = relationRule.getAttributeName();
		ARCAObjectAttributeModel attr = (ARCAObjectAttributeModel) objectAttributesMap.get(attributeName);
		// Returns null, not an empty array, when the relation holds nothing for this language.
		if (attr == null) {
			return null;
		}
		ARCAObject[] values;
		if (lang == null) {
			values = attr.getNoLangValues();
		}
		else {
			values = attr.getLangValues(lang);
		}
		if ((values == null) || (values.length == 0)) {
			return null;
		}
		return values;
	}

	/**
	 * Returns the relation rule for the specified relation.
	 **/
	private RelationRule getRelationRule(ARCARelation relation) throws ARCAIllegalRelationException {
		// get relation rule
		RelationRule relationRule = (RelationRule) publicRelationToRelationRuleMap.get(relation);
		// Only relations in the public map can be used through the relation methods; anything else
		// is logged and rejected.
		if (relationRule == null) {
			ARCALogService.warning(new StringBuffer("[Model     ] Class: ").append(getClass().getName()).append(" - Relation: ").append(relation).append(" - Unknown or illegal relation").toString());
			throw new ARCAIllegalRelationException(relation.getName());
		}
		return relationRule;
	}	

	/**
	 * Returns all languages used for the value of an attribute
	 * 
	 * @param name name of the attribute
	 * @return the languages used for the values of the given attribute
	 */
	public String[] getStringAttributeLangValues(ARCAAttributeName name) throws ARCAObjectModelException {
		assertPublicStringAttributeNameIsValid(name);
		ARCAStringAttributeModel attr = (ARCAStringAttributeModel) stringAttributesMap.get(name);
		if (attr == null) {
			// An attribute that was never set reports no languages rather than null.
			return EMPTY_STRING_ARRAY;
		}
		return attr.getLangValues();
	}

	/**
	 * Returns the no lang value of an attribute
	 * 
	 * @param name name of the attribute
	 * @return the no lang value of an attribute
	 */
	public String getStringAttributeValue(ARCAAttributeName name) throws ARCAObjectModelException {
		return getStringAttributeValue(name, null);
	}

	/**
	 * Returns the value of an attribute for the element for which lang sub 
	 * type matches the given language.
	 * 
	 * @param name name of the attribute
	 * @param lang language of the given attribute
	 * @return the value of the attribute for the given language
	 */
	public String getStringAttributeValue(ARCAAttributeName name, String lang) throws ARCAObjectModelException {
		assertPublicStringAttributeNameIsValid(name);
		ARCAStringAttributeModel attr = (ARCAStringAttributeModel) stringAttributesMap.get(name);
		// A missing attribute reads as the empty string, so this getter cannot tell an absent
		// attribute from an empty one.
		if (attr == null) {
			return EMPTY_STRING;
		}
		String[] values;
		if (lang == null) {
			values = attr.getNoLangValues();
		}
		else {
			values = attr.getLangValues(lang);
		}
		if ((values == null ) || (values.length == 0)) {
			return  EMPTY_STRING;
		}
		if (values.length > 1) {
			ARCALogService.notice(new StringBuffer("[Model   ] Attribute: ").append(name).append(" - Lang: ").append(lang).append(" - Attribute has more than one value").toString());
		}
		return values[0];
	}

	/**
	 * Returns the no lang value array of an attribute
	 * 
	 * @param name name of the attribute
	 * @return the value array of the attribute
	 */
	public String[] getStringAttributeValues(ARCAAttributeName name) throws ARCAObjectModelException {
		return getStringAttributeValues(name, null);
	}
	
	/**
	 * Returns the value array of an attribute for the element for which lang sub 
	 * type matches the given language.
	 * 
	 * @param name name of the attribute
	 * @param lang language of the given attribute
	 * @return the value array of the attribute for the given language
	 */
	public String[] getStringAttributeValues(ARCAAttributeName name, String lang) throws ARCAObjectModelException {
		assertPublicStringAttributeNameIsValid(name);
		ARCAStringAttributeModel attr = (ARCAStringAttributeModel) stringAttributesMap.get(name);
		if (attr == null) {
			return EMPTY_STRING_ARRAY;
		}
		String[] values;
		if (lang == null) {
			values = attr.getNoLangValues();
		}
		else {
			values = attr.getLangValues(lang);
		}
		if ((values == null) || (values.length == 0)) {
			return EMPTY_STRING_ARRAY;
		}
		return values;
	}
	
	/**
	 * Returns the no lang telephone-number value of an attribute
	 * 
	 * @param name name of the attribute
	 * @return the no lang telephone-number value of an attribute
	 */
	public TelephoneNumber getTelephoneNumberAttributeValue(ARCAAttributeName name) throws ARCAObjectModelException {
		assertPublicTelephoneNumberAttributeNameIsValid(name);
		ARCATelephoneNumberAttributeModel attr = (ARCATelephoneNumberAttributeModel) telephoneNumberAttributesMap.get(name);
		if (attr == null) {
			return EMPTY_TELEPHONE_NUMBER;
		}
		TelephoneNumber[] values = attr.getValues();
		if ((values == null ) || (values.length == 0)) {
			return EMPTY_TELEPHONE_NUMBER;
		}
		// The first value is returned without the notice the string getter logs for extra values.
		return values[0];
	}

	/**
	 * Returns the no lang value array of an attribute
	 * 
	 * @param name name of the attribute
	 * @return the value array of the attribute
	 */
	public TelephoneNumber[] getTelephoneNumberAttributeValues(ARCAAttributeName name) throws ARCAObjectModelException {
		assertPublicTelephoneNumberAttributeNameIsValid(name);
		ARCATelephoneNumberAttributeModel attr = (ARCATelephoneNumberAttributeModel) telephoneNumberAttributesMap.get(name);
		if (attr == null) {
			return EMPTY_TELEPHONE_NUMBER_ARRAY;
		}
		TelephoneNumber[] values = attr.getValues();
		if ((values == null) || (values.length == 0)) {
			return EMPTY_TELEPHONE_NUMBER_ARRAY;
		}
		return values;
	}
	
	/**
	 * Indicates if the no lang binary value of an attribute is in the map
	 * 
	 * @param name name of the attribute
	 * @return <code>true</code> if the no lang binary value of the attribute is in the map, <code>false</code> otherwise
	 */
	public boolean hasBinaryAttribute(ARCAAttributeName name) throws ARCAObjectModelException {
		assertPublicBinaryAttributeNameIsValid(name);
		return binaryAttributesMap.containsKey(name);
	}

	/**
	 * Indicates if the no lang value of an attribute contains some elements
	 * 
	 * @param name name of the attribute
	 * @return <code>true</code> if the no lang value of the attribute contains some elements, <code>false</code> otherwise
	 */
	protected boolean hasProtectedRelationAttributeValue(ARCAAttributeName name) throws ARCAObjectModelException {
		return hasProtectedRelationAttributeValue(name, null);
	}
	
	/**
	 * Indicates if there is some elements in the attribute for which lang sub 
	 * type matches the given language.
	 * 
	 * @param name name of the attribute
	 * @param lang language of the given attribute
	 * @return <code>true</code> if the attribute has values for the given lang, <code>false</code> otherwise
	 */
	protected boolean hasProtectedRelationAttributeValue(ARCAAttributeName name, String lang) throws ARCAObjectModelException {
		assertProtectedRelationAttributeNameIsValid(name);
		ARCARelationAttributeModel attr = (ARCARelationAttributeModel) relationAttributesMap.get(name);
		if (attr == null) {
			return false;
		}
		if (lang == null) {
			return attr.hasNoLangValues();
		}
		else {
			return attr.hasLangValues(lang);
		}
	}

	/**
	 * Indicates if the no lang value of an attribute contains some elements
	 * 
	 * @param name name of the attribute
	 * @return <code>true</code> if the no lang value of the attribute contains some elements, <code>false</code> otherwise
	 */
	protected boolean hasProtectedStringAttributeValue(ARCAAttributeName name) throws ARCAObjectModelException {
		return hasProtectedStringAttributeValue(name, null);
	}
	
	/**
	 * Indicates if there is some elements in the attribute for which lang sub 
	 * type matches the given language.
	 * 
	 * @param name name of the attribute
	 * @param lang language of the given attribute
	 * @return <code>true</code> if the attribute has values for the given lang, <code>false</code> otherwise
	 */
	protected boolean hasProtectedStringAttributeValue(ARCAAttributeName name, String lang) throws ARCAObjectModelException {
		assertProtectedStringAttributeNameIsValid(name);
		ARCAStringAttributeModel attr = (ARCAStringAttributeModel) stringAttributesMap.get(name);
		if (attr == null) {
			return false;
		}
		if (lang == null) {
			return attr.hasNoLangValues();
		}
		else {
			return attr.hasLangValues(lang);
		}
	}

	/**
	 * Indicates if the relation has some no lang objects
	 * 
	 * @param relation the relation
	 * @return <code>true</code> if the relation has some no lang objects, <code>false</code> otherwise
	 */
	public boolean hasRelationObject(ARCARelation relation) throws ARCAObjectModelException {
		return hasRelationObject(relation, null);
	}
	
	/**
	 * Indicates if the relation has some objects in the given language.
	 * 
	 * @param relation the relation
	 * @param lang language of the objects
	 * @return <code>true</code> if the relation has objects for the given lang, <code>false</code> otherwise
	 */
	protected boolean hasRelationObject(ARCARelation relation, String lang) throws ARCAObjectModelException {
		RelationRule relationRule = getRelationRule(relation);
		ARCAAttributeName attributeName = relationRule.getAttributeName();
		ARCAObjectAttributeModel attr = (ARCAObjectAttributeModel) objectAttributesMap.get(attributeName);
		if (attr == null) {
			return false;
		}
		ARCAObject[] values;
		if (lang == null) {
			// With a null language only the no lang objects count.
			values = attr.getNoLangValues();
		}
		else {
			values = attr.getLangValues(lang);
		}
		if ((values == null) || (values.length == 0)) {
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * Indicates if the string attribute is in the map
	 * 
	 * @param name name of the attribute
	 * @return <code>true</code> if the attribute is in the map, <code>false</code> otherwise
	 */
	public boolean hasStringAttribute(ARCAAttributeName name) throws ARCAObjectModelException {
		assertPublicStringAttributeNameIsValid(name);
		// Reports whether an entry exists, whichever language holds its values. Removing a single
		// language keeps the entry, so this can stay true after removeStringAttribute(name, lang).
		return stringAttributesMap.containsKey(name);
	}
	
	/**
	 * Indicates if the no lang value of a string attribute contains some elements
	 * 
	 * @param name name of the attribute
	 * @return <code>true</code> if the no lang value of the attribute contains some elements, <code>false</code> otherwise
	 */
	public boolean hasStringAttributeValue(ARCAAttributeName name) throws ARCAObjectModelException {
		return hasStringAttributeValue(name, null);
	}
	
	/**
	 * Indicates if there is some elements in the attribute for which lang sub 
	 * type matches the given language.
	 * 
	 * @param name name of the attribute
	 * @param lang language of the given attribute or null for no lang values
	 * @return <code>true</code> if the attribute has values for the given lang, <code>false</code> otherwise
	 */
	public boolean hasStringAttributeValue(ARCAAttributeName name, String lang) throws ARCAObjectModelException {
		assertPublicStringAttributeNameIsValid(name);
		ARCAStringAttributeModel attr = (ARCAStringAttributeModel) stringAttributesMap.get(name);
		if (attr == null) {
			return false;
		}
		if (lang == null) {
			// With a null language only the no lang values count; language values are ignored.
			return attr.hasNoLangValues();
		}
		else {
			return attr.hasLangValues(lang);
		}
	}
	
	/**
	 * Indicates if the telephone-number attribute is in the map
	 * 
	 * @param name name of the attribute
	 * @return <code>true</code> if the attribute is in the map, <code>false</code> otherwise
	 */
	public boolean hasTelephoneNumberAttribute(ARCAAttributeName name) throws ARCAObjectModelException {
		assertPublicTelephoneNumberAttributeNameIsValid(name);
		return telephoneNumberAttributesMap.containsKey(name);
	}

	/**
	 * Removes the no lang string value of the attribute.
	 * 
	 * @param name name of the attribute
	 * @param value value to be removed
	 * @throws ARCAObjectModelException if the name is not valid
	 */
	public void removeAttributeValue(ARCAAttributeName name, String value) throws ARCAObjectModelException {
		removeAttributeValue(name, value, null);
	}
	
	/**
	 * Removes the lang string values of the attribute.
	 * 
	 * @param name name of the attribute
	 * @param value value to be removed
	 * @param lang language of the value to be removed
	 * @throws ARCAObjectModelException if the name is not valid
	 */
	public void removeAttributeValue(ARCAAttributeName name, String value, String lang) throws ARCAObjectModelException {
		assertPublicStringAttributeNameIsValid(name);
		ARCAStringAttributeModel attr = (ARCAStringAttributeModel) stringAttributesMap.get(name);
		if (attr == null) {
			// Removing from an attribute that was never set is logged at info level and otherwise
			// ignored; an invalid name still throws.
			ARCALogService.info(new StringBuffer("[Model     ] ARCAObjectModel.removeAttributeValue() - AttributeName: ").append(name).append(" - Attribute not used").toString());
		}
		else {
			attr.removeValue(value, lang);
			// The entry is dropped once its last value goes, so an emptied attribute is no longer
			// reported by hasStringAttribute.
			if (attr.isEmpty()) {
				stringAttributesMap.remove(name);
			}
		}
	}
	
	/**
	 * Removes the no lang telephone-number value of the attribute.
	 * 
	 * @param name name of the attribute
	 * @param value value to be removed
	 * @throws ARCAObjectModelException if the name is not valid
	 */
	public void removeAttributeValue(ARCAAttributeName name, TelephoneNumber value) throws ARCAObjectModelException {
		assertPublicTelephoneNumberAttributeNameIsValid(name);
		ARCATelephoneNumberAttributeModel attr = (ARCATelephoneNumberAttributeModel) telephoneNumberAttributesMap.get(name);
		if (attr == null) {
			ARCALogService.info(new StringBuffer("[Model     ] ARCAObjectModel.removeAttributeValue() - AttributeName: ").append(name).append(" - Attribute not used").toString());
		}
		else {
			attr.removeValue(value);
			if (attr.isEmpty()) {
				telephoneNumberAttributesMap.remove(name);
			}
		}
	}

	/**
	 * Removes a public binary attribute.
	 * 
	 * @param name name of the attribute
	 * @throws ARCAObjectModelException if the name is not valid
	 */
	public void removeBinaryAttribute(ARCAAttributeName name) throws ARCAObjectModelException {
		assertPublicBinaryAttributeNameIsValid(name);
		ARCABinaryAttributeModel attr = (ARCABinaryAttributeModel) binaryAttributesMap.get(name);
		if (attr == null) {
			ARCALogService.info(new StringBuffer("[Model     ] ARCAObjectModel.removeAttributeValue() - AttributeName: ").append(name).append(" - Attribute not used").toString());
		}
		else {
			binaryAttributesMap.remove(name);
		}
	}

	/**
	 * Removes the no lang relation elements of the attribute.
	 * 
	 * @param name name of the attribute
	 * @throws ARCAObjectModelException if the name is not valid
	 */
	protected void removeProtectedRelationAttribute(ARCAAttributeName name) throws ARCAObjectModelException {
		removeProtectedRelationAttribute(name, null);
	}
	
	/**
	 * Removes the lang relation elements of the attribute, or the whole attribute if lang is null.
	 * 
	 * @param name name of the attribute
	 * @param lang language of the identifier values to be removed
	 * @throws ARCAObjectModelException if the name is not valid
	 */
	protected void removeProtectedRelationAttribute(ARCAAttributeName name, String lang) throws ARCAObjectModelException {
		assertProtectedRelationAttributeNameIsValid(name);
		ARCARelationAttributeModel attr = (ARCARelationAttributeModel) relationAttributesMap.get(name);
		if (attr == null) {
			ARCALogService.info(new StringBuffer("[Model     ] ARCAObjectModel.removeAttributeValue() - AttributeName: ").append(name).append(" - Attribute not used").toString());
		}
		else if (lang == null) {
			relationAttributesMap.remove(name);
		}
		else {
			// Only that language is removed, and the entry stays in the map even if nothing is
			// left.
			attr.removeLang(lang);
		}
	}

	/**
	 * Removes the protected string attribute.
	 * 
	 * @param name name of the attribute
	 * @throws ARCAObjectModelException if the name is not valid
	 */
	protected void removeProtectedStringAttribute(ARCAAttributeName name) throws ARCAObjectModelException {
		removeProtectedStringAttribute(name, null);
	}
	
	/**
	 * Removes all the value of the attribute in a given language, or the whole attribute if lang is null.
	 * 
	 * @param name name of the attribute
	 * @param lang language of the value to be removed
	 * @throws ARCAObjectModelException if the name is not valid
	 */
	protected void removeProtectedStringAttribute(ARCAAttributeName name, String lang) throws ARCAObjectModelException {
		assertProtectedStringAttributeNameIsValid(name);
		ARCAMultiLangAttributeModel attr = (ARCAMultiLangAttributeModel) stringAttributesMap.get(name);
		if (attr == null) {
			ARCALogService.info(new StringBuffer("[Model     ] ARCAObjectModel.removeAttributeValue() - AttributeName: ").append(name).append(" - Attribute not used").toString());
		}
		else if (lang == null) {
			// A null language removes the whole attribute, language values included.
			stringAttributesMap.remove(name);
		}
		else {
			attr.removeLang(lang);
		}
	}

	/**
	 * Removes all the object values of the relation.
	 * 
	 * @param relation the relation
	 */
	public void removeRelation(ARCARelation relation) throws ARCAObjectModelException {
		removeRelation(relation, null);
	}
	
	/**
	 * Removes all the object values in the given language of the relation, or all of them if lang is null.
	 * 
	 * @param relation the relation
	 * @param lang language of the ARCAObjects to be removed
	 */
	public void removeRelation(ARCARelation relation, String lang) throws ARCAObjectModelException {
		RelationRule relationRule = getRelationRule(relation);
		ARCAAttributeName name = relationRule.getAttributeName();
		ARCAMultiLangAttributeModel attr = (ARCAMultiLangAttributeModel) objectAttributesMap.get(name);
		if (attr != null) {
			if (lang == null) {
				// A null language removes every object of the relation, in all languages; a
				// relation never set is ignored without a message.
				objectAttributesMap.remove(name);
			}
			else {
				attr.removeLang(lang);
			}
		}
	}

	/**
	 * Removes the no lang object values of the relation for a given object 
	 * identifier.
	 * 
	 * @param relation relation name
	 * @param id object identifier
	 */
	public void removeRelationObject(ARCARelation relation, ARCAIdentifier id) throws ARCAObjectModelException {
		removeRelationObject(relation, id, null);
	}
	
	/**
	 * Removes the lang object values of the relation for a given object 
	 * identifier and language.
	 * 
	 * @param relation relation name
	 * @param id object identifier
	 * @param lang language of the ARCAObject to be removed
	 */
	protected void removeRelationObject(ARCARelation relation, ARCAIdentifier id, String lang) throws ARCAObjectModelException {
		RelationRule relationRule = getRelationRule(relation);
		ARCAAttributeName name = relationRule.getAttributeName();
		ARCAObjectAttributeModel attr = (ARCAObjectAttributeModel) objectAttributesMap.get(name);
		if (attr != null) {
			attr.removeValue(id, lang);
			// The relation's entry is removed once its last object goes.
			if (attr.isEmpty()) {
				objectAttributesMap.remove(name);
			}
		}
	}

	/**
	 * Removes the no lang object value of the relation.
	 * 
	 * @param relation the relation
	 * @param object ARCAObject to be removed
	 */
	public void removeRelationObject(ARCARelation relation, ARCAObject object) throws ARCAObjectModelException	{
		removeRelationObject(relation, object, null);	
	}
	
	/**
	 * Removes the object value of the relation in a given language.
	 * 
	 * @param relation the relation
	 * @param object ARCAObject to be removed
	 * @param lang language of the ARCAObject to be removed
	 */
	protected void removeRelationObject(ARCARelation relation, ARCAObject object, String lang) throws ARCAObjectModelException	{
		RelationRule relationRule = getRelationRule(relation);
		ARCAAttributeName name = relationRule.getAttributeName();
		ARCAObjectAttributeModel attr = (ARCAObjectAttributeModel) objectAttributesMap.get(name);
		if (attr != null) {
			attr.removeValue(object, lang);
			if (attr.isEmpty()) {
				objectAttributesMap.remove(name);
			}
		}
	}

	/**
	 * Removes the string attribute.
	 * 
	 * @param name name of the attribute
	 * @throws ARCAObjectModelException if the name is not valid
	 */
	public void removeStringAttribute(ARCAAttributeName name) throws ARCAObjectModelException {
		removeStringAttribute(name, null);
	}
	
	/**
	 * Removes all the value of the attribute in a given language, or the whole attribute if lang is null.
	 * 
	 * @param name name of the attribute
	 * @param lang language of the value to be removed
	 * @throws ARCAObjectModelException if the name is not valid
	 */
	public void removeStringAttribute(ARCAAttributeName name, String lang) throws ARCAObjectModelException {
		assertPublicStringAttributeNameIsValid(name);
		ARCAMultiLangAttributeModel attr = (ARCAMultiLangAttributeModel) stringAttributesMap.get(name);
		if (attr != null) {
			if (lang == null) {
				// A null language removes the whole attribute, language values included; an
				// attribute never set is ignored without a message.
				stringAttributesMap.remove(name);
			}
			else {
				attr.removeLang(lang);
			}
		}
	}

	/**
	 * Removes a public telephone-number attribute.
	 * 
	 * @param name name of the attribute
	 * @throws ARCAObjectModelException if the name is not valid
	 */
	public void removeTelephoneNumberAttribute(ARCAAttributeName name) throws ARCAObjectModelException {
		assertPublicTelephoneNumberAttributeNameIsValid(name);
		ARCATelephoneNumberAttributeModel attr = (ARCATelephoneNumberAttributeModel) telephoneNumberAttributesMap.get(name);
		if (attr != null) {
			telephoneNumberAttributesMap.remove(name);
		}
	}

	/**
	 * Set all directory objects attributes values into the model
	 */
	protected void setAttributesValues() throws ARCASystemException {
		// A new model has no source object and nothing to load; it keeps what the constructor set.
		if (sourceObject != null) {
			try {
				Enumeration attributes = sourceObject.getAttributeSet().getAttributes();
				while (attributes.hasMoreElements()) {
					// Attributes matching none of the sets below are skipped without a message.
					LDAPAttribute attribute = (LDAPAttribute) attributes.nextElement();
					String 	baseName = attribute.getBaseName();
					String 	langSubType = attribute.getLangSubtype();
					ARCAAttributeName attributeName = new ARCAAttributeName(attribute.getName());
					ARCAAttributeName attributeBaseName = new ARCAAttributeName(baseName);
					// public string attribute
					if (publicStringAttributeNameSet.contains(attributeName)) {
						// Matched by the full attribute name first, so a plain attribute with no
						// language subtype is stored as no lang values. The base-name branch below
						// is reached only when the full name is not listed.
						String[] attributeValues = attribute.getStringValueArray();
						if ((attributeValues != null) && (attributeValues.length > 0)) {
							setAttributeValues(attributeName, attributeValues);
						}
					} 
					// public string attribute (lang attribute names)
					else if (publicStringAttributeNameSet.contains(attributeBaseName)) {
						// The subtype is reduced to a two-letter code by getLangFromSubType, so
						// name;lang-fr and name;lang-fr-CA both land under "fr". A subtype it
						// cannot read gives a null language, and those values are then set as no
						// lang values.
						String[] attributeValues = attribute.getStringValueArray();
						if ((attributeValues != null) && (attributeValues.length > 0)) {
							setAttributeValues(attributeBaseName, attributeValues, getLangFromSubType(langSubType));
						}
					} 
					// telephone-number attributes
					else if (publicTelephoneNumberAttributeNameSet.contains(attributeBaseName)) {
						// Telephone numbers are looked up by base name and added through the no
						// lang adder. Values from every language subtype are merged into one list,
						// and the language is dropped.
						String[] attributeValues = attribute.getStringValueArray();
						if ((attributeValues != null) && (attributeValues.length > 0)) {
							for (int i=0; i<attributeValues.length; i++) {
								TelephoneNumber telephoneNumber = new TelephoneNumber(attributeValues[i]);
								// Values that give an empty telephone number are skipped instead
								// of being stored.
								if (!telephoneNumber.isEmpty()) {
									addAttributeValue(attributeBaseName, telephoneNumber);
								}
							}
						}
					} 				
					// binary attributes				
					else if (publicBinaryAttributeNameSet.contains(attributeName)) {
						// Binary attributes are matched by full name only. A name carrying a
						// subtype does not reach this branch and is not loaded.
						byte[][] attributeValues = attribute.getByteValueArray();
						if ((attributeValues != null) && (attributeValues.length > 0)) {
							setAttributeValues(attributeName, attributeValues);
						}
					}
					// protected string attributes				
					else if (protectedStringAttributeNameSet.contains(attributeBaseName)) {
						// Protected strings are matched by base name only. This covers the plain
						// attribute, which has a null subtype and so no language, and each of its
						// language subtypes.
						String[] attributeValues = attribute.getStringValueArray();
						if ((attributeValues != null) && (attributeValues.length > 0)) {
							setProtectedAttributeValues(attributeBaseName, attributeValues, getLangFromSubType(langSubType));
						}
					} 
					// protected relation attributes
					else if (protectedRelationAttributeNameSet.contains(attributeBaseName)) {
						String[] attributeValues = attribute.getStringValueArray();
						if ((attributeValues!=null) && (attributeValues.length > 0)) {
							for (int i=0; i<attributeValues.length; i++) {
								// Each identifier is added on its own, so values from several
								// subtypes of the same base name accumulate.
								ARCAIdentifier id = new ARCAIdentifier(attributeValues[i]);
								// Identifiers with no relative identifier are dropped.
								if (id.countRelativeIdentifiers() > 0) {
									addProtectedRelationAttributeValue(attributeBaseName, id, getLangFromSubType(langSubType));
								}
							}
						}
					}
				}
			} 
			catch (ARCAObjectModelException exc) {
				// Every name passed on here was taken from the schema sets tested just above. A
				// rejection therefore means the model and its schema disagree, and it is raised as
				// an internal error rather than a model exception.
				throw new ARCAInternalException(getClass().getName(), "setAttributesValues()", exc);
			}
		}
	}	

	/**
	 * Set the specified attribute with the no lang binary value to the model.
	 * 
	 * @param name name of the attribute
	 * @param value no lang binary value
	 * @throws ARCAObjectModelException if the name is not valid
	 */
	public void setAttributeValue(ARCAAttributeName name, byte[] value) throws ARCAObjectModelException {
		assertPublicBinaryAttributeNameIsValid(name);
		ARCABinaryAttributeModel attr = (ARCABinaryAttributeModel) binaryAttributesMap.get(name);
		if (attr == null) {
			// A null or empty array never creates, replaces or clears the value, so the existing
			// value stays; removeBinaryAttribute clears it.
			if ((value != null) && (value.length > 0)) {
				attr = new ARCABinaryAttributeModel(name);
				binaryAttributesMap.put(name, attr);
				attr.setValue(value);
			}
		}
		else {
			if ((value == null) || (value.length <= 0)) {
				// do nothing
			}
			else {
				attr.setValue(value);
			}
		}
	}

	/**
	 * Set the specified attribute with the no lang string value to the model.
	 * 
	 * @param name name of the attribute
	 * @param value no lang value of the attribute
	 * @throws ARCAObjectModelException if the name is not valid
	 */
	public void setAttributeValue(ARCAAttributeName name, String value) throws ARCAObjectModelException {
		setAttributeValue(name, value, null);
	}
	
	/**
	 * Set the specified attribute with the lang string value to the model.
	 * 
	 * @param name name of the attribute
	 * @param value lang value of the attribute
	 * @param lang language of the attribute
	 * @throws ARCAObjectModelException if the name is not valid
	 */
	public void setAttributeValue(ARCAAttributeName name, String value, String lang) throws ARCAObjectModelException {
		assertPublicStringAttributeNameIsValid(name);
		ARCAStringAttributeModel attr = (ARCAStringAttributeModel) stringAttributesMap.get(name);
		if (attr == null) {
			attr = new ARCAStringAttributeModel(name);
			stringAttributesMap.put(name, attr);
		}
		attr.setValue(value, lang);
		// If the value leaves the attribute empty, its entry is removed from the map.
		if (attr.isEmpty()) {
			stringAttributesMap.remove(name);
		}
	}
	
	/**
	 * Set the specified attribute with the no lang telephone-number value to the model.
	 * 
	 * @param name name of the attribute
	 * @param value no lang value of the attribute
	 * @throws ARCAObjectModelException if the name is not valid
	 */
	public void setAttributeValue(ARCAAttributeName name, TelephoneNumber value) throws ARCAObjectModelException {
		assertPublicTelephoneNumberAttributeNameIsValid(name);
		ARCATelephoneNumberAttributeModel attr = (ARCATelephoneNumberAttributeModel) telephoneNumberAttributesMap.get(name);
		if (attr == null) {
			attr = new ARCATelephoneNumberAttributeModel(name);
			telephoneNumberAttributesMap.put(name, attr);
		}
		attr.setValue(value);
		if (attr.isEmpty()) {
			telephoneNumberAttributesMap.remove(name);
		}
	}

	/**
	 * Set the specified attribute with the no lang byte[] values to the model.
	 * 
	 * @param name name of the binary attribute
	 * @param values no lang values of the attribute
	 * @throws ARCAObjectModelException if the name is not valid
	 */
	protected void setAttributeValues(ARCAAttributeName name, byte[][] values) throws ARCAObjectModelException {
		assertPublicBinaryAttributeNameIsValid(name);
		ARCABinaryAttributeModel attr = (ARCABinaryAttributeModel) binaryAttributesMap.get(name);
		if (attr == null) {
			attr = new ARCABinaryAttributeModel(name);
			binaryAttributesMap.put(name, attr);
		}
		attr.setValues(values);
		// An attribute left with no values after the set is removed from the map.
		if (attr.isEmpty()) {
			binaryAttributesMap.remove(name);
		}
	}

	/**
	 * Set the specified attribute with the no lang string values to the model.
	 * 
	 * @param name name of the attribute
	 * @param values no lang values of the attribute
	 * @throws ARCAObjectModelException if the name is not valid
	 */
	public void setAttributeValues(ARCAAttributeName name, String[] values) throws ARCAObjectModelException {
		setAttributeValues(name, values, null);
	}
	
	/**
	 * Set the specified attribute with the lang string values to the model.
	 * 
	 * @param name name of the attribute
	 * @param values lang values of the attribute
	 * @param lang language of values of the attribute
	 * @throws ARCAObjectModelException if the name is not valid
	 */
	public void setAttributeValues(ARCAAttributeName name, String[] values, String lang) throws ARCAObjectModelException {
		assertPublicStringAttributeNameIsValid(name);
		ARCAStringAttributeModel attr = (ARCAStringAttributeModel) stringAttributesMap.get(name);
		if (attr == null) {
			attr = new ARCAStringAttributeModel(name);
			stringAttributesMap.put(name, attr);
		}
		attr.setValues(values, lang);
		if (attr.isEmpty()) {
			stringAttributesMap.remove(name);
		}
	}
	
	/**
	 * Set the specified attribute with the no lang telephone-number values to the model.
	 * 
	 * @param name name of the attribute
	 * @param values no lang values of the attribute
	 * @throws ARCAObjectModelException if the name is not valid
	 */
	public void setAttributeValues(ARCAAttributeName name, TelephoneNumber[] values) throws ARCAObjectModelException {
		assertPublicTelephoneNumberAttributeNameIsValid(name);
		ARCATelephoneNumberAttributeModel attr = (ARCATelephoneNumberAttributeModel) telephoneNumberAttributesMap.get(name);
		if (attr == null) {
			attr = new ARCATelephoneNumberAttributeModel(name);
			telephoneNumberAttributesMap.put(name, attr);
		}
		attr.setValues(values);
		if (attr.isEmpty()) {
			telephoneNumberAttributesMap.remove(name);
		}
	}
	
	/**
	 * Set the specified attribute with the no lang string value to the model.
	 * 
	 * @param name name of the attribute
	 * @param value no lang value of the attribute
	 * @throws ARCAObjectModelException if the name is not valid
	 */
	protected void setProtectedAttributeValue(ARCAAttributeName name, String value) throws ARCAObjectModelException {
		setProtectedAttributeValue(name, value, null);
	}
	
	/**
	 * Set the specified attribute with the lang string value to the model.
	 * 
	 * @param name name of the attribute
	 * @param value lang value of the attribute
	 * @param lang language of the attribute
	 * @throws ARCAObjectModelException if the name is not valid
	 */
	protected void setProtectedAttributeValue(ARCAAttributeName name, String value, String lang) throws ARCAObjectModelException {
		assertProtectedStringAttributeNameIsValid(name);
		ARCAStringAttributeModel attr = (ARCAStringAttributeModel) stringAttributesMap.get(name);
		if (attr == null) {
			attr = new ARCAStringAttributeModel(name);
			stringAttributesMap.put(name, attr);
		}
		attr.setValue(value, lang);
		if (attr.isEmpty()) {
			stringAttributesMap.remove(name);
		}
	}
	
	/**
	 * Set the specified attribute with the no lang string values to the model.
	 * 
	 * @param name name of the attribute
	 * @param values no lang values of the attribute
	 * @throws ARCAObjectModelException if the name is not valid
	 */
	protected void setProtectedAttributeValues(ARCAAttributeName name, String[] values) throws ARCAObjectModelException {
		setProtectedAttributeValues(name, values, null);
	}
	
	/**
	 * Set the specified attribute with the lang string values to the model.
	 * 
	 * @param name name of the attribute
	 * @param values lang values of the attribute
	 * @param lang language of values of the attribute
	 * @throws ARCAObjectModelException if the name is not valid
	 */
	protected void setProtectedAttributeValues(ARCAAttributeName name, String[] values, String lang) throws ARCAObjectModelException {
		assertProtectedStringAttributeNameIsValid(name);
		ARCAStringAttributeModel attr = (ARCAStringAttributeModel) stringAttributesMap.get(name);
		if (attr == null) {
			attr = new ARCAStringAttributeModel(name);
			stringAttributesMap.put(name, attr);
		}
		attr.setValues(values, lang);
		if (attr.isEmpty()) {
			stringAttributesMap.remove(name);
		}
	}

	/**
	 * Set the specified attribute with the no lang identifier value to the model.
	 * 
	 * @param name name of the attribute
	 * @param value no lang value of the attribute
	 * @throws ARCAObjectModelException if the name is not valid
	 */
	protected void setProtectedRelationAttributeValue(ARCAAttributeName name, ARCAIdentifier value) throws ARCAObjectModelException {
		setProtectedRelationAttributeValue(name, value, null);
	}
	
	/**
	 * Set the specified attribute with the lang identifier value to the model.
	 * 
	 * @param name name of the attribute
	 * @param value lang value of the attribute
	 * @param lang language of the attribute
	 * @throws ARCAObjectModelException if the name is not valid
	 */
	protected void setProtectedRelationAttributeValue(ARCAAttributeName name, ARCAIdentifier value, String lang) throws ARCAObjectModelException {
		assertProtectedRelationAttributeNameIsValid(name);
		ARCARelationAttributeModel attr = (ARCARelationAttributeModel) relationAttributesMap.get(name);
		if (attr == null) {
			attr = new ARCARelationAttributeModel(name);
			relationAttributesMap.put(name, attr);
		}
		attr.setValue(value, lang);
		if (attr.isEmpty()) {
			relationAttributesMap.remove(name);
		}
	}
	
	/**
	 * Set the specified attribute with the no lang identifier values to the model.
	 * 
	 * @param name name of the attribute
	 * @param values no lang values of the attribute
	 * @throws ARCAObjectModelException if the name is not valid
	 */
	protected void setProtectedRelationAttributeValues(ARCAAttributeName name, ARCAIdentifier[] values) throws ARCAObjectModelException {
		setProtectedRelationAttributeValues(name, values, null);
	}
	
	/**
	 * Set the specified attribute with the lang identifier values to the model.
	 * 
	 * @param name name of the attribute
	 * @param values lang values of the attribute
	 * @param lang language of values of the attribute
	 * @throws ARCAObjectModelException if the name is not valid
	 */
	protected void setProtectedRelationAttributeValues(ARCAAttributeName name, ARCAIdentifier[] values, String lang) throws ARCAObjectModelException {
		assertProtectedRelationAttributeNameIsValid(name);
		ARCARelationAttributeModel attr = (ARCARelationAttributeModel) relationAttributesMap.get(name);
		if (attr == null) {
			attr = new ARCARelationAttributeModel(name);
			relationAttributesMap.put(name, attr);
		}
		attr.setValues(values, lang);
		if (attr.isEmpty()) {
			relationAttributesMap.remove(name);
		}
	}
	
	/**
	 * Set the specified relation with the no lang object value to the model.
	 * 
	 * @param relation the relation
	 * @param object no lang object of the relation
	 * @throws ARCASystemException if problems occurs
	 * @throws ARCAObjectModelException if the relation or the object is not valid
	 */
	public void setRelationObject(ARCARelation relation, ARCAObject object) throws ARCASystemException, ARCAObjectModelException	{
		setRelationObject(relation, object, null);
	}
	
	/**
	 * Set the specified relation with the lang object value to the model.
	 * 
	 * @param relation the relation
	 * @param object lang object of the relation
	 * @param lang language of the object
	 * @throws ARCASystemException if problems occurs
	 * @throws ARCAObjectModelException if the relation or the object is not valid
	 */
	protected void setRelationObject(ARCARelation relation, ARCAObject object, String lang) throws ARCASystemException, ARCAObjectModelException	{
		RelationRule relationRule = getRelationRule(relation);
		assertPublicRelationIsValid(relationRule, object);
		ARCAAttributeName name = relationRule.getAttributeName();
		ARCAObjectAttributeModel attr = (ARCAObjectAttributeModel) objectAttributesMap.get(name);
		if (attr == null) {
			attr = new ARCAObjectAttributeModel(name);
			objectAttributesMap.put(name, attr);
		}
		attr.setValue(object, lang);
	}
	
	/**
	 * Set the specified relation with the no lang object values to the model.
	 * 
	 * @param relation the relation
	 * @param objects no lang objects of the relation
	 * @throws ARCAObjectModelException if the relation or an object is not valid
	 */
	public void setRelationObjects(ARCARelation relation, ARCAObject[] objects) throws ARCAObjectModelException {
		setRelationObjects(relation, objects, null);
	}
	
	/**
	 * Set the specified relation with the lang object values to the model.
	 * 
	 * @param relation the relation
	 * @param objects lang objects of the relation
	 * @param lang language of the objects
	 * @throws ARCAObjectModelException if the relation or an object is not valid
	 */
	protected void setRelationObjects(ARCARelation relation, ARCAObject[] objects, String lang) throws ARCAObjectModelException {
		// A null or empty array neither clears nor changes the relation; removeRelation does the
		// clearing.
		if ((objects == null) || (objects.length == 0)) {
			return;
		}
		RelationRule relationRule = getRelationRule(relation);
		// All objects are checked before any is stored, as in addRelationObjects.
		for (int i=0; i<objects.length; i++) {
			assertPublicRelationIsValid(relationRule, objects[i]);
		}
		ARCAAttributeName name = relationRule.getAttributeName();
		ARCAObjectAttributeModel attr = (ARCAObjectAttributeModel) objectAttributesMap.get(name);
		if (attr == null) {
			attr = new ARCAObjectAttributeModel(name);
			objectAttributesMap.put(name, attr);
		}
		attr.setValues(objects, lang);
	}

	/**
	 * Return true whether the relation is supported, otherwise, false.
	 */
	public boolean supportsRelation(ARCARelation relation) {
		// Same lookup as getRelationRule, without logging or throwing.
		return publicRelationToRelationRuleMap.containsKey(relation); 	
	}

	/**
	 * String Identifier of the ARCAObjectModel.
	 */
	public String toString() {
		// Each kind is appended with no separator, in the fixed order strings, telephone numbers,
		// binaries, relation objects, then protected relations. Within a kind the order follows
		// HashMap iteration and is not stable.
		StringBuffer sb = new StringBuffer();
		Iterator itStringValues = stringAttributesMap.values().iterator();
		while (itStringValues.hasNext()) {
			ARCAAttributeModel attribute = (ARCAAttributeModel) itStringValues.next();
			sb.append(attribute.toString());
		}
		Iterator itTelephoneNumberValues = telephoneNumberAttributesMap.values().iterator();
		while (itTelephoneNumberValues.hasNext()) {
			ARCAAttributeModel attribute = (ARCAAttributeModel) itTelephoneNumberValues.next();
			sb.append(attribute.toString());
		}
		Iterator itBinaryValues = binaryAttributesMap.values().iterator();
		while (itBinaryValues.hasNext()) {
			ARCAAttributeModel attribute = (ARCAAttributeModel) itBinaryValues.next();
			sb.append(attribute.toString());
		}
		Iterator itObjectValues = objectAttributesMap.values().iterator();
		while (itObjectValues.hasNext()) {
			ARCAAttributeModel attribute = (ARCAAttributeModel) itObjectValues.next();
			sb.append(attribute.toString());
		}
		Iterator itRelationValues = relationAttributesMap.values().iterator();
		while (itRelationValues.hasNext()) {
			ARCAAttributeModel attribute = (ARCAAttributeModel) itRelationValues.next();
			sb.append(attribute.toString());
		}
		return sb.toString();
	}

}

/*
 * Checks one property of a bean against an expected string value. The constructor uses reflection
 * to find a public no-argument getter named "get" plus the property name. checkObjectProperty then
 * calls that getter on a given object and compares the result's toString() with the stored value.
 * A missing getter is logged and raised as ARCAInternalException during construction, so every
 * built rule has a resolved method.
 */
package com.pelderio.arca.internal;

import com.pelderio.arca.ARCAInternalException;
import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.ARCASystemException;

import java.lang.reflect.Method;

/**
 * This class represents a property rule.
 */
public class PropertyRule {

    //------------------------------------------------------------
    // Fields
    //------------------------------------------------------------
    /** Property read method */
    private Method readMethod;
    /** Property value*/
    private String value;

    //------------------------------------------------------------
    // Constructor
    //------------------------------------------------------------
    public PropertyRule(Class beanClass, String propertyName, String propertyValue) throws ARCASystemException {
        try {
            // The name is appended as given, so property "Status" looks up getStatus, while
            // "status" would look up getstatus. The null argument list means a getter with no
            // parameters.
            this.readMethod = beanClass.getMethod("get" + propertyName, null);
        } catch (NoSuchMethodException exc) {
            ARCALogService.alert("[PropertyRule ] PropertyRule() - BeanClass '" + beanClass.getName() + "' - PropertyName '" + propertyName + "' - Property not found");
            throw new ARCAInternalException(getClass().getName(),
            								"PropertyRule(Class, String, String)",
                                            exc);
        }
        this.value = propertyValue;
    }

    //------------------------------------------------------------
    // Service methods
    //------------------------------------------------------------
    /**
     * Check the property value of given object against given value.
     * @param obj the checked object.
     * @return <code>true</code> if property value matches given value,
     *         <code>false</code> otherwise.
     */
    public boolean checkObjectProperty(Object obj) {
        try {
            // The comparison is exact and case-sensitive. A getter returning null makes toString()
            // throw, which is handled by the catch below.
            boolean result = this.readMethod.invoke(obj, null).toString().equals(this.value);

            return result;
        } catch (Exception exc) {
        	ARCALogService.alert("[PropertyRule ] PropertyRule.checkObjectProperty() - ReadMethod '" + this.readMethod.getName() + " - Obj '" + obj.getClass().getName() + "' - " + exc);
            // Any reflection or invocation failure is logged and rethrown as an unchecked
            // RuntimeException, so callers need not declare a checked exception.
            throw new RuntimeException("PropertyRule.checkObjectProperty() - ReadMethod '" + this.readMethod.getName() + " - Obj '" + obj.getClass().getName() + "' - " + exc);
        }
    }
}

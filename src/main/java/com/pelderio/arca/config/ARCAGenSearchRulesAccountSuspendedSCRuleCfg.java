/*
 * Reads one account-suspended search rule. The target class name comes from an attribute, and the
 * argument-true and argument-false children are each parsed into their own argument object. A
 * location path built from the class name is passed down to the argument parsers and used in
 * alerts, so messages from nested tags point at the right rule. A missing argument tag leaves its
 * getter returning null.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenSearchRulesAccountSuspendedSCRuleCfg {

	private static final String XML_ATTR_TARGET_CLASS_NAME = "target-class-name"; //$NON-NLS-1$

	private static final String XML_TAG_ARGUMENT_FALSE = "argument-false"; //$NON-NLS-1$

	private static final String XML_TAG_ARGUMENT_TRUE = "argument-true"; //$NON-NLS-1$

	private ARCAGenSearchRulesAccountSuspendedSCRuleArgumentCfg argumentFalseConfig;

	private ARCAGenSearchRulesAccountSuspendedSCRuleArgumentCfg argumentTrueConfig;

	private String targetClassName;
	
	
  public ARCAGenSearchRulesAccountSuspendedSCRuleCfg(Element rootElement) {

		// Read first because the location string below embeds it.
		this.targetClassName = rootElement.getAttribute(
				ARCAGenSearchRulesAccountSuspendedSCRuleCfg.XML_ATTR_TARGET_CLASS_NAME);

    // For target-class-name=Foo this gives
    // /general/search-rules/account-suspended-sc-rules/account-suspended-sc-rule#target-class-name=Foo,
    // which picks out this rule among its siblings.
    String configLocation = 
			"/general/search-rules/account-suspended-sc-rules/" //$NON-NLS-1$
			+ "account-suspended-sc-rule" //$NON-NLS-1$
			+ "#" + ARCAGenSearchRulesAccountSuspendedSCRuleCfg.XML_ATTR_TARGET_CLASS_NAME //$NON-NLS-1$
			+ "=" + this.targetClassName; //$NON-NLS-1$

		
    Node currentChild = rootElement.getFirstChild();
    while (currentChild != null){
      if (currentChild instanceof Element){
        Element currentElement = ((Element) currentChild);
        String elementName = currentElement.getNodeName();

        if (elementName.equalsIgnoreCase(
						ARCAGenSearchRulesAccountSuspendedSCRuleCfg.XML_TAG_ARGUMENT_TRUE)){
          // The child gets this rule's location plus /argument-true, so its alerts name
          // .../account-suspended-sc-rule#target-class-name=Foo/argument-true. A second
          // argument-true tag replaces the first object.
          this.argumentTrueConfig = new ARCAGenSearchRulesAccountSuspendedSCRuleArgumentCfg(
							currentElement,
							configLocation + "/" + ARCAGenSearchRulesAccountSuspendedSCRuleCfg.XML_TAG_ARGUMENT_TRUE //$NON-NLS-1$
						);
        }else if (elementName.equalsIgnoreCase(
						ARCAGenSearchRulesAccountSuspendedSCRuleCfg.XML_TAG_ARGUMENT_FALSE)){
          this.argumentFalseConfig = new ARCAGenSearchRulesAccountSuspendedSCRuleArgumentCfg(
							currentElement,
							configLocation + "/" + ARCAGenSearchRulesAccountSuspendedSCRuleCfg.XML_TAG_ARGUMENT_FALSE //$NON-NLS-1$
						);
        }else{
				  ARCALogService.alert(
				      "[Config] Loading " + configLocation + " - Unexpected tag: " + elementName); //$NON-NLS-1$ //$NON-NLS-2$
        }
      }
      currentChild = currentChild.getNextSibling();
    }
  }

	public ARCAGenSearchRulesAccountSuspendedSCRuleArgumentCfg getArgumentFalseConfig() {
		return this.argumentFalseConfig;
	}

	public ARCAGenSearchRulesAccountSuspendedSCRuleArgumentCfg getArgumentTrueConfig() {
		return this.argumentTrueConfig;
	}

	public String getTargetClassName() {
		return this.targetClassName;
	}

}

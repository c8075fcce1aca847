/*
 * Gathers every account-suspended rule under one configuration element into a list. It builds a
 * rule object for each matching child in document order and alerts on any other tag.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenSearchRulesAccountSuspendedSCRulesCfg {

	private static final String XML_TAG_ACCOUNT_SUSPENDED_SC_RULE = "account-suspended-sc-rule"; //$NON-NLS-1$

	/**
	 * A raw list whose entries are ARCAGenSearchRulesAccountSuspendedSCRuleCfg objects. It is
	 * empty, not null, when no rule tag is present.
	 */
	private List accountSuspendedSCRuleConfigList = new ArrayList();


  public ARCAGenSearchRulesAccountSuspendedSCRulesCfg(Element rootElement) {
    String configLocation = "/general/search-rules/account-suspended-sc-rules"; //$NON-NLS-1$
    Node currentChild = rootElement.getFirstChild();
    while (currentChild != null){
      if (currentChild instanceof Element){
        Element currentElement = ((Element) currentChild);
        String elementName = currentElement.getNodeName();

        if (elementName.equalsIgnoreCase(
						ARCAGenSearchRulesAccountSuspendedSCRulesCfg.XML_TAG_ACCOUNT_SUSPENDED_SC_RULE)){
          this.accountSuspendedSCRuleConfigList.add(new ARCAGenSearchRulesAccountSuspendedSCRuleCfg(currentElement));
        }else{
				  ARCALogService.alert(
				      "[Config] Loading " + configLocation + " - Unexpected tag: " + elementName); //$NON-NLS-1$ //$NON-NLS-2$
        }
      }
      currentChild = currentChild.getNextSibling();
    }
  }


	/**
	 * Returns the stored list itself, so changes a caller makes to it alter this configuration.
	 */
	public List getAccountSuspendedSCRuleConfigList() {
		return this.accountSuspendedSCRuleConfigList;
	}
}

/*
 * Collects the activity-filtering-rule children of one referential's activity-filtering-rules
 * element into a list in document order. The referential type and name are passed down to each
 * rule only for building message paths. Other element tags are logged with that path and skipped.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenReferentialActivityFilteringRulesCfg {

	private static final String XML_TAG_ACTIVITY_FILTERING_RULE="activity-filtering-rule";
	
	/**
	 * Raw list of ARCAGenReferentialActivityFilteringRuleCfg, empty when there are no rules.
	 */
	private List activityFilteringRuleConfigList;
	
	/**
	 * A rule with an illegal default-filtering value throws a RuntimeException from its
	 * constructor. The exception propagates out of this constructor, so no partial rule list is
	 * kept.
	 */
	public ARCAGenReferentialActivityFilteringRulesCfg(Element rootElement, String referentialType, String referentialName) {
		activityFilteringRuleConfigList=new ArrayList();
		Node current=rootElement.getFirstChild();
		while (current!=null) {
			if (current instanceof Element) {
				Element el=(Element) current;
				String nodeName=el.getNodeName();
				if (nodeName.equalsIgnoreCase(XML_TAG_ACTIVITY_FILTERING_RULE)) 
					activityFilteringRuleConfigList.add(new ARCAGenReferentialActivityFilteringRuleCfg(el,referentialType, referentialName));
				else
					ARCALogService.alert(new StringBuffer("[Config] Loading /general/referentials/referential#type=").append(referentialType).append("#name=").append(referentialName).append("/activity-filtering-rules - Unexpected tag: ").append(nodeName).toString());
			}
			current=current.getNextSibling();
		}
	}

	public List getActivityFilteringRuleConfigList() {
		return activityFilteringRuleConfigList;
	}

}

/*
 * Decides, per service, whether a referential search is limited to active entries. The constructor
 * maps the configured default filtering onto the private ALL and ACTIVE constants and loads each
 * configured exception class name into a Class array; applyFilterActiveOnly then returns the
 * default, inverted for a service that is an instance of an exception class. Unknown filtering
 * values and unloadable class names are logged as alerts and thrown as ARCAInternalException, so a
 * bad rule fails at construction rather than during a search.
 */
package com.pelderio.arca.internal;

import com.pelderio.arca.ARCAInternalException;
import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.ARCASystemException;
import com.pelderio.arca.config.ARCAGenReferentialActivityFilteringRuleCfg;
import com.pelderio.arca.services.ARCABasicService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityFilteringRule
{
    public ActivityFilteringRule(ARCAGenReferentialActivityFilteringRuleCfg activityFilteringRuleInfo)
    throws ARCASystemException
    {
        // Configured values: 0 = all, 1 = active only
        switch (activityFilteringRuleInfo.getDefaultFiltering())
        {
            // The config constants are translated into this class's own constants rather than
            // stored as given, and any other value is rejected before the exception list is read.
            case ARCAGenReferentialActivityFilteringRuleCfg.FILTERING_ALL:
                this.defaultFiltering = FILTERING_ALL;
                break;

            case ARCAGenReferentialActivityFilteringRuleCfg.FILTERING_ACTIVE:
                this.defaultFiltering = FILTERING_ACTIVE;
                break;

            default:
                ARCALogService.alert(new StringBuffer("[SearchRules] ActivityFilteringRule() - ReferentialName '")
                    .append(activityFilteringRuleInfo.getReferentialName())
                    .append("' - DefaultFiltering : '")
                    .append(activityFilteringRuleInfo.getDefaultFiltering())
                    .append("' - Unexpected value")
                    .toString());

                throw new ARCAInternalException(this.getClass().getName(), "ActivityFilteringRule(ARCAGenReferentialActivityFilteringRuleCfg)",
                    new StringBuffer("ReferentialName '")
                        .append(activityFilteringRuleInfo.getReferentialName())
                        .append("' - DefaultFiltering : '")
                        .append(activityFilteringRuleInfo.getDefaultFiltering())
                        .append("' - Unexpected value")
                        .toString());
        }

        List exceptionClassNameList = activityFilteringRuleInfo.getExceptionList();

        // A null or empty exception list becomes the shared empty array, so applyFilterActiveOnly
        // can loop without a null check; the early return skips class loading.
        if ((exceptionClassNameList == null) || (exceptionClassNameList.isEmpty()))
        {
            this.exceptionServiceClassArray = EMPTY_CLASS_ARRAY;

            return;
        }

        ArrayList exceptionServiceClassList = new ArrayList(exceptionClassNameList.size());

        Iterator it = exceptionClassNameList.iterator();

        while (it.hasNext())
        {
            String exceptionClassName = (String)it.next();

            try
            {
                // ClassLoader.loadClass resolves the name through this class's loader without
                // initializing it; the first name that fails aborts the whole constructor, so no
                // partial array is kept.
                exceptionServiceClassList.add(getClass().getClassLoader().loadClass(exceptionClassName));
            }
            catch (ClassNotFoundException exc)
            {
                ARCALogService.alert(new StringBuffer("[SearchRules] ActivityFilteringRule() - ReferentialName '")
                    .append(activityFilteringRuleInfo.getReferentialName())
                    .append("' - Class '")
                    .append(exceptionClassName)
                    .append("' not found")
                    .toString());

                throw new ARCAInternalException(this.getClass().getName(), "ActivityFilteringRule(ARCAGenReferentialActivityFilteringRuleCfg)",
                    new StringBuffer("ReferentialName '")
                        .append(activityFilteringRuleInfo.getReferentialName())
                        .append("' - Class '")
                        .append(exceptionClassName)
                        .append("' not found")
                        .toString());
            }
        }

        // Duplicate names produce duplicate entries, which do not change the result since the
        // first match returns.
        this.exceptionServiceClassArray = (Class[])exceptionServiceClassList.toArray(new Class[exceptionServiceClassList.size()]);
    }

    public boolean applyFilterActiveOnly(ARCABasicService basicService)
    throws ARCASystemException
    {
        boolean filteringActiveOnly = false;

        // The default branch is not reached once construction succeeds, because the constructor
        // only ever stores one of the two constants.
        switch (this.defaultFiltering)
        {
            case FILTERING_ACTIVE:
                filteringActiveOnly = true;
                break;

            case FILTERING_ALL:
                filteringActiveOnly = false;
                break;

            default:
                ARCALogService.alert(new StringBuffer("[SearchRules] ActivityFilteringRule.applyFilterActiveOnly() - DefaultFiltering '")
                    .append(this.defaultFiltering)
                    .append("' - Unexpected value")
                    .toString());

                throw new ARCAInternalException(this.getClass().getName(), "applyFilterActiveOnly(ARCABasicService)",
                    new StringBuffer("DefaultFiltering '")
                        .append(this.defaultFiltering)
                        .append("' - Unexpected value")
                        .toString());
        }

        // Services of an exception class get the opposite of the default filtering
        for (int index = 0; index < this.exceptionServiceClassArray.length; index++)
        {
            // Matching uses isInstance, so subclasses and implementers of an exception class also
            // get the inverted result, and a null service matches nothing; e.g. with default
            // ACTIVE a matching service returns false and any other returns true.
            if (this.exceptionServiceClassArray[index].isInstance(basicService))
                return (!filteringActiveOnly);
        }

        return (filteringActiveOnly);
    }

    /**
     * Shared by every rule that has no exceptions; being zero-length it can never be written to.
     */
    private static final Class[] EMPTY_CLASS_ARRAY = new Class[0];

    private static final int FILTERING_ACTIVE = 1;

    private static final int FILTERING_ALL = 0;

    private int defaultFiltering;

    private Class[] exceptionServiceClassArray;
}

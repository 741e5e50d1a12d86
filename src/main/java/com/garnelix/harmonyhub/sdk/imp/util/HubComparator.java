/*
 * Orders hubs by email ignoring case when both emails are non-empty, otherwise by UID. Ties then
 * go to friendly name, ignoring case, and then to hub type ID as an integer. The inner branches
 * only map the numeric type comparison to -1, 0 or 1.
 */
package com.garnelix.harmonyhub.sdk.imp.util;

import com.garnelix.harmonyhub.sdk.HubInfo;

import java.util.Comparator;

public class HubComparator implements Comparator<HubInfo> {

    @Override
    public int compare(HubInfo lhs, HubInfo rhs) {

        int cmpEmail = 0;
        // If either email is empty, the UIDs decide instead, so a hub with an email and one
        // without are compared by UID; getEmail must not return null.
        if(!lhs.getEmail().isEmpty() && !rhs.getEmail().isEmpty())
        {
            cmpEmail = lhs.getEmail().compareToIgnoreCase(rhs.getEmail());
        }
        else
        {
             cmpEmail=lhs.getUID().compareTo(rhs.getUID());
        }

        if(cmpEmail == 0)
        {
            int cmpFriendlyName = lhs.getName().compareToIgnoreCase(rhs.getName());
            if(cmpFriendlyName == 0)
            {
                // Type IDs are compared as numbers, so "10" sorts after "9"; a non-numeric ID
                // throws NumberFormatException during sorting.
                int cmplhsType = Integer.parseInt(lhs.getHubType().getID());
                int cmprhsType = Integer.parseInt(rhs.getHubType().getID());
                int cmpHubType;

                if(cmplhsType == cmprhsType)
                {
                    cmpHubType = 0;
                }
                else if(cmplhsType < cmprhsType)
                {
                    cmpHubType = -1;
                }
                else
                {
                    cmpHubType = 1;
                }

                if(cmpHubType == 0)
                {
                    return 0;
                }
                else
                {
                    return cmpHubType;
                }
            }
            else
            {
                return cmpFriendlyName;
            }
        }
        else
        {
            return cmpEmail;
        }

    }
}

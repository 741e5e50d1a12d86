/*
 * Orders commands by their index in a transport command list, which must be set before sorting
 * because compare reads it without a null check; commands missing from the list get index -1 and
 * sort ahead of every listed command.
 */
package com.garnelix.harmonyhub.sdk.imp.util;

import com.garnelix.harmonyhub.sdk.imp.Command;

import java.util.ArrayList;
import java.util.Comparator;

public class CommandComparator implements Comparator<Command> {

    private ArrayList<Command> mTransportCommands;

    public ArrayList<Command> getTransportCommands() {
        return mTransportCommands;
    }

    public void setTransportCommands(ArrayList<Command> mTransportCommands) {
        this.mTransportCommands = mTransportCommands;
    }


    @Override
    public int compare(Command lhs, Command rhs) {

        // For example, with the list [a, b], comparing b (index 1) to a (index 0) returns 1, so b
        // sorts after a; two unlisted commands both get -1 and tie.
        int lhsPos = mTransportCommands.indexOf(lhs);
        int rhsPos = mTransportCommands.indexOf(rhs);

        if (lhsPos > rhsPos)
        {
            return 1;
        }
        else if(lhsPos<rhsPos)
        {
            return -1;
        }
        else
        {
            return 0;
        }



    }
}

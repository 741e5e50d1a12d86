/*
 * Integer stack kept in an ArrayList with the top at index 0, so push and pop shift every element.
 * pop and peek return -1 when empty, which looks the same as a pushed -1.
 */
package com.garnelix.harmonyhub.sdk.imp.util;

import java.util.ArrayList;
import java.util.List;

public class Stack {

    private List<Integer> stack;

    public Stack(int size){
        stack = new ArrayList<Integer>(size);
    }

    public void push(int string){
        stack.add(0, string);

    }

    public void emptyStack()
    {
        while(!stack.isEmpty())
        {
            stack.remove(0);
        }
    }

    /**
     * Removes entries above the first occurrence of the value so it becomes the top, e.g. [5, 3,
     * 7] with clearTop(7) leaves [7]; an absent value gives indexOf -1 and removes nothing.
     */
    public void clearTop(int thread)
    {
        int i=0;
        int threadPos = stack.indexOf(thread);
        for (;i<threadPos;i++)
        {
            stack.remove(0);
        }
    }

    public int pop(){
        if(!stack.isEmpty()){
            int string = stack.get(0);
            stack.remove(0);
            return string;
        }else{
            return -1; // -1 for empty stack
        }
    }

    public int peek(){
        if(!stack.isEmpty())
        return stack.get(0);
        else
            return -1;
    }


    public boolean isEmpty(){
        return stack.isEmpty();
    }
}

/*
 * Holds an int that callers can set, increment or decrement in place, starting at zero unless
 * given.
 */
package com.dorvabex.multicounter;

public class MutableInteger {
    int value=0;

    MutableInteger(){

    }

    MutableInteger(int val)
    {
        value=val;
    }

    void set(int v){
        value=v;
    }

    void inc(){
        value++;
    }

    void dec(){
        value--;
    }

    int intValue(){
        return value;
    }

}

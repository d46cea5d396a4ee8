package com.galsario.remote.utils;

/**
 * A thread named after its class.
 * 
 * This is an abstract class, when use an anonymous class, need a base class name.
 * 
 */
public abstract class NamedThread extends Thread {

    private static String threadName = "ST-Main";

    public NamedThread() {
        setName(getClassLabel(this.getClass()));
    }

    protected void setThreadName(String name){
        threadName = name;
        setName(name);
    }

    public static String getClassLabel(Class cls) {
        String name = cls.getName();
        name = name.substring(name.lastIndexOf(".") + 1);
        name = name.substring(name.lastIndexOf("$") + 1);
        return name;

    }

}

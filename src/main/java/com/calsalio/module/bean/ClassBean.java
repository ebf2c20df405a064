/*
 * Holds a class together with optional parameter types and arguments. parmType and args store
 * their arrays and return the same instance, so calls chain. Both arrays stay null until set, and
 * the getters return them as stored.
 */
package com.calsalio.module.bean;

import java.io.Serializable;

public class ClassBean<T> implements Serializable {
    private Class<T> clazz;
    private Object[] args;
    private Class<T> paramTypes[];

    public ClassBean(Class<T> clazz) {
        this.clazz = clazz;
    }

    public ClassBean parmType(Class<T>... paramTypes) {
        this.paramTypes = paramTypes;
        return this;
    }

    public ClassBean args(Object... args) {
        this.args = args;
        return this;
    }

    public Class<?> getClazz() {
        return clazz;
    }

    public Class<?>[] getParamTypes() {
        return paramTypes;
    }

    public Object[] getArgs() {
        return args;
    }
}

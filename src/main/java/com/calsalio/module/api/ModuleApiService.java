/*
 * Holds a static map from a key class, usually an interface, to a list of ClassBean recipes. Each
 * recipe names a class plus the constructor parameter types and arguments to build it with.
 * Registration appends recipes under an explicit key or under the first interface a class declares
 * directly. Lookups build a new object by reflection on every call, either from the first recipe
 * or from all of them.
 */
package com.calsalio.module.api;

import com.calsalio.module.api.log.IHeTLogApi;
import com.calsalio.module.api.test.TestInterface;
import com.calsalio.module.bean.ClassBean;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ModuleApiService {
    /**
     * Insertion order within each list decides which implementation getInstance returns; nothing
     * is ever removed.
     */
    private static HashMap<Class<?>, List<ClassBean<?>>> servies = new HashMap<>();
    
    private static Constructor<?> getConstructor(Class clazz, Class<?>... parameterTypes) throws ClassNotFoundException, NoSuchMethodException {
        return Class.forName(clazz.getName()).getConstructor(parameterTypes);
    }

    private static Constructor<?> getConstructor(String className, Class<?>... parameterTypes) throws ClassNotFoundException, NoSuchMethodException {
        return Class.forName(className).getConstructor(parameterTypes);
    }

    private static Object newObject(Constructor<?> constructor, Object... args) throws IllegalAccessException,
            InvocationTargetException, InstantiationException {
        return constructor.newInstance(args);
    }
    
    @SuppressWarnings("rawtypes")
    public static <T> void registerService(Class<T> clazz,Class<?> serviceClazz){
        // Wraps the class in a ClassBean built from the class alone.
        registerService(clazz, new ClassBean(serviceClazz));
    }

    /**
     * A null key is ignored, but a null bean is still appended; getInstances skips it later.
     */
    public static <T> void registerService(Class<T> clazz,ClassBean<?> classBean){
        if(clazz==null)
            return;
        List<ClassBean<?>> list=servies.get(clazz);
        if(list==null||list.isEmpty()){
            list=new ArrayList<>();
            servies.put(clazz, list);
        }
        list.add(classBean);
    }
    
    /**
     * Null keys or values in the map are skipped; the map's iteration order decides the order in
     * which recipes are appended.
     */
    public static void registerService(Map<Class<?>,ClassBean<?>> map){
        if(map==null||map.isEmpty()){
            return;
        }
        Set<Class<?>> set=map.keySet();
        if(set==null){
            return;
        }
        Iterator<Class<?>> iterator=set.iterator();
        if(iterator==null){
            return;
        }
        while (iterator.hasNext()) {
            Class<?> clss = iterator.next();
            ClassBean<?> bean=map.get(clss);
            if(clss==null||bean==null){
                continue;
            }
            registerService(clss, bean);
        }
    }
    
    /**
     * Uses only getInterfaces()[0], the first interface the class itself declares. Interfaces
     * inherited from a superclass are not seen, and a class that declares none is not registered.
     */
    public static void registerService(Class<?> clazz){
        Class<?>[] interfaceClss=clazz.getInterfaces();
        Class<?> interfaceClz;
        if(interfaceClss!=null && interfaceClss.length>0){
            interfaceClz=interfaceClss[0];
            if(interfaceClz!=null){
                List<ClassBean<?>> list=servies.get(interfaceClz);
                if(list==null||list.isEmpty()){
                    list=new ArrayList<>();
                    servies.put(interfaceClz, list);
                }
                list.add(new ClassBean<>(clazz));
            }
        }
    }
    
    public static void registerService(ClassBean<?> bean){
        if(bean==null){
            return;
        }
        if(bean.getClazz()==null){
            return;
        }
        Class<?>[] interfaceClss=bean.getClazz().getInterfaces();
        Class<?> interfaceClz;
        if(interfaceClss!=null && interfaceClss.length>0){
            interfaceClz=interfaceClss[0];
            if(interfaceClz!=null){
                List<ClassBean<?>> list=servies.get(interfaceClz);
                if(list==null||list.isEmpty()){
                    list=new ArrayList<>();
                    servies.put(interfaceClz, list);
                }
                list.add(bean);
            }
        }
    }
    
    @SuppressWarnings("unchecked")
    public static <T> T getInstance(Class<T> clazz){
        List<ClassBean<?>> list=servies.get(clazz);
        if(list==null||list.isEmpty()){
            return null;
        }
        try {
            ClassBean<?> bean=list.get(0);
            return (T) newObject(getConstructor(bean.getClazz(), bean.getParamTypes()), bean.getArgs());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    @SuppressWarnings("unchecked")
    public static <T> List<T> getInstances(Class<T> clazz){
        List<ClassBean<?>> list=servies.get(clazz);
        if(list==null||list.isEmpty()){
            return null;
        }
        List<T> objcts=new ArrayList<>();
        for (ClassBean<?> bean : list) {
            if(bean==null){
                continue;
            }
            try {
                objcts.add((T) newObject(getConstructor(bean.getClazz(), bean.getParamTypes()), bean.getArgs()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return objcts.isEmpty()?null:objcts;
    }
    
    
    /**
     * Registers TestInterface under its first declared interface and asks for IHeTLogApi; the
     * lookup yields an object only if those two keys are the same class.
     */
    public static void main(String[] args) {
        
        registerService(TestInterface.class);
        IHeTLogApi api=ModuleApiService.getInstance(IHeTLogApi.class);
        api.i("wahahahahahah....");
    }
}

/*
 * Keeps one process-wide registry of modules keyed by an int id, reached through a lazily built
 * singleton. Modules arrive as ready objects or are built by reflection from a class or a
 * ClassBean. Every path ends in a put on the same map, so a later registration under an id
 * replaces the earlier one.
 */
package com.calsalio.module;

import com.calsalio.module.base.BaseModule;
import com.calsalio.module.bean.ClassBean;
import com.calsalio.module.util.ModuleUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("rawtypes")
public class BindModuleManager {
    /**
     * Volatile so that the double-checked creation in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile BindModuleManager    instance;
    @SuppressWarnings("rawtypes")
    private Map<Integer, BaseModule>    modules = new HashMap<>();

    private BindModuleManager() {
    }

    /**
     * The outer null test skips locking once the instance exists; the inner one stops two threads
     * that both saw null from each creating an instance.
     */
    public static BindModuleManager getInstance() {
        if (instance == null) {
            synchronized (BindModuleManager.class) {
                if (instance == null) {
                    instance = new BindModuleManager();
                }
            }
        }
        return instance;
    }

    /**
     * Keys the module by its own getModuleId(); any exception is printed and the call returns
     * without throwing.
     */
    public void registerModule(BaseModule module) {
        if (module != null) {
            try {
                int moduleId = module.getModuleId();
                if (modules.containsKey(moduleId)) {
                    modules.remove(moduleId);
                }
                modules.put(moduleId, module);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the module under the caller's id, which may differ from the module's own
     * getModuleId().
     */
    public void registerModule(int moduleId, BaseModule module) {
        if (module != null) {
            try {
                if (modules.containsKey(moduleId)) {
                    modules.remove(moduleId);
                }
                modules.put(moduleId, module);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void registerModule(Class clazz) {
        try {
            BaseModule<?> module = (BaseModule<?>) Class.forName(clazz.getName()).getConstructor().newInstance();
            if (module != null) {
                registerModule(module.getModuleId(), module);
            } else {
                throw new Exception("registerModule failed.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    public void registerModule(int moduleId, Class clazz) {
        try {
            BaseModule<?> module = (BaseModule<?>) Class.forName(clazz.getName()).getConstructor().newInstance();
            if (module != null) {
                registerModule(moduleId, module);
            } else {
                throw new Exception("registerModule failed.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends BaseModule> T  getModule(int moduleId) {
        return (T) modules.get(moduleId);
    }

    /**
     * Redraws until the value is not already a key; the id is not reserved, so it stays free only
     * until something registers under it.
     */
    public int getRandomModuleId() {
        int id = ModuleUtil.getFiveRandomInteger();
        while (modules.containsKey(id)) {
            id = ModuleUtil.getFiveRandomInteger();
        }
        return id;
    }

    @SuppressWarnings("unchecked")
    public void registerModule(ClassBean<?> classBean) {
        if (classBean != null) {
            try {
                BaseModule<?> module = (BaseModule<?>) newObject(getConstructor(classBean.getClazz(), classBean.getParamTypes()),
                        classBean.getArgs());
                if (module != null) {
                    registerModule(module.getModuleId(), module);
                } else {
                    throw new Exception("registerModule failed.");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    private static Constructor<?> getConstructor(Class clazz, Class<?>... parameterTypes) throws ClassNotFoundException, NoSuchMethodException {
        return Class.forName(clazz.getName()).getConstructor(parameterTypes);
    }

    private static Constructor<?> getConstructor(String className, Class<?>... parameterTypes) throws ClassNotFoundException, NoSuchMethodException {
        return Class.forName(className).getConstructor(parameterTypes);
    }

    private static Object newObject(Constructor<?> constructor, Object... args) throws IllegalAccessException, InvocationTargetException,
            InstantiationException {
        return constructor.newInstance(args);
    }
}

/*
 * Plain holder for one parsed broadcast-name rule: a version, a type, a nomac value and a name
 * pattern, each set on its own through a setter.
 */
package com.calsalio.bind.logic.api.bind.modules.ble.model;

/**
 * A BLE broadcast-name rule "version/type/nomac/pattern" (see BleModulesImpl.parseBroadcastName).
 */
public class RuleModel {
    private int version;
    private int type;
    private int nomac;
    private String broadcastpattern;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getNomac() {
        return nomac;
    }

    public void setNomac(int nomac) {
        this.nomac = nomac;
    }

    public String getBroadcastpattern() {
        return broadcastpattern;
    }

    public void setBroadcastpattern(String broadcastpattern) {
        this.broadcastpattern = broadcastpattern;
    }

    @Override
    public String toString() {
        // Prints all four fields, the pattern in single quotes; an unset pattern prints as null.
        return "RuleModel{version=" + version + ", type=" + type + ", nomac=" + nomac
                + ", broadcastpattern='" + broadcastpattern + "'}";
    }
}

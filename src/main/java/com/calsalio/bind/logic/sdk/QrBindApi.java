/*
 * Keeps a registry from QR filter masks to decoders. addDecoder registers a decoder under every
 * non-null mask it reports, and a later decoder replaces an earlier one for the same mask.
 * getQrDecoder looks one up, returning null for a null or unknown mask, and getDecoders exposes
 * the map itself.
 */
package com.calsalio.bind.logic.sdk;

import com.calsalio.bind.logic.sdk.callback.OnQrDecode;

import java.util.HashMap;
import java.util.Map;

public class QrBindApi {
    private Map<Integer, OnQrDecode> decoders = new HashMap<Integer, OnQrDecode>();

    public void addDecoder(OnQrDecode decode){
        if(decode == null){
            return;
        }

        for(Integer mask : decode.getQrFilter()){
            if(mask == null){
                continue;
            }
            decoders.put(mask, decode);
        }
    }

    public OnQrDecode getQrDecoder(Integer mask){
        if(mask == null){
            return null;
        }
        return decoders.get(mask);
    }

    public Map<Integer, OnQrDecode> getDecoders() {
        return decoders;
    }
}

// Stand-in for the vendor cloud: the BLE devices' history upload (the records a BLE device handed
// the phone, posted as one file).
package cloud;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * /v1/device/data/upload (multipart: deviceId, dataType, file): the device must be in the
 * caller's list (100022000 otherwise) and the file non-empty (100010200). Uploads of a device are
 * appended, per dataType, in state.parts "bleHistory" (deviceId + "/" + dataType -> bytes).
 */
public class BleRoutes {
    static final int NOT_EXIST = 100022000;
    static final int BAD_PARAM = 100010200;

    public BleRoutes(CloudServer s) {
        CloudState state = s.state;
        Map<String, ByteArrayOutputStream> history = new ConcurrentHashMap<>();
        state.parts.put("bleHistory", history);
        s.route("/v1/device/data/upload", r -> {
            String id = r.param("deviceId");
            List<JsonObject> mine = state.devices(r.userId());
            boolean found;
            synchronized (mine) {
                found = mine.stream().anyMatch(d -> d.get("deviceId").getAsString().equals(id));
            }
            if (!found) throw new CloudError(NOT_EXIST, "device " + id + " does not exist");
            byte[] file = r.files.get("file");
            if (file == null || file.length == 0) throw new CloudError(BAD_PARAM, "file is empty");
            ByteArrayOutputStream out = history.computeIfAbsent(id + "/" + r.param("dataType"), k -> new ByteArrayOutputStream());
            synchronized (out) {
                out.write(file, 0, file.length);
            }
            return null;
        });
    }
}

/*
 * Describes the byte layout of one command and converts between a flat JSON object and that
 * layout. The constructor fixes the field order and offsets once; template, encode and decode all
 * walk the same fields list, so the body is the fields' bytes joined in list order. updateFlag
 * travels as a fixed-length hex string on both sides, while every other field is an unsigned
 * big-endian number.
 */
package com.calsalio.xml.protocol.coder.bean;

import com.calsalio.xml.protocol.coder.exception.EncodeException;
import com.calsalio.xml.protocol.coder.utils.BinaryConvertUtils;
import com.calsalio.xml.protocol.coder.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 一条指令的协议定义：字段按顺序排成数据体，数值大端；updateFlag 字段为十六进制字符串。
 * 字段的 index 为其在数据体中（不计 updateFlag）的字节偏移。
 */
public class ProtocolDefinition {

    public static final String UPDATE_FLAG = "updateFlag";

    /**
     * The key this definition was registered under in ProtocolManager.
     */
    private final String id;
    /** 解码结果的类型，null 为 json 字符串 */
    private String className;
    private final List<BaseDefinition> fields = new ArrayList<>();
    private final HashMap<String, BaseDefinition> mapper = new HashMap<>();

    public ProtocolDefinition(String id, List<BaseDefinition> list) {
        this.id = id;
        int offset = 0;
        if (list != null) {
            for (BaseDefinition field : list) {
                // Fields without a name or with a nonpositive length are dropped and take no
                // bytes.
                if (field == null || field.getProperty() == null || field.getLength() <= 0) {
                    continue;
                }
                // updateFlag still occupies its bytes in the body but does not advance offset: for
                // a(1), updateFlag(4), b(2), a gets index 0 and b gets index 1.
                if (!UPDATE_FLAG.equals(field.getProperty())) {
                    field.setIndex(offset);
                    offset += field.getLength();
                }
                fields.add(field);
                // A repeated property name appears twice in fields, and so twice in the body, but
                // mapper keeps only the later one.
                mapper.put(field.getProperty(), field);
            }
        }
    }

    public String getId() {
        return id;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /** 字段名 -> 字段定义 */
    public HashMap<String, BaseDefinition> getMapper() {
        return mapper;
    }

    /** 所有字段为 0 的 json 模板 */
    public String template() {
        JSONObject json = new JSONObject();
        try {
            for (BaseDefinition field : fields) {
                if (UPDATE_FLAG.equals(field.getProperty())) {
                    // Zero bytes written as hex: a length of 4 gives "00000000".
                    json.put(field.getProperty(), StringUtil.byteArrayToHexString(new byte[field.getLength()]));
                } else {
                    json.put(field.getProperty(), 0);
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return json.toString();
    }

    /**
     * json -> 数据体；缺少的字段为 0，字符串按十六进制读
     */
    public byte[] encode(JSONObject json) throws EncodeException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (BaseDefinition field : fields) {
            // opt is used so a missing field encodes as 0 instead of failing.
            Object value = json.opt(field.getProperty());
            long number;
            if (value == null || value == JSONObject.NULL) {
                number = 0;
            } else if (value instanceof Number) {
                // longValue truncates fractions, so 2.7 encodes as 2. A numeric updateFlag also
                // takes this branch and goes through the range check.
                number = ((Number) value).longValue();
            } else if (UPDATE_FLAG.equals(field.getProperty())) {
                byte[] flag = hexToBytes(field.getProperty(), value.toString().trim(), field.getLength());
                out.write(flag, 0, flag.length);
                continue;
            } else {
                String text = value.toString().trim();
                try {
                    // Other strings are read as hex: "1a" encodes as 26, and an empty string as 0.
                    number = text.isEmpty() ? 0 : Long.parseLong(text, 16);
                } catch (NumberFormatException e) {
                    throw new EncodeException(field.getProperty() + " is not a number: " + text);
                }
            }
            // Range check for fields under 8 bytes: with length 1, 256 >>> 8 is 1 and fails, and
            // any negative value leaves high bits set and fails. Lengths of 8 or more skip the
            // check.
            if (field.getLength() < 8 && (number >>> (field.getLength() * 8)) != 0) {
                throw new EncodeException(field.getProperty() + "=" + number + " exceeds " + field.getLength() + " byte(s)");
            }
            byte[] bytes = BinaryConvertUtils.longToByteArray(number, field.getLength());
            out.write(bytes, 0, bytes.length);
        }
        return out.toByteArray();
    }

    /** 十六进制字符串 -> 定长大端字节 */
    private static byte[] hexToBytes(String property, String text, int length) throws EncodeException {
        BigInteger big;
        try {
            big = text.isEmpty() ? BigInteger.ZERO : new BigInteger(text, 16);
        } catch (NumberFormatException e) {
            throw new EncodeException(property + " is not a number: " + text);
        }
        // Rejects negatives and values wider than the field: "1ff" has a bitLength of 9 and fails
        // for one byte.
        if (big.signum() < 0 || big.bitLength() > length * 8) {
            throw new EncodeException(property + "=" + text + " exceeds " + length + " byte(s)");
        }
        byte[] raw = big.toByteArray();
        byte[] bytes = new byte[length];
        int n = Math.min(raw.length, length);
        // toByteArray may prepend a sign byte ("ff" gives {0x00, 0xff}), so only the last n bytes
        // are copied, right-aligned with zero padding in front.
        System.arraycopy(raw, raw.length - n, bytes, length - n, n);
        return bytes;
    }

    /**
     * 数据体 -> json；数据不足时后面的字段缺省
     */
    public String decode(byte[] data) {
        JSONObject json = new JSONObject();
        int offset = 0;
        try {
            for (BaseDefinition field : fields) {
                int length = field.getLength();
                // Stops at the first field that does not fit, so later fields are left out even if
                // they are smaller; null data gives an empty object.
                if (data == null || offset + length > data.length) {
                    break;
                }
                if (UPDATE_FLAG.equals(field.getProperty())) {
                    byte[] flag = new byte[length];
                    System.arraycopy(data, offset, flag, 0, length);
                    json.put(field.getProperty(), StringUtil.byteArrayToHexString(flag));
                } else {
                    // Read unsigned: {0x01, 0x04} becomes 260.
                    json.put(field.getProperty(), BinaryConvertUtils.byteArrayToLong(data, offset, length));
                }
                offset += length;
            }
        } catch (JSONException e) {
            return null;
        }
        return json.toString();
    }
}

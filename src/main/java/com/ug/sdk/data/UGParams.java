/*
 * Keeps a string-to-string map of parameters. Every put overload turns its value into text, and
 * the typed getters parse that text back on each call. A failed parse is printed and reported as 0
 * by getInt and as null by the other typed getters, so a bad value looks the same as an absent
 * one. The map can be dumped as key=value lines or as a JSONObject.
 */
package com.ug.sdk.data;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UGParams {

    private Map<String, String> configs = new HashMap<String, String>();

    public UGParams() {

    }

    /**
     * Copies each entry into this instance's own map, so later changes to cmap are not seen here;
     * a null map gives empty params.
     */
    public UGParams(Map<String, String> cmap) {
        this();
        if (cmap != null) {
            for (String k : cmap.keySet()) {
                 this.put(k,cmap.get(k));
            }
        }
    }

    public boolean contains(String key) {
        return configs.containsKey(key);
    }

    public void put(String key, String value) {
        configs.put(key, value);
    }

    public void put(String key, boolean value) {
        configs.put(key, String.valueOf(value));
    }

    /**
     * Stored as decimal text, so put("n", 7) and put("n", "7") leave the same entry.
     */
    public void put(String key, int value) {
        configs.put(key, value + "");
    }

    public void put(String key, long value) {
        configs.put(key, value + "");
    }

    public void put(String key, short value) {
        configs.put(key, value + "");
    }

    public void put(String key, float value) {
        configs.put(key, value + "");
    }

    public void put(String key, double value) {
        configs.put(key, value + "");
    }

    public void put(String key, byte value) {
        configs.put(key, value + "");
    }

    /**
     * Returns null both for an absent key and for a key stored with a null value.
     */
    public String getString(String key) {
        if (configs.containsKey(key)) {
            return configs.get(key);
        }
        return null;
    }


    /**
     * Returns 0 when the key is absent or its text is not an int. "12a", " 5" and "3000000000"
     * each fail parseInt and give 0, the same result as a stored "0".
     */
    public int getInt(String key) {
        int value = 0;
        String v = getString(key);
        if (v != null) {
            try {
                value = Integer.parseInt(v);
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
        return value;
    }

    public Float getFloat(String key) {
        Float value = null;
        String v = getString(key);
        if (v != null) {
            try {
                value = Float.parseFloat(v);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return value;
    }

    public Double getDouble(String key) {
        Double value = null;
        String v = getString(key);
        if (v != null) {
            try {
                value = Double.parseDouble(v);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return value;
    }

    public Long getLong(String key) {
        Long value = null;
        String v = getString(key);
        if (v != null) {
            try {
                value = Long.parseLong(v);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return value;
    }

    /**
     * parseBoolean gives true for "true" in any letter case and false for any other text, such as
     * "1"; only an absent key gives null.
     */
    public Boolean getBoolean(String key) {
        Boolean value = null;
        String v = getString(key);
        if (v != null) {
            try {
                value = Boolean.parseBoolean(v);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return value;
    }

    /**
     * Text outside the short range, e.g. "40000", fails to parse and gives null; getByte does the
     * same for "200".
     */
    public Short getShort(String key) {
        Short value = null;
        String v = getString(key);
        if (v != null) {
            try {
                value = Short.parseShort(v);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return value;
    }


    public Byte getByte(String key) {
        Byte value = null;
        String v = getString(key);
        if (v != null) {
            try {
                value = Byte.parseByte(v);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return value;
    }


    @Override
    public String toString() {
        StringBuilder value = new StringBuilder();
        // Entries come out in HashMap order, not in the order they were put.
        for (String k : configs.keySet()) {
            value.append(k).append("=").append(configs.get(k)).append("\n");
        }
        return value.toString();
    }

    /**
     * Every value goes in as a string, so an int put as 7 appears as "7" in the JSON, not as a
     * number.
     */
    public JSONObject toJSONOBject() throws JSONException {
        JSONObject json = new JSONObject();
        for (String k : configs.keySet()) {
            json.put(k, configs.get(k));
        }

        return json;
    }
}

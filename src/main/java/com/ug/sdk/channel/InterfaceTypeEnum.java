/*
 * Maps numeric interface codes to named constants. typeOfValue scans them in declaration order and
 * returns the first with a matching ID, or NONE if none match. typeNameOfValue returns that
 * constant's name.
 */
package com.ug.sdk.channel;

enum InterfaceTypeEnum {
    NONE(0),
    ALL(1),
    init(1001),
    login(1002),
    account(1003),
    changeLogin(1000),
    logout(10005);
    
    private static InterfaceTypeEnum[] values;
    private int ID;

    InterfaceTypeEnum(int id) {
        this.ID = id;
    }

    public int value() {
        return this.ID;
    }

    public Boolean compare(int num) {
        return this.ID == num;
    }

    public static String typeNameOfValue(int value) {
        return typeOfValue(value).name();
    }

    public static InterfaceTypeEnum typeOfValue(int value) {
        int index = 0;
        InterfaceTypeEnum resultType = NONE;
        // Filled on the first lookup and reused. For example, typeOfValue(1000) yields changeLogin
        // and typeOfValue(7) yields NONE.
        if (values == null) {
            values = values();
        }
        while (true) {
            if (index >= values.length) {
                break;
            } else if (values[index].compare(value)) {
                resultType = values[index];
                break;
            } else {
                index++;
            }
        }
        return resultType;
    }
}

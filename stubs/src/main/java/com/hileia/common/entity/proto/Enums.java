// Stand-in for the vendor engine's protocol enums (com.hileia.common.entity.proto.Enums).
package com.hileia.common.entity.proto;

public final class Enums {
    public enum ProtocolType {
        HTTP,
        HTTPS;

        public static ProtocolType forNumber(int number) {
            return number == 1 ? HTTPS : HTTP;
        }
    }
}

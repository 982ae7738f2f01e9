/*
 * Holds permission name strings as constants in the nested permission class, so code can refer to
 * them by field name. Five of the field names match standard platform permission names, and one
 * value carries this app's package as a prefix.
 */
package cn.ralrizo.user;

public final class Manifest {

    public static final class permission {
        public static final String WRITE_EXTERNAL_STORAGE
                = "permission.WRITE_EXTERNAL_STORAGE";

        public static final String READ_EXTERNAL_STORAGE
                = "permission.READ_EXTERNAL_STORAGE";

        public static final String READ_PHONE_STATE
                = "permission.READ_PHONE_STATE";

        public static final String ACCESS_COARSE_LOCATION
                = "permission.ACCESS_COARSE_LOCATION";

        public static final String ACCESS_FINE_LOCATION
                = "permission.ACCESS_FINE_LOCATION";

        public static final String JPUSH_MESSAGE
                = "cn.ralrizo.user.permission.JPUSH_MESSAGE";
    }
}

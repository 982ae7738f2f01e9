package cn.ralrizo.user;

/**
 * Permission name strings kept as plain constants. JPUSH_MESSAGE sits under the app's own package
 * name, while the rest use a bare "permission." prefix.
 */
public final class Manifest {

    public static final class permission {
        public static final java.lang.String WRITE_EXTERNAL_STORAGE
                = "permission.WRITE_EXTERNAL_STORAGE";

        public static final java.lang.String READ_EXTERNAL_STORAGE
                = "permission.READ_EXTERNAL_STORAGE";

        public static final java.lang.String READ_PHONE_STATE
                = "permission.READ_PHONE_STATE";

        public static final java.lang.String ACCESS_COARSE_LOCATION
                = "permission.ACCESS_COARSE_LOCATION";

        public static final java.lang.String ACCESS_FINE_LOCATION
                = "permission.ACCESS_FINE_LOCATION";

        public static final java.lang.String JPUSH_MESSAGE
                = "cn.ralrizo.user.permission.JPUSH_MESSAGE";
    }
}

// Stand-in for GalleryFinal's FunctionConfig (cn.finalteam.galleryfinal): how many pictures may be picked.
package cn.finalteam.galleryfinal;

public class FunctionConfig {
    int maxSize;

    public static class Builder {
        private int maxSize = 1;

        public Builder setMutiSelectMaxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public FunctionConfig build() {
            FunctionConfig config = new FunctionConfig();
            config.maxSize = maxSize;
            return config;
        }
    }
}

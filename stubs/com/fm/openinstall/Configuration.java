// Stand-in for the OpenInstall SDK (com.fm.openinstall): init options.
package com.fm.openinstall;

public class Configuration {

    public static class Builder {
        /**
         * Takes no options and builds an empty configuration, unlike the SDK's builder, which sets
         * options such as ad tracking.
         */
        public Configuration build() {
            return new Configuration();
        }
    }
}

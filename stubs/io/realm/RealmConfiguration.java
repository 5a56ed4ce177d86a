// Stand-in for Realm's io.realm.RealmConfiguration: names the store file in the app's files folder.
package io.realm;

import java.io.File;

public class RealmConfiguration {

    final File file;

    private RealmConfiguration(File file) {
        this.file = file;
    }

    public static class Builder {

        private final File directory;
        private String name = "default.realm";

        public Builder() {
            if (Realm.context == null) throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            directory = Realm.context.getFilesDir();
        }

        public Builder name(String filename) {
            // No check here; Realm's name() throws IllegalArgumentException for a null or empty
            // filename.
            name = filename;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(directory, name));
        }
    }
}

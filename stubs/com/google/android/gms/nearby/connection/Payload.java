/*
 * Stand-in for the Google Play services Nearby Connections type of the same name, which no
 * registry here serves; written from this app's callers. See ConnectionsClient.
 */
package com.google.android.gms.nearby.connection;

import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.io.InputStream;

/** Bytes or a file; a file's bytes are read from its descriptor when it is first sent. */
public final class Payload {

    public static final class Type {
        public static final int BYTES = 1;
        public static final int FILE = 2;

        private Type() {
        }
    }

    public static final class File {
        private final java.io.File javaFile;

        File(java.io.File javaFile) {
            this.javaFile = javaFile;
        }

        public java.io.File asJavaFile() {
            return javaFile;
        }
    }

    private final int type;
    private byte[] bytes;
    private final ParcelFileDescriptor descriptor;
    private final File file;

    private Payload(int type, byte[] bytes, ParcelFileDescriptor descriptor, File file) {
        this.type = type;
        this.bytes = bytes;
        this.descriptor = descriptor;
        this.file = file;
    }

    public static Payload fromBytes(byte[] bytes) {
        return new Payload(Type.BYTES, bytes, null, null);
    }

    public static Payload fromFile(ParcelFileDescriptor descriptor) {
        return new Payload(Type.FILE, null, descriptor, null);
    }

    static Payload fromJavaFile(java.io.File javaFile) {
        return new Payload(Type.FILE, null, null, new File(javaFile));
    }

    byte[] fileBytes() throws IOException {
        if (bytes == null) {
            try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(descriptor)) {
                bytes = in.readAllBytes();
            }
        }
        return bytes;
    }

    public int getType() {
        return type;
    }

    /**
     * A file payload returns its bytes here once it has been sent; in Play services only a BYTES
     * payload has bytes.
     */
    public byte[] asBytes() {
        return bytes;
    }

    public File asFile() {
        return file;
    }
}

/*
 * Binder under the IObjectWrapper descriptor that carries a byte array; a non-array argument
 * throws ClassCastException.
 */
package app.wrap;

public final class ObjectWrapperBytes extends binder.DescriptorBinder {
    public final byte[] bytes;

    public ObjectWrapperBytes(Object obj) {
        super("com.google.android.gms.dynamic.IObjectWrapper");
        this.bytes = (byte[]) obj;
    }
}

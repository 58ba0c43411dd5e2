/*
 * Encodes method arguments and return values into a Parcel and decodes them again, choosing the
 * Parcel call from the declared Java type. BinderProxyHandler and BinderStub call the Type
 * overloads, which reduce generic types to their raw class and pass to the Class overloads; the
 * write and read chains test types in the same order so each value is read back with the
 * counterpart of the call that wrote it. Interface types travel as strong binders, converted by
 * the adapter BinderRegistry finds for that type.
 */
package com.galtenor.kxqp.gs.stub.binder;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.lang.reflect.Array;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @see android.os.Parcel
 */
public class ParcelUtils {
    /**
     * 泛型类型写入
     *
     * @param parcel parcel
     * @param type   type
     * @param value  value
     */
    static void writeValue(Class<?> type, Object value, Parcel parcel, int flag) {
        if (type.isArray()) {
            Class<?> arrType = type.getComponentType();
            if (arrType == null) {
                return;
            }
            if (arrType == int.class) {
                parcel.writeIntArray((int[]) value);
            } else if (arrType == float.class) {
                parcel.writeFloatArray((float[]) value);
            } else if (arrType == double.class) {
                parcel.writeDoubleArray((double[]) value);
            } else if (arrType == boolean.class) {
                parcel.writeBooleanArray((boolean[]) value);
            } else if (arrType == byte.class) {
                parcel.writeByteArray((byte[]) value);
            } else if (arrType == long.class) {
                parcel.writeLongArray((long[]) value);
            } else if (arrType == String.class) {
                parcel.writeStringArray((String[]) value);
            } else if (Parcelable.class.isAssignableFrom(arrType)) {
                parcel.writeParcelableArray((Parcelable[]) value, flag);
            } else if (IBinder.class.isAssignableFrom(arrType)) {
                parcel.writeBinderArray((IBinder[]) value);
            } else if (arrType.isAssignableFrom(Object.class)) {
                // Reached only when the component type is Object itself, since only Object is
                // assignable from Object.class.
                parcel.writeArray((Object[]) value);
            }
        } else {
            // Primitive values arrive boxed, so each cast unboxes; a null value for a primitive
            // type throws NullPointerException.
            if (type == int.class) {
                parcel.writeInt((int) value);
            } else if (type == float.class) {
                parcel.writeFloat((float) value);
            } else if (type == double.class) {
                parcel.writeDouble((double) value);
            } else if (type == boolean.class) {
                // Booleans travel as an int, 1 for true and 0 for false; readValue turns any
                // non-zero int back into true.
                parcel.writeInt((boolean) value ? 1 : 0);
            } else if (type == byte.class) {
                parcel.writeByte((byte) value);
            } else if (type == long.class) {
                parcel.writeLong((long) value);
            } else if (type == short.class) {
                // A short is widened to an int and readValue casts it back, so -5 travels as int
                // -5 and returns as short -5.
                parcel.writeInt((short) value);
            } else if (type == String.class) {
                parcel.writeString((String) value);
            } else if (List.class.isAssignableFrom(type)) {
                parcel.writeList((List) value);
            } else if (Bundle.class.isAssignableFrom(type)) {
                // Bundle is tested before Parcelable because a Bundle is itself Parcelable;
                // readValue keeps the same order so writeBundle pairs with readBundle.
                parcel.writeBundle((Bundle) value);
            } else if (Parcelable.class.isAssignableFrom(type)) {
                parcel.writeParcelable((Parcelable) value, flag);
            } else if (type == IBinder.class) {
                parcel.writeStrongBinder((IBinder) value);
            } else if (type == IInterface.class) {
                // IInterface values are written as a binder through the registered adapter
                if (value == null) {
                    parcel.writeStrongBinder(null);
                } else {
                    parcel.writeStrongBinder(((BinderAdapter) BinderRegistry.findHandler(type)).wrap(value, type));
                }
            } else {
                // Any other interface, such as a callback type, is sent as a binder made by the
                // adapter registered for it, which readValue's final branch unwraps on the other
                // side; null is sent as a null binder and read back as null.
                if (type.isInterface()) {
                    if (value == null) {
                        parcel.writeStrongBinder(null);
                    } else {
                        BinderAdapter adapter = BinderRegistry.findHandler(type);
                        parcel.writeStrongBinder(adapter.wrap(value, type));
                    }
                }else {
                    Bundle bundle = toBundle(value);
                    parcel.writeBundle(bundle);
                }
            }
        }
    }

    /**
     * 泛型类型写入
     *
     * @param parcel parcel
     * @param type   type
     * @param value  value
     */
    static void writeValue(Type type, Object value, Parcel parcel, int flag) {
        // Plain classes go straight to the Class overload; any other Type must be a
        // ParameterizedType, or the cast below throws ClassCastException, as for a type variable
        // or generic array type.
        if(type instanceof Class){
            writeValue((Class) type,value,parcel,flag);
            return;
        }
        Class<?> typeClass;
        ParameterizedType genericType = (ParameterizedType) type;
        // The raw type alone decides the encoding, so List<String> is written exactly like a raw
        // List.
        typeClass = (Class<?>) genericType.getRawType();
        Type[] genericTypes = genericType.getActualTypeArguments();
        if (genericTypes.length == 0) {
            writeValue(typeClass, value, parcel, flag);
            return;
        }
        // The first type argument must be a plain class; a wildcard or nested generic argument
        // makes this cast throw.
        Class<?> internal = (Class<?>) genericTypes[0];

        if (List.class.isAssignableFrom(typeClass)) {
            // lists are written through the raw type below
        } else if (Map.class.isAssignableFrom(typeClass)) {
            if (internal == String.class) {
                Type extend = genericTypes[1];
            }
        } else if (SparseArray.class.isAssignableFrom(typeClass)) {
            // sparse arrays are written through the raw type below
        }
        writeValue(typeClass, value, parcel, flag);
    }

    /**
     * 泛型类型读出
     *
     * @param parcel parcel
     * @param type   type
     * @return the value read
     */
    static Object readValue(Type type, Parcel parcel) {
        // Mirrors the Type overload of writeValue: classes pass straight through, parameterized
        // types are read by their raw type, and the same cast rules apply.
        if(type instanceof Class){
            return readValue((Class<?>)type,parcel);
        }
        Class<?> typeClass;
        ParameterizedType genericType = (ParameterizedType) type;
        typeClass = (Class<?>) genericType.getRawType();
        Type[] genericTypes = genericType.getActualTypeArguments();
        if (genericTypes.length == 0) {
            return readValue(typeClass, parcel);
        }
        Class<?> internal = (Class<?>) genericTypes[0];

        if (List.class.isAssignableFrom(typeClass)) {
            // lists are read through the raw type below
        } else if (SparseArray.class.isAssignableFrom(typeClass)) {
            // sparse arrays are read through the raw type below
        } else if (Map.class.isAssignableFrom(typeClass)) {
            // maps are read through the raw type below
        }
        return readValue(typeClass, parcel);
    }

    /**
     * 泛型类型读出
     *
     * @param parcel parcel
     * @param type   type
     * @return the value read
     */
    static Object readValue(Class<?> type, Parcel parcel) {
        if (type.isArray()) {
            Class<?> arrType = type.getComponentType();
            if (arrType == null) {
                return null;
            }
            // Each branch uses the create or read counterpart of the writer chosen for the same
            // component type in writeValue.
            if (arrType == int.class) {
                return parcel.createIntArray();
            } else if (arrType == float.class) {
                return parcel.createFloatArray();
            } else if (arrType == double.class) {
                return parcel.createDoubleArray();
            } else if (arrType == boolean.class) {
                return parcel.createBooleanArray();
            } else if (arrType == byte.class) {
                return parcel.createByteArray();
            } else if (arrType == long.class) {
                return parcel.createLongArray();
            } else if (arrType == String.class) {
                return parcel.createStringArray();
            } else if (Parcelable.class.isAssignableFrom(arrType)) {
                // The Parcelables are loaded with the component type's class loader.
                Parcelable[] parcelables = parcel.readParcelableArray(arrType.getClassLoader());
                if (parcelables != null) {
                    // readParcelableArray returns a Parcelable[], so its elements are copied into
                    // an array of the declared component type; otherwise passing the result where
                    // a Foo[] is expected would fail the array type check.
                    Object[] result = (Object[]) Array.newInstance(arrType, parcelables.length);
                    for (int i = 0; i < result.length; i++) {
                        Object parcelable = parcelables[i];
                        result[i] = parcelable;
                    }
                    return result;
                } else {
                    return null;
                }

            } else if (IBinder.class.isAssignableFrom(arrType)) {
                return parcel.createBinderArray();
            } else if (arrType.isAssignableFrom(Object.class)) {
                // Reached only for Object[], mirroring writeArray on the writing side.
                return parcel.readArray(arrType.getClassLoader());
            } else {
                // Any other component type is rejected, the message naming the type and the
                // calling process id.
                throw new RuntimeException("unSupport type for "+type+ Binder.getCallingPid());
            }
        } else {
            if (type == int.class) {
                return parcel.readInt();
            } else if (type == float.class) {
                return parcel.readFloat();
            } else if (type == double.class) {
                return parcel.readDouble();
            } else if (type == boolean.class) {
                int valueInt = parcel.readInt();
                return valueInt == 0? false:true;
            } else if (type == byte.class) {
                return parcel.readByte();
            } else if (type == long.class) {
                return parcel.readLong();
            } else if (type == short.class) {
                return (short)parcel.readInt();
            } else if (type == String.class) {
                return parcel.readString();
            } else if (List.class.isAssignableFrom(type)) {
                // Elements are read with this class's loader, not one derived from the declared
                // element type.
                return parcel.readArrayList(ParcelUtils.class.getClassLoader());
            } else if (Bundle.class.isAssignableFrom(type)) {
                final ClassLoader classLoader = type.getClassLoader();
                return parcel.readBundle(classLoader);
            } else if (Parcelable.class.isAssignableFrom(type)) {
                // The declared type's class loader is used to find the concrete Parcelable class.
                return parcel.readParcelable(type.getClassLoader());
            } else if (type == IBinder.class) {
                return parcel.readStrongBinder();
            } else {
                // Every type not matched above is treated as an interface sent as a binder; a null
                // binder gives null, otherwise the adapter found for the type unwraps it.
                IBinder binder = parcel.readStrongBinder();
                if (binder == null) {
                    return null;
                }
                BinderAdapter adapter = BinderRegistry.findHandler(type);
                return adapter.unwrap(binder, type);
            }
        }
    }

    private static Bundle toBundle(Object value) {
        return null;
    }
}

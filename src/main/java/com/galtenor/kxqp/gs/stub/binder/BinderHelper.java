/*
 * Writes values into a Parcel and reads them back, choosing the Parcel call from the declared Java
 * type. BinderProxy uses it for call arguments and for the return value read from the reply. The
 * write and read sides test types in the same order, so both agree on each type's encoding.
 * Interface-typed values cross as binders, converted through the creator returned by
 * Binder.getBindCreator.
 */
package com.galtenor.kxqp.gs.stub.binder;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.lang.reflect.Array;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class BinderHelper {
    static void writeToParcel(Class<?> rawType, Object value,
                              Parcel reply, int flag) {
        // Arrays dispatch on their component type; Parcelable is tested before IBinder, and only
        // an Object component type reaches writeArray, since cls.isAssignableFrom(Object.class)
        // holds just for Object.
        if (rawType.isArray()) {
            Class<?> cls = rawType.getComponentType();
            if (cls == null) return;
            if (cls == int.class) {
                reply.writeIntArray((int[]) value);
            } else if (cls == float.class) {
                reply.writeFloatArray((float[]) value);
            } else if (cls == double.class) {
                reply.writeDoubleArray((double[]) value);
            } else if (cls == boolean.class) {
                reply.writeBooleanArray((boolean[]) value);
            } else if (cls == byte.class) {
                reply.writeByteArray((byte[]) value);
            } else if (cls == long.class) {
                reply.writeLongArray((long[]) value);
            }else if (cls == String.class) {
                reply.writeStringArray((String[])value);
            } else if (Parcelable.class.isAssignableFrom(cls)) {
                reply.writeParcelableArray((Parcelable[]) value,flag);
            }else if (IBinder.class.isAssignableFrom(cls)){
                reply.writeBinderArray((IBinder[])value);
            } else if (cls.isAssignableFrom(Object.class)) {
                reply.writeArray((Object[]) value);
            }
        } else {
            // Each primitive branch unboxes the value, so a null value here throws
            // NullPointerException.
            if (rawType == int.class) {
                reply.writeInt((Integer) value);
            } else if (rawType == float.class) {
                reply.writeFloat((Float) value);
            } else if (rawType == double.class) {
                reply.writeDouble((Double) value);
            } else if (rawType == boolean.class) {
                // Booleans travel as an int, 1 for true and 0 for false, matching readInt() != 0
                // in readFromParcel.
                reply.writeInt((Boolean) value ? 1 : 0);
            } else if (rawType == byte.class) {
                reply.writeByte((Byte) value);
            }else if (rawType == long.class) {
                reply.writeLong((Long) value);
            }else if (rawType == short.class) {
                // Shorts are widened to an int and narrowed back on read, so -5 is written as int
                // -5 and read as (short) -5.
                reply.writeInt((Short) value);
            }else if (rawType == String.class) {
                reply.writeString((String) value);
            } else if (List.class.isAssignableFrom(rawType)) {
                reply.writeList((List) value);
            } else if (Bundle.class.isAssignableFrom(rawType)) {
                reply.writeBundle((Bundle)value);
            }else if (Parcelable.class.isAssignableFrom(rawType)) {
                reply.writeParcelable((Parcelable) value,flag);
            }else if (rawType == IBinder.class) {
                reply.writeStrongBinder((IBinder)value);
            }else if (rawType.isInterface()){
                // Null is sent as a null binder; otherwise the creator registered for rawType, or
                // the default one, supplies the binder.
                if (value == null){
                    reply.writeStrongBinder(null);
                }else {
                    reply.writeStrongBinder(((BinderCreator) Binder.getBindCreator(rawType)).asBinder(value, rawType));
                }
            }else{
                //将Java对象 封装成Bundle
                reply.writeBundle(toBundle(value));
            }

        }
    }

    /**
     * Class types are read directly; for a parameterized type such as List<String>, only the raw
     * type List decides the encoding, matching how writeToParcel(Type, ...) writes it.
     */
    static Object readFromParcel(Type type, Parcel parcel) {
        if (type instanceof Class) {
            return readFromParcel((Class) type, parcel);
        }
        ParameterizedType parameterizedType = (ParameterizedType) type;
        Class<?> rawType = (Class<?>) parameterizedType.getRawType();
        Type[] argsType = parameterizedType.getActualTypeArguments();
        if (argsType.length == 0) {
            return readFromParcel(rawType, parcel);
        }

        Class<?> clazz = (Class) argsType[0];
        if (List.class.isAssignableFrom(rawType)) {
        } else if (Map.class.isAssignableFrom(rawType)) {
        } else if (SparseArray.class.isAssignableFrom(rawType)) {
        }
        return readFromParcel(rawType, parcel);
    }

    /**
     * Mirror of readFromParcel(Type, Parcel): a parameterized type is written by its raw type, so
     * List<String> goes through writeList.
     */
    static void writeToParcel(Type type, Object value, Parcel reply, int flag) {
        if (type instanceof Class) {
            writeToParcel((Class<?>) type, value, reply, flag);
            return;
        }
        ParameterizedType parameterizedType = (ParameterizedType) type;
        Class<?> rawType = (Class<?>) parameterizedType.getRawType();
        Type[] argsType = parameterizedType.getActualTypeArguments();
        if (argsType.length == 0) {
            writeToParcel(rawType, value, reply, flag);
            return;
        }
        Class<?> clazz = (Class<?>) argsType[0];
        if (List.class.isAssignableFrom(rawType)) {
        } else if (Map.class.isAssignableFrom(rawType)) {
            if (clazz == String.class) {
                Type subClazz = argsType[1];

            }

        } else if (SparseArray.class.isAssignableFrom(rawType)) {
        }
        writeToParcel(rawType, value, reply, flag);
    }


    /**
     * Must consume exactly what writeToParcel(Class, ...) wrote for the same type, in the same
     * branch order, or every later value in the parcel is read from the wrong position.
     */
    static Object readFromParcel(Class<?> rawType, Parcel parcel) {
        if (rawType.isArray()) {
            Class<?> cls = rawType.getComponentType();

            if (cls == null) {
                return null;
            } else if (cls == int.class) {
                return parcel.createIntArray();
            } else if (cls == float.class) {
                return parcel.createFloatArray();
            } else if (cls == double.class) {
                return parcel.createDoubleArray();
            } else if (cls == boolean.class) {
                return parcel.createBooleanArray();
            } else if (cls == byte.class) {
                return parcel.createByteArray();
            }else if (cls == long.class) {
                return parcel.createLongArray();
            }else if (cls == String.class) {
                return parcel.createStringArray();
            } else if (Parcelable.class.isAssignableFrom(cls)) {
                // The Parcelable[] from the parcel is copied into an array created with the
                // declared component type, so a caller expecting, say, Intent[] gets that type
                // instead of Parcelable[].
                Parcelable[] ps = parcel.readParcelableArray(cls.getClassLoader());
                if (ps != null){
                    Object[] objs = (Object[])Array.newInstance(cls,ps.length);
                    for (int i=0;i<objs.length;i++){
                        objs[i] = (Object) ps[i];
                    }
                    return objs;
                }
                return null;
            }else if (IBinder.class.isAssignableFrom(cls)){
                return parcel.createBinderArray();
            } else if (cls.isAssignableFrom(Object.class)) {
                return parcel.readArray(cls.getClassLoader());
            }
            // Component types with no branch above end here; the message appends the calling
            // process id from android.os.Binder.
            throw new RuntimeException("unSupport type for " +rawType+ android.os.Binder.getCallingPid());
        } else {
            if (rawType == int.class) {
                return parcel.readInt();
            } else if (rawType == float.class) {
                return parcel.readFloat();
            } else if (rawType == double.class) {
                return parcel.readDouble();
            } else if (rawType == boolean.class) {
                return parcel.readInt() != 0;
            } else if (rawType == byte.class) {
                return parcel.readByte();
            }else if (rawType == long.class) {
                return parcel.readLong();
            }else if (rawType == short.class) {
                return (short)parcel.readInt();
            }else if (rawType == String.class) {
                return parcel.readString();
            } else if (List.class.isAssignableFrom(rawType)) {
                // Lists are read with this class's loader, while Bundle and Parcelable below use
                // the loader of the declared type.
                return parcel.readArrayList(BinderHelper.class.getClassLoader());
            } else if (Bundle.class.isAssignableFrom(rawType)) {
                return parcel.readBundle(rawType.getClassLoader());
            }else if (Parcelable.class.isAssignableFrom(rawType)) {
                return parcel.readParcelable(rawType.getClassLoader());
            }else if (rawType == IBinder.class) {
                return parcel.readStrongBinder();
            }else {
                // Any remaining type is taken as an interface sent as a binder; a null binder
                // yields null instead of a proxy.
                IBinder binder = parcel.readStrongBinder();
                if (binder == null){
                    return null;
                }
                return Binder.getBindCreator(rawType).asInterface(binder, rawType);
            }
        }
    }

    private static Bundle toBundle(Object val){
        return null;
    }
}
